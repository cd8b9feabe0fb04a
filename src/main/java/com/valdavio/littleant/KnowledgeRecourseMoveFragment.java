package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.CloudFile;

/**
 * Uses the chosen subjects in a knowledge resource.
 */
@SuppressLint("ValidFragment")
public class KnowledgeRecourseMoveFragment extends InfoFragment {

    public KnowledgeRecourseMoveFragment(CloudFile folder, String subjectIds, String name, String path, int type) {
        super("使用题目", "题目：" + subjectIds);
    }
}
