package com.zaldetec.puzzle.advert;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void SplitToParamPutsEveryKeyOfFlatAnalysInstallInTheQuery() throws Exception {
        JSONObject param = new JSONObject()
                .put(FlatAnaly.KeyClickId, "")
                .put(FlatAnaly.KeyAction, FlatAnaly.ParamActInstall)
                .put(FlatAnaly.KeyCID, "YOUR_CID")
                .put(FlatAnaly.KeyBundle, "com.zaldetec.puzzle")
                .put(FlatAnaly.KeyGAdId, "a b&c=d");
        String url = NetUtils.SplitToParam(FlatAnaly.URL, param);
        assertEquals(FlatAnaly.URL + "?bidid=&action=install&cid=YOUR_CID&bundle=com.zaldetec.puzzle&gaid=a%20b%26c%3Dd", url);
        assertEquals("a b&c=d", Uri.parse(url).getQueryParameter(FlatAnaly.KeyGAdId));
    }
}
