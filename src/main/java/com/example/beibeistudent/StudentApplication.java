/*
 * Runs once per process before any screen. It points CustomerHttpClient at the server address
 * saved under key "server" in the "settings" preferences, or at DEFAULT_SERVER if none is saved.
 * It then initialises the ImageLoader singleton with memory and disk caching as the default for
 * every displayImage call.
 */
package com.example.beibeistudent;

import android.app.Application;

import com.example.beibeistudent.util.CustomerHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * What the app does once at start: the backend server's address from the "settings" preferences
 * (key "server"; by default this machine), and the ImageLoader that the screens share.
 */
public class StudentApplication extends Application {

	public static final String SETTINGS = "settings";
	public static final String SERVER = "server";

	@Override
	public void onCreate() {
		super.onCreate();
		CustomerHttpClient.setServer(getSharedPreferences(SETTINGS, MODE_PRIVATE)
				.getString(SERVER, CustomerHttpClient.DEFAULT_SERVER));
		// Becomes the default options, so callers that pass no options of their own get both
		// caches.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}
}
