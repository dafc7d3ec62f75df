/*
 * Keeps the app's persisted settings, log and billing preferences behind static helpers. Each
 * getter opens its SharedPreferences file once and caches it in a static field, so the first
 * Context passed in supplies the file for all later calls. Every setting accessor goes through the
 * settings file. Camera picture sizes are stored there as a serialized list of Resolution objects.
 * The billing-country check saves its last answer so it can fall back to it when no country can be
 * found.
 */
package com.draratro.motionshot.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera.Size;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class AppPrefs {	
	/**
	 * Filled lazily by the getters below; volatile so a value assigned on one thread is seen by
	 * others, though two threads racing on first use may each call getSharedPreferences.
	 */
	private static volatile SharedPreferences settingsPrefs;
	static volatile SharedPreferences logPrefs;
	private static volatile SharedPreferences billingPrefs;
	
	/**
	 * Stores an index (position) rather than a size; apply() writes to disk asynchronously, unlike
	 * the commit() calls elsewhere in this class.
	 */
	public static void setImageResolution(final Context context, final int position) {
		final SharedPreferences prefs = AppPrefs.getSettingsPrefs(context);
		final Editor editor = prefs.edit();
		editor.putInt("image_resolution", position);
		editor.apply();
	}
	
	/**
	 * Each Camera.Size is copied into a Resolution first, because the stored form is a
	 * Java-serialized string and its elements must be Serializable.
	 */
	public static void saveResolutionList(final Context context, final List<Size> pictureSizes) {
		final ArrayList<Resolution> sizes = new ArrayList<Resolution>();
		for (final Size size : pictureSizes) {
			sizes.add(new Resolution(size.width, size.height));
		}

		final SharedPreferences prefs = AppPrefs.getSettingsPrefs(context);
		final Editor editor = prefs.edit();
		try
		{
			String str = FileUtils.serialize(new ArrayList<Resolution>(sizes));
			editor.putString("image_resolution_list", str);
		} catch (IOException e) {
		}
		// If serialization threw, the editor holds no change, so the previously stored list stays
		// in place.
		editor.commit();
	}

	
	public static void setFirstLaunchDone(final Context context, final boolean isFirstLaunch) {
		final SharedPreferences prefs = AppPrefs.getSettingsPrefs(context);
		final Editor editor = prefs.edit();
		editor.putBoolean("first_launch", false);
		editor.commit();
	}
	
	public static boolean isFirstLaunch(final Context context) {
		final SharedPreferences prefs = AppPrefs.getSettingsPrefs(context);
		// Defaults to true, so this reports a first launch until setFirstLaunchDone has run once.
		final boolean isFirstLaunch = prefs.getBoolean("first_launch", true);
		return isFirstLaunch;
	}
	

	public static int getImageResolution(final Context context) {
		final SharedPreferences prefs = AppPrefs.getSettingsPrefs(context);
		// -1 means no resolution has been chosen yet.
		final int imageResolution = prefs.getInt("image_resolution",-1);
		return imageResolution;
	}
	
	public static int getClampedAnimationWidth(final Context context, int width)
	{
		SharedPreferences pref = getSettingsPrefs(context);
		// Example: with no stored value the limit is 640, so a width of 1280 yields 640 and a
		// width of 480 yields 480.
		int animationWidth = pref.getInt("animation_resolution_width", 640);
		return Math.min(width, animationWidth);
	}
	
	public static SharedPreferences getSettingsPrefs(final Context context) {
		if (AppPrefs.settingsPrefs == null) {
			AppPrefs.settingsPrefs = context.getSharedPreferences("motionshot_settings", Context.MODE_PRIVATE);
		}
		return AppPrefs.settingsPrefs;
	}
	
	public static SharedPreferences getLogPrefs(final Context context) {
		if (AppPrefs.logPrefs == null) {
			AppPrefs.logPrefs = context.getSharedPreferences("motionshot_logs", Context.MODE_PRIVATE);
		}
		return AppPrefs.logPrefs;
	}

	public static SharedPreferences getBillingPrefs(final Context context) {
		if (AppPrefs.billingPrefs == null) {
			AppPrefs.billingPrefs = context.getSharedPreferences("motionshot_billings", Context.MODE_PRIVATE);
		}
		return AppPrefs.billingPrefs;
	}

	public static ArrayList<Resolution> getResolutionList(final Context context) {
		final SharedPreferences prefs = AppPrefs.getSettingsPrefs(context);
		// Any IOException while deserializing yields null, so callers must handle a missing list.
		String str = prefs.getString("image_resolution_list", "");
		
		try {
			return (ArrayList<Resolution>)FileUtils.deserialize(str);
		} catch (IOException e) {
			return null;
		}
	}

	//デバイスの国をみてIABが対応している国ならtrue
	public static boolean isBillingSupportedCountry(Context context) {
		SharedPreferences data = AppPrefs.getSettingsPrefs(context);
		String deviceCountry = "";
		
		// The country is taken from the SIM first, then the mobile network, then the default
		// locale; the first non-empty value wins.
		final TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			deviceCountry = manager.getSimCountryIso();
			
			if (deviceCountry.isEmpty()) {
				deviceCountry = manager.getNetworkCountryIso();
			}
		}
		
		if (deviceCountry.isEmpty()) {
			deviceCountry = Locale.getDefault().getCountry(); // 国名取得
		}
		
		if (deviceCountry.isEmpty()) {
			// 取得に失敗した場合は前回の判定結果を使う
			boolean supportedCountry = data.getBoolean("billing_supported_country", false);
			return supportedCountry;
		}
		
		// Codes are compared in upper case, e.g. "jp" becomes "JP", so a match needs upper-case
		// entries in the set.
		deviceCountry = deviceCountry.toUpperCase(Locale.ENGLISH);
		
		Set<String> defaultSet = new HashSet<String>();
		for (String str : BillingConstants.IAB_SUPPORT_COUNTRIES) {
			defaultSet.add(str);
		}
		// A set saved under "iab_support_countries" replaces the built-in list;
		// BillingConstants.IAB_SUPPORT_COUNTRIES is used only when no set is stored.
		Set<String> setData = data.getStringSet("iab_support_countries", defaultSet);
		boolean isIabCountry = setData.contains(deviceCountry);

		// The answer is saved so that a later call which cannot read any country returns it.
		SharedPreferences.Editor editor = data.edit();
    	editor.putBoolean("billing_supported_country", isIabCountry);
    	editor.commit();
		
		return isIabCountry;
	}
}
