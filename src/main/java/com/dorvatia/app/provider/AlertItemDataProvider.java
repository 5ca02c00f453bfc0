package com.dorvatia.app.provider;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.model.data.AlertItem;
import com.dorvatia.app.model.data.AlertItemContainer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This provider store and get data on internal storage.
 *
 * It uses two different kinds of resources:
 * - A directory where JSON files are stored. One alert = one file
 * - A SQLite database to store meta data about alert scan configurations
 */
public class AlertItemDataProvider implements LocalDataProvider<Long, AlertItemContainer> {

    private static final String TAG = AlertItemDataProvider.class.getSimpleName();
    /* The pattern of a Json data file */
    public static final String JSON_ALERT_FILE_PATTERN = "alert_#%s_items.json";
    public static final String JSON_ALERT_FILES_DIR = "dorvatia_data";
    /* The Intent filter to broadcast when data changed */
    public static final String INTENT_ALERT_ITEM_DATAPROVIDER_UPDATE = "com.dorvatia.app.AlertItemDataProvider.alertupdate";
    public static final String EXTRA_ALERT_ITEM_DATAPROVIDER_ALERTCONF_ID = "com.dorvatia.app.AlertItemDataProvider.alertConfId";

    private final Context mContext;
    private final LocalBroadcastManager mBroadcastManager;

    public AlertItemDataProvider(Context context) {
        mContext = context;
        mBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    @Override
    public AlertItemContainer query(Long alertId) {
        Logif.d(TAG, "Querying on alert #%s", alertId);
        // getDir creates the private directory if it does not exist yet.
        final File dataDir = mContext.getDir(JSON_ALERT_FILES_DIR, Context.MODE_PRIVATE);

        // Expects a ConfigAlert row for this alert id.
        final ConfigAlert configAlert = new Select().from(ConfigAlert.class).where("alert = ?", alertId).executeSingle();
        final Alert alert = configAlert.getAlert();

        AlertItemContainer container;

        /* If already scanned at least one time */
        if(configAlert.getDateLastScan() != null){
            final File file = new File(dataDir, getFileName(alert));
            container = readItemsFromJson(file);
        } else {
            container = new AlertItemContainer();
        }

        /* We add the configuration of the alert to set information about the scan */
        container.setConfigAlert(configAlert);

        return container;
    }

    @Override
    public synchronized boolean insert(AlertItemContainer object) {
        Logif.d(TAG, "Insert a new alert !");
        final File dataDir = mContext.getDir(JSON_ALERT_FILES_DIR, Context.MODE_PRIVATE);
        boolean result = false;

        if (writeItemsInJson(dataDir, object)) {
            // Listeners receive the ConfigAlert id, not the alert id.
            notifyDataChanged(object.getConfigAlert().getId());
            result = true;
        } else {
            Logif.e(TAG, "Impossible to write the json file !");
        }

        return result;
    }


    /**
     * Update data by merging the new items with the stored ones.
     *
     * @param newItems the freshly scanned items
     * @return the number of new items, or -1 if the json file could not be written
     */
    @Override
    public synchronized int update(AlertItemContainer newItems) {
        Logif.d(TAG, "Update an alert (id #%s)", newItems.getConfigAlert().getAlert().getId());
        final File dataDir = mContext.getDir(JSON_ALERT_FILES_DIR, Context.MODE_PRIVATE);

        /* We retreive the alert first */
        final long alertId = newItems.getConfigAlert().getAlert().getId();
        // The ConfigAlert is reloaded from the database rather than taken from the argument, and
        // its id is the one broadcast.
        final ConfigAlert configAlert = new Select().from(ConfigAlert.class).where("alert = ?", alertId).executeSingle();
        final Alert alert = configAlert.getAlert();
        alert.loadSelectors();

        /* We search the old items container (should always be set) */
        final File oldFile = new File(dataDir, getFileName(alert));
        final AlertItemContainer oldItems = readItemsFromJson(oldFile);

        final List<AlertItem> bigListItems = (oldItems.getData().size() > newItems.getData().size()) ? oldItems.getData() : newItems.getData();
        final List<AlertItem> smallListItems = (oldItems.getData().size() <= newItems.getData().size()) ? oldItems.getData() : newItems.getData();
        // The cap is the larger of the bigger list and twice the smaller: old 3 and new 8 give 8,
        // old 5 and new 8 give 10, and old 3 and new 3 give 6.
        final int maxItems = (smallListItems.size() * 2 > bigListItems.size()) ? smallListItems.size() * 2 : bigListItems.size();

        // We add the new items in the old list
        final Iterator<AlertItem> iteratorOnNew = newItems.getData().iterator();
        // Starts at every fresh item. A match that is already read is taken off; a match keeps its
        // old flag. With 5 fresh items, 2 matching read items and 1 unread leftover, the count is
        // 4.
        int newItemsCountOnThisIteration = newItems.getData().size();
        // We check if an item in ther "new" already exist to set the DISCOVER date and to mark it as "old"
        while (iteratorOnNew.hasNext()) {
            AlertItem newItem = iteratorOnNew.next();

            // Matching relies on AlertItem.equals.
            final int currentIndexInOldItems = oldItems.getData().indexOf(newItem);
            if (currentIndexInOldItems >= 0) {
                // We set the discover date and the new state on the NEW FileItem because the OLD is supprresed.
                AlertItem oldItem = oldItems.getData().get(currentIndexInOldItems);
                newItem.setDiscoverDate(oldItem.getDiscoverDate());
                newItem.setNew(oldItem.isNew());

                if(!oldItem.isNew()){
                    newItemsCountOnThisIteration--;
                }

                // We remove the item
                oldItems.getData().remove(currentIndexInOldItems);
            }
        }

        // We add at the bottom the old item list
        Iterator<AlertItem> addAllOldRestIterator = oldItems.getData().iterator();
        while (addAllOldRestIterator.hasNext()) {
            AlertItem item = addAllOldRestIterator.next();
            if(item.isNew()){
                newItemsCountOnThisIteration++;
            }
            newItems.getData().add(item);
            // The old list ends up empty; its items now live only in the merged list.
            addAllOldRestIterator.remove();
        }

        // We cut the bottom list to add only max item
        if (newItems.getData().size() > maxItems) {
            // The cut runs before sorting, so it keeps scan items first and then old leftovers,
            // not the newest by date. The count above is not changed by it.
            newItems.setData(newItems.getData().subList(0, maxItems));
        }

        /* Logging the number of new items */
        Logif.i(TAG, String.format("Detects %s new items ! (container size=%s)", newItemsCountOnThisIteration, newItems.getData().size()));

        Collections.sort(newItems.getData(), new AlertItemDateComparator());

        if (writeItemsInJson(dataDir, newItems)) {
            /* And we notify the listeners that the data changed */
            notifyDataChanged(configAlert.getId());
        } else {
            Logif.e(TAG, String.format("Failed to write on json for alert %s", alertId));
            // -1 tells a failed write apart from a scan with 0 new items.
            newItemsCountOnThisIteration = -1;
        }
        return newItemsCountOnThisIteration;
    }

    @Override
    public synchronized boolean delete(AlertItemContainer object) {
        Logif.d(TAG, "Delete alert #%s", object.getConfigAlert().getAlert().getId());
        final File dataDir = mContext.getDir(JSON_ALERT_FILES_DIR, Context.MODE_PRIVATE);
        boolean result = true;

        final long alertId = object.getConfigAlert().getAlert().getId();
        final String fileName = getFileName(alertId);
        final File alertFile = new File(dataDir, fileName);
        // File.delete returns false when no file exists, as for an alert never scanned.
        if(alertFile.delete()){
            notifyDataChanged(object.getConfigAlert().getId());
        } else {
            Logif.e(TAG, String.format("Failed to delete the file on alert %s", alertId));
            result = false;
        }
        return result;
    }

    /**
     * Set all the items "read" for a selected alert configuration
     *
     * @param configAlert the selected configuration
     * @param notifiyChange if we have to notify the provider that a change occured. Useful to avoid display several time...
     * @return boolean if the operation is done successfully
     */
    public synchronized boolean setItemsRead(ConfigAlert configAlert, boolean notifiyChange) {
        final File dataDir = mContext.getDir(JSON_ALERT_FILES_DIR, Context.MODE_PRIVATE);

        // We get the older file with the old content
        final File oldFile = new File(dataDir, getFileName(configAlert.getAlert()));
        final AlertItemContainer oldItems = readItemsFromJson(oldFile);
        // The passed configuration replaces the stored one and decides which file is written.
        oldItems.setConfigAlert(configAlert);

        boolean result = false;

        // We mark all the items read
        Iterator<AlertItem> iterator = oldItems.getData().iterator();
        while(iterator.hasNext()) {
            iterator.next().setNew(false);
        }

        // We update the content of the file
        if(writeItemsInJson(dataDir, oldItems)) {
            // We unset the flag from the configuration alert
            configAlert.setCountNewItems(0);
            configAlert.save();

            // We notify for the changes
            if(notifiyChange) {
                notifyDataChanged(configAlert.getId());
            }
            result = true;
        }

        return result;
    }

    /**
     * Comparator that compare items on the discover date
     */
    private class AlertItemDateComparator implements Comparator<AlertItem> {
        @Override
        public int compare(AlertItem item, AlertItem item2) {
            // Sorts newest first. Only the sign of the long difference is used, so it is never
            // cast down to int.
            long diff = item.getDiscoverDate().getTime() - item2.getDiscoverDate().getTime();
            return (diff == 0 ? 0 : (diff > 0 ? -1 : 1));
        }
    }

    /**
     * Notify the listener that some data changed
     */
    protected void notifyDataChanged(Long alertConfId) {
        // A local broadcast reaches only receivers in this process.
        Intent newAlertUpdate = new Intent(INTENT_ALERT_ITEM_DATAPROVIDER_UPDATE);
        newAlertUpdate.putExtra(EXTRA_ALERT_ITEM_DATAPROVIDER_ALERTCONF_ID, alertConfId);
        mBroadcastManager.sendBroadcast(newAlertUpdate);
    }


    /* --- Some Static methods to manage the JSON fils --- */

    /**
     * Get the file name in the JSON directory where is stored all the persisted objects
     *
     * @param alert the alert
     * @return the file name
     */
    public static String getFileName(Alert alert) {
        return getFileName(alert.getId());
    }

    /**
     * Get the file name in the JSON directory where is stored all the persisted objects
     *
     * @param alertId the alert id
     * @return the file name
     */
    public static String getFileName(Long alertId) {
        // Alert 42 gives "alert_#42_items.json"; a null id gives "alert_#null_items.json".
        return String.format(JSON_ALERT_FILE_PATTERN, alertId);
    }

    /**
     * Read a Json file containing an Alert Scan Result
     * @param input the file
     * @return the object inside
     */
    public static AlertItemContainer readItemsFromJson(File input) {
        // Returns null if the file is missing or cannot be parsed.
        AlertItemContainer result = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            result = mapper.readValue(input, AlertItemContainer.class);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Write alert items in a json file
     *
     * @param rootDir the destination directory
     * @param alertItems the result
     * @return boolean if it's ok
     */
    public static boolean writeItemsInJson(File rootDir, AlertItemContainer alertItems) {
        // The file name comes from the container's alert, and the whole file is rewritten.
        boolean result = true;

        try {
            final String fileName = getFileName(alertItems.getConfigAlert().getAlert());
            final File alertFile = new File(rootDir, fileName);
            ObjectMapper mapper = new ObjectMapper();
            mapper.writeValue(alertFile, alertItems);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
