/*
 * Holds one note left after a sign-in: when it was made, the nickname, the operator id and the
 * note text, all as strings.
 */
package pipi.weightlimit.bean;

/**
 * 用户签到后的备注
 *
 */
public class Remark {

    private String remarktime;
    private String nickname;
    private String operatorid;
    private String remark;


    /**
     * Leaves every field null, so an empty object can be created and filled through the setters.
     */
    public Remark(){


    }

    /**
     * Arguments are taken in the order time, nickname, operator id, text, which matches the field
     * order.
     */
    public Remark(String remarktime,String nickname,String operatorid,String remark){
        this.remarktime=remarktime;
        this.nickname=nickname;
        this.operatorid=operatorid;
        this.remark=remark;
    }

    public String getRemarktime() {
        return remarktime;
    }

    public void setRemarktime(String remarktime) {
        this.remarktime = remarktime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
