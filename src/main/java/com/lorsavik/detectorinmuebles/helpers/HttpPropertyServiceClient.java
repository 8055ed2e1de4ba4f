package com.lorsavik.detectorinmuebles.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.models.Property;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
 * Client to communicate with Nestoria service
 */
public class HttpPropertyServiceClient {

    private static final String URI = System.getProperty("listings.url", "http://api.nestoria.es/api?action=search_listings&encoding=json&pretty=1");
    private static final String IMAGES_FOLDER = "Imagenes";
    private static final String IMAGES_EXTENSION = ".png";

    /**
     * Send a request to Nestoria listings service and obtain the results
     * @param preferences User´s preferences
     * @param curLocation The location´s properties to the results
     * @param context The activity´s context
     * @param keywords Search´s keywords
     * @return An ArrayList with the properties to the location
     */
    public static ArrayList<Property> sendRequest(HashMap preferences, String curLocation, Context context, String keywords){

        // Construct the service´s URL
        String parameters = "";

        ArrayList<Property> properties = new ArrayList<Property>();

        // Add the request´s parameters
        Iterator it = preferences.entrySet().iterator();

        // Add the center point
        parameters += "&centre_point=" + curLocation;

        // Add the keywords
        parameters += "&keywords=" + keywords;

        // Add the user´s preferences
        while(it.hasNext()){
            Map.Entry e = (Map.Entry) it.next();

            if(!e.getValue().equals("0"))
                parameters += "&" + e.getKey() + "=" + e.getValue();
        }

        // URI completa
        String completeURI = URI + parameters;

        try {
            // Obtain properties related to the preferences imposed by the user and the current location
            String strJSON = getJSON(completeURI);

            // Parse the JSON results
            try {
                JSONObject json = new JSONObject(strJSON);
                JSONObject response_ = json.getJSONObject("response");
                JSONArray results = response_.getJSONArray("listings");

                for(int i=0; i<results.length(); i++){
                    // A listing that fails to read is skipped, and the next ones are still read.
                    try {
                        JSONObject result = results.getJSONObject(i);
                        Property property = new Property();
                        String image = "";
                        String thumbnail = "";

                        // If the guid property is empty then continue
                        if(result.getString("guid").trim().equals("") || result.getString("guid") == null)
                            continue;

                        // If doesn´t have lat/lon continue
                        if(!result.has("latitude") || !result.has("longitude"))
                            continue;

                        // If the thumbnail´s url isn´t empty, download the image
                        if(result.getString("thumb_url") != null && !result.getString("thumb_url").trim().equals("")){
                            thumbnail = saveImage(context, result.getString("guid"), result.getString("img_url"));
                            image = result.getString("img_url");
                        }

                        property.setImage(image);
                        property.setThumbnail(thumbnail);
                        property.setTitle(result.getString("title"));
                        property.setSummary(result.getString("summary"));
                        property.setUrl(result.getString("lister_url"));
                        property.setPrice(result.getInt("price"));
                        property.setCode(result.getString("guid"));
                        property.setType(result.getString("property_type"));
                        property.setRooms(result.getInt("bedroom_number"));
                        property.setBathrooms(result.getInt("bathroom_number"));
                        property.setLatitude(result.getString("latitude"));
                        property.setLongitude(result.getString("longitude"));

                        String sizeString = result.getString("size");
                        if(!sizeString.equals("")){

                            // A size such as "85.5" keeps its whole square metres.
                            property.setSize((int) Double.parseDouble(sizeString));
                        }

                        properties.add(property);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e("httpclient","RES-error",e);
        }

        return properties;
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

            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;

                while ((line = reader.readLine()) != null) {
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
        client.getConnectionManager().shutdown();

        return builder.toString();
    }

    /**
     * Save an image into the application´s directory
     * @param context The activity´s context
     * @param nombre The image´s name
     * @param url The image´s PATH
     * @return The image´s absolute path
     */
    private static String saveImage(Context context, String nombre, String url) {

        FileOutputStream fos;

        // The image is converted to a JPEG and saved with the property´s code
        ContextWrapper cw = new ContextWrapper(context);
        File dirImages = cw.getDir(IMAGES_FOLDER, Context.MODE_PRIVATE);

        File myPath = new File(dirImages, nombre + IMAGES_EXTENSION);
        if (!isInsideFolder(dirImages, myPath)) {
            return "";
        }
        Bitmap bmp = null;

        try {
            // Build the bitmap with the HTTP image
            URL thumbnail = new URL(url);
            InputStream imageStream = thumbnail.openConnection().getInputStream();
            bmp = BitmapFactory.decodeStream(imageStream);
            imageStream.close();

            // Resize the image to 150 x 150, free the original bitmap
            Bitmap bmpThumbnail = Bitmap.createScaledBitmap(bmp, 150, 150, true);

            bmp.recycle();
            bmp = bmpThumbnail;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no image downloaded the listing has no thumbnail.
        if (bmp == null) {
            return "";
        }

        try {
            // Creates an instance of the file output stream to write bytes into the image
            fos = new FileOutputStream(myPath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Return the image´s path
        return myPath.getAbsolutePath();
    }

    /**
     * Check that a file lies within the given folder
     * @param folder The base folder
     * @param file The file to check
     * @return True if the file is inside the folder
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
