package com.dorvatia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvatia.app.R;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.data.AlertItem;
import com.dorvatia.app.model.data.AlertItemContainer;
import com.dorvatia.app.model.data.AlertItemData;
import com.dorvatia.app.model.data.AlertItemDataImage;
import com.dorvatia.app.model.data.AlertItemDataText;
import com.dorvatia.app.utils.WebUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Adapter pour afficher les elements du contenu d'une alerte. */
public class AlertItemAdapter extends BaseAdapter {
	private static final String TAG = AlertItemAdapter.class.getSimpleName();

	private final LayoutInflater mLayoutInflater;
	private final Context mContext;

	/** Column count for the table layout. */
	private final int mColumnCount;
	
	/** Options pour l'ImageLoader. */
	private final DisplayImageOptions mImageLoaderOptions;
	/** Format de date. */
	private final SimpleDateFormat mDateFormat;
	/** Liste de donnée. */
	private List<AlertItem> mDataList;

	/** Map permettant de faire la liaison entre les clefs et les labels. */
	private Map<Long, String> mKeyToLabelMap;
	/** Map permettant de faire la liaison entre les positions dans la grille et les clefs. */
	private Map<Integer, Long> mPositionToKeyMap;
	/** Id du label principal. */
	private Long mLabelId;
	/** Alerte associée à l'adapter. */
	private Alert mAlert;
	/** Nombre d'elements de données du grid. */
	private int mGridDataCount;	
	
	/** Vue permettant de gérer toute la vue de l'item. */
	private class ViewHolder {
		private RelativeLayout alertItemLayout;
		private TextView label;
		private TextView date;
		private View hotIcon;
		/**
		 * Keyed by grid position, from 0 to mGridDataCount - 1, the same keys as
		 * mPositionToKeyMap.
		 */
		private Map<Integer, CellViewHolder> cellHolders;
		private View linkContainer;
	}
	
	/** Vue permettant de gérer les élements de l'item. */
	protected abstract class CellViewHolder {
		protected View cellView;
		protected TextView dataLabel;

		/** Constructeur pouvant prendre l'id du layout de la cellule. */
		protected CellViewHolder(LayoutInflater mLayoutInflater, int itemId) {
			// Inflated without a parent. getView adds it to a row and sets its layout params
			// afterwards.
			cellView = mLayoutInflater.inflate(itemId, null);
			dataLabel = (TextView) cellView.findViewById(R.id.alertItemDataLabel);
		}

		/** Mettre à jour la vue avec la donnée specifiée. */
		public abstract void setValue(AlertItemData data);
	}
	/** Vue associée aux données de type texte. */
	protected class TextCellViewHolder extends CellViewHolder {
		protected TextView textValue;

		/** Constructeur par defaut. */
		public TextCellViewHolder(LayoutInflater inflater) {
			super(inflater, R.layout.adapter_alert_item_grid_text);
			textValue = (TextView) cellView.findViewById(R.id.alertItemDataValue);
		}

		@Override
		public void setValue(AlertItemData data) {
			// Null and empty data both show the placeholder text and log a warning.
			if (data == null || data.isEmpty()) {
				Logif.w(TAG, "[setValue] (text cell view) empty data");
				textValue.setText(mContext.getString(R.string.adapter_alert_list_data_item_empty));
			} else {
				String textToDisplay = data.toString();
				textValue.setText(textToDisplay);
			}
		}
	}
	/** Vue recevant les données qui ne peuvent pas être affichées par ailleurs. */
	protected class EmptyCellViewHolder extends CellViewHolder {

		protected TextView textValue;
		/** Constructeur par defaut. */
		public EmptyCellViewHolder(LayoutInflater inflater) {
			super(inflater, R.layout.adapter_alert_item_grid_text);
			textValue = (TextView) cellView.findViewById(R.id.alertItemDataValue);
		}

		@Override
		public void setValue(AlertItemData data) {
			// A reused row can bring an item that has this value
			textValue.setText(data == null || data.isEmpty()
					? mContext.getString(R.string.adapter_alert_list_data_item_empty) : data.toString());
		}

	}
	/** Vue associée aux données de type image.*/
	protected class ImageCellViewHolder extends CellViewHolder {
		protected ImageView imageValue;

		/** Constructeur par defaut. */
		public ImageCellViewHolder(LayoutInflater inflater) {
			super(inflater, R.layout.adapter_alert_item_grid_image);
			imageValue = (ImageView) cellView.findViewById(R.id.alertItemDataValue);
		}

		@Override
		public void setValue(AlertItemData data) {
			// Cleared first because resetViewBeforeLoading is off. A recycled cell would otherwise
			// keep the previous item's picture while loading or when data is empty.
			imageValue.setImageDrawable(null);
			if (data == null || data.isEmpty()) {
				Logif.w(TAG, "[setValue] (image cell view) empty data");
			} else {
				// Data reaching an image cell must be an AlertItemDataImage, or this cast fails.
				String imageUri = ((AlertItemDataImage) data).getUrl();
				// URL relative : construite à partir de l'URL du document de l'alerte
				if( !WebUtils.isResourceUrlCorrect(imageUri) ) {
					String buildedUrl = WebUtils.getResourceUrl(mAlert.getDocumentUrl(), imageUri);
					ImageLoader.getInstance().displayImage(buildedUrl, imageValue, mImageLoaderOptions);
					Logif.d(TAG, "[ImageCellViewHolder#setValue] Build resource URL : %s" , buildedUrl);
				} else {
					ImageLoader.getInstance().displayImage(imageUri, imageValue, mImageLoaderOptions);
				}
			}
		}
	}
	/** Classe pour gerer les clicks sur les liens de l'items. */
	private class ItemLinkOnClickListener implements View.OnClickListener {
		private String url;

		private ItemLinkOnClickListener(String url) {
			// Resolved once, at construction. Absolute URLs are kept, others are resolved against
			// the alert document URL, so mAlert must already be set.
			if( WebUtils.isResourceUrlCorrect(url) ) {
				this.url = url;
			} else {
				this.url = WebUtils.getResourceUrl(mAlert.getDocumentUrl(), url);
			}
		}

		@Override
		public void onClick(View v) {
			Intent intentWebBrowser = new Intent(Intent.ACTION_VIEW);
			intentWebBrowser.setData(Uri.parse(url));
			mContext.startActivity(intentWebBrowser);
		}
	}

	/** Constructeur par defaut. */
	public AlertItemAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		// The pattern comes from string resources, so it can vary with the app language.
		mDateFormat = new SimpleDateFormat(mContext.getString(R.string.date_format_alert_item_list));
		// Two cells per table row, used by getView to split the grid.
		mColumnCount = 2;
		mDataList = new ArrayList<AlertItem>();
		// No reset before loading (setValue clears the view itself), a 500 ms delay, and disk
		// cache only.
		mImageLoaderOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).delayBeforeLoading(500).cacheInMemory(false).cacheOnDisk(true).build();
	}

	/** Configurer les données à afficher pour l'adapter. */
	public void setData(AlertItemContainer alertItemContainer) {
		if (alertItemContainer != null) {
			this.mDataList = alertItemContainer.getData();
			// Key of the main selector. Its value becomes the row title in getView.
			this.mLabelId = alertItemContainer.getConfigAlert().getMainSelector().getId();
			this.mAlert = alertItemContainer.getConfigAlert().getAlert();
			// Map des clefs en fonction des positions
			if( !mDataList.isEmpty() ) {
				// The maps are built only for a non-empty list. getView is not called when
				// getCount is 0.
				mKeyToLabelMap = new HashMap<Long, String>();
				mPositionToKeyMap = new HashMap<Integer, Long>();
				// Positions follow the order of getStackSelector: selector k goes to grid cell k.
				Integer i = 0;
				// Map de la position en fonction des clefs
				for (AlertSelector sel : mAlert.getStackSelector()) {
					mPositionToKeyMap.put(i, sel.getId());
					mKeyToLabelMap.put(sel.getId(), sel.getLabel());
					i++;
				}
				// One cell per selector. With 5 selectors the grid has 3 rows of 2, and the last
				// row holds one cell.
				mGridDataCount = mPositionToKeyMap.size();
			}
		} else {
			// A null container only empties the list.
			this.mDataList = new ArrayList<AlertItem>();
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recuperer les données à afficher
		AlertItem dataAlertItem = (AlertItem) getItem(position);
		ViewHolder holder;
		// Creation du viewHolder
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_alert_item, null);
			// Recuperation du grid layout
			TableLayout parentGridAlertItem = (TableLayout) convertView.findViewById(R.id.alertItemGridData);
			TableRow currentRow = null;

			Map<Integer, CellViewHolder> cellHolders = new HashMap<Integer, CellViewHolder>(mGridDataCount);
			// Creation de la table (modulaire)
			for (int i=0; i < mGridDataCount; i++) {
				// Nouvelle ligne toutes les mColumnCount cellules
				if( i % mColumnCount==0) {
					currentRow = new TableRow(mContext);
					// The weight sum equals the column count, so each cell (width 0, weight 1)
					// takes half of the row.
					currentRow.setWeightSum(mColumnCount);
					parentGridAlertItem.addView(currentRow);
				}
				// Création de la vue
				CellViewHolder cellHolder = null;
				// The cell type is picked from the data type of the item shown when the view is
				// inflated.
				AlertItemData itemData = dataAlertItem.getData().get(mPositionToKeyMap.get(i));
				if (itemData instanceof AlertItemDataText) {
					cellHolder = new TextCellViewHolder(mLayoutInflater);
				} else if (itemData instanceof AlertItemDataImage) {
					cellHolder = new ImageCellViewHolder(mLayoutInflater);
				} else  {
					cellHolder = new EmptyCellViewHolder(mLayoutInflater);
				}
				// Ajout de la cellule dans la ligne
				TableRow.LayoutParams layoutParams = 
						new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,1);
				// Column within the current row: cell 3 goes to the second row, column 1.
				layoutParams.column = i%mColumnCount;
				cellHolder.cellView.setLayoutParams(layoutParams);
				// Never null here, since i = 0 always opens a row (0 % mColumnCount == 0).
				currentRow.addView(cellHolder.cellView);
				cellHolders.put(i, cellHolder);
			}
			// Creation du viewHolder
			holder = new ViewHolder();
			holder.cellHolders = cellHolders;
			holder.alertItemLayout = (RelativeLayout) convertView.findViewById(R.id.alertItemCollapseView);
			holder.label = (TextView) convertView.findViewById(R.id.alertItemLabel);
			holder.date = (TextView) convertView.findViewById(R.id.alertItemDate);
			holder.hotIcon = convertView.findViewById(R.id.alertItemHotIcon);
			holder.linkContainer = convertView.findViewById(R.id.alertItemExpandLink);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Mettre a jour les informations sur la vue
		{
			// The title is the main selector value. When it is missing, a placeholder naming the
			// selector label is shown.
			AlertItemData itemData = dataAlertItem.getData().get(mLabelId);
			String labelText = itemData != null ? itemData.toString()
					: mContext.getString(R.string.adapter_alert_list_title_empty, mKeyToLabelMap.get(mLabelId));
			holder.label.setText(labelText);
			holder.date.setText(mDateFormat.format(dataAlertItem.getDiscoverDate()));
			holder.hotIcon.setVisibility(dataAlertItem.isNew() ? View.VISIBLE : View.GONE);
			// banniere au dessus de l'item
			if( dataAlertItem.getBlockLink() != null) {
				holder.linkContainer.setVisibility(View.VISIBLE);
				holder.linkContainer.setOnClickListener(new ItemLinkOnClickListener(dataAlertItem.getBlockLink()));
			} else {
				// Hidden explicitly, because a recycled view may still show the previous item's
				// link.
				holder.linkContainer.setVisibility(View.GONE);
			}
					
			// Mise a jour des cellules
			for (Integer dataKey : holder.cellHolders.keySet()) {
				// Each cell reads its value by selector key. A key absent from this item gives
				// null, which the cell shows as empty.
				Long key = mPositionToKeyMap.get(dataKey);
				CellViewHolder curHolder = holder.cellHolders.get(dataKey);
				String label = mKeyToLabelMap.get(key);
				AlertItemData value = mDataList.get(position).getData().get(key);
				curHolder.dataLabel.setText(label);
				curHolder.setValue(value);
			}
		}
		return convertView;
	}
}
