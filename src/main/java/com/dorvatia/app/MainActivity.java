package com.dorvatia.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.fragments.AlertListFragment;
import com.dorvatia.app.fragments.ScapyServiceSwitchFragment;
import com.dorvatia.app.fragments.SettingsFragment;
import com.dorvatia.app.navigation.NavDrawerItem;
import com.dorvatia.app.navigation.NavDrawerListAdapter;
import com.dorvatia.app.utils.NotificationUtils;

/**
 * Launcher screen: a toolbar, a navigation drawer (service switch header and the list of
 * sections) and the content of the selected section, the alert list first. A text shared to the
 * app (ACTION_SEND) starts Scapy on it.
 */
public class MainActivity extends ActionBarActivity {

    /* ---------------------------------------------------------------------------------------------
     * STATIC variables and constants
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String INSTANCE_STATE_DRAWER_POSITION = "MainActivity.drawerPosition";

    /* ---------------------------------------------------------------------------------------------
     * Views
     */
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavDrawerListAdapter mDrawerAdapter;

    private int mDrawerPosition = 0;


    /* ---------------------------------------------------------------------------------------------
     * Static methods
     */

    /**
     * Starts Scapy with the given extras (URL under "com.dorvatia.app.URL", or a shared
     * Intent.EXTRA_TEXT). The tutorial comes first while it has not been seen; it passes the
     * extras on to Scapy when left.
     */
    public static void startScapy(Context ctx, Bundle extras) {
        if (!AppPreferences.getInstance(ctx).hasSeenTutorialScapy()) {
            Intent intent = new Intent(ctx, FirstLaunchActivity.class);
            intent.putExtras(extras);
            ctx.startActivity(intent);
        } else {
            ScapyActivity.start(ctx, extras);
        }
    }


    /* ---------------------------------------------------------------------------------------------
     * Inherited
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Init toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Init drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerAdapter = new NavDrawerListAdapter(this);
        mDrawerAdapter.add(new NavDrawerItem(getString(R.string.drawer_item_alerts),
                R.drawable.ic_drawer_alerts, AlertListFragment.class));
        mDrawerAdapter.add(new NavDrawerItem(getString(R.string.drawer_item_settings),
                R.drawable.ic_drawer_settings, SettingsFragment.class));

        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(mDrawerItemClickListener);

        // Clear old Notification if activity is launch because of a notification
        NotificationUtils.checkAndCleanNotifications(this, getIntent());

        // Fragments are added only on first creation; the fragment manager restores them after
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.drawer_header, new ScapyServiceSwitchFragment())
                    .commit();

            selectDrawerItem(0);

            // A text shared from another app goes on to Scapy
            Intent intent = getIntent();
            if (Intent.ACTION_SEND.equals(intent.getAction())
                    && "text/plain".equals(intent.getType())
                    && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                Logif.d(TAG, "[onCreate] shared text received, start Scapy");
                startScapy(this, intent.getExtras());
            }
        } else {
            mDrawerPosition = savedInstanceState.getInt(INSTANCE_STATE_DRAWER_POSITION, 0);
            mDrawerList.setItemChecked(mDrawerPosition, true);
            setTitle(((NavDrawerItem) mDrawerAdapter.getItem(mDrawerPosition)).getTitle());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INSTANCE_STATE_DRAWER_POSITION, mDrawerPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens or closes the drawer
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /* ---------------------------------------------------------------------------------------------
     * Drawer
     */

    /**
     * Puts the fragment of the drawer item at this position in the content and closes the drawer.
     */
    private void selectDrawerItem(int position) {
        NavDrawerItem item = (NavDrawerItem) mDrawerAdapter.getItem(position);
        Logif.d(TAG, "[selectDrawerItem] show '%s'", item.getTitle());

        Fragment fragment = Fragment.instantiate(this, item.getNavClass().getName(),
                item.getArguments());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();

        mDrawerPosition = position;
        mDrawerList.setItemChecked(position, true);
        setTitle(item.getTitle());
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    private AdapterView.OnItemClickListener mDrawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectDrawerItem(position);
        }
    };
}
