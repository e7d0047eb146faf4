/*
 * Each static method lays out its arguments as alternating key and value pairs and passes them to
 * Send, which builds the JSON and forwards it through GameApp.SendMsgToUnity.
 */
package com.calsanex.sdk_module_i;

import com.calsanex.unity.app.GameApp;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends the game's "RedEye" object a message named after each method, its arguments as JSON. */
public class ICallback {
    public static final String RedEye = "RedEye";

    public static void OnAdInterstitialRst(boolean ok, String scene) {
        Send("OnAdInterstitialRst", "ok", ok, "scene", scene);
    }

    public static void OnAdRewardRst(boolean ok, String scene, String param) {
        Send("OnAdRewardRst", "ok", ok, "scene", scene, "param", param);
    }

    public static void OnAdRewardNoFill(String scene, String msg) {
        Send("OnAdRewardNoFill", "scene", scene, "msg", msg);
    }

    public static void OnAdSplashClose() {
        // With no pairs, Send sends the empty object {}.
        Send("OnAdSplashClose");
    }

    public static void OnAdNativeShow(String scene, int w, int h) {
        Send("OnAdNativeShow", "scene", scene, "w", w, "h", h);
    }

    /**
     * keyValues must alternate a String key and its value. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static void Send(String method, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Example: ("ok", true, "scene", "s") runs at i = 0 and i = 2 and gives
            // {"ok":true,"scene":"s"}. Putting a null value removes the key, so a null scene is
            // left out.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameApp.SendMsgToUnity(RedEye, method, json.toString());
    }
}
