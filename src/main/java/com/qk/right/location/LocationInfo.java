/*
 * Keeps the last known location in one shared instance, loading it from and saving it to a JSON
 * string held by MessageSettings. getLocation copies a stored value into the fields, and
 * saveLocation writes a new value only when it differs from the stored one.
 */
package com.qk.right.location;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.LogUtil2;
import unnamed.MessageSettings;

public class LocationInfo extends ApiResponse {

    public double lat;
    public double lon;
    public String province;
    public String city;
    public String address;

    public final static String TAG = LocationInfo.class.getSimpleName();

    /**
     * Lazily creates the shared instance under the class lock; the public instance field can still
     * be assigned directly.
     */
    public static synchronized LocationInfo getInstance() {
        if (instance == null) {
            instance = new LocationInfo();
        }
        return instance;
    }

    public static LocationInfo instance;

    public boolean getLocation() {
        String location = MessageSettings.getLocation();
        if (!TextUtils.isEmpty(location)) {
            try {
                // Values are parsed into locals first, so if lon, lat, province or city is
                // missing, the fields keep their previous values and the method returns false.
                JSONObject jsonObj = new JSONObject(location);
                double lon = jsonObj.getDouble("lon");
                double lat = jsonObj.getDouble("lat");
                String province = jsonObj.getString("province");
                String city = jsonObj.getString("city");
                String address = jsonObj.optString("address");
                this.lon = lon;
                this.lat = lat;
                this.province = province;
                this.city = city;
                this.address = address;
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * jd is stored as lon and wd as lat; JSONObject.put rejects NaN or infinite doubles with
     * JSONException, which is only logged.
     */
    public void saveLocation(double jd, double wd, String province1, String city1, String address1) {
        JSONObject json = new JSONObject();
        try {
            json.put("lon", jd);
            json.put("lat", wd);
            json.put("province", province1);
            json.put("city", city1);
            json.put("address", address1);
            String jsonStr = json.toString();
            // Comparing the serialized strings skips the write and the logging when the same
            // location is reported again.
            if (!jsonStr.equals(MessageSettings.getLocation())) {  //将地理位置保存到本地
                LogUtil2.info(TAG, "lon:" + jd + " lat:" + wd);
                LogUtil2.info(TAG, province1 + "/" + city1 + "/" + address1);
                MessageSettings.setLocation(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
