/*
 * One day of a grid forecast, every value an unparsed string with a getter and setter. Because
 * temperatures stay text, comparing them without parsing goes wrong: as strings "10" sorts before
 * "9", and "-1" before "-2".
 */
package interfaces.heweather.com.interfacesmodule.bean.grid.forecast;

/**
 * 格点逐天预报
 */
public class GridForecastBase {

    private String date;
    /**
     * The two condition codes arrive as separate keys and are not checked against each other.
     */
    private String cond_code_d;
    private String cond_code_n;
    /**
     * Nothing ensures tmp_max is at least tmp_min; both are taken as sent.
     */
    private String tmp_max;
    private String tmp_min;
    private String wind_dir;
    private String wind_sc;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCond_code_d() {
        return cond_code_d;
    }

    public void setCond_code_d(String cond_code_d) {
        this.cond_code_d = cond_code_d;
    }

    public String getCond_code_n() {
        return cond_code_n;
    }

    public void setCond_code_n(String cond_code_n) {
        this.cond_code_n = cond_code_n;
    }

    public String getTmp_max() {
        return tmp_max;
    }

    public void setTmp_max(String tmp_max) {
        this.tmp_max = tmp_max;
    }

    public String getTmp_min() {
        return tmp_min;
    }

    public void setTmp_min(String tmp_min) {
        this.tmp_min = tmp_min;
    }

    public String getWind_dir() {
        return wind_dir;
    }

    public void setWind_dir(String wind_dir) {
        this.wind_dir = wind_dir;
    }

    public String getWind_sc() {
        return wind_sc;
    }

    public void setWind_sc(String wind_sc) {
        this.wind_sc = wind_sc;
    }
}
