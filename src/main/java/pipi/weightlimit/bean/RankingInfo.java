/*
 * Plain data holder for one ranking row: nickname, weight lost, weight lost as a percentage, and
 * check-in count.
 */
package pipi.weightlimit.bean;

/**
 * 班级排名信息
 */
public class RankingInfo {

    private String nickname;//昵称
    /**
     * All figures are strings, so sorting or arithmetic needs parsing first.
     */
    private String weightlose;//减重
    private String weightlosepercent;//减重百分比
    private String truecount;//打卡次数

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWeightlose() {
        return weightlose;
    }

    public void setWeightlose(String weightlose) {
        this.weightlose = weightlose;
    }

    public String getWeightlosepercent() {
        return weightlosepercent;
    }

    public void setWeightlosepercent(String weightlosepercent) {
        this.weightlosepercent = weightlosepercent;
    }

    public String getTruecount() {
        return truecount;
    }

    public void setTruecount(String truecount) {
        this.truecount = truecount;
    }
}
