/*
 * Opens a fixed web page in whatever app handles ACTION_VIEW, either through the static Jump or
 * when the hover button given to OnCreate is clicked.
 */
package com.calsanex.advert_h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class H5Advert {
    /**
     * Public and mutable; Jump reads it at call time.
     */
    public static String HoverUrl = "https://h5.example/newGame/index.html?gameChannelId=1496";

    public void OnCreate(Activity ctx, H5HoverBtn btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump(ctx);
            }
        });
    }

    public static void Jump(Activity ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(HoverUrl));
        ctx.startActivity(intent);
    }
}
