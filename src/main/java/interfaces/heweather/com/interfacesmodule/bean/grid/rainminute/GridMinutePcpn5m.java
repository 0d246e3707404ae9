/*
 * Pairs a time with a pcpn value, both unparsed strings, so any arithmetic over a series of these
 * must parse each pcpn and handle null.
 */
package interfaces.heweather.com.interfacesmodule.bean.grid.rainminute;

/**
 * 五分钟降水
 */
public class GridMinutePcpn5m {

    private String time;
    private String pcpn;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPcpn() {
        return pcpn;
    }

    public void setPcpn(String pcpn) {
        this.pcpn = pcpn;
    }
}
