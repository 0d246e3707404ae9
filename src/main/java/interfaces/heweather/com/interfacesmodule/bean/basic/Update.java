/*
 * Both times stay unparsed strings; Base reads this under "update" or its alternate "b", and a
 * missing key leaves either null.
 */
package interfaces.heweather.com.interfacesmodule.bean.basic;

/**
 * 数据更新时间 (loc local, utc)
 */
public class Update {

    private String loc;
    private String utc;

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getUtc() {
        return utc;
    }

    public void setUtc(String utc) {
        this.utc = utc;
    }
}
