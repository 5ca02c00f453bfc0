// Stand-in for SlideExpandableListView: a list adapter wrapper whose rows show or hide an expandable part, written for this app; only the members the app calls.
package com.tjerkw.slideexpandable.library.adapter;

import android.view.View;
import android.widget.ListAdapter;

/**
 * Finds the toggle view and the expandable view of a row by their ids.
 */
public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {

    private final int mToggleButtonId;
    private final int mExpandableViewId;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        super(wrapped);
        mToggleButtonId = toggleButtonId;
        mExpandableViewId = expandableViewId;
    }

    @Override
    protected View getExpandToggleButton(View row) {
        return row.findViewById(mToggleButtonId);
    }

    @Override
    protected View getExpandableView(View row) {
        return row.findViewById(mExpandableViewId);
    }
}
