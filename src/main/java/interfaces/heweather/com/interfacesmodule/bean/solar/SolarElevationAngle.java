/*
 * Gson fills this holder from a solar elevation response: one SolarElevationAngleBase nested under
 * "solar_elevation_angle" or "a", plus a status string under "status" or "b". The status alternate
 * here is "b", not the "c" used by the grid holders.
 */
package interfaces.heweather.com.interfacesmodule.bean.solar;

import com.google.gson.annotations.SerializedName;

/**
 * 太阳高度角
 */
public class SolarElevationAngle {
    @SerializedName(value = "solar_elevation_angle", alternate = "a")
    private SolarElevationAngleBase solar_elevation_angle;
    @SerializedName(value = "status", alternate = "b")
    private String status;

    public SolarElevationAngleBase getSolar_elevation_angle() {
        return solar_elevation_angle;
    }

    public void setSolar_elevation_angle(SolarElevationAngleBase solar_elevation_angle) {
        this.solar_elevation_angle = solar_elevation_angle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
