/*
 * A day's forecast for a scenic spot as unparsed strings; it carries only the _d condition pair,
 * with no _n counterparts as GridForecastBase has, and every missing key reads back as null.
 */
package interfaces.heweather.com.interfacesmodule.bean.weather.forecast;

/**
 * 景点天气预报
 */
public class ScenicForecastBase {

    private String date;
    /**
     * The code and its text are separate keys, so nothing here keeps them in step.
     */
    private String cond_code_d;
    private String cond_txt_d;
    private String tmp_max;
    private String tmp_min;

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

    public String getCond_txt_d() {
        return cond_txt_d;
    }

    public void setCond_txt_d(String cond_txt_d) {
        this.cond_txt_d = cond_txt_d;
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
}
