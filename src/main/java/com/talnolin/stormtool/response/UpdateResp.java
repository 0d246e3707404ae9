/*
 * Pairs a boolean isLatest flag, false by default and reached through isIsLatest and setIsLatest,
 * with a LatestInfoBean that stays null until set.
 */
package com.talnolin.stormtool.response;

import com.talnolin.stormtool.bean.LatestInfoBean;

public class UpdateResp {

    private boolean isLatest;
    private LatestInfoBean latestInfo;

    public boolean isIsLatest() {
        return isLatest;
    }

    public void setIsLatest(boolean isLatest) {
        this.isLatest = isLatest;
    }

    public LatestInfoBean getLatestInfo() {
        return latestInfo;
    }

    public void setLatestInfo(LatestInfoBean latestInfo) {
        this.latestInfo = latestInfo;
    }


}
