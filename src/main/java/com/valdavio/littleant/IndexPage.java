package com.valdavio.littleant;

/**
 * Marks the index (main tab) page.
 */
public interface IndexPage {
}
