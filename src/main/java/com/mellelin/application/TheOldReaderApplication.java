/*
 * Creates one DataService, one Configuration and one ItemsLoader when the application object is
 * created, and hands out those same instances through its getters. It also initializes ImageLoad
 * with the application context.
 */
package com.mellelin.application;

import android.app.Application;

import com.mellelin.configuration.Configuration;
import com.mellelin.data.DataService;
import com.mellelin.imageload.ImageLoad;
import com.mellelin.loader.ItemsLoader;

public class TheOldReaderApplication extends Application {

	private DataService data;
	private Configuration configuration;
	private ItemsLoader itemsLoader;

	@Override
	public void onCreate() {
		super.onCreate();

		data = new DataService(this);
		configuration = new Configuration(this);
		itemsLoader = new ItemsLoader();

		// The application context is passed, so nothing here ties image loading to a single
		// activity.
		ImageLoad.init(getApplicationContext());
	}

	public DataService getData() {
		return data;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public ItemsLoader getItemsLoader() {
		return itemsLoader;
	}
}
