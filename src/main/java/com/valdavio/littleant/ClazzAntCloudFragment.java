package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.CloudFile;

/**
 * The cloud files of the class courseware popup; onOpen of the listener gets the file to open.
 */
@SuppressLint("ValidFragment")
public class ClazzAntCloudFragment extends InfoFragment {

    public ClazzAntCloudFragment(CloudFile folder, boolean canOpenPdf) {
        super("蚂蚁云", folder == null ? null : folder.getName());
    }

    private OnOpenCloud mOnOpenCloud;

    public void setOnOPenCloudListener(OnOpenCloud listener) {
        mOnOpenCloud = listener;
    }

    public interface OnOpenCloud {
        void onOpen(CloudFile item);
    }
}
