/*
 * Listing record as kept in the database, with a getter and setter for each column, and
 * Serializable so instances can be written into intents or bundles. asPutDataRequest turns one
 * listing into a data-layer item for the watch. It builds a one-line features text from price,
 * size, rooms and bathrooms, fixes the new and favourite flags, and attaches the thumbnail file's
 * bytes when a path is stored.
 */
package com.lorsavik.detectorinmuebles.models;

import android.content.Context;

import com.lorsavik.detectorinmuebles.R;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

/**
 * A property listing as stored in the database. thumbnail is the path of the saved thumbnail
 * file, or an empty string when the listing had none.
 */
public class Property implements Serializable {
    /**
     * Keeps the serialized form identifiable across builds as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The item for code L1 lives at "/building/L1", which is where the tests look it up and check
     * that it is gone after a delete.
     */
    private static final String BUILDING_PREFIX = "/building/";

    private String thumbnail;
    private String image;
    private String code;
    private String url;
    /**
     * Price, size, rooms and bathrooms are whole numbers; a listing that never had them set keeps
     * 0, and the features text prints that 0.
     */
    private int price;
    private String type;
    private int size;
    private String operation;
    private String summary;
    private String title;
    private int bathrooms;
    private int rooms;
    private String longitude;
    private String latitude;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBathrooms() {
        return bathrooms;
    }

    public void setBathrooms(int bathrooms) {
        this.bathrooms = bathrooms;
    }

    public int getRooms() {
        return rooms;
    }

    public void setRooms(int rooms) {
        this.rooms = rooms;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * The data item sent to the wear for a new find, at "/building/" + code. The features text is
     * built as in the list of properties, with the units from string resources, and the photo is
     * the saved thumbnail, when there is one.
     */
    public PutDataRequest asPutDataRequest(Context context) {
        // Each code gets its own path, so sending the same code again replaces the earlier item
        // instead of adding a second one.
        PutDataMapRequest dataMapReq = PutDataMapRequest.create(BUILDING_PREFIX + code);
        DataMap dataMap = dataMapReq.getDataMap();

        // Joined as "price €, size m2, rooms dormitorios, bathrooms baños" with the Spanish
        // strings: price 250000, size 80, 2 rooms and 1 bathroom give "250000 €, 80 m2, 2
        // dormitorios, 1 baños".
        String features = String.valueOf(price).concat(" ").concat(context.getString(R.string.Euros)).concat(", ")
                .concat(String.valueOf(size)).concat(" ").concat(context.getString(R.string.tvMeters)).concat(", ")
                .concat(String.valueOf(rooms)).concat(" ").concat(context.getString(R.string.tvRooms)).concat(", ")
                .concat(String.valueOf(bathrooms)).concat(" ").concat(context.getString(R.string.bathroomstv));

        dataMap.putString("summary", summary);
        dataMap.putString("features", features);
        dataMap.putString("url", url);
        dataMap.putString("code", code);
        // Both flags are fixed here, so every item built by this method starts as new and not
        // favourite.
        dataMap.putBoolean("is_new", true);
        dataMap.putBoolean("is_favourite", false);

        // A null, empty or blank path skips the photo. A file that can't be read is only logged,
        // and the item is still returned without "photo".
        if (thumbnail != null && !thumbnail.trim().equals("")) {
            try {
                dataMap.putAsset("photo", Asset.createFromBytes(Files.readAllBytes(new File(thumbnail).toPath())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dataMapReq.asPutDataRequest();
    }
}
