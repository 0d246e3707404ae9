/*
 * Keeps one text field as sent; it reads back null when the answer leaves the key out.
 */
package interfaces.heweather.com.interfacesmodule.bean.grid.rainminute;

/**
 * 分钟级降水描述
 */
public class GridMinuteForecast {

    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
