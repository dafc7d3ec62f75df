/*
 * Collects stateless helpers used across the app: toasts and fullscreen dialogs, MediaStore
 * lookups, storage-space checks, time and file-name formatting, and version lookup. Each dialog
 * builder puts a WebView inside a FullscreenAlertBuilder, blocks its long clicks with
 * LongClickBlocker and picks the page to load from the device locale. The update dialog also asks
 * AppPrefs whether the device country supports billing. The storage checks and image listing use
 * StorageUtils for the cache and picture directories. The class implements ImageLoadingListener
 * with empty callbacks, so an instance can serve as a listener that ignores every loading event.
 */
package com.draratro.motionshot.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draratro.motionshot.R;
import com.draratro.motionshot.gallery.GalleryItems;
import com.draratro.motionshot.setting.SettingsWebViewClient;
import com.draratro.motionshot.update.UpdateWebViewClient;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppUtils implements ImageLoadingListener {

	/**
	 * Converts a dimension resource to whole pixels for the current display density.
	 */
	public static int getPixelSize(Context context, int id) {
		return context.getResources().getDimensionPixelSize(id);
	}

	/**
	 * Turns an implicit service intent into an explicit one that names the matching component's
	 * package and class.
	 */
	public static Intent resolveService(final Context context,
			final Intent implicitIntent) {
		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> resolveInfo = pm.queryIntentServices(
				implicitIntent, 0);
		// Only exactly one matching service is accepted; no match, or several matches, yields
		// null.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}
		final ResolveInfo serviceInfo = resolveInfo.get(0);
		final String packageName = serviceInfo.serviceInfo.packageName;
		final String className = serviceInfo.serviceInfo.name;
		final ComponentName component = new ComponentName(packageName, className);
		final Intent explicitIntent = new Intent();
		explicitIntent.setComponent(component);
		return explicitIntent;
	}

	/**
	 * Finds the MediaStore image row whose DATA column equals the given file path and returns its
	 * content URI, or null when no row matches.
	 */
	public static Uri getMediaStoreImageUri(final Context context,
			final String path) {
		final String[] projection = null;
		final String selection = MediaStore.Images.Media.DATA + " = ?";
		final String[] selectionArgs = new String[] { path };
		final String sortOrder = null;
		final Cursor result = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, sortOrder);
		Uri uri = null;
		result.moveToFirst();
		if (result.getCount() > 0) {
			final String id = result.getInt(result
					.getColumnIndex(MediaStore.Images.Media._ID)) + "";
			uri = Uri.parse("content://media/external/images/media/" + id);
			result.close();
		} else {
			result.close();
		}
		return uri;
	}

	public static Toast showToast(final Activity activity, final int id) {
		final Resources res = activity.getResources();
		final String msg = res.getString(id);
		return makeToast(activity, msg, false);
	}
	
	/**
	 * Always builds a centered toast, whatever isFullScreen holds.
	 */
	public static Toast showCenteredToast(final Activity activity, final int id,boolean isFullScreen) {
		final Resources res = activity.getResources();
		final String msg = res.getString(id);
		return makeToast(activity, msg, true);
	} 
	public static void dismissDialog(android.app.Dialog dialog) {
		if( dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Inflates the shared toast layout, sets the text and uses the long duration; any exception
	 * during setup yields null instead of a toast.
	 */
	public static Toast makeToast(final Activity activity,
			final String message, boolean isFullScreen) {
		Toast toast = null;
		try {
			final LayoutInflater inflater = activity.getLayoutInflater();
			final View layout = inflater.inflate(R.layout.toast_common,
					(ViewGroup) activity.findViewById(R.id.toastRoot));
			final TextView text = (TextView) layout
					.findViewById(R.id.toastTextView);
			text.setText(message);
			toast = new Toast(activity);
			toast.setDuration(Toast.LENGTH_LONG);
			// Non-fullscreen toasts sit at the bottom, raised by the toast_bottom_margin
			// dimension; fullscreen ones sit in the middle with no offset.
			if(!isFullScreen){
				toast.setGravity(Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, getPixelSize(activity,
							R.dimen.toast_bottom_margin));
			}else{
				toast.setGravity(Gravity.CENTER
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			toast.setView(layout);
			// A finishing activity still gets the built toast back, but the toast is not shown.
			if (!activity.isFinishing()) {
				toast.show();
			}
		} catch (Exception e) {
			toast = null;
		}
		return toast;
	}

	/**
	 * Checks the external cache directory first and the pictures directory only if the cache
	 * passes, returning the first status that is not OK.
	 */
	public static StorageStatus checkStorage(final Context context) {
		final File cacheDir = StorageUtils.getExternalCacheDir(context);
		StorageStatus status = checkFreeSpace(cacheDir);
		if (status == StorageStatus.OK) {
			final File picDir = StorageUtils.getPicturesOutputDir(context);
			status = checkFreeSpace(picDir);
			if (status == StorageStatus.OK) {
				return StorageStatus.OK;
			}
		}
		return status;
	}

	public static StorageStatus checkFreeSpace(File path) {
		if (path == null || !path.exists()) {
			return StorageStatus.NO_MEDIA;
		}
		// 500 MiB, i.e. 524,288,000 bytes; the product still fits in int before it is widened to
		// long.
		final long limit = 500 * 1024 * 1024;
		// Example: a directory with 300 MiB free reports NO_ENOUGH_SPACE, and a missing or null
		// directory reports NO_MEDIA before this check.
		if (path.getFreeSpace() < limit) {
			return StorageStatus.NO_ENOUGH_SPACE;
		}
		return StorageStatus.OK;
	}

	public static GalleryItems loadVideoList(Activity activity) {
		String[] proj = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DATE_ADDED };

		Cursor result = activity.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		ArrayList<String> thumbList = new ArrayList<String>();
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		
		// An empty result yields a GalleryItems holding two empty arrays.
		if (!result.moveToFirst()) {
			result.close();
			return new GalleryItems(thumbList.toArray(new String[thumbList.size()]), uriList.toArray(new Uri[thumbList.size()]));
		}
		while (!result.isAfterLast()) {
			long id = result.getLong(result.getColumnIndex(MediaStore.Video.Media._ID));

			Uri tUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
			String[] tProj = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
			// One extra query per video looks up its MINI_KIND thumbnail; only the first matching
			// row is used.
			String tSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id + " AND " +
					MediaStore.Video.Thumbnails.KIND + "=" + MediaStore.Video.Thumbnails.MINI_KIND;

			Cursor thumbCursor = activity.getContentResolver().query(tUri, tProj, tSelection, null, null);
			String th = null;
			if(thumbCursor != null && thumbCursor.getCount() > 0){
				thumbCursor.moveToFirst();
				th = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			}
			if (thumbCursor != null) {
				thumbCursor.close();
			}
			
			// A null entry is kept when there is no thumbnail, so both lists stay aligned by
			// index.
			thumbList.add(th != null ? "file://" + th : null);
			Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
			uriList.add(uri);
			
			result.moveToNext();
		}
		result.close();

		String[] thumbnails = (String[]) thumbList.toArray(new String[thumbList.size()]);
		Uri[] imageUris = (Uri[])uriList.toArray(new Uri[thumbList.size()]);
		return new GalleryItems(thumbnails, imageUris);
	}
	
	/**
	 * Formats a millisecond time, clamped to endTime, as whole seconds, a double quote, then two
	 * digits of hundredths; e.g. 12345 gives 12"34 and 5009 gives 5"00.
	 */
	public static CharSequence formatSecondsCentis(long sec, long endTime) {
		sec = sec <= endTime ? sec : endTime;
		final StringBuffer sb = new StringBuffer();
		final int seconds = (int) (sec / 1000);
		final String sec_str = String.format("%01d", seconds);
		sb.append(sec_str).append("\"");

		final int milliSec = (int) (sec - (seconds * 1000));
		final String milliSec_str = String.format("%02d", milliSec / 10);
		sb.append(milliSec_str);
		return sb;
	}
	
	/**
	 * Formats as year, month, day, hour, minute and second joined by underscores, which suits file
	 * names.
	 */
	public static String formatDateTime(long now) {
		return DateFormat.format("yyyy_MM_dd_kk_mm_ss", now).toString();
	}

	public static String createFileName(final Context context,
			final long timeStamp) {
		final String title = "Motion Shot";
		final String dateTime = formatDateTime(timeStamp);
		// Spaces in the title become underscores, giving Motion_Shot_ followed by the date stamp;
		// the context argument is not used.
		final String name = title.replace(" ", "_") + "_" + dateTime;
		return name;
	}

	public static void openMarketPage(final String packageName, final Context context) {
		final Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the store listing through the market: scheme; startActivity throws
		// ActivityNotFoundException if no app handles it.
		i.setData(Uri.parse("market://details?id=" + packageName));
		context.startActivity(i);
	}
	
	public static String[] listImagePaths(Context context, boolean append) {
		final File pictureDir = StorageUtils
				.getPicturesOutputDir(context);
		File[] allFiles = null;
		if (pictureDir != null && pictureDir.exists()) {
			final FilenameFilter filter = new FileNameFilter();
			allFiles = pictureDir.listFiles(filter);
			Arrays.sort(allFiles, new FileComparator());
		}

		String[] imagePaths;
		if (allFiles == null || allFiles.length == 0) {
			imagePaths = new String[0];
		} else {
			final int size = allFiles.length;
			imagePaths = new String[size];
			for (int i = 0; i < size; i++) {
				imagePaths[i] = append ? "file://" : "";
				imagePaths[i] += allFiles[i].getAbsolutePath();
			}
		}
		return imagePaths;
	}
	
	/**
	 * Starts a new background thread on each call and returns at once, with no completion signal
	 * to the caller.
	 */
	public static void downloadFile(final String url, final File dstFile) {
		new Thread(new FileDownloader(url, dstFile)).start();
	}
	
	/**
	 * Clamps to maxMs and formats as mm:ss, adding an hh: prefix only from one hour up; e.g. 65000
	 * gives 01:05 and 3725000 gives 01:02:05.
	 */
	public static CharSequence formatDurationHms(long durationMsec, long maxMs) {
		durationMsec = durationMsec <= maxMs ? durationMsec: maxMs;
		final StringBuffer sb = new StringBuffer();
		final long sec = durationMsec / 1000;
		final long min = sec / 60;
		final long hour = min / 60;
		final int hms_sec = (int)(sec - (min * 60));
		final int hms_min = (int)(min - (hour * 60));
	
		if (hour > 0) {
			final String hour_str = String.format("%02d", hour);
			sb.append(hour_str).append(":");
		}
		sb.append(String.format("%02d:%02d", hms_min, hms_sec));
		
		return sb;
	}
	
	/**
	 * Falls back to an empty version name when the package lookup fails, then inserts the name
	 * into the R.string.version format.
	 */
	public static String getVersionName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			/* ignore */
		}
		return String.format(context.getResources().getString(R.string.version),
				verName);
	}
	
	/**
	 * requestWindowFeature must run before the activity sets its content view, so this belongs
	 * early in onCreate.
	 */
	public static void setFullscreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Reads the country of the resources' configuration locale, which can differ from
	 * Locale.getDefault().
	 */
	public static String getCountryCode(Activity activity) {
		return activity.getResources().getConfiguration().locale.getCountry();
	}
	
	/**
	 * Builds a fullscreen dialog whose WebView shows the end-user licence text from assets/eula
	 * for the device country, with JavaScript off.
	 */
	public static AlertDialog.Builder createTermsDialog(Activity activity) {
		FullscreenAlertBuilder builder = new FullscreenAlertBuilder(activity);
		LayoutInflater li = activity.getLayoutInflater();
		View inflated = li.inflate(R.layout.activity_terms_of_use, null);
		WebView webView = (WebView) inflated.findViewById(R.id.webViewTerms);
		webView.setWebViewClient(new SettingsWebViewClient());
		webView.getSettings().setJavaScriptEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(true);
		webView.setOnLongClickListener(new LongClickBlocker());
		webView.setLongClickable(false);
		
		// Example: country "mx" with no mx.txt falls back to es.txt; any other code without its
		// own file, or a failure to list the assets, loads international.txt.
		String country = getCountryCode(activity).toLowerCase(Locale.ENGLISH);
		
		try {
			final List<String> eulaList = Arrays.asList(activity.getResources().getAssets().list("eula"));
			if (!eulaList.contains(country + ".txt")) {
				if (country.equalsIgnoreCase("mx") ||
					country.equalsIgnoreCase("cl") ||
					country.equalsIgnoreCase("ar") ||
					country.equalsIgnoreCase("pe") ||
					country.equalsIgnoreCase("co") ||
					country.equalsIgnoreCase("pa") ||
					country.equalsIgnoreCase("ve") ||
					country.equalsIgnoreCase("ec"))
				{
					country = "es";
				}
				else
					country = "international";
			}
		} catch (IOException e) {
			country = "international";
			e.printStackTrace();
		}
		webView.loadUrl("file:///android_asset/eula/" + country + ".txt");
		webView.requestFocus();
		
		return builder.setView(inflated);
	}
	
	public static AlertDialog.Builder createLicenseDialog(Activity activity) {
		FullscreenAlertBuilder builder = new FullscreenAlertBuilder(activity);
		LayoutInflater li = activity.getLayoutInflater();
		View inflated = li.inflate(R.layout.activity_license, null);
		WebView webView = (WebView) inflated.findViewById(R.id.webViewLicense);
		webView.setWebViewClient(new SettingsWebViewClient());
		webView.getSettings().setJavaScriptEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.loadUrl("file:///android_asset/license/index.html");
		webView.requestFocus();		        
		webView.setOnLongClickListener(new LongClickBlocker());
		webView.setLongClickable(false);
		
		return builder.setView(inflated);
	}

	/**
	 * Builds a fullscreen dialog whose WebView loads a remote page chosen by UI language and
	 * billing support, with JavaScript enabled.
	 */
	public static AlertDialog.Builder createUpdateDialog(Activity activity) {
		FullscreenAlertBuilder builder = new FullscreenAlertBuilder(activity);
		LayoutInflater li = activity.getLayoutInflater();
		View inflated = li.inflate(R.layout.activity_update, null);
		WebView webView = (WebView) inflated.findViewById(R.id.webViewLicense);
		webView.setWebViewClient(new UpdateWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		// Listed languages are kept and any other language falls back to en; en-GB, pt-BR, zh-CN,
		// zh-HK and zh-TW also get a region suffix such as en-rGB.
		String lang = activity.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.getDefault());
		if (lang.equalsIgnoreCase("ar") ||
			lang.equalsIgnoreCase("de") ||
			lang.equalsIgnoreCase("en") ||
			lang.equalsIgnoreCase("es") ||
			lang.equalsIgnoreCase("fr") ||
			lang.equalsIgnoreCase("it") ||
			lang.equalsIgnoreCase("ja") ||
			lang.equalsIgnoreCase("ko") ||
			lang.equalsIgnoreCase("nl") ||
			lang.equalsIgnoreCase("pt") ||
			lang.equalsIgnoreCase("ru") ||
			lang.equalsIgnoreCase("zh")) {
			// The region comes from Locale.getDefault(), while the language comes from the
			// resources configuration.
			String cnt = Locale.getDefault().getCountry().toUpperCase(Locale.getDefault());
			if ( (lang.equalsIgnoreCase("en") && cnt.equalsIgnoreCase("GB")) ||
				 (lang.equalsIgnoreCase("pt") && cnt.equalsIgnoreCase("BR")) ||
				 (lang.equalsIgnoreCase("zh") && cnt.equalsIgnoreCase("CN")) ||
				 (lang.equalsIgnoreCase("zh") && cnt.equalsIgnoreCase("HK")) ||
				 (lang.equalsIgnoreCase("zh") && cnt.equalsIgnoreCase("TW")) ) {
				lang += "-r" + cnt;
			}
		} else {
			lang = "en";
		}
		// The last path segment is 1 when the AppPrefs billing-country check passes and 0
		// otherwise.
		String accessCarrier = AppPrefs.isBillingSupportedCountry(activity) ? "1" : "0";
		webView.loadUrl("https://app-content.example/api/motionshot/splash/2.1/" + lang + "/" + accessCarrier +".html");
		webView.requestFocus();		 
		webView.setOnLongClickListener(new LongClickBlocker());
		webView.setLongClickable(false);
		
		return builder.setView(inflated);
	}
	
	/**
	 * Reads the display size with getSize on API 13 and later, and with the older getWidth and
	 * getHeight below that.
	 */
	public static Resolution getScreenSize(Context context) {
	    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width, height;
		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		    height = size.y;
		} else {
		    width = display.getWidth();
		    height = display.getHeight();
		}

		// the returned resolution always has the longer side as its width
		if (width < height)
		{
			final String msg = "height of the screen size is greater than width! Replace them. H: "
					+ height + " W: " + width;
		}
		else
		{
			int tmp = width;
			width = height;
			height = tmp;
		}
		// Example: a 1080 by 1920 reading is not swapped and returns width 1920 and height 1080; a
		// 1920 by 1080 reading is swapped first and returns the same.
		return new Resolution(height, width);
	}
	
	/**
	 * The OK button and the back key both finish the activity, and touching outside does not
	 * dismiss the dialog.
	 */
	public static Dialog createIoErrorDialog(Activity activity) {
		AlertDialog.Builder builder = new FullscreenAlertBuilder(activity);
		builder.setTitle(R.string.other_error_title)
				.setMessage(R.string.gallery_io_error_video)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok, new FinishOnClickListener(activity))
				.setOnKeyListener(new FinishOnKeyListener(activity));

		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	/**
	 * Returns 0 when the package lookup fails for any reason.
	 */
	public static int getVersionCode(Context context) {
		int ver = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (packageInfo != null) {
				ver = packageInfo.versionCode;
			}
		} catch (Exception e) {
			/* ignore */
		}
		return ver;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason reason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
