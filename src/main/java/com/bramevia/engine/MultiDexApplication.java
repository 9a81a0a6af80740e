package com.bramevia.engine;

/**
 * The engine's application base class.
 */
public class MultiDexApplication extends android.app.Application {
}
