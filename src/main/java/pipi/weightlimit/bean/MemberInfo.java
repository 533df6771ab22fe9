/*
 * Plain data holder for a class member's user id and nickname. The punch-card list shows the
 * nickname.
 */
package pipi.weightlimit.bean;

/**
 * 班级成员信息
 */
public class MemberInfo {

    private String userid;//用户id
    private String nickname;//昵称

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
