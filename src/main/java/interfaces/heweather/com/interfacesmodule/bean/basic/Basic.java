/*
 * Describes the place an answer is for; Base holds one under "basic" or its alternate "a". No
 * field carries @SerializedName, so each is filled from the JSON key of the same spelling,
 * underscores included, and renaming parent_city or admin_area would leave it unfilled.
 */
package interfaces.heweather.com.interfacesmodule.bean.basic;

/**
 * 城市基础信息 (the place a weather answer is for)
 */
public class Basic {

    private String cid;
    private String location;
    private String parent_city;
    private String admin_area;
    private String cnty;
    /**
     * Coordinates stay text; numeric use needs Double.parseDouble, which throws on null or
     * non-numeric input.
     */
    private String lat;
    private String lon;
    /**
     * tz is also a raw string, never turned into a TimeZone here.
     */
    private String tz;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getParent_city() {
        return parent_city;
    }

    public void setParent_city(String parent_city) {
        this.parent_city = parent_city;
    }

    public String getAdmin_area() {
        return admin_area;
    }

    public void setAdmin_area(String admin_area) {
        this.admin_area = admin_area;
    }

    public String getCnty() {
        return cnty;
    }

    public void setCnty(String cnty) {
        this.cnty = cnty;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getTz() {
        return tz;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }
}
