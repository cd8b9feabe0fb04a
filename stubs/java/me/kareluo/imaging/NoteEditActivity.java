// Stands in for the image editor (no editing): saves the image it is handed to IMAGE_SAVE_PATH and returns that "path".
package me.kareluo.imaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NoteEditActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("IMAGE_URI");
        String path = getIntent().getStringExtra("IMAGE_SAVE_PATH");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap image = BitmapFactory.decodeStream(in);
            in.close();
            OutputStream out = new FileOutputStream(path);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("path", path));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
