/*
 * Wraps one string read from the "pcpn_type" key or its "a" alternate; GridMinute nests this
 * object under its own pcpn_type key.
 */
package interfaces.heweather.com.interfacesmodule.bean.grid.rainminute;

import com.google.gson.annotations.SerializedName;

/**
 * 格点分钟降水
 */
public class GridMinutePcpnType {
    @SerializedName(value = "pcpn_type", alternate = "a")
    private String pcpn_type;

    public String getPcpn_type() {
        return pcpn_type;
    }

    public void setPcpn_type(String pcpn_type) {
        this.pcpn_type = pcpn_type;
    }
}
