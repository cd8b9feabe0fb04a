package com.valdavio.littleant;

import android.annotation.SuppressLint;

import com.valdavio.littleant.modle.Material;

/**
 * Plays a recorded material (its first attachment).
 */
@SuppressLint("ValidFragment")
public class RecordPlayFragment extends AudioBroseFragment {

    public RecordPlayFragment(Material material) {
        super(material.getAttachements().get(0).getPath(), material.getName());
    }
}
