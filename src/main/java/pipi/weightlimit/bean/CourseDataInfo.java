/*
 * Plain data holder for one course document: its display name and its address, both strings.
 */
package pipi.weightlimit.bean;

/**
 * 课程资料
 */
public class CourseDataInfo {

    private String docname;//资料名称
    private String docurl;//资料地址

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public String getDocurl() {
        return docurl;
    }

    public void setDocurl(String docurl) {
        this.docurl = docurl;
    }
}
