package com.valdavio.littleant.base;

/**
 * A screen that handles the back key itself: back() returns true when it consumed it.
 */
public interface Backable {
    boolean back();
}
