/*
 * Holds a sign-in note as nickname, sign-in time and note text; unlike Remark it has no operator
 * id and only the default constructor.
 */
package pipi.weightlimit.bean;

/**
 * 签到后的备注信息实体类
 */
public class RemarkInfo {

    private String nickname;
    private String remarktime;//签到时间
    private String remark;//签到的备注


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarktime() {
        return remarktime;
    }

    public void setRemarktime(String remarktime) {
        this.remarktime = remarktime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
