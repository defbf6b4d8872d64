/*
 * Keeps its one constant static and final so every caller compares against the same value.
 */
package com.pelvevex.libs.utils;

/**
 * Request codes.
 */
public class KeyWordUtils {
    public static final int GALLERY_PICTURE = 1;
}
