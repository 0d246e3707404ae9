/*
 * Keeps a grid point's coordinates as unparsed strings and, unlike Basic, carries no id or place
 * names.
 */
package interfaces.heweather.com.interfacesmodule.bean.basic;

/**
 * 格点基础信息 (the grid point)
 */
public class GridBasic {

    private String lat;
    private String lon;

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
}
