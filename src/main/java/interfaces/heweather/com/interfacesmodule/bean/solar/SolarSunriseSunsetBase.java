/*
 * Holds a date with sr and ss as unparsed strings; ForecastBase and HistoricalDaily use the same
 * keys, but none of the three share a type.
 */
package interfaces.heweather.com.interfacesmodule.bean.solar;

/**
 * 日出日落
 */
public class SolarSunriseSunsetBase {

    private String date;
    private String sr;
    private String ss;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSr() {
        return sr;
    }

    public void setSr(String sr) {
        this.sr = sr;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }
}
