package com.valdavio.littleant.select.date.Utils;

public class TextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
