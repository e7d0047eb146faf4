/*
 * Overlays a full-size advert layout on the game activity once the base setup has run, then passes
 * the activity to the application's sdk object.
 */
package com.zaldetec.puzzle;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.calsanex.unity.app.BaseGameAct;

public class MainActivity extends BaseGameAct {

    public RelativeLayout mAdLayout;

    public MainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdLayout = (RelativeLayout) (getLayoutInflater().inflate(R.layout.advert_layout, null));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // addContentView stacks this view above the content the base class already set, rather
        // than replacing it.
        addContentView(mAdLayout, param);
        MainApp.Ins().sdk.OnCreate(this);
    }

}
