/*
 * Serializable data holder for a user shown in the influence lists, with an id, a real name and a
 * gender.
 */
package pipi.weightlimit.bean;

import java.io.Serializable;

/**
 * 点赞帖子的用户
 */
public class InfluenceUserInfo implements Serializable {

    private String userid;//用户id
    private String realname;//真实姓名
    /**
     * Boxed, so besides true and false it can be null, and unboxing a null value would throw.
     */
    private Boolean gender;//性别 true男

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Boolean getGender() {
        return gender;
    }

    public void setGender(Boolean gender) {
        this.gender = gender;
    }
}
