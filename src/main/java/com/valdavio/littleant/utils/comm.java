package com.valdavio.littleant.utils;

import java.io.File;

public class comm {
    /** Deletes the file, e.g. an apk once it is installed. */
    public static boolean rmoveFile(String path) {
        return new File(path).delete();
    }
}
