/*
 * Builds the search-preferences screen and saves each change to one stored preferences row right
 * away. onCreateView reads the stored row, inserts it if the table is empty, and fills the toggle,
 * seek bar, check boxes and spinners from it. It then attaches listeners that write single columns
 * through the open DataBaseService. The static flag MainActivity.isUserInteract gates writes from
 * most spinners: it is false while saved values are being restored, so selection events from
 * restoring are not written back. The database connection opened in onCreateView stays open until
 * onPause closes it, and the toggle starts or stops LocationService.
 */
package com.lorsavik.detectorinmuebles.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorsavik.detectorinmuebles.R;
import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.lorsavik.detectorinmuebles.helpers.LocationService;
import com.lorsavik.detectorinmuebles.models.Preferences;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Fragment hosting the preferences form; every listener reads or writes through the mDbService and
 * preferences fields set up in onCreateView.
 */
public class ConfigurationFragment extends Fragment {

    /**
     * Schema version handed to every DataBaseService this fragment creates.
     */
    private static int BD_VERSION = 1;
    /**
     * Spinner positions in R.array.pref_property_type; the property type listener and
     * setSpinnerSelectedOption map each position to the same stored string, e.g. position 3 is
     * "house".
     */
    private static final int PROPERTY_TYPE_NONE = 0;
    private static final int PROPERTY_TYPE_APARTMENT = 1;
    private static final int PROPERTY_TYPE_ATTIC = 2;
    private static final int PROPERTY_TYPE_HOUSE = 3;
    private static final int PROPERTY_TYPE_DUPLEX = 4;
    private static final int PROPERTY_TYPE_STUDIO = 5;
    /**
     * Spinner positions in R.array.pref_operation; OP_RENT is stored as "rent" and OP_SALE as
     * "sale".
     */
    private static final int OP_SALE = 0;
    private static final int OP_RENT = 1;
    /**
     * Open connection from onCreateView until onPause; every listener writes through it.
     */
    private DataBaseService mDbService;
    private ToggleButton mTb;
    private SeekBar mSbRadio;
    private TextView mRadio;
    private Spinner mSpinnerPropertyType;
    private Spinner mSpinnerOperation;
    private Spinner mSpinnerMinRooms;
    private Spinner mSpinnerMaxRooms;
    private Spinner mSpinnerMinBathRooms;
    private Spinner mSpinnerMaxBathRooms;
    private Spinner mSpinnerSizeMin;
    private Spinner mSpinnerSizeMax;
    private Spinner mSpinnerMinPrice;
    private Spinner mSpinnerMaxPrice;

    private CheckBox mChbAirConditioned;
    private CheckBox mChbFurnished;
    private CheckBox mChbElevator;
    private CheckBox mChbHeating;
    private CheckBox mChbGarage;
    private CheckBox mChbTerrace;
    private CheckBox mChbStorage;
    /**
     * Default instance, replaced in onCreateView by the row read from the database; the restore
     * code and the operation listener read prices and selections from it.
     */
    Preferences preferences = new Preferences();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState ) {

        // The flag goes false before any widget is filled, so selection events raised while
        // restoring skip the isUserInteract-gated writes.
        View view = inflater.inflate(R.layout.activity_preferences, container, false);
        MainActivity.isUserInteract = false;
        // getPreferences opens and closes its own connection, so the long-lived connection is
        // created afterwards on the next line.
        preferences = getPreferences();
        mDbService = new DataBaseService(getActivity(), BD_VERSION);
        // When the table has no row yet, the loaded object is inserted so later single-column
        // updates have a row to change.
        if(mDbService.getRowsPreferences() == 0){
            mDbService.insertPreferences(preferences);
        }
        mTb = view.findViewById(R.id.tbService);
        mSbRadio = view.findViewById(R.id.sbRadio);
        mRadio = view.findViewById(R.id.textViewRadio);
        mSpinnerPropertyType = view.findViewById(R.id.spPropetyType);
        mSpinnerOperation = view.findViewById(R.id.spOperation);
        mSpinnerSizeMin = view.findViewById(R.id.spMinSize);
        mSpinnerSizeMax = view.findViewById(R.id.spMaxSize);
        mSpinnerMinPrice = view.findViewById(R.id.spMinPrice);
        mSpinnerMaxPrice = view.findViewById(R.id.spMaxPrice);
        mSpinnerMinRooms = view.findViewById(R.id.spMinRooms);
        mSpinnerMaxRooms = view.findViewById(R.id.spMaxRooms);
        mSpinnerMinBathRooms = view.findViewById(R.id.spMinBathrooms);
        mSpinnerMaxBathRooms = view.findViewById(R.id.spMaxBathrooms);
        mChbFurnished = view.findViewById(R.id.chbFurnished);
        mChbAirConditioned = view.findViewById(R.id.chbAirConditioned);
        mChbElevator = view.findViewById(R.id.chbElevator);
        mChbHeating = view.findViewById(R.id.chbHeating);
        mChbTerrace = view.findViewById(R.id.chbTerrace);
        mChbStorage = view.findViewById(R.id.chbStorage);
        mChbGarage = view.findViewById(R.id.chbGarage);

        //start selected preferences , previous configuration
        mRadio.setText(String.valueOf(preferences.getRadio()));
        // The seek bar is zero-based and the radius starts at 1, so a stored radius of 5 becomes
        // progress 4; the listener adds 1 back.
        mSbRadio.setProgress(preferences.getRadio() - 1);
        // Each feature flag is stored as 1 for checked; any other value leaves the box in its
        // unchecked default.
        if(preferences.getFurnished() == 1){
            mChbFurnished.setChecked(true);
        }
        if(preferences.getElevator() == 1){
            mChbElevator.setChecked(true);
        }
        if(preferences.getAconditioning() == 1){
            mChbAirConditioned.setChecked(true);
        }
        if(preferences.getHeating() == 1){
            mChbHeating.setChecked(true);
        }
        if(preferences.getStorage() == 1){
            mChbStorage.setChecked(true);
        }
        if(preferences.getTerrace() == 1){
            mChbTerrace.setChecked(true);
        }
        if(preferences.getGarage() == 1){
            mChbGarage.setChecked(true);
        }
        // A stored service flag of 1 restarts location tracking on opening, which shows the GPS
        // dialog instead if the GPS provider is off.
        if (preferences.getService() == 1){
            mTb.setChecked(true);
            startService(view);
        }
        // Adapters must be attached before setSpinnerSelectedOption runs at the end, since that
        // method reads positions from them.
        setSpinnerContent(view);

        // Attached after setProgress above, so restoring the radius does not trigger a write.
        mSbRadio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for every progress change, whether or not fromUser is set and
                    // regardless of isUserInteract; progress 0 stores radius "1".
                    mRadio.setText(String.valueOf(progress + 1));
                    mDbService.updateSinglePreference("radio", String.valueOf(progress + 1));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            }
        );

        // The toggle's checked state after the click decides the action; "1" is stored even when
        // startService only shows the GPS dialog and no service is started.
        mTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = "0";
                if (mTb.isChecked()) {
                    value = "1";
                    startService(v);
                } else {
                    stopService(v);
                }
                mDbService.updateSinglePreference("service", value);
            }
        });

        //set user interaction listener

        mSpinnerSizeMin.setOnItemSelectedListener( new defaultItemSelectedListener());
        // The size, price, room and bathroom spinners share one listener type, which picks the
        // column from the spinner id.
        mSpinnerSizeMax.setOnItemSelectedListener( new defaultItemSelectedListener());
        mSpinnerMinPrice.setOnItemSelectedListener( new defaultItemSelectedListener());
        mSpinnerMaxPrice.setOnItemSelectedListener( new defaultItemSelectedListener());
        mSpinnerMinRooms.setOnItemSelectedListener( new defaultItemSelectedListener());
        mSpinnerMaxRooms.setOnItemSelectedListener( new defaultItemSelectedListener());
        mSpinnerMinBathRooms.setOnItemSelectedListener( new defaultItemSelectedListener());
        mSpinnerMaxBathRooms.setOnItemSelectedListener( new defaultItemSelectedListener());

        // Maps the selected position to the stored property type string; positions outside 0 to 5
        // write nothing.
        mSpinnerPropertyType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> parent, View v, int arg2, long id){

                // Skips writes while saved values are being restored.
                if(MainActivity.isUserInteract){
                    int index = parent.getSelectedItemPosition();
                    switch (index){
                        case PROPERTY_TYPE_NONE:
                            mDbService.updateSinglePreference("property_type", "none");
                            break;
                        case PROPERTY_TYPE_APARTMENT:
                            mDbService.updateSinglePreference("property_type", "apartment");
                            break;
                        case PROPERTY_TYPE_ATTIC:
                            mDbService.updateSinglePreference("property_type", "attic");
                            break;
                        case PROPERTY_TYPE_HOUSE:
                            mDbService.updateSinglePreference("property_type", "house");
                            break;
                        case PROPERTY_TYPE_DUPLEX:
                            mDbService.updateSinglePreference("property_type", "duplex");
                            break;
                        case PROPERTY_TYPE_STUDIO:
                            mDbService.updateSinglePreference("property_type", "studio");
                            break;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent){
            }
        });

        // Not gated by isUserInteract: every selection, including the one made by
        // setSpinnerSelectedOption, swaps both price adapters to the matching price array and
        // stores the listing type.
        mSpinnerOperation.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> parent, View v, int arg2, long id){
                // Both price indexes start at 0, so a selection made by the user resets both price
                // spinners to their first entry.
                int index = parent.getSelectedItemPosition();
                int indexMinPrice = 0;
                int indexMaxPrice = 0;
                // The stored numbers are formatted with grouping separators so they can be matched
                // against the entry text; the separator comes from the default locale, so 150000
                // becomes "150.000" where the locale groups with dots.
                DecimalFormat formater = new DecimalFormat("###,###.##");

                switch (index){
                    case OP_SALE:
                        ArrayAdapter<CharSequence> adapterMinSalePrices = ArrayAdapter.createFromResource(getActivity(), R.array.pref_sale_prices, android.R.layout.simple_spinner_item);
                        adapterMinSalePrices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSpinnerMinPrice.setAdapter(adapterMinSalePrices);

                        // max price
                        ArrayAdapter<CharSequence> adapterMaxSalePrices = ArrayAdapter.createFromResource(getActivity(), R.array.pref_sale_prices, android.R.layout.simple_spinner_item);
                        adapterMaxSalePrices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSpinnerMaxPrice.setAdapter(adapterMaxSalePrices);
                        mDbService.updateSinglePreference("listing_type", "sale");
                        //position of the stored min and max prices
                        if(!MainActivity.isUserInteract){
                            // Only while restoring is the stored price looked up in the array; a
                            // value with no exact text match gives -1.
                            indexMinPrice = Arrays.asList(getResources().getStringArray(R.array.pref_sale_prices)).indexOf(formater.format(preferences.getMinPrice()));
                            indexMaxPrice= Arrays.asList(getResources().getStringArray(R.array.pref_sale_prices)).indexOf(formater.format(preferences.getMaxPrice()));
                        }
                        break;
                    case OP_RENT:
                        ArrayAdapter<CharSequence> adapterMinRentPrices = ArrayAdapter.createFromResource(getActivity(), R.array.pref_rent_prices, android.R.layout.simple_spinner_item);
                        adapterMinRentPrices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSpinnerMinPrice.setAdapter(adapterMinRentPrices);

                        ArrayAdapter<CharSequence> adapterMaxRentPrices = ArrayAdapter.createFromResource(getActivity(), R.array.pref_rent_prices, android.R.layout.simple_spinner_item);
                        adapterMaxRentPrices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mDbService.updateSinglePreference("listing_type", "rent");
                        mSpinnerMaxPrice.setAdapter(adapterMaxRentPrices);
                        // Only the rent case attaches a new listener to the max price spinner
                        // here; the sale case keeps the one set in onCreateView.
                        mSpinnerMaxPrice.setOnItemSelectedListener( new defaultItemSelectedListener());
                        //position of the stored min and max prices
                        if(!MainActivity.isUserInteract){
                            indexMinPrice = Arrays.asList(getResources().getStringArray(R.array.pref_rent_prices)).indexOf(formater.format(preferences.getMinPrice()));
                            indexMaxPrice = Arrays.asList(getResources().getStringArray(R.array.pref_rent_prices)).indexOf(formater.format(preferences.getMaxPrice()));
                        }
                        break;
                }
                // An index of -1, meaning the stored price has no matching entry, falls back to
                // the first entry.
                if(indexMinPrice != -1){
                    mSpinnerMinPrice.setSelection(indexMinPrice);
                }else{
                    mSpinnerMinPrice.setSelection(0);
                }
                if(indexMaxPrice != -1){
                    mSpinnerMaxPrice.setSelection(indexMaxPrice);
                }else{
                    mSpinnerMaxPrice.setSelection(0);
                }

            }

            public void onNothingSelected(AdapterView<?> parent){
            }
        } );

        // Each check box writes its own column as "1" or "0" on click; these listeners are not
        // gated by isUserInteract.
        mChbAirConditioned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChbAirConditioned.isChecked()) {
                    mDbService.updateSinglePreference("air_conditioning", "1");
                } else {
                    mDbService.updateSinglePreference("air_conditioning", "0");
                }
            }
        });

        mChbFurnished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChbFurnished.isChecked()) {
                    mDbService.updateSinglePreference("furnished", "1");
                } else {
                    mDbService.updateSinglePreference("furnished", "0");
                }
            }
        });
        mChbElevator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChbElevator.isChecked()) {
                    mDbService.updateSinglePreference("elevator", "1");
                } else {
                    mDbService.updateSinglePreference("elevator", "0");
                }
            }
        });
        mChbHeating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChbHeating.isChecked()) {
                    mDbService.updateSinglePreference("heating", "1");
                } else {
                    mDbService.updateSinglePreference("heating", "0");
                }
            }
        });
        mChbGarage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChbGarage.isChecked()) {
                    mDbService.updateSinglePreference("garage", "1");
                } else {
                    mDbService.updateSinglePreference("garage", "0");
                }
            }
        });
        mChbTerrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChbTerrace.isChecked()) {
                    mDbService.updateSinglePreference("terrace", "1");
                } else {
                    mDbService.updateSinglePreference("terrace", "0");
                }
            }
        });
        mChbStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChbStorage.isChecked()) {
                    mDbService.updateSinglePreference("storage", "1");
                } else {
                    mDbService.updateSinglePreference("storage", "0");
                }
            }
        });

        setSpinnerSelectedOption();
        return view;
    }

    /**
     * Releases the connection opened in onCreateView and clears the interaction flag, so writes
     * need onCreateView to run again before they can resume.
     */
    public void onPause(){
        super.onPause();
        mDbService.close();
        MainActivity.isUserInteract = false;

    }

    /**
     * Uses a short-lived connection; it also assigns mDbService, which onCreateView then replaces
     * with the connection kept until onPause.
     */
    private Preferences getPreferences() {
        Preferences preferences;
        mDbService = new DataBaseService(getActivity(), BD_VERSION);
        preferences = mDbService.getPreferences();
        mDbService.close();
        return preferences;
    }

    /**
     * Checks the GPS provider through the system LocationManager; if it is off, a dialog is shown
     * instead of starting LocationService.
     */
    public void startService(View v) {
        final LocationManager manager = (LocationManager) v.getContext().getSystemService( Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps(v);
        }else{
            getActivity().startService(new Intent(getActivity(), LocationService.class));
        }
    }

    /**
     * Stops LocationService through the hosting activity.
     */
    public void stopService(View v) {
        getActivity().stopService(new Intent(getActivity(), LocationService.class));
    }

    /**
     * Restores spinner positions from the loaded preferences; run last in onCreateView so the
     * adapters exist and the listeners are in place.
     */
    private void setSpinnerSelectedOption(){

        // A stored type that matches none of the six strings leaves the spinner at its current
        // position.
        switch (preferences.getPropertyType()){
            case "none":
                mSpinnerPropertyType.setSelection(PROPERTY_TYPE_NONE);
                break;
            case "apartment":
                mSpinnerPropertyType.setSelection(PROPERTY_TYPE_APARTMENT);
                break;
            case "attic":
                mSpinnerPropertyType.setSelection(PROPERTY_TYPE_ATTIC);
                break;
            case "house":
                mSpinnerPropertyType.setSelection(PROPERTY_TYPE_HOUSE);
                break;
            case "duplex":
                mSpinnerPropertyType.setSelection(PROPERTY_TYPE_DUPLEX);
                break;
            case "studio":
                mSpinnerPropertyType.setSelection(PROPERTY_TYPE_STUDIO);
                break;
        }

        // Any operation other than "rent" selects sale; this selection fires the operation
        // listener, which then restores the price spinners.
        if(preferences.getOperation().equals("rent")){
            mSpinnerOperation.setSelection(OP_RENT);
        }else{
            mSpinnerOperation.setSelection(OP_SALE);
        }
        // A stored value of 0 selects the first entry, which matches the item listener storing
        // "---" as "0"; otherwise the number's text is looked up among the adapter entries.
        ArrayAdapter<CharSequence> adapterRoomsMin= (ArrayAdapter) mSpinnerMinRooms.getAdapter(); //cast to an ArrayAdapter
        if(preferences.getMinRooms() != 0){
            int spinnerPositionRoom = adapterRoomsMin.getPosition(String.valueOf(preferences.getMinRooms()));
            mSpinnerMinRooms.setSelection(spinnerPositionRoom);
        }else{
            mSpinnerMinRooms.setSelection(0);
        }
        ArrayAdapter<CharSequence> adapterRoomsMax= (ArrayAdapter) mSpinnerMaxRooms.getAdapter(); //cast to an ArrayAdapter
        if(preferences.getMaxRooms() != 0){
            int spinnerPositionRoom = adapterRoomsMax.getPosition(String.valueOf(preferences.getMaxRooms()));
            mSpinnerMaxRooms.setSelection(spinnerPositionRoom);
        }else{
            mSpinnerMaxRooms.setSelection(0);
        }
        ArrayAdapter<CharSequence> adapterBRoomsMin= (ArrayAdapter) mSpinnerMinBathRooms.getAdapter(); //cast to an ArrayAdapter
        if(preferences.getMinBathRooms() != 0){
            int spinnerPositionBRoomMin = adapterBRoomsMin.getPosition(String.valueOf(preferences.getMinBathRooms()));
            mSpinnerMinBathRooms.setSelection(spinnerPositionBRoomMin);
        }else{
            mSpinnerMinBathRooms.setSelection(0);
        }
        ArrayAdapter<CharSequence> adapterBRoomsMax= (ArrayAdapter) mSpinnerMaxBathRooms.getAdapter(); //cast to an ArrayAdapter
        if(preferences.getMaxBathRooms() != 0){
            int spinnerPositionBRoomMax = adapterBRoomsMax.getPosition(String.valueOf(preferences.getMaxBathRooms()));
            mSpinnerMaxBathRooms.setSelection(spinnerPositionBRoomMax);
        }else{
            mSpinnerMaxBathRooms.setSelection(0);
        }
        ArrayAdapter<CharSequence> adapterSizeMin= (ArrayAdapter) mSpinnerSizeMin.getAdapter(); //cast to an ArrayAdapter
        if(preferences.getMinSize() != 0){
            int spinnerPositionSizeMin = adapterSizeMin.getPosition(String.valueOf(preferences.getMinSize()));
            mSpinnerSizeMin.setSelection(spinnerPositionSizeMin);
        }else{
            mSpinnerSizeMin.setSelection(0);
        }
        ArrayAdapter<CharSequence> adapterSizeMax= (ArrayAdapter) mSpinnerSizeMax.getAdapter(); //cast to an ArrayAdapter
        if(preferences.getMaxSize()!= 0){
            int spinnerPositionSizeMax = adapterSizeMax.getPosition(String.valueOf(preferences.getMaxSize()));
            mSpinnerSizeMax.setSelection(spinnerPositionSizeMax);
        }else{
            mSpinnerSizeMax.setSelection(0);
        }

    }

    /**
     * Attaches one adapter per spinner from string arrays; room and bathroom spinners share
     * R.array.pref_rooms, and the price spinners use the rent array only when the stored operation
     * is "rent", with a null operation falling back to sale prices.
     */
    private void setSpinnerContent(View view){
        ArrayAdapter<CharSequence> adapterSpPropertyType = ArrayAdapter.createFromResource(getActivity(), R.array.pref_property_type, android.R.layout.simple_spinner_item);
        adapterSpPropertyType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPropertyType.setAdapter(adapterSpPropertyType);

        //Operation
        ArrayAdapter<CharSequence> adapterSpOperation = ArrayAdapter.createFromResource(getActivity(), R.array.pref_operation, android.R.layout.simple_spinner_item);
        adapterSpOperation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerOperation.setAdapter(adapterSpOperation);

        // min rooms
        ArrayAdapter<CharSequence> adapterSpRoomsMin = ArrayAdapter.createFromResource(getActivity(), R.array.pref_rooms, android.R.layout.simple_spinner_item);
        adapterSpRoomsMin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerMinRooms.setAdapter(adapterSpRoomsMin);

        //max rooms
        ArrayAdapter<CharSequence> adapterSpRoomsMax = ArrayAdapter.createFromResource(getActivity(), R.array.pref_rooms, android.R.layout.simple_spinner_item);
        adapterSpRoomsMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerMaxRooms.setAdapter(adapterSpRoomsMax);

        //min bathrooms
        ArrayAdapter<CharSequence> adapterSpBathRoomsMin = ArrayAdapter.createFromResource(getActivity(), R.array.pref_rooms, android.R.layout.simple_spinner_item);
        adapterSpBathRoomsMin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerMinBathRooms.setAdapter(adapterSpBathRoomsMin);

        //max bathrooms
        ArrayAdapter<CharSequence> adapterSpBathRoomsMax = ArrayAdapter.createFromResource(getActivity(), R.array.pref_rooms, android.R.layout.simple_spinner_item);
        adapterSpBathRoomsMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerMaxBathRooms.setAdapter(adapterSpBathRoomsMax);

        //prices
        if(preferences.getOperation() != null && preferences.getOperation().equals("rent")){
            ArrayAdapter<CharSequence> adapterSpPrices = ArrayAdapter.createFromResource(getActivity(), R.array.pref_rent_prices, android.R.layout.simple_spinner_item);
            adapterSpPrices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerMinPrice.setAdapter(adapterSpPrices);

            ArrayAdapter<CharSequence> adapterSpPricesMax = ArrayAdapter.createFromResource(getActivity(), R.array.pref_rent_prices, android.R.layout.simple_spinner_item);
            adapterSpPricesMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerMaxPrice.setAdapter(adapterSpPricesMax);
        }else{
            ArrayAdapter<CharSequence> adapterSpPrices = ArrayAdapter.createFromResource(getActivity(), R.array.pref_sale_prices, android.R.layout.simple_spinner_item);
            adapterSpPrices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerMinPrice.setAdapter(adapterSpPrices);

            ArrayAdapter<CharSequence> adapterSpPricesMax = ArrayAdapter.createFromResource(getActivity(), R.array.pref_sale_prices, android.R.layout.simple_spinner_item);
            adapterSpPricesMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerMaxPrice.setAdapter(adapterSpPricesMax);
        }

        //min size
        ArrayAdapter<CharSequence> adapterSpSize = ArrayAdapter.createFromResource(getActivity(), R.array.pref_sizes, android.R.layout.simple_spinner_item);
        adapterSpSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSizeMin.setAdapter(adapterSpSize);

        //max size
        ArrayAdapter<CharSequence> adapterSpSizeMax = ArrayAdapter.createFromResource(getActivity(), R.array.pref_sizes, android.R.layout.simple_spinner_item);
        adapterSpSizeMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSizeMax.setAdapter(adapterSpSizeMax);
    }

    /**
     * Non-cancelable prompt: "yes" opens the system location settings, "no" closes it; neither
     * choice starts the service.
     */
    private void buildAlertMessageNoGps(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder( v.getContext());
        builder.setMessage( getString(R.string.notgps) )
                .setCancelable( false )
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick( final DialogInterface dialog, final int id ) {
                        startActivity( new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
                    }
                } )
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick( final DialogInterface dialog, final int id ) {
                        dialog.cancel();
                    }
                } );
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shared handler for the range spinners; the spinner's view id selects the column to update.
     */
    private class defaultItemSelectedListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected( AdapterView<?> parent,
                                    View view, int position, long id) {
            // Selections made while restoring are ignored so saved values are not rewritten.
            if(MainActivity.isUserInteract){
                String val = (String) parent.getSelectedItem(); //get the value selected
                // The placeholder entry "---" is stored as "0", the value setSpinnerSelectedOption
                // reads back as "first entry".
                if(val.equals("---")){
                    val= "0";
                }
                String column = "";
                switch(parent.getId()) {
                    case R.id.spMinPrice:
                        column = "price_min";
                        // Dots are removed before storing prices, so "150.000" is saved as
                        // "150000".
                        mDbService.updateSinglePreference(column, val.replace(".", ""));
                        break;
                    case R.id.spMaxPrice:
                        column = "price_max";
                        mDbService.updateSinglePreference(column, val.replace(".", ""));
                        break;
                    case R.id.spMinRooms:
                        column = "bedroom_min";
                        mDbService.updateSinglePreference(column, val);
                        break;
                    case R.id.spMaxRooms:
                        column = "bedroom_max";
                        mDbService.updateSinglePreference(column, val);
                        break;
                    case R.id.spMinBathrooms:
                        column = "bathroom_min";
                        mDbService.updateSinglePreference(column, val);
                        break;
                    case R.id.spMaxBathrooms:
                        column = "bathroom_max";
                        mDbService.updateSinglePreference(column, val);
                        break;
                    case R.id.spMinSize:
                        column = "size_min";
                        mDbService.updateSinglePreference(column, val);
                        break;
                    case R.id.spMaxSize:
                        column = "size_max";
                        mDbService.updateSinglePreference(column, val);
                        break;
                }
            }
        }

        /**
         * Nothing is written when the selection is cleared.
         */
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
