/*
 * Saves the notes drawing as an answer image. Choosing the save menu item snapshots the drawing
 * and writes it to a new file in App.getSaveFolder() on a background task while a loading dialog
 * shows. The fragment then finishes with a bundle holding the file's absolute path under pic_path.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class HandsWriteAnswerFragment extends NotesFragment {

    /**
     * uuid is only passed on to NotesFragment.
     */
    public HandsWriteAnswerFragment(String uuid) {
        super(uuid);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == com.valdavio.littleant.student.R.id.menu_save) {
            // The snapshot is taken here, before the task starts, and the task captures the bitmap
            // to encode it in the background.
            final Bitmap bitmap = mHelper.snapshot(false);
            new ExAsyncTask<Bundle>() {

                @Override
                public void onPreExecute() {
                    showLoadingDialog(false);
                }

                @SuppressWarnings("resource")
                @Override
                public Bundle doInBackground() {
                    Bundle bundle = new Bundle();
                    FileOutputStream fos = null;
                    File file;
                    byte[] bytes;
                    // WEBP encoding in Bitmap.CompressFormat exists from API 14 (Ice Cream
                    // Sandwich), so older devices fall back to JPEG at quality 85 instead of WEBP
                    // at quality 50. Each save gets a fresh random file name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        file = new File(App.getSaveFolder(), UUID.randomUUID()
                                .toString() + ".webp");
                        bytes = ImageUtils.bitmap2Bytes(bitmap,
                                Bitmap.CompressFormat.WEBP, 50);
                    } else {
                        file = new File(App.getSaveFolder(), UUID.randomUUID()
                                .toString() + ".jpg");
                        bytes = ImageUtils.bitmap2Bytes(bitmap, 85);
                    }
                    try {
                        fos = new FileOutputStream(file);
                        fos.write(bytes);
                        fos.flush();
                        // pic_path is put only after the write succeeds; on any failure the bundle
                        // stays empty but is still returned and delivered to finishForResult.
                        bundle.putSerializable("pic_path",
                                file.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return bundle;
                }

                @Override
                public void onPostExecute(Bundle bundle) {
                    dismissLoadingDialog();
                    finishForResult(bundle);
                }

            }.execute();
        }
        // Returns true for every menu item, including ones other than save.
        return true;
    }

}
