package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import com.valdavio.littleant.modle.Material;
import java.util.ArrayList;

/**
 * The teaching plans (schedules) of the class courseware popup; onStartPath gets the material to open.
 */
@SuppressLint("ValidFragment")
public class ClazzKejianFragment extends InfoFragment {

    public ClazzKejianFragment(ArrayList<String> schedules) {
        super("课件", schedules == null ? null : TextUtils.join("\n", schedules));
    }

    public void onStartPath(Material item) {
    }
}
