/*
 * Hosts the navigation drawer and swaps list, configuration and info fragments into the content
 * frame. onCreate opens DataBaseService and starts LocationService when the stored preferences
 * turn it on. It then picks the first screen: the first-time dialog while "searchParameters" is
 * unset, otherwise a list chosen by the "fragment" and "status" extras, otherwise the new-alerts
 * list when a "notificationID" extra is present, otherwise the seen list. Property lists learn
 * their status through a "fragment" int argument. Every drawer selection first turns all
 * properties stored as new into seen.
 */
package com.lorsavik.detectorinmuebles.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsavik.detectorinmuebles.R;
import com.lorsavik.detectorinmuebles.adapters.NavDrawerAdapter;
import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.lorsavik.detectorinmuebles.fragments.ConfigurationFragment;
import com.lorsavik.detectorinmuebles.fragments.InfoFragment;
import com.lorsavik.detectorinmuebles.fragments.ListPropertyFragment;
import com.lorsavik.detectorinmuebles.fragments.MapFragment;
import com.lorsavik.detectorinmuebles.helpers.LocationService;
import com.lorsavik.detectorinmuebles.models.DrawerItem;
import com.lorsavik.detectorinmuebles.models.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the main Activity.
 */
public class MainActivity extends Activity
{
    /**
     * Status codes stored with each property in the database and passed to list fragments as the
     * "fragment" argument.
     */
    private static int PROPERTY_STATUS_SEEN = 0;
    private static int PROPERTY_STATUS_FAVOURITE = 1;
    private static int PROPERTY_STATUS_NEW = 2;
    /**
     * Stored service value that means LocationService should be started.
     */
    private static int SERVICE_ON = 1;
    private static int BD_VERSION = 1;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NotificationManager mNotificatonMng;
    private CharSequence mSectionTitle;
    private CharSequence mAppTitle;
    private ListView mNavList;
    private List<DrawerItem> mDataList;
    private NavDrawerAdapter mAdapter;
    private String[] mOptionsMenu;
    private DataBaseService mDbService;
    private SharedPreferences mSharedPreferences;

    /**
     * Set on any user interaction; nothing in this class resets it.
     */
    public static boolean isUserInteract = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // The database must exist before checkService, which reads the stored preferences from it.
        this.mDbService = new DataBaseService(this, BD_VERSION);
        checkService();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The drawer positions 0 to 3 follow this order, and the click listener and mOptionsMenu
        // are indexed by the same positions.
        this.mDataList = new ArrayList<DrawerItem>();
        this.mDataList.add(new DrawerItem(getString(R.string.drawer_alerts), R.drawable.ic_notifications_black_36dp));
        this.mDataList.add(new DrawerItem(getString(R.string.drawer_favourites), R.drawable.ic_favorite_black_36dp));
        this.mDataList.add(new DrawerItem(getString(R.string.drawer_configuration), R.drawable.ic_settings_black_36dp));
        this.mDataList.add(new DrawerItem(getString(R.string.drawer_information), R.drawable.ic_info_black_36dp));

        // Titles are looked up by drawer position, so this array needs an entry for each of the
        // four drawer items.
        this.mOptionsMenu = getResources().getStringArray(R.array.nav_options);
        this.mAdapter = new NavDrawerAdapter(this, R.layout.navdrawer_item, mDataList);

        this.mNotificatonMng = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mDrawerLayout = findViewById(R.id.drawer_layout);
        this.mNavList = findViewById(R.id.left_drawer);
        this.mNavList.setAdapter(mAdapter);

        // "searchParameters" stays false until the first-time dialog is accepted.
        mSharedPreferences = this.getApplicationContext().getSharedPreferences("DetectorInmueblesPreferences", Context.MODE_PRIVATE);

        Boolean searchParameters =  mSharedPreferences.getBoolean("searchParameters", false);

        // While the dialog is up no fragment is placed; the content frame stays empty until "yes"
        // loads the configuration screen.
        if(searchParameters == false){
            showDialog();

        } else if((bundle != null) && bundle.containsKey("fragment")){

            // equals('M') compares against a boxed Character, so only a char extra matches and a
            // String "M" does not.
            if( bundle.containsKey("fragment") && bundle.get("fragment").equals('M')){
                Intent mapIntent = new Intent(this, MapFragment.class);
                // The cast unboxes through Integer, so a missing or non-Integer "status" extra
                // throws.
                int status = (int) bundle.get("status");
                mapIntent.putExtra("status", status);
                this.startActivity(mapIntent);
            }

            // Only one of the two branches can match, because each tests a different character.
            if(bundle != null && bundle.containsKey("fragment") && bundle.get("fragment").equals('L') ){
                Fragment fragment = new ListPropertyFragment();
                int status = (int) bundle.get("status");
                int posTitle = 0;

                // Each status picks the drawer index of its title. Any other value keeps index 0.
                if(status == PROPERTY_STATUS_SEEN){
                    posTitle = 0;
                }
                if(status == PROPERTY_STATUS_FAVOURITE){
                    posTitle = 1;
                }
                if(status == PROPERTY_STATUS_NEW){
                    posTitle = 2;
                }
                String title;
                // Drawer index 2 is the configuration entry, so the new-alerts list uses its own
                // title instead: status 2 gives the new-alerts string, not mOptionsMenu[2].
                if (posTitle == 2) {
                    title = getString(R.string.fragment_title_newAlerts);
                } else {
                    title = mOptionsMenu[posTitle];
                }
                replaceFragment(status, title, fragment);
            }

        } else if((bundle != null) && bundle.containsKey("notificationID")) {
            Fragment fragment = new ListPropertyFragment();

            String title = getString(R.string.fragment_title_newAlerts);
            replaceFragment(PROPERTY_STATUS_NEW, title, fragment);

            // Clears the notification whose ID came in the launching intent.
            mNotificatonMng.cancel(getIntent().getExtras().getInt( "notificationID" ));

        } else {

            Fragment fragment = new ListPropertyFragment();
            String title = mOptionsMenu[0];
            replaceFragment(PROPERTY_STATUS_SEEN, title, fragment);
        }

        mNavList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Fragment fragment;
                int loadedFragment = -1;
                // Runs on every drawer click, including configuration and info, so opening any
                // section marks all new properties as seen.
                changeProperyStatus();

                switch (position) {
                    case 0:
                        fragment = new ListPropertyFragment();
                        loadedFragment = PROPERTY_STATUS_SEEN;

                        // Bundle.getInt returns 0 when the key is absent, so extras without
                        // "notificationID" cancel notification 0.
                        if (getIntent().getExtras() != null) {
                            mNotificatonMng.cancel(getIntent().getExtras().getInt("notificationID"));
                        }
                        break;
                    case 1:
                        fragment = new ListPropertyFragment();
                        loadedFragment = PROPERTY_STATUS_FAVOURITE;
                        break;
                    case 2:
                        fragment = new ConfigurationFragment();
                        break;
                    case 3:
                        fragment = new InfoFragment();
                        break;
                    default:
                        fragment = new ListPropertyFragment();
                        loadedFragment = PROPERTY_STATUS_SEEN;
                        break;
                }

                FragmentManager fragmentManager = getFragmentManager();

                Bundle myArgs = new Bundle();

                // Configuration and info fragments keep loadedFragment at -1, so they get an empty
                // arguments bundle.
                if (loadedFragment != -1)
                    myArgs.putInt("fragment", loadedFragment);

                fragment.setArguments(myArgs);
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

                mNavList.setItemChecked(position, true);
                mSectionTitle = mOptionsMenu[position];
                getActionBar().setTitle(mSectionTitle);
                mDrawerLayout.closeDrawer(mNavList);
            }
        });

        // Both titles start as the activity title. A closed drawer then shows the section title
        // and an open drawer shows the app title.
        this.mSectionTitle = getTitle();
        this.mAppTitle = getTitle();

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mSectionTitle);
                // Menus are rebuilt each time the drawer opens or closes.
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mAppTitle);
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);


    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();

        isUserInteract = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean output = false;
        // The drawer toggle gets first chance at the home button, so tapping it opens or closes
        // the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            output = true;
        } else {
            switch (item.getItemId()) {

                case R.id.action_settings:
                    Toast.makeText(this,"Settings",Toast.LENGTH_SHORT).show();
                    output = true;
                    break;

                default:
                    output = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return output;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // No transaction in this class calls addToBackStack, so with an empty stack Back reloads
        // the seen list and does not finish the activity.
        if (fm.getBackStackEntryCount() != 0) {
            fm.popBackStack();
        } else {
            Fragment fragment = new ListPropertyFragment();
            String title = mOptionsMenu[0];
            replaceFragment(PROPERTY_STATUS_SEEN, title, fragment);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Matches the drawer indicator to the drawer's restored open or closed state once the
        // activity has been created.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the drawer toggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void changeProperyStatus(){
        // Moves each code returned for status new to seen, one update per property; an empty list
        // changes nothing.
        ArrayList<String> listProperties = mDbService.getPropertiesCodesByStatus(PROPERTY_STATUS_NEW);

        for(int i=0; i < listProperties.size(); i++){
            mDbService.updateStatus(PROPERTY_STATUS_SEEN, listProperties.get(i));
        }
    }

    private void checkService(){
        Preferences pref = mDbService.getPreferences();

        // Only the stored value 1 starts the service; any other value leaves it stopped.
        if(pref.getService() == SERVICE_ON){
            //Start service
            startService(new Intent(this, LocationService.class));
        }
    }

    private void showDialog(){

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.firstTime_title))
                .setMessage(getString(R.string.firstTime_msg))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The flag is written synchronously, so the first-time dialog is not shown
                        // again. "No" leaves the flag false, so the dialog returns on the next
                        // create.
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean("searchParameters", true);
                        editor.commit();

                        Fragment fragment = new ConfigurationFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        // Index 2 is the configuration entry's title.
                        mSectionTitle = mOptionsMenu[2];
                        getActionBar().setTitle(mSectionTitle);
                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //DO Nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Arguments are attached before the transaction commits, because a fragment's arguments must
     * be set before it is added. The title is set in the same call, so the bar shows it alongside
     * the new fragment.
     */
    private void replaceFragment(int propertyStatus, String title, Fragment fragment){
        Bundle myArgs = new Bundle();
        myArgs.putInt("fragment", propertyStatus);
        fragment.setArguments(myArgs);
        FragmentManager fragmentManager = getFragmentManager();
        MainActivity.this.getActionBar().setTitle(title);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
