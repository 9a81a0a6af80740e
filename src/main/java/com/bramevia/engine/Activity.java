/*
 * Loads the native library named game when the class first initializes.
 */
package com.bramevia.engine;

/**
 * The engine's activity base class: it loads the game's native library.
 */
public class Activity extends android.app.Activity {
    static {
        System.loadLibrary("game");
    }
}
