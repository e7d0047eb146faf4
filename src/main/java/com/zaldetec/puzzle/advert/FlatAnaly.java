/*
 * Sends a one-time install postback. On construction, unless a saved flag records an earlier
 * success, it builds the install parameters. A background thread then fetches the advertising ID,
 * sends everything as a GET query through NetUtils and saves the flag when the JSON reply has
 * status 1. A failed or rejected attempt leaves the flag unset, so the next construction tries
 * again.
 */
package com.zaldetec.puzzle.advert;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldetec.puzzle.MainApp;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

public class FlatAnaly {
    public static final String ParamActInstall = "install";
    
    public static final String ParamActRetention = "retention";
    public static final String ParamActRetention_2 = "retention_2";
    public static final String ParamActRetention_3 = "retention_3";
    public static final String ParamActRetention_4 = "retention_4";
    public static final String ParamActRetention_5 = "retention_5";
    public static final String ParamActRetention_6 = "retention_6";
    public static final String ParamActRetention_7 = "retention_7";
    public static final String ParamActVideo = "video_stream";
    public static String URL = "http://pb.mobshark.net/api/tracker/tracking/post_back";
    public static final String KeyClickId = "bidid";
    public static final String KeyAction = "action";
    public static final String KeyCID = "cid";
    public static final String KeyBundle = "bundle";
    public static final String KeyGAdId = "gaid";
    /**
     * Cached advertising ID, empty until a lookup succeeds and then reused by later postbacks from
     * this instance.
     */
    private String GADId = "";
    private final SharedPreferences TaiChiPref;
    private final SharedPreferences.Editor TaiChiEditor;

    public FlatAnaly() {
        TaiChiPref = MainApp.Ins().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        TaiChiEditor = TaiChiPref.edit();

        // InstallOk is written only by SaveInstall, after a status-1 reply.
        if(!TaiChiPref.getBoolean("InstallOk", false)){
            PostBackInstall();
        }

    }

    private void SaveInstall() {
        TaiChiEditor.putBoolean("InstallOk", true);
        TaiChiEditor.commit();
    }

    private void PostBackInstall() {
        JSONObject param = new JSONObject();
        try {
            // The click id is sent empty for installs.
            param.put(KeyClickId, "");
            param.put(KeyAction, ParamActInstall);
            param.put(KeyCID, "YOUR_CID");
            param.put(KeyBundle, MainApp.Ins().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostBack(param);
    }

    private void PostBack(final JSONObject param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lookup runs on this worker thread because getAdvertisingIdInfo blocks and
                // may not be called on the main thread.
                if (GADId == null || "".equals(GADId)) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainApp.Ins());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (adInfo != null) {
                        try {
                            GADId = adInfo.getId();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // If the lookup failed, the gaid value goes out as the empty string.
                    param.put(KeyGAdId, GADId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String rs = NetUtils.Get(URL, param);
                if(rs != null) {
                    try {
                        JSONObject o = new JSONObject(rs);
                        // optInt gives 0 when status is missing or not numeric, so only an
                        // explicit 1 counts as success; {"status":0} leaves the flag unset.
                        int status = o.optInt("status");
                        if (status == 1) {
                            SaveInstall();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
