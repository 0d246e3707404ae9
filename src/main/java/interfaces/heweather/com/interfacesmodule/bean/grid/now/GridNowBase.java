/*
 * Current conditions at a grid point as unparsed strings; beside NowBase's cond_txt and tmp it
 * adds cond_code and the two wind fields, with no shared supertype.
 */
package interfaces.heweather.com.interfacesmodule.bean.grid.now;

/**
 * 格点实况
 */
public class GridNowBase {

    /**
     * cond_code and cond_txt come from separate keys, and nothing here keeps the text in step with
     * the code.
     */
    private String cond_code;
    private String cond_txt;
    private String tmp;
    private String wind_dir;
    private String wind_sc;

    public String getCond_code() {
        return cond_code;
    }

    public void setCond_code(String cond_code) {
        this.cond_code = cond_code;
    }

    public String getCond_txt() {
        return cond_txt;
    }

    public void setCond_txt(String cond_txt) {
        this.cond_txt = cond_txt;
    }

    public String getTmp() {
        return tmp;
    }

    public void setTmp(String tmp) {
        this.tmp = tmp;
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
