package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.KnowledgePoint;

/**
 * The slides and videos of a knowledge point.
 */
@SuppressLint("ValidFragment")
public class KnowledgePPTAndVideoFragment extends InfoFragment {

    public KnowledgePPTAndVideoFragment(KnowledgePoint point) {
        super("知识点资源", point.getDescription());
    }
}
