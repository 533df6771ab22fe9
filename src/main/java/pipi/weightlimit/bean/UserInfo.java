/*
 * Data holder for a trainee's profile, with lists of labels, check-in cards and remarks. Each list
 * stays null if it is never set.
 */
package pipi.weightlimit.bean;

import java.util.List;

/**
 * 学员档案接口返回的数据（标签、打卡、备注）
 */
public class UserInfo {

    private List<LabelInfo> label;//身体标签
    private List<CardInfo> card;//打卡记录
    private List<RemarkInfo> remark;//签到备注

    /**
     * Each getter returns the stored list object itself, not a copy.
     */
    public List<LabelInfo> getLabel() {
        return label;
    }

    public void setLabel(List<LabelInfo> label) {
        this.label = label;
    }

    public List<CardInfo> getCard() {
        return card;
    }

    public void setCard(List<CardInfo> card) {
        this.card = card;
    }

    public List<RemarkInfo> getRemark() {
        return remark;
    }

    public void setRemark(List<RemarkInfo> remark) {
        this.remark = remark;
    }
}
