package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A place. geo is [longitude, latitude]; from tells where the place came from ("3rd" for the
 * fleet's own places, else the map provider, "tencent" in China or "google").
 */
public class Location2 implements Serializable {
    private String address;
    private String vicinity;
    private String zipCode;
    private String city;
    private String timezone;
    private double[] geo;
    private String from;

    /**
     * The place in the JSON, null for a missing or null element.
     */
    public static Location2 get(JsonElement json) {
        return new Gson().fromJson(json, Location2.class);
    }

    public static List<Location2> getList(JsonElement json) {
        return new Gson().fromJson(json, new TypeToken<List<Location2>>() {
        }.getType());
    }

    /**
     * The places as a JSON array text.
     */
    public static String to(ArrayList<Location2> locations) {
        return new Gson().toJson(locations);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getTimezone() {
        return timezone;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFrom(boolean inChina) {
        this.from = inChina ? "tencent" : "google";
    }

    /**
     * "latitude,longitude", e.g. "10.8,106.7" for geo {106.7, 10.8}.
     */
    public String getLatLngString() {
        return geo[1] + "," + geo[0];
    }
}
