package com.valdavio.littleant.utils;

import java.io.File;

/** Picks a free file name for a download: "a.pdf", then "a(1).pdf", "a(2).pdf", ... */
public class FileUtils {
    public static String getFilePath(String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) file = new File(file.getParentFile(), base + "(" + i + ")" + ext);
        return file.getPath();
    }

    /** The name of the file getFilePath(path) gives; name itself when path is free. */
    public static String getFileName(String path, String name) {
        String free = getFilePath(path);
        return free.equals(new File(path).getPath()) ? name : new File(free).getName();
    }
}
