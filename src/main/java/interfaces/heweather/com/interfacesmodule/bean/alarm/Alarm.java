/*
 * Holds an alarm response: Gson fills the inherited Base fields plus a list of AlarmBase entries
 * read from the "alarm" key or its "l" alternate.
 */
package interfaces.heweather.com.interfacesmodule.bean.alarm;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.Base;

import java.util.List;

/**
 * 预警
 */
public class Alarm extends Base {
    @SerializedName(value = "alarm", alternate = "l")
    private List<AlarmBase> alarm;

    public List<AlarmBase> getAlarm() {
        return alarm;
    }

    public void setAlarm(List<AlarmBase> alarm) {
        this.alarm = alarm;
    }
}
