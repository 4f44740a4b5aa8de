/*
 * Application subclass that, at process start, resets APP_LAUNCH to zero and keeps the application
 * context so getContext() can return it statically.
 */
package com.zebra.bookonex.essay;

import android.app.Application;
import android.content.Context;

public class App extends Application{

	private static Context context;

	public static int APP_LAUNCH = 0;

	public void onCreate() {
		super.onCreate();
		Debug.log("App", "onCreate");
		APP_LAUNCH = 0;
		App.context = getApplicationContext();
	}

	public static Context getContext() {
		return App.context;
	}

}
