/*
 * Pairs a count of users who recently liked a post, kept as a string, with the list of those users
 * as InfluenceUserInfo entries.
 */
package pipi.weightlimit.bean;

import java.util.List;

public class InfluenceInfo  {

    private String count;  //返回最近点赞的用户数量
    private List<InfluenceUserInfo> users;  //点赞帖子的用户

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<InfluenceUserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<InfluenceUserInfo> users) {
        this.users = users;
    }
}
