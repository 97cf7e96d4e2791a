/*
 * Reads string values from the application's manifest meta-data.
 */
package com.evtenix.android.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

	/**
	 * 读取AndroidManifest.xml里application下的meta-data值（如api_key）
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String metaValue = null;
		// A missing package or key gives null, so callers must handle a null result. A value
		// stored as a non-string type also reads as null through getString.
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all.
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				metaValue = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return metaValue;
	}
}
