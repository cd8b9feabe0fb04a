package com.valdavio.littleant.quiz.utils;

import com.valdavio.littleant.utils.AudioPlayer;

/** Reads out the quiz cue sounds from local files, on a player of its own. */
public class AudioReader extends AudioPlayer {
    private static final AudioReader INSTANCE = new AudioReader();

    public static AudioReader getInstance() {
        return INSTANCE;
    }

    public void startPlay(String path) {
        startPlay(path, null);
    }
}
