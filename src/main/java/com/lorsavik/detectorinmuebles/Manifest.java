/*
 * Holds a single permission name as a string constant, nested in a permission holder class.
 */
package com.lorsavik.detectorinmuebles;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE = "com.lorsavik.detectorinmuebles.permission.MAPS_RECEIVE";
    }
}
