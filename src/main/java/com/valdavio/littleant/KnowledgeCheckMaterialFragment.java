package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The materials of a subject's knowledge point.
 */
@SuppressLint("ValidFragment")
public class KnowledgeCheckMaterialFragment extends InfoFragment {

    public KnowledgeCheckMaterialFragment(String subjectId) {
        super("知识点材料", "题目：" + subjectId);
    }
}
