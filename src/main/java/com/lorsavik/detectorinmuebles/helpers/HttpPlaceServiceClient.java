/*
 * Fetches points of interest near a location from the Google Places nearby-search endpoint and
 * turns them into a list of Place objects sorted by category. sendRequest builds the query string,
 * gets the response body from getJSON, then parses each result, downloading its icon over a
 * separate connection and folding a few place types into broader categories. getJSON returns an
 * empty string on a non-200 status or an I/O error, so parsing fails and the caller gets an empty
 * list. The class keeps no state apart from its constants and the static comparator used for the
 * final sort.
 */
package com.lorsavik.detectorinmuebles.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.models.Place;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client to communicate with Google Places service
 */
public class HttpPlaceServiceClient {

    /**
     * The endpoint can be replaced through the places.url system property. The default already
     * carries a query string ending in radius=500, so every added parameter starts with an
     * ampersand.
     */
    private static final String URI = System.getProperty("places.url", "https://maps.googleapis.com/maps/api/place/nearbysearch/json?radius=500");
    private static final String KEY = "YOUR_API_KEY";

    /**
     * Send a request to Google Places service and obtain the results
     * @param location The location´s properties to the results
     * @return An ArrayList with the POIs to the location
     */
    public static ArrayList<Place> sendRequest(String location){

        // Constructs the service GET url
        String parameters = "";
        // Stays empty when the service can't be reached or answers no results, as the callers
        // read its size.
        ArrayList<Place> places = new ArrayList<>();

        try {

            parameters += "&key=" + KEY;
            // The location is appended as given, without URL encoding, so the caller must pass it
            // already in the form the service accepts.
            parameters += "&location=" + location;
            // Encoding turns each pipe separator into %7C so the type list stays a single query
            // value.
            parameters += "&types=" + URLEncoder.encode("school|grocery_or_supermarket|hospital|doctor|gym|park", "UTF-8");

            String completeURI = URI + parameters;

            // Execute the GET call to obtain the JSON values
            String strJSON = getJSON(completeURI);

            // Parse the JSON
            try {
                // An empty body from a failed request makes this constructor throw. The inner
                // catch then leaves places empty.
                JSONObject json = new JSONObject(strJSON);
                JSONArray results = json.getJSONArray("results");
                // If a later result throws, the loop stops and places keeps only the results
                // parsed before it. That partial list is still sorted and returned.
                places = new ArrayList<>();

                for(int i=0; i<results.length(); i++){
                    JSONObject result = results.getJSONObject(i);
                    String iconUri = result.getString("icon");
                    URL icon = new URL(iconUri);

                    // Each icon is a separate blocking download. A failed download ends the
                    // parsing of every remaining result.
                    InputStream iconStream = icon.openConnection().getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(iconStream);
                    iconStream.close();
                    BitmapDescriptor bmpDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);

                    JSONObject geometry = result.getJSONObject("geometry");
                    JSONObject location_ = geometry.getJSONObject("location");

                    Place place = new Place();
                    place.setId(result.getString("id"));
                    place.setIcon(bmpDescriptor);
                    place.setName(result.getString("name"));
                    place.setLongitude(location_.getString("lng"));
                    place.setLatitude(location_.getString("lat"));

                    // The list´s items will be ordered by this property
                    String type;
                    // Only the first listed type decides the category. For example, a result typed
                    // ["bakery","food"] becomes grocery_or_supermarket, and "physiotherapist"
                    // becomes doctor, so they sort next to the requested categories.
                    switch (result.getJSONArray("types").getString(0)){
                        case ("bakery"):
                            type = "grocery_or_supermarket";
                            break;
                        case ("store"):
                            type = "grocery_or_supermarket";
                            break;
                        case ("liquor_store"):
                            type = "grocery_or_supermarket";
                            break;
                        case ("physiotherapist"):
                            type = "doctor";
                            break;
                        default:
                            // Any other first type, such as "hospital" or "park", is kept as the
                            // service returns it.
                            type = result.getJSONArray("types").getString(0);
                            break;
                    }
                    place.setType(type);

                    places.add(place);
                }

            }  catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e("httpclient","RES-error",e);
        }

        // Order the list by its type
        if (places != null)
            Collections.sort(places, TypePlaceComparator);

        // This is never null, because places starts as an empty list and is only replaced by
        // another new list.
        return places;
    }

    /**
     * Obtain the JSON string to the requested URI
     * @param uri The URI to the GET http request
     * @return The JSON to the GET
     */
    public static String getJSON(String uri) {

        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(uri);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Only a 200 response fills the builder. Any other status returns an empty string.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators. JSON treats newlines as whitespace, so
                    // the result still parses.
                    builder.append(line);
                }
                reader.close();
            } else {
                Log.e(MainActivity.class.toString(), "Failed JSON object");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs after a successful read and also after a caught protocol or I/O error.
        client.getConnectionManager().shutdown();
        return builder.toString();
    }

    /**
     * Comparator to order the list by its type
     */
    public static Comparator<Place> TypePlaceComparator = new Comparator<Place>() {

        @Override
        public int compare(Place place1, Place place2) {
            // Types are compared case-insensitively and in ascending order. For example, doctor
            // sorts before grocery_or_supermarket, which sorts before gym, hospital, park and
            // school.
            String placeType1 = place1.getType().toUpperCase();
            String placeType2 = place2.getType().toUpperCase();

            //ascending order
            return placeType1.compareTo(placeType2);
        }
    };
}
