/*
 * Builds one row of the personal-profile list from a display name, the User field name it reads,
 * two display flags and a display value. The constructor fetches that field's current value from
 * the user returned by User.getUser() through CommonUtil.getPrivateValue. It then turns the value
 * into text by mapping codes to labels or adding units. The value is read once at construction, so
 * later changes to the user show only when a new row is built or setPersonal_value is called.
 */
package pipi.weightlimit.bean;

import android.util.Log;

import pipi.weightlimit.util.CommonUtil;

/**
 * 个人资料bean类
 */

public class PersonalInfo {

    private String TAG = PersonalInfo.class.getSimpleName();
    private String personal_field;
    private String personal_name;
    private String personal_value;
    private boolean intervalFlag;//true显示间隔条
    private boolean changeFlag;//true可更改

    /**
     * name is the label shown, field is the User field name to read, flag1 sets intervalFlag and
     * flag2 sets changeFlag. These fields are set before the try, so they are kept if it fails.
     * Any exception while reading or converting is caught and logged, such as Integer.parseInt on
     * a null or non-numeric code, and personal_value then stays null.
     */
    public PersonalInfo(String name,String field,boolean flag1,boolean flag2){
        personal_field = field;
        personal_name = name;
        intervalFlag = flag1;
        changeFlag = flag2;
        try {
            String value = (String) CommonUtil.getPrivateValue(User.class,User.getUser(),field);
            if("gender".equals(field)){
                // Only the exact string "1" shows 男; any other value, null included, shows 女.
                personal_value = "1".equals(value) ? "男" : "女";
            }else if("practiseHobby".equals(field)){
                personal_value = getPractiseHobbyLabel(Integer.parseInt(value));
            }else if("lifeStatus".equals(field)){
                personal_value = getLifeStatusLabel(Integer.parseInt(value));
            }else if("height".equals(field)){//身高
                // Empty values stay as they are; otherwise a unit is appended, so 170 becomes
                // 170cm.
                personal_value = CommonUtil.isNullOrEmpty(value) ? value : value + "cm";
            }else if("hopeWeight".equals(field) || "curWeight".equals(field)){//期望体重或者原体重
                personal_value = CommonUtil.isNullOrEmpty(value) ? value : value + "kg";
            }else if("fatori".equals(field)){//原体脂
                personal_value = CommonUtil.isNullOrEmpty(value) ? value : value + "%";
            }else{
                personal_value = value;
            }

        }catch (Exception e){
            Log.e(TAG,"PersonalInfo构造方法错误");
        }
    }

    public String getPersonal_field() {
        return personal_field;
    }

    public void setPersonal_field(String personal_field) {
        this.personal_field = personal_field;
    }

    public String getPersonal_name() {
        return personal_name;
    }

    public void setPersonal_name(String personal_name) {
        this.personal_name = personal_name;
    }

    public String getPersonal_value() {
        return personal_value;
    }

    public void setPersonal_value(String personal_value) {
        this.personal_value = personal_value;
    }

    public boolean isIntervalFlag() {
        return intervalFlag;
    }

    public void setIntervalFlag(boolean intervalFlag) {
        this.intervalFlag = intervalFlag;
    }

    public boolean isChangeFlag() {
        return changeFlag;
    }

    public void setChangeFlag(boolean changeFlag) {
        this.changeFlag = changeFlag;
    }


    /**
     * 得到 锻炼习惯值
     */
    private String getPractiseHobbyLabel(int which){
        // Codes 0, 1 and 2 map to labels; any other code falls through the switch and returns the
        // empty string.
        String value = "";
        switch (which) {
            case 0:
                value = "两次及以上";
                break;
            case 1:
                value = "一次";
                break;
            case 2:
                value = "少于一次";
                break;
        }
        return value;
    }

    /**
     * 得到 生存状态 标签值
     */
    private String getLifeStatusLabel(int which){
        // Same scheme as the exercise-habit labels: 0 to 2 have labels, and other codes yield an
        // empty string.
        String value = "";
        switch (which) {
            case 0:
                value = "朝九晚五";
                break;
            case 1:
                value = "苦逼加班汪";
                break;
            case 2:
                value = "睡到自醒，数钱抽筋";
                break;
        }
        return value;
    }
}
