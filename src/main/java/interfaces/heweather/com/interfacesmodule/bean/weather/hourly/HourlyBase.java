/*
 * One forecast hour as sent, sharing its shape with GridHourlyBase but no type; time, temperature
 * and pop all stay strings.
 */
package interfaces.heweather.com.interfacesmodule.bean.weather.hourly;

/**
 * 逐小时预报
 */
public class HourlyBase {

    private String time;
    private String cond_code;
    private String cond_txt;
    private String tmp;
    /**
     * Charting pop or tmp needs each value parsed, and Integer.parseInt on the null left by an
     * absent key throws NumberFormatException.
     */
    private String pop;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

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

    public String getPop() {
        return pop;
    }

    public void setPop(String pop) {
        this.pop = pop;
    }
}
