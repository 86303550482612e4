/*
 * Loads a properties file from the app's assets. A missing or unreadable file gives an empty
 * Properties, never null. The only other effect is a debug line, which appears only when DebugLog
 * is enabled.
 */
package vn.belretro.openidsdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import vn.belretro.openidsdk.util.DebugLog;

public class App360PropertyProvider {
	private Context context;

	public App360PropertyProvider(Context context) {
		this.context = context;
	}

	public Properties load(String fileName) {
		Properties properties = new Properties();
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			properties.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			DebugLog.d("cannot read " + fileName);
		}
		return properties;
	}
}
