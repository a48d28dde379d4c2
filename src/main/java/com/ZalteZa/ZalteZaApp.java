package com.ZalteZa;

import android.app.Application;

/**
 * Base application class of the framework; the app's own Application (CTApplication) extends it and
 * overrides the lifecycle methods.
 */
public class ZalteZaApp extends Application {
}
