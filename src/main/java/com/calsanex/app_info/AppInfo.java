/*
 * Posts this app's id, package, version and, when a locale is given, its country and language as
 * JSON to InfoUrl on a new thread. The first reply with a "Result" key is stored in AppInfoRst and
 * the caller's Runnable is run on that thread. The callback and retry counter are static, so a
 * later call replaces both.
 */
package com.calsanex.app_info;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Locale;

import org.json.JSONObject;

public class AppInfo {
    public static String InfoUrl = "http://203.0.113.10:6868/api/app/info";
    private static Runnable iInfoRst;
    public static JSONObject AppInfoRst;
    private static long retry;
    /**
     * Exceptions from the callback are only printed, so the loop still stops because AppInfoRst is
     * already set.
     */
    private static void OnRst() {
        try {
            iInfoRst.run();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void InfoGet(Context context, int appId, Locale locale, Runnable iInfoRst) {
        AppInfo.iInfoRst = iInfoRst;

        final JSONObject json = new JSONObject();
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("AppId", appId);
            json.put("Pkg", packageInfo.packageName);
            json.put("Version", packageInfo.versionName);
            json.put("VerCode", packageInfo.versionCode);
            if (locale != null){
                json.put("Country", locale.getCountry());
                json.put("Language", locale.getLanguage());
            }
        } catch (Exception e) {
            e.printStackTrace(); }
        retry =0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Up to three attempts, waiting longer after each failure
                while (true) {
                    try {
                        String post = NetUtils.post(InfoUrl, json);

                        JSONObject jsonObject = new JSONObject(post);

                        if (jsonObject.has("Result")) {
                            AppInfoRst = jsonObject;
                            OnRst();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A reply kept from an earlier call also ends the loop here.
                    if (AppInfoRst != null)
                        break;

                    ++retry;

                    if (retry > 2)
                        break;

                    try {
                        // Waits 30000 ms after the first failure and 60000 ms after the second;
                        // the third failure makes retry 3 and ends the loop above.
                        Thread.sleep(retry*30000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
