/*
 * Feeds a list of alert configurations to a list view, one row per configuration, showing its
 * title, new-item count and how long ago it was last scanned. A row view is inflated only when
 * none is handed in for reuse, its views are bound once into a ViewHolder by ButterKnife, and that
 * holder travels with the view as its tag. Clicking a row opens AlertActivity for that
 * configuration's alert. setData swaps in the caller's list as is, and getCount, getItem and
 * getView read from it.
 */
package com.dorvatia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorvatia.app.AlertActivity;
import com.dorvatia.app.R;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/** Adapter pour les configurations d'alerte. */
public class AlertConfAdapter extends BaseAdapter {
	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	protected List<ConfigAlert> mData;
	
	/** Vue model pour implementer le dependency injection avec ButterKnife. */
	protected class ViewHolder {
		@InjectView(R.id.alertTitle) public TextView alertTitle;
		@InjectView(R.id.alertLastUpdateDate) public TextView alertLastUpdateDate;
		@InjectView(R.id.alertCount) public TextView alertCount;
	}
		
	public AlertConfAdapter(Context context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mData = new ArrayList<ConfigAlert>();
	}

	public List<ConfigAlert> getData() {
		return mData;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show up in getCount and
	 * getView; it must not be null, since getCount calls size on it.
	 */
	public void setData(List<ConfigAlert> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	
	@Override
	public boolean isEnabled(int pos) {
		return true;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return mData.isEmpty();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}


	@Override
	public int getItemViewType(int pos) {
		return 0;
	}


	@Override
	public long getItemId(int pos) {
		// The alert's own id, stable as hasStableIds says
		return mData.get(pos).getId();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_alert, null);
			ViewHolder holder = new ViewHolder();
			ButterKnife.inject(holder, convertView);
			// Storing the holder as the tag lets reused rows skip the view lookups; it is read
			// back below for both new and reused rows.
			convertView.setTag(holder);
		}
		// A new listener is set on every call, even on a reused row, because the old one still
		// holds the position that row showed before.
		View.OnClickListener listener = new AlertConfClickListener(position);
		convertView.setOnClickListener(listener);

		ViewHolder holder = (ViewHolder) convertView.getTag();
		ConfigAlert confAlert = (ConfigAlert) getItem(position);
		holder.alertTitle.setText(confAlert.getTitle());
		// Converted to a String first, since setText with an int would be taken as a resource id.
		holder.alertCount.setText(Integer.toString(confAlert.getCountNewItems()));
		// Default subtitle for a configuration never scanned; when a last-scan date exists, the
		// elapsed-time text is placed into the list_alert_subtitle_date string instead.
		String stringDate = mContext.getString(R.string.mainactivity_alertlist_never_run);
		if( confAlert.getDateLastScan() != null) {
			String time = DateUtils.timeElapsedSinceDate(mContext, confAlert.getDateLastScan());
			stringDate = mContext.getString(R.string.list_alert_subtitle_date, time);
		}
		holder.alertLastUpdateDate.setText(stringDate);	
		
		return convertView;
	}

	/** Classe gerant les clicks sur les elements de la liste. */
	private class AlertConfClickListener implements View.OnClickListener {
		private final int mItemPosition;

		public AlertConfClickListener(int position) {
			mItemPosition = position;
		}

		@Override
		public void onClick(View v) {
			// The item is looked up when the click happens, by the stored position, so it is
			// whatever the list holds at that position then.
			ConfigAlert confAlert = (ConfigAlert) getItem(mItemPosition);
			Intent createIntent = AlertActivity.createActivityIntent(mContext, confAlert.getAlert());
			mContext.startActivity(createIntent);
		}
	}
}
