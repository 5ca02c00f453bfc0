/*
 * Supplies an adapter view with one row per NavDrawerItem, each row showing the item's icon
 * resource and title. A row is inflated only when no recycled view is offered, and its child views
 * are cached in a holder kept in the row's tag.
 */
package com.dorvatia.app.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.app.R;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final Context mContext;
	/**
	 * Not final: setDrawerItems swaps in the caller's list object itself, so later add calls write
	 * into that list.
	 */
	private List<NavDrawerItem> mDrawerItems;

	public NavDrawerListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDrawerItems = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return mDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerViewHolder viewHolder;

		if ( convertView == null ) {
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied.
            convertView = mInflater.inflate(R.layout.adapter_drawer_item, null);
            viewHolder = new DrawerViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.drawerIcon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.drawerLabel);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups are skipped.
            viewHolder = (DrawerViewHolder) convertView.getTag();
        }

		NavDrawerItem item = mDrawerItems.get(position);
		viewHolder.icon.setImageResource(item.getIcon());
		viewHolder.label.setText(item.getTitle());
		
		return convertView;
	}

	/**
	 * Neither this nor add notifies observers, so shown rows change only when the view is next
	 * redrawn or notified.
	 */
	public void setDrawerItems(List<NavDrawerItem> mDrawerItems) {
		this.mDrawerItems = mDrawerItems;
	}

	public void add(NavDrawerItem item) {
		mDrawerItems.add(item);
	}

    private class DrawerViewHolder {
		public ImageView icon;
        public TextView label;
	}
	
	
}
