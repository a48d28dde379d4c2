package com.BeeFramework;

import android.app.Application;

/**
 * Base application class of the framework; the app's own Application (CTApplication) extends it and
 * overrides the lifecycle methods.
 */
public class BeeFrameworkApp extends Application {
}
