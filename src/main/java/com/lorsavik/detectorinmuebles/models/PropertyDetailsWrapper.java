/*
 * Carries a list of Property objects as one Serializable value, for passing the whole list where a
 * single object is expected. The list reference is stored and returned as given, not copied.
 */
package com.lorsavik.detectorinmuebles.models;

import java.io.Serializable;
import java.util.ArrayList;

public class PropertyDetailsWrapper implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<Property> propertiesDetails;

    public PropertyDetailsWrapper(final ArrayList<Property> propertiesDetails) {
        this.propertiesDetails = propertiesDetails;
    }

    public ArrayList<Property> getPropertiesDetails() {
        return propertiesDetails;
    }
}
