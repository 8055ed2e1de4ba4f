/*
 * Holds one property as read from a Wearable data item: text fields, a code, a photo bitmap and
 * the new and favourite flags. CreateFromDataMapItem fills every field from the item's data map,
 * decoding the photo asset through the given WearWrapper. PropertiesActivity then uses isInvalid,
 * isNew and isFavourite to decide whether to delete, skip or show it.
 */
package com.lorsavik.detectorinmuebles;

import android.graphics.Bitmap;

import com.lorsavik.detectorinmuebles.helpers.WearWrapper;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMapItem;

public class PropertyWear {

    private String summary;
    private String url;
    private String features;
    private String code;
    private Bitmap photo;
    private boolean isFavourite;
    private boolean isNew;

    private static final String WEAR_DELETE_BUILDING = "/wear/delete_building";

    public void setSummary(String _summary) {
        summary = _summary;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String _url) {
        url = _url;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String _features) {
        features = _features;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap _photo) {
        photo = _photo;
    }


    /**
     * True only when summary, url and features are all null; an item with any one of them, or with
     * just a code or photo, is kept.
     */
    public boolean isInvalid(){
        return summary == null && getUrl() == null && getFeatures() == null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean _isNew) {
        this.isNew = _isNew;
    }

    public static PropertyWear CreateFromDataMapItem(WearWrapper wearWrapper, DataMapItem dataMapItem){
        PropertyWear inmueble;

        // A null item gives null instead of an empty property.
        if(dataMapItem == null){
            inmueble = null;
        }
        else {
            inmueble = new PropertyWear();

            Asset photo = dataMapItem.getDataMap().getAsset("photo");
            inmueble.setCode(dataMapItem.getDataMap().getString("code"));
            inmueble.setSummary(dataMapItem.getDataMap().getString("summary"));
            inmueble.setFeatures(dataMapItem.getDataMap().getString("features"));
            inmueble.setUrl(dataMapItem.getDataMap().getString("url"));
            // DataMap.getBoolean returns false for a missing key, so an item without these flags
            // reads as neither new nor favourite.
            inmueble.setNew(dataMapItem.getDataMap().getBoolean("is_new"));
            inmueble.setFavourite(dataMapItem.getDataMap().getBoolean("is_favourite"));
            inmueble.setPhoto(wearWrapper.loadBitmapFromAsset(photo));
        }

        return inmueble;
    }
}
