/*
 * Decides whether a newer build of this app is published by fetching a JSON document from a web
 * service and comparing its versionCode with the installed one. fetchVersionInfo downloads and
 * parses the document and returns the entry for this package on Android. Along the way it saves
 * two country lists into the settings preferences. isUpdateAvailable combines that entry with
 * getInstalledVersionCode, and every failure along the way ends in no update being reported. The
 * request is blocking network I/O, so callers must run it on a background thread.
 */
package com.draratro.motionshot.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draratro.motionshot.Util.AppPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the web service for an updated app version
 */
public final class VersionChecker
{
    /**
     * Stores the current context so we can use it in the {@code fetchVersionInfo}.
     */
    private Context context;

    public VersionChecker(Context context)
    {
        this.context = context;
    }

    /**
     * Get the JSONObject containing applications version information
     *
     * @return The JSONObject
     */
    private JSONObject fetchVersionInfo(String packageName)
    {
        JSONObject jsonObject = null;
        JSONArray pmoCountries;
        JSONArray iabCountries;
        try
        {
            URL url = new URL("http://versions.example/api/motionshot/version.php");
            StringBuilder responseBuilder = new StringBuilder();
            try
            {
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("User-Agent",
                        "YOUR_USER_AGENT");
                // Both the connect and the read time out after 500 ms, so a slow server ends in an
                // IOException and a null result instead of a long wait.
                connection
                        .setConnectTimeout(500);
                connection
                        .setReadTimeout(500);
                connection.setUseCaches(false);
                connection.connect();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                try
                {
                    String line = null;
                    // Lines are joined without separators, which keeps the JSON valid because line
                    // breaks are only whitespace there.
                    while ((line = reader.readLine()) != null)
                    {
                        responseBuilder.append(line);
                    }
                }
                finally
                {
                    reader.close();
                }
            }
            catch (IOException ex)
            {
                // Any network or read failure returns null at once, before any preferences are
                // touched.
                return jsonObject;
            }
            // Parse the retrieved response string to a JSONObject
            JSONObject versionsObject = new JSONObject(
                    responseBuilder.toString());

            // Store the contents of the pmoCountries array
            pmoCountries = versionsObject.getJSONArray("pmoCountries");
            // getJSONArray throws JSONException when the key is missing or is not an array, and
            // that makes the whole method return null. The stored set replaces any earlier one
            // under pmo_support_countries.
            if (pmoCountries != null)
            {
                Set<String> countries = new HashSet<String>();

                for (int i = 0; i < pmoCountries.length(); i++)
                {
                    String code = pmoCountries.getString(i);
                    countries.add(code);
                }
                SharedPreferences.Editor editor = AppPrefs.getSettingsPrefs(context).edit();
                editor.putStringSet(
                        "pmo_support_countries",
                        countries);
                // apply() writes to disk asynchronously, while the new set is visible in memory at
                // once.
                editor.apply();
            }

            // Store the contents of the applications array
            JSONArray applicationsArray = versionsObject
                    .getJSONArray("Applications");

            // Get the JSONObject for the app installed on this device
            boolean found = false;
            // The first entry whose package and platform both match wins. Matching ignores case,
            // so COM.DRARATRO.MOTIONSHOT matches com.draratro.motionshot. An entry missing either
            // field throws and gives null.
            for (int i = 0; i < applicationsArray.length(); i++)
            {
                jsonObject = applicationsArray.getJSONObject(i);
                String packString = jsonObject.getString("package");
                String platformString = jsonObject.getString("platform");
                if (packageName.compareToIgnoreCase(packString) == 0
                        && platformString.compareToIgnoreCase("Android") == 0)
                {
                    found = true;
                    break;
                }
            }
            // Without this check, jsonObject would still hold the last entry examined, which may
            // belong to another package.
            if (!found)
            {
                return null;
            }

            // Store the contents of the billingCountries JSONArray
            iabCountries = jsonObject.getJSONArray("billingCountries");
            // A missing billingCountries array throws and returns null even though a matching
            // entry was found, so no update is reported; the pmo list saved above stays saved.
            if (iabCountries != null)
            {
                Set<String> countries = new HashSet<String>();
                for (int i = 0; i < iabCountries.length(); i++)
                {
                    String code = iabCountries.getString(i);
                    countries.add(code);
                }
                SharedPreferences.Editor editor = AppPrefs.getSettingsPrefs(context).edit();
                editor.putStringSet(
                        "iab_support_countries",
                        countries);
                editor.apply();
            }
        }
        catch (MalformedURLException e)
        {
            jsonObject = null;
        }
        catch (JSONException e)
        {
            // A parse failure at any point yields null, which isUpdateAvailable treats as no
            // update.
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Returns the current version of the installed app
     */
    private int getInstalledVersionCode()
    {
        // 0 is returned when the package lookup fails, so any positive versionCode from the server
        // then counts as newer.
        int versionCode = 0;
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException exception)
        {
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * Get and compare current version code to what is installed
     *
     * @return True if update is available
     */
    public boolean isUpdateAvailable()
    {
        boolean isUpdated = false;
        JSONObject jsonObject = fetchVersionInfo(context.getPackageName());
        try
        {
            // Example: installed 12 and server 13 gives true, while equal codes give false. A
            // missing or non-numeric versionCode throws and gives false.
            if (jsonObject != null
                    && getInstalledVersionCode() < jsonObject.getInt(
                    "versionCode"))
            {
                isUpdated = true;
            }
        }
        catch (JSONException e)
        {
            isUpdated = false;
        }
        return isUpdated;
    }
}
