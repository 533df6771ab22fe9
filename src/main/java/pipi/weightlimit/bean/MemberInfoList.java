/*
 * Wrapper whose data field holds the list of class members.
 */
package pipi.weightlimit.bean;

import java.util.List;

/**
 * 班级成员列表
 */
public class MemberInfoList {

    private List<MemberInfo> data;

    public List<MemberInfo> getData() {
        return data;
    }

    public void setData(List<MemberInfo> data) {
        this.data = data;
    }
}
