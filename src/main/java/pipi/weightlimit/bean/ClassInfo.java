/*
 * Plain data holder for a class's id and name, both strings with plain getters and setters.
 */
package pipi.weightlimit.bean;

/**
 * 班级信息
 */
public class ClassInfo {

    private String classid;//班级id
    private String classname;//班级名称

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
