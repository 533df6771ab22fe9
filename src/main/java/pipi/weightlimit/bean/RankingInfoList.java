/*
 * Carries the list of RankingInfo entries returned for the points screen, under the field data.
 */
package pipi.weightlimit.bean;

import java.util.List;

/**
 * 积分界面接口返回列表参数
 *
 */
public class RankingInfoList {
    private List<RankingInfo> data;

    public List<RankingInfo> getData() {
        return data;
    }

    public void setData(List<RankingInfo> data) {
        this.data = data;
    }
}
