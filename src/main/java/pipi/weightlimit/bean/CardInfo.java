/*
 * Plain data holder for one day's check-in record. It holds the date, a status code for each of
 * three meals, four 0/1 activity flags, and body weight and body fat as text.
 */
package pipi.weightlimit.bean;

/**
 * 一天的打卡信息
 */
public class CardInfo {

    private String signindate;//打卡日期 yyyy-MM-dd
    private int breakfast;//早餐 -1无 0未打卡 1合格 2不合格 3开放日
    private int lunch;//午餐
    private int dinner;//晚餐
    private int seven;//七点前起床 0/1
    private int keep;//坚持 0/1
    private int run;//跑步 0/1
    private int otherdetail;//其他运动 0/1
    /**
     * Stored as text, so this class does no number parsing or rounding.
     */
    private String bodyweight;//体重
    private String bodyfat;//体脂

    /**
     * The getters and setters below do no checks. Any int, including codes outside the commented
     * ranges, and null strings are stored as given.
     */
    public String getSignindate() {
        return signindate;
    }

    public void setSignindate(String signindate) {
        this.signindate = signindate;
    }

    public int getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(int breakfast) {
        this.breakfast = breakfast;
    }

    public int getLunch() {
        return lunch;
    }

    public void setLunch(int lunch) {
        this.lunch = lunch;
    }

    public int getDinner() {
        return dinner;
    }

    public void setDinner(int dinner) {
        this.dinner = dinner;
    }

    public int getSeven() {
        return seven;
    }

    public void setSeven(int seven) {
        this.seven = seven;
    }

    public int getKeep() {
        return keep;
    }

    public void setKeep(int keep) {
        this.keep = keep;
    }

    public int getRun() {
        return run;
    }

    public void setRun(int run) {
        this.run = run;
    }

    public int getOtherdetail() {
        return otherdetail;
    }

    public void setOtherdetail(int otherdetail) {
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
