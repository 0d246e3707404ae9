/*
 * Has the same seven fields as ForecastBase but no common supertype, so code written for one takes
 * the other only after copying values. Every value stays a string as sent.
 */
package interfaces.heweather.com.interfacesmodule.bean.historical;

/**
 * 历史天气 (one day)
 */
public class HistoricalDaily {

    private String date;
    private String sr;
    private String ss;
    private String mr;
    private String ms;
    /**
     * Temperatures are text: comparing them as strings puts "-1" before "-2" although -2 is lower,
     * so parse before ordering.
     */
    private String tmp_max;
    private String tmp_min;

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

    public String getMr() {
        return mr;
    }

    public void setMr(String mr) {
        this.mr = mr;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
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
