package com.valdavio.littleant.utils;

/** A second player, kept apart from the screens' AudioPlayer for the message service. */
public class EXAudioPlayer extends AudioPlayer {
    private static final EXAudioPlayer INSTANCE = new EXAudioPlayer();

    public static EXAudioPlayer getInstance() {
        return INSTANCE;
    }
}
