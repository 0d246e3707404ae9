/*
 * Only condition text and temperature, both strings as sent; unlike GridNowBase there is no
 * condition code or wind here.
 */
package interfaces.heweather.com.interfacesmodule.bean.weather.now;

/**
 * 天气实况 (current weather)
 */
public class NowBase {

    private String cond_txt;
    private String tmp;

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
}
