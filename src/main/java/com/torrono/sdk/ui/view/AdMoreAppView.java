/*
 * Frame holding a RecyclerView of AdContent items for one placement. setup stores the placement
 * and orientation, inflates the layout and looks up the RecyclerView. setData reads that
 * RecyclerView, so it must come after setup. Each setData call makes the frame visible and
 * installs a fresh MoreAppsAdapter and LinearLayoutManager.
 */
package com.torrono.sdk.ui.view;

import sdk.core.internal.ui.adapter.MoreAppsAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.sdk.R;
import com.torrono.sdk.core.data.model.old.AdContent;

import java.util.List;

public class AdMoreAppView extends FrameLayout {

    public RecyclerView recyclerView;
    public boolean vertical;
    public String adPlacement;

    public AdMoreAppView(Context context) {
        this(context, null);
    }

    public AdMoreAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * The constructors inflate nothing; the child views exist only after setup.
     */
    public AdMoreAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setup(String adPlacement, boolean vertical) {
        this.adPlacement = adPlacement;
        this.vertical = vertical;
        LayoutInflater.from(getContext()).inflate(R.layout.flat_layout_more_app, this);
        recyclerView = findViewById(R.id.flat_rv);
    }

    public void setData(List<AdContent> adList) {
        this.setVisibility(VISIBLE);
        // The adapter gets the placement and orientation last stored by setup, so a setData before
        // any setup uses a null placement and a null RecyclerView.
        MoreAppsAdapter moreAppsAdapter = new MoreAppsAdapter(adPlacement, getContext(), adList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The scroll direction follows the vertical flag: true lists the items top to bottom,
        // false lists them side by side.
        if (vertical) {
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        } else {
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(moreAppsAdapter);
    }
}
