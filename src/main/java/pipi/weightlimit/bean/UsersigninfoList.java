/*
 * Wraps a list of Usersigninfo sign-in entries under the field data, with a plain getter and
 * setter.
 */
package pipi.weightlimit.bean;

import java.util.List;

/**
 * 用户签到后的需要返回的信息（签到的信息，运动的时长）
 */

public class UsersigninfoList {
    private List<Usersigninfo> data;

    public List<Usersigninfo> getData() {
        return data;
    }

    public void setData(List<Usersigninfo> data) {
        this.data = data;
    }
}
