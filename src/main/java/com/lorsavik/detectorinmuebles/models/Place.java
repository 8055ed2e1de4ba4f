/*
 * Plain holder for one map marker's data, filled through setters and read back through getters
 * with no checks or conversions. The icon is a Maps BitmapDescriptor ready for a marker, while
 * image is a raw Bitmap. Coordinates are kept as text.
 */
package com.lorsavik.detectorinmuebles.models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * A point shown on a map: a nearby place from the places service, or a property on the
 * properties map (with its url, resume, description and image).
 */
public class Place {
    /**
     * Every field starts null and keeps that value until its setter runs, so readers must allow
     * for null in any field that was not set.
     */
    private String id;
    private BitmapDescriptor icon;
    private String name;
    /**
     * Both coordinates are strings, so a value such as "40.4169" has to be parsed, for example
     * with Double.parseDouble, before it can place a marker.
     */
    private String latitude;
    private String longitude;
    private String type;
    private String url;
    private String resume;
    private String description;
    private Bitmap image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
