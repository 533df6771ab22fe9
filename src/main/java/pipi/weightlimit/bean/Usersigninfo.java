/*
 * Data holder for one user's check-in on one day: three meal entries, four activity flags, and
 * body weight and fat. Every field is a string.
 */
package pipi.weightlimit.bean;

/**
 * 用户某天的签到信息
 */
public class Usersigninfo {

    /**
     * Covers the same items as CardInfo, but as strings, so values need converting before they are
     * compared with CardInfo's int codes.
     */
    private String breakfast;//早餐
    private String lunch;//午餐
    private String dinner;//晚餐
    private String seven;//七点前起床 "1"/"0"
    private String keep;//坚持 "1"/"0"
    private String run;//跑步 "1"/"0"
    private String otherdetail;//其他运动 "1"/"0"
    private String bodyweight;//体重
    private String bodyfat;//体脂

    /**
     * The accessors store and return values unchanged, with no check on the "1"/"0" flags or on
     * number format.
     */
    public String getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(String breakfast) {
        this.breakfast = breakfast;
    }

    public String getLunch() {
        return lunch;
    }

    public void setLunch(String lunch) {
        this.lunch = lunch;
    }

    public String getDinner() {
        return dinner;
    }

    public void setDinner(String dinner) {
        this.dinner = dinner;
    }

    public String getSeven() {
        return seven;
    }

    public void setSeven(String seven) {
        this.seven = seven;
    }

    public String getKeep() {
        return keep;
    }

    public void setKeep(String keep) {
        this.keep = keep;
    }

    public String getRun() {
        return run;
    }

    public void setRun(String run) {
        this.run = run;
    }

    public String getOtherdetail() {
        return otherdetail;
    }

    public void setOtherdetail(String otherdetail) {
        this.otherdetail = otherdetail;
    }

    public String getBodyweight() {
        return bodyweight;
    }

    public void setBodyweight(String bodyweight) {
        this.bodyweight = bodyweight;
    }

    public String getBodyfat() {
        return bodyfat;
    }

    public void setBodyfat(String bodyfat) {
        this.bodyfat = bodyfat;
    }
}
