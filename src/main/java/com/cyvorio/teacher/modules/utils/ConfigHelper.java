/*
 * Fetches the resource config on a background thread, saves its assets URL, and decides once
 * whether the guide is due, then posts that decision to the listener through HandlerUtils. A
 * single shared instance comes from getInstance; loadConfig may be called any number of times,
 * each starting its own thread.
 */
package com.cyvorio.teacher.modules.utils;

import android.content.Context;

import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.AssetsConfig;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.utils.HandlerUtils;

/**
 * Loads the app's resource config (page template assets), cached for an hour, and tells the
 * caller on the UI thread whether the one-time guide is still due.
 */
public class ConfigHelper {

	public interface OnConfigLoadedListener {
		void onConfigLoaded(boolean showGuide);
	}

	/**
	 * One hour in milliseconds, 3,600,000, passed as the cache age of the request.
	 */
	private static final long CACHE_MILLIS = 60 * 60 * 1000L;
	private static final String PREF_GUIDE_SHOWN = "prefs_config_guide_shown";
	private static final String PREF_ASSETS_URL = "prefs_assets_url";

	private static ConfigHelper instance;


	/**
	 * The context is not kept.
	 */
	private ConfigHelper(Context context) {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ConfigHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigHelper(context);
		}
		return instance;
	}

	public void loadConfig(final OnConfigLoadedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AssetsConfig result = new ApiRequest<AssetsConfig>().get(ApiUrls.getResourceListUrl(),
						new AssetsConfig(), CACHE_MILLIS);
				// The saved URL is replaced only by an available result; a failed or null result
				// keeps the earlier value.
				if (result != null && result.isAvailable()) {
					PreferenceUtils.putString(PREF_ASSETS_URL, result.assetsUrl);
				}
				// The flag is read and then set, so the first call reports true and every later
				// call reports false, even if the request failed.
				final boolean showGuide = !PreferenceUtils.getBoolean(PREF_GUIDE_SHOWN, false);
				if (showGuide) {
					PreferenceUtils.putBoolean(PREF_GUIDE_SHOWN, true);
				}
				// The network call runs off the main thread; the result is handed back through
				// HandlerUtils.
				HandlerUtils.post(new Runnable() {
					@Override
					public void run() {
						// A null listener is allowed; the work and the saved flag still happen.
						if (listener != null) {
							listener.onConfigLoaded(showGuide);
						}
					}
				});
			}
		}, "config").start();
	}
}
