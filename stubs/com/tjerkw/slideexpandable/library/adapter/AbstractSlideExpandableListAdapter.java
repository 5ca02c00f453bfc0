// Stand-in for SlideExpandableListView: a list adapter wrapper whose rows show or hide an expandable part, written for this app; only the members the app calls.
package com.tjerkw.slideexpandable.library.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps a ListAdapter. In each row, tapping the toggle view shows or hides the expandable view
 * (hidden at first) and tells the listener. Which positions are open is kept, so a recycled row
 * shows the state of the position it is bound to.
 */
public abstract class AbstractSlideExpandableListAdapter implements ListAdapter {

    /**
     * Told after a row opened or closed: the row view, its expandable view and its position.
     */
    public interface OnItemExpandCollapseListener {
        void onExpand(View itemView, View expandableView, int position);

        void onCollapse(View itemView, View expandableView, int position);
    }

    private final ListAdapter mWrapped;
    private final Set<Integer> mOpenPositions = new HashSet<>();
    private OnItemExpandCollapseListener mListener;

    protected AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        mWrapped = wrapped;
    }

    /**
     * The view of the row that opens and closes it.
     */
    protected abstract View getExpandToggleButton(View row);

    /**
     * The part of the row that is shown or hidden.
     */
    protected abstract View getExpandableView(View row);

    public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row = mWrapped.getView(position, convertView, parent);
        final View expandable = getExpandableView(row);
        expandable.setVisibility(mOpenPositions.contains(position) ? View.VISIBLE : View.GONE);

        getExpandToggleButton(row).setOnClickListener(v -> {
            if (mOpenPositions.remove(position)) {
                expandable.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onCollapse(row, expandable, position);
                }
            } else {
                mOpenPositions.add(position);
                expandable.setVisibility(View.VISIBLE);
                if (mListener != null) {
                    mListener.onExpand(row, expandable, position);
                }
            }
        });
        return row;
    }

    // Everything else is the wrapped adapter's.

    @Override
    public boolean areAllItemsEnabled() {
        return mWrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mWrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mWrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mWrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mWrapped.isEmpty();
    }
}
