/*
 * Holds one weather alert exactly as the answer sends it: every field is a string with a plain
 * getter and setter, nothing is parsed or checked, and any key the answer omits reads back as
 * null. Field names match the JSON keys directly, so renaming one changes which key fills it.
 */
package interfaces.heweather.com.interfacesmodule.bean.alarm;

/**
 * 预警信息
 */
public class AlarmBase {

    private String title;
    private String stat;
    private String level;
    private String type;
    private String txt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
