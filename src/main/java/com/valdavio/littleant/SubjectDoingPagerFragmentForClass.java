package com.valdavio.littleant;

import android.annotation.SuppressLint;

import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.ArrayList;

/**
 * The subjects pushed in a video class, answered page by page as in an e-learning class.
 */
@SuppressLint("ValidFragment")
public class SubjectDoingPagerFragmentForClass extends ELearningSubjectDoingPagerFragmentForClass {

    public SubjectDoingPagerFragmentForClass(long vid, ArrayList<PushSubject> subjects, boolean pushed) {
        super(vid, subjects);
    }

    public SubjectDoingPagerFragmentForClass(long vid, JsonProtocol protocol, boolean pushed) {
        super(vid, protocol);
    }
}
