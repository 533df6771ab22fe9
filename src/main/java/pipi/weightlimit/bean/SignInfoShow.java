/*
 * Combines what a sign-in view shows: a list of CardInfo weight entries and a list of RemarkInfo
 * notes, each with a plain getter and setter.
 */
package pipi.weightlimit.bean;

import java.util.List;

/**
 * 签到后的备注
 *
 */
public class SignInfoShow {

    private List<CardInfo> cardinfo; //部分体重信息bean实体类
    private List<RemarkInfo> remarkinfo;//备注签到备注信息数组

    public List<CardInfo> getCardinfo() {
        return cardinfo;
    }

    public void setCardinfo(List<CardInfo> cardinfo) {
        this.cardinfo = cardinfo;
    }


    public List<RemarkInfo> getRemarkinfo() {
        return remarkinfo;
    }

    public void setRemarkinfo(List<RemarkInfo> remarkinfo) {
        this.remarkinfo = remarkinfo;
    }
}
