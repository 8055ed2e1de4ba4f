/*
 * Holds the filter values of a property search: a radio value, an operation, a property type,
 * ranges for size, price, rooms and bathrooms, a service value, and int flags for extras such as
 * garage or heating. Every field starts from its DEF_ constant and is read and written through
 * plain getters and setters. No setter checks its argument, so a negative value, or a minimum
 * above its maximum, is stored as given.
 */
package com.lorsavik.detectorinmuebles.models;

public class Preferences {
    /**
     * Each field below is initialised from its constant, so changing a constant changes what every
     * new instance holds.
     */
    private static final int DEF_RADIO = 1;
    /**
     * Operation and property type are free strings, and the class does not restrict them to these
     * defaults or any list.
     */
    private static final String DEF_OPERATION = "sale";
    private static final String DEF_PROPERTY_TYPE = "none";
    private static final int DEF_MINSIZE = 0;
    private static final int DEF_MAXSIZE = 0;
    private static final int DEF_MINPRICE = 0;
    private static final int DEF_MAXPRICE = 0;
    private static final int DEF_MINROOMS = 0;
    private static final int DEF_MAXROOMS = 0;
    private static final int DEF_MINBATHROOMS = 0;
    private static final int DEF_MAXBATHROOMS = 0;
    /**
     * Declared as Integer but assigned to an int field, so it is unboxed when each instance is
     * created.
     */
    private static final Integer DEF_SERVICE = 1;
    /**
     * Extras use int, not boolean, and all default to 0. The class does not limit them to 0 and 1.
     */
    private static final int DEF_ELEVATOR = 0;
    private static final int DEF_HEATING = 0;
    private static final int DEF_FURNISHED = 0;
    private static final int DEF_TERRACE = 0;
    private static final int DEF_ACONDITIONING = 0 ;
    private static final int DEF_STORAGE = 0;
    private static final int DEF_GARAGE = 0;

    /**
     * Min and max pairs all default to 0, so a fresh instance has equal bounds for size, price,
     * rooms and bathrooms.
     */
    private int radio = DEF_RADIO;
    private int minSize = DEF_MINSIZE;
    private int maxSize = DEF_MAXSIZE;
    private int minPrice = DEF_MINPRICE;
    private int maxPrice = DEF_MAXPRICE;
    private int minRooms = DEF_MINROOMS;
    private int maxRooms = DEF_MAXROOMS;
    private String operation = DEF_OPERATION;

    private String propertyType = DEF_PROPERTY_TYPE;
    /**
     * Stored as an int although its accessors take and return Integer.
     */
    private int service = DEF_SERVICE;
    private int garage = DEF_GARAGE;
    private int storage = DEF_STORAGE;
    private int aconditioning = DEF_ACONDITIONING;
    private int elevator = DEF_ELEVATOR;
    private int terrace = DEF_TERRACE;
    private int furnished = DEF_FURNISHED;
    private int heating = DEF_HEATING;
    private int maxBathRooms = DEF_MAXBATHROOMS;
    private int minBathRooms = DEF_MINBATHROOMS;

    /**
     * Returns the stored reference, which is null only if a caller set it to null.
     */
    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxsize) {
        this.maxSize = maxsize;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minprice) {
        this.minPrice = minprice;
    }


    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getMinRooms() {
        return minRooms;
    }

    public void setMinRooms(int minRooms) {
        this.minRooms = minRooms;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Boxes the int field, so this never returns null.
     */
    public Integer getService() {
        return service;
    }

    /**
     * Unboxing a null argument throws NullPointerException before the assignment, leaving the
     * previous value in place.
     */
    public void setService(Integer service) {
        this.service = service;
    }

    public int getMinBathRooms() {
        return minBathRooms;
    }

    public void setMinBathRooms(int minBathRooms) {
        this.minBathRooms = minBathRooms;
    }

    public int getMaxBathRooms() {
        return maxBathRooms;
    }

    public void setMaxBathRooms(int maxBathRooms) {
        this.maxBathRooms = maxBathRooms;
    }

    public int getHeating() {
        return heating;
    }

    public void setHeating(int heating) {
        this.heating = heating;
    }

    public int getFurnished() {
        return furnished;
    }

    public void setFurnished(int furnished) {
        this.furnished = furnished;
    }

    public int getTerrace() {
        return terrace;
    }

    public void setTerrace(int terrace) {
        this.terrace = terrace;
    }

    public int getElevator() {
        return elevator;
    }

    public void setElevator(int elevator) {
        this.elevator = elevator;
    }

    public int getAconditioning() {
        return aconditioning;
    }

    public void setAconditioning(int aconditioning) {
        this.aconditioning = aconditioning;
    }

    public int getStorage() {
        return storage;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }

    public int getGarage() {
        return garage;
    }

    public void setGarage(int garage) {
        this.garage = garage;
    }

    public int getMaxRooms() {
        return maxRooms;
    }

    public void setMaxRooms(int maxRooms) {
        this.maxRooms = maxRooms;
    }
}
