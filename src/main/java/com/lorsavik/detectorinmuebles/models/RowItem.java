/*
 * Immutable row of the properties list: image, title, features text, resume and code are set once
 * in the constructor and only read afterwards. The code is the value that identifies the stored
 * listing.
 */
package com.lorsavik.detectorinmuebles.models;

import android.graphics.Bitmap;

/**
 * One row of the properties list.
 */
public class RowItem {
    private Bitmap image;
    private String title;
    private String features;
    private String resume;
    private String code;

    public RowItem(Bitmap image, String title, String features, String resume, String code) {
        this.image = image;
        this.title = title;
        this.features = features;
        this.resume = resume;
        this.code = code;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getFeatures() {
        return features;
    }

    public String getResume() {
        return resume;
    }

    public String getCode() {
        return code;
    }
}
