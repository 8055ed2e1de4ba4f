/*
 * Stores search preferences and property listings for the app in a local SQLite database named
 * propertyFinder, which has two tables. Each public method opens the database through the helper,
 * runs one statement or query, then closes it again, so no connection is held between calls.
 * Inserts fill columns by position, so the argument order in insertPreferences and insertProperty
 * must match the column order in the CREATE statements. A property row moves between integer
 * status values through insertProperty (always NEW), updateStatus and deleteProperty, and the read
 * methods filter rows by that status.
 */
package com.lorsavik.detectorinmuebles.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsavik.detectorinmuebles.models.Preferences;
import com.lorsavik.detectorinmuebles.models.Property;

import java.util.ArrayList;

/**
 * Schema is created in onCreate and dropped and rebuilt in onUpgrade; the version given to the
 * constructor decides which of the two runs.
 */
public class DataBaseService extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "propertyFinder";

    private static final String TABLE_PREFERENCES = "preferences";
    private static final String TABLE_PROPERTY = "property";

    // preferences columns//
    public static final String PREF_COLUMN_RADIO = "radio";
    /**
     * These column names are public so callers can pass one to updateSinglePreference, which
     * splices the name straight into the UPDATE statement.
     */
    public static final String PREF_COLUMN_OPERATION = "listing_type";
    public static final String PREF_COLUMN_PROPERTY_TYPE = "property_type";
    public static final String PREF_COLUMN_MINROOMS = "bedroom_min";
    public static final String PREF_COLUMN_MAXROOMS = "bedroom_max";
    public static final String PREF_COLUMN_MINSIZE = "size_min";
    public static final String PREF_COLUMN_MAXSIZE = "size_max";
    public static final String PREF_COLUMN_MINBATHROOMS = "bathroom_min";
    public static final String PREF_COLUMN_MAXBATHROOMS = "bathroom_max";
    public static final String PREF_COLUMN_MINPRICE = "price_min";
    public static final String PREF_COLUMN_MAXPRICE = "price_max";
    public static final String PREF_COLUMN_SERVICE = "service";
    public static final String PREF_COLUMN_AIR_CONDITIONING = "air_conditioning";
    public static final String PREF_COLUMN_HEATING = "heating";
    public static final String PREF_COLUMN_FURNISHED = "furnished";
    public static final String PREF_COLUMN_GARAGE = "garage";
    public static final String PREF_COLUMN_STORAGE = "storage";
    public static final String PREF_COLUMN_TERRACE = "terrace";
    public static final String PREF_COLUMN_ELEVATOR = "elevator";

    // properties columns//
    public static final String PROP_COLUMN_STATUS = "status";
    /**
     * The order of these constants has no effect, but the column order in CREATE_TABLE_PROPERTIES
     * does, because insertProperty binds values by position.
     */
    public static final String PROP_COLUMN_THUMBNAIL = "thumbnail";
    public static final String PROP_COLUMN_IMAGE = "image";
    public static final String PROP_COLUMN_CODE = "code";
    public static final String PROP_COLUMN_URL = "url";
    public static final String PROP_COLUMN_PRICE = "price";
    public static final String PROP_COLUMN_PROPERTY_TYPE = "type";
    public static final String PROP_COLUMN_PROPERTY_SIZE = "size";
    public static final String PROP_COLUMN_OPERATION = "operation";
    public static final String PROP_COLUMN_SUMMARY = "summary";
    public static final String PROP_COLUMN_TITLE = "title";
    public static final String PROP_COLUMN_BATHROOMS = "bathrooms";
    public static final String PROP_COLUMN_ROOMS = "rooms";
    public static final String PROP_COLUMN_LONGITUDE = "longitude";
    public static final String PROP_COLUMN_LATITUDE = "latitude";

    /**
     * Sort modes for getPropertiesByStatus: 1 gives ascending price, 2 gives descending price, and
     * 0 or any other value adds no ORDER BY, leaving row order to SQLite.
     */
    private static final int NORMAL_SEARCH = 0;
    private static final int LOW_TO_HIGH = 1;
    private static final int HIGH_TO_LOW = 2;

    /**
     * Nineteen columns in this order; the nineteen placeholders in insertPreferences follow the
     * same order, ending with service.
     */
    private static final String CREATE_TABLE_PREFERENCES = "CREATE TABLE " + TABLE_PREFERENCES + "("
            + PREF_COLUMN_RADIO + " INT," + PREF_COLUMN_OPERATION + " TEXT,"
            + PREF_COLUMN_PROPERTY_TYPE + " TEXT," + PREF_COLUMN_MINROOMS + " INT,"
            + PREF_COLUMN_MAXROOMS + " INT," + PREF_COLUMN_MINSIZE + " INT,"
            + PREF_COLUMN_MAXSIZE + " INT," + PREF_COLUMN_MINBATHROOMS + " INT,"
            + PREF_COLUMN_MAXBATHROOMS + " INT," + PREF_COLUMN_MINPRICE + " INT,"
            + PREF_COLUMN_MAXPRICE + " INT," + PREF_COLUMN_AIR_CONDITIONING + " TEXT,"
            + PREF_COLUMN_HEATING + " TEXT," + PREF_COLUMN_FURNISHED + " TEXT,"
            + PREF_COLUMN_GARAGE + " TEXT," + PREF_COLUMN_STORAGE + " TEXT,"
            + PREF_COLUMN_TERRACE + " TEXT," + PREF_COLUMN_ELEVATOR + " TEXT," + PREF_COLUMN_SERVICE + " INT);";

    /**
     * Fifteen columns with status first; insertProperty writes status as a literal and binds the
     * other fourteen by position.
     */
    private static final String CREATE_TABLE_PROPERTIES = "CREATE TABLE " + TABLE_PROPERTY
            + "(" + PROP_COLUMN_STATUS + " INT, "
            + PROP_COLUMN_THUMBNAIL + " TEXT, " + PROP_COLUMN_IMAGE + " TEXT, "
            + PROP_COLUMN_CODE + " TEXT, " + PROP_COLUMN_URL + " TEXT, "
            + PROP_COLUMN_PRICE + " INT, " + PROP_COLUMN_PROPERTY_TYPE + " TEXT, "
            + PROP_COLUMN_PROPERTY_SIZE + " INT, " + PROP_COLUMN_OPERATION + " TEXT, "
            + PROP_COLUMN_SUMMARY + " TEXT, " + PROP_COLUMN_TITLE + " TEXT, "
            + PROP_COLUMN_BATHROOMS + " INT, " + PROP_COLUMN_ROOMS + " INT, "
            + PROP_COLUMN_LONGITUDE + " TEXT, " + PROP_COLUMN_LATITUDE + " TEXT" + ");";

    /**
     * A row whose status is NEW is also returned whenever SEEN (0) is requested, in both
     * getNumPropertiesByStatus and getPropertiesByStatus.
     */
    private static int PROPERTY_STATUS_NEW = 2;
    private static int PROPERTY_STATUS_SEEN = 0;

    /**
     * Raising db_version above the version stored on the device makes the helper call onUpgrade on
     * the next open.
     */
    public DataBaseService(Context context, int db_version) {
        super(context, DATABASE_NAME, null, db_version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; later schema changes go through
        // onUpgrade.
        db.execSQL(CREATE_TABLE_PREFERENCES);
        db.execSQL(CREATE_TABLE_PROPERTIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables discards all stored preferences and properties on any version
        // change; onCreate then rebuilds them empty.
        db.execSQL("drop table if exists preferences");
        db.execSQL("drop table if exists property");
        onCreate(db);
    }

    public void updateSinglePreference(String preference, String value) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // There is no WHERE clause, so every row in the preferences table gets the new value; the
        // column name is concatenated, and only the value is bound as a parameter.
        sqLiteDatabase.execSQL("UPDATE " + TABLE_PREFERENCES + " SET " + preference + " = ?",
                new Object[]{String.valueOf(value)});
        sqLiteDatabase.close();
    }

    public void insertPreferences(Preferences preferences) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Each value is bound as text, and SQLite converts numeric text in INT columns to
        // integers. The operation string is trimmed first, so a null operation throws before
        // anything is written.
        sqLiteDatabase.execSQL("INSERT INTO preferences VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{
                        String.valueOf(preferences.getRadio()),
                        String.valueOf(preferences.getOperation().trim()),
                        String.valueOf(preferences.getPropertyType()),
                        String.valueOf(preferences.getMinRooms()),
                        String.valueOf(preferences.getMaxRooms()),
                        String.valueOf(preferences.getMinSize()),
                        String.valueOf(preferences.getMaxSize()),
                        String.valueOf(preferences.getMinBathRooms()),
                        String.valueOf(preferences.getMaxBathRooms()),
                        String.valueOf(preferences.getMinPrice()),
                        String.valueOf(preferences.getMaxPrice()),
                        String.valueOf(preferences.getAconditioning()),
                        String.valueOf(preferences.getHeating()),
                        String.valueOf(preferences.getFurnished()),
                        String.valueOf(preferences.getGarage()),
                        String.valueOf(preferences.getStorage()),
                        String.valueOf(preferences.getTerrace()),
                        String.valueOf(preferences.getElevator()),
                        String.valueOf(preferences.getService())});
        sqLiteDatabase.close();
    }

    public void insertProperty(Property property) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Status is put into the SQL as the NEW constant (2). Most fields pass through
        // String.valueOf, so a null reference is stored as the text "null", but summary and title
        // are bound as they are and a null stays SQL NULL. Nothing here checks for an existing
        // code, so the same code can be inserted twice.
        sqLiteDatabase.execSQL("INSERT INTO " + TABLE_PROPERTY + " VALUES (" + PROPERTY_STATUS_NEW +
                        ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{
                        String.valueOf(property.getThumbnail()),
                        String.valueOf(property.getImage()),
                        String.valueOf(property.getCode()),
                        String.valueOf(property.getUrl()),
                        String.valueOf(property.getPrice()),
                        String.valueOf(property.getType()),
                        String.valueOf(property.getSize()),
                        String.valueOf(property.getOperation()),
                        property.getSummary(),
                        property.getTitle(),
                        String.valueOf(property.getBathrooms()),
                        String.valueOf(property.getRooms()),
                        String.valueOf(property.getLongitude()),
                        String.valueOf(property.getLatitude())});
        sqLiteDatabase.close();
    }

    public void updateStatus(int status, String property_code) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Every row with the given code is changed, which covers duplicates; the status number is
        // concatenated and the code is bound.
        sqLiteDatabase.execSQL("UPDATE " + TABLE_PROPERTY + " SET " + PROP_COLUMN_STATUS +
                "= " + status + " WHERE " + PROP_COLUMN_CODE + "= ?;", new Object[]{String.valueOf(property_code)});
        sqLiteDatabase.close();
    }

    public void deleteProperty(String property_code) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Removes every row with this code; no row matches when the code is absent, and nothing is
        // reported.
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_PROPERTY + " WHERE " + PROP_COLUMN_CODE + "= ?;",
                new Object[]{String.valueOf(property_code)});
        sqLiteDatabase.close();
    }

    public ArrayList<String> getPropertiesCodesByStatus(int status) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ArrayList<String> listCodesToDelete = new ArrayList<>();
        // Matches status exactly; unlike the other status readers, asking for SEEN does not add
        // NEW rows here.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + PROP_COLUMN_CODE + " FROM " +
                TABLE_PROPERTY + " WHERE " + PROP_COLUMN_STATUS + "= " + status, null);
        // An empty result skips the loop and returns an empty list; codes come back in SQLite's
        // row order, including duplicates.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                listCodesToDelete.add(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_CODE)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return listCodesToDelete;
    }

    /**
     * Reads only the first row of the preferences table. With no rows, the Preferences object
     * comes back as its constructor left it.
     */
    public Preferences getPreferences() {
        Preferences tmpPref = new Preferences();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_PREFERENCES, null);
        // The yes/no features are TEXT columns but are read with getInt; SQLite turns numeric text
        // such as "1" into 1, and non-numeric text into 0.
        if (cursor != null && cursor.moveToFirst()) {
            tmpPref.setRadio(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_RADIO)));
            tmpPref.setOperation(cursor.getString(cursor.getColumnIndex(PREF_COLUMN_OPERATION)));
            tmpPref.setPropertyType(cursor.getString(cursor.getColumnIndex(PREF_COLUMN_PROPERTY_TYPE)));
            tmpPref.setMinRooms(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_MINROOMS)));
            tmpPref.setMaxRooms(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_MAXROOMS)));
            tmpPref.setMinBathRooms(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_MINBATHROOMS)));
            tmpPref.setMaxBathRooms(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_MAXBATHROOMS)));
            tmpPref.setMinSize(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_MINSIZE)));
            tmpPref.setMaxSize(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_MAXSIZE)));
            tmpPref.setMinPrice(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_MINPRICE)));
            tmpPref.setMaxPrice(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_MAXPRICE)));
            tmpPref.setService(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_SERVICE)));
            tmpPref.setFurnished(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_FURNISHED)));
            tmpPref.setGarage(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_GARAGE)));
            tmpPref.setAconditioning(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_AIR_CONDITIONING)));
            tmpPref.setHeating(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_HEATING)));
            tmpPref.setStorage(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_STORAGE)));
            tmpPref.setTerrace(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_TERRACE)));
            tmpPref.setElevator(cursor.getInt(cursor.getColumnIndex(PREF_COLUMN_ELEVATOR)));
        }
        cursor.close();
        sqLiteDatabase.close();
        return tmpPref;
    }

    /**
     * Returns the number of preference rows, so a result of 0 shows that insertPreferences has not
     * run yet.
     */
    public int getRowsPreferences() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_PREFERENCES, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Despite returning int, this gives the count of rows with the code, e.g. 0 when it is absent
     * and 2 after a duplicate insert, not a property.
     */
    public int getPropertyByCode(String code) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                "SELECT * FROM " + TABLE_PROPERTY + " WHERE " + PROP_COLUMN_CODE + " = ?",
                new String[]{String.valueOf(code)});
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }

    public int getNumPropertiesByStatus(int status) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor;

        // Asking for SEEN (0) also counts NEW (2) rows; for example, with three rows of status 0
        // and two of status 2 the result is 5. Any other status is counted on its own.
        if (status == PROPERTY_STATUS_SEEN) {
            cursor = sqLiteDatabase.rawQuery(
                    "SELECT * FROM " + TABLE_PROPERTY + " WHERE " + PROP_COLUMN_STATUS +
                            "= " + status + " OR " + PROP_COLUMN_STATUS + "= " + PROPERTY_STATUS_NEW, null);
        } else {
            cursor = sqLiteDatabase.rawQuery(
                    "SELECT * FROM " + TABLE_PROPERTY + " WHERE " + PROP_COLUMN_STATUS + "= " + status, null);
        }
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();

        return count;
    }

    public Property getDataPropertyByCode(String code) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                "SELECT * FROM " + TABLE_PROPERTY + " WHERE " + PROP_COLUMN_CODE + " = ?",
                new String[]{String.valueOf(code)});
        // Fields are read from the first matching row only, so the code is expected to exist;
        // getPropertyByCode gives a count that can be checked first.
        cursor.moveToFirst();
        Property property = new Property();
        // Only some columns are copied here: thumbnail, summary and bathrooms are left unset.
        // String.valueOf turns a NULL column into the text "null".
        property.setCode(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_CODE))));
        property.setPrice(cursor.getInt(cursor.getColumnIndex(PROP_COLUMN_PRICE)));
        property.setType(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_PROPERTY_TYPE))));
        property.setOperation(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_OPERATION))));
        property.setSize(cursor.getInt(cursor.getColumnIndex(PROP_COLUMN_PROPERTY_SIZE)));
        property.setRooms(cursor.getInt(cursor.getColumnIndex(PROP_COLUMN_ROOMS)));
        property.setImage(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_IMAGE))));
        property.setUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_URL))));
        property.setLongitude(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_LONGITUDE))));
        property.setLatitude(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_LATITUDE))));
        property.setTitle(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_TITLE))));
        cursor.close();
        sqLiteDatabase.close();
        return property;
    }

    public ArrayList<Property> getPropertiesByStatus(int status, int order) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String tmpquery;
        // The same SEEN-includes-NEW rule as getNumPropertiesByStatus, so the count and this list
        // agree for the same status.
        if (status == PROPERTY_STATUS_SEEN) {
            tmpquery = "SELECT * FROM " + TABLE_PROPERTY + " WHERE " + PROP_COLUMN_STATUS +
                    "= " + status + " OR " + PROP_COLUMN_STATUS + "= " + PROPERTY_STATUS_NEW;
        } else {
            tmpquery = "SELECT * FROM " + TABLE_PROPERTY + " WHERE " + PROP_COLUMN_STATUS + "= " + status;
        }
        // Only the two sort codes add an ORDER BY; the price column is INT, so ordering is numeric
        // as long as prices were stored as numeric text.
        if (order == LOW_TO_HIGH) {
            tmpquery = tmpquery + " ORDER BY " + PROP_COLUMN_PRICE + " ASC";
        } else if (order == HIGH_TO_LOW) {
            tmpquery = tmpquery + " ORDER BY " + PROP_COLUMN_PRICE + " DESC";
        }
        Cursor cursor = sqLiteDatabase.rawQuery(tmpquery, null);

        ArrayList<Property> listProperties = new ArrayList<>();

        // An empty result returns an empty list instead of null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Property property = new Property();
                // Thumbnail, code, type, longitude and latitude go through String.valueOf and
                // become "null" for NULL columns.
                property.setThumbnail(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_THUMBNAIL))));
                property.setCode(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_CODE))));
                property.setPrice(cursor.getInt(cursor.getColumnIndex(PROP_COLUMN_PRICE)));
                property.setType(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_PROPERTY_TYPE))));
                property.setSize(cursor.getInt(cursor.getColumnIndex(PROP_COLUMN_PROPERTY_SIZE)));
                property.setRooms(cursor.getInt(cursor.getColumnIndex(PROP_COLUMN_ROOMS)));
                property.setBathrooms(cursor.getInt(cursor.getColumnIndex(PROP_COLUMN_BATHROOMS)));
                // Title, summary, url and image are copied without String.valueOf, so a NULL
                // column gives a null field here, unlike in getDataPropertyByCode.
                property.setTitle(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_TITLE)));
                property.setSummary(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_SUMMARY)));
                property.setUrl(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_URL)));
                property.setImage(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_IMAGE)));
                property.setLongitude(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_LONGITUDE))));
                property.setLatitude(String.valueOf(cursor.getString(cursor.getColumnIndex(PROP_COLUMN_LATITUDE))));
                listProperties.add(property);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return listProperties;
    }
}
