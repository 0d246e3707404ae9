package interfaces.heweather.com.interfacesmodule.bean.alarm;

import com.google.c.a.SerializedKey;

import interfaces.heweather.com.interfacesmodule.bean.Base;

import java.util.List;

/**
 * 预警
 */
public class Alarm extends Base {
    /**
     * Keyed "alarm" with alternate "l"; getAlarm returns this same list, not a copy.
     */
    @SerializedKey(name = "alarm", alternate = "l")
    private List<AlarmBase> alarm;

    public List<AlarmBase> getAlarm() {
        return alarm;
    }

    public void setAlarm(List<AlarmBase> alarm) {
        this.alarm = alarm;
    }
}
