/*
 * Repeats LifestyleBase's fields and adds a date without subclassing it, so one list of these can
 * span days for each type; grouping by date or type is left to whoever reads them.
 */
package interfaces.heweather.com.interfacesmodule.bean.weather.lifestyle;

/**
 * 生活指数预报
 */
public class LifestyleForecastBase {

    private String date;
    private String type;
    private String brf;
    private String txt;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrf() {
        return brf;
    }

    public void setBrf(String brf) {
        this.brf = brf;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
