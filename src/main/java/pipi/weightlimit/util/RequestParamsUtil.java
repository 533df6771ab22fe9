/*
 * Holds only string constants: parameter names sent to the server, plus fixed values that some of
 * those parameters take. Nothing here builds a request; callers put these names into RequestParams
 * for HttpUtil. The server receives the constant's value, not its Java name, and the two can
 * differ, as params_school holds "college". Values are case-sensitive, so params_pageNum and
 * params_pagenum are different keys.
 */
package pipi.weightlimit.util;

/**
 * 请求服务器时需要的参数
 */
public class RequestParamsUtil {


    /**
     * The key sent is the lowercase string held here.
     */
    public static final String IMEI = "imei";

    // 姓名
    public static final String params_realName = "realName";
    // 密码
    public static final String params_oldPassword = "oldpassword";
    /**
     * These two constants differ only in case and hold the same key, "newpassword", so either one
     * produces the same parameter.
     */
    public static final String params_newPassword = "newpassword";
    public static final String params_newpassword = "newpassword";
    // 手机号码
    public static final String params_mobnum = "mobnum";
    // 设备版本信息
    public static final String os_type = "ostype";
    /**
     * This is only the key name; the caller supplies the actual version value.
     */
    public static final String APP_VERSION = "appversion";


    // 公用字段
    public static final String params_userNo = "userNo";// 用户号码
    /**
     * userNo and userId are separate keys that carry separate values.
     */
    public static final String params_userId = "userId";// 用户ID
    public static final String params_classId = "classId";// 班级ID

    /**
     * 开始时间和结束时间
     */
    public static final String params_startDate = "startDate";
    public static final String params_endDate = "endDate";
    /**
     * A single-date key, separate from the startDate and endDate pair.
     */
    public static final String params_signinDate = "signinDate";

    /**
     * 页码数
     */
    public static final String params_pageNum = "pageNum";

    /**
     * 用户或教练的登陆参数
     */
    // id
    public static final String params_operatorId = "operatorId";
    // 0-用户；1-教练；
    public static final String getParams_role_0 = "0";
    /**
     * Role values are the strings "0" and "1", sent as text rather than numbers.
     */
    public static final String getParams_role_1 = "1";
    // 登陆名称或昵称
    public static final String params_nickName = "nickname";
    // 密码
    public static final String params_password = "password";
    // 手机号码
    public static final String params_phoneNumber = "phoneNumber";
    // 用户的所在城市
    public static final String params_city = "city";
    /**
     * area and registPassword are keys of their own, separate from city and password.
     */
    public static final String params_area = "area";
    public static final String params_registPassword = "registPassword";
    //学科
    public static final String params_subject = "subject";
    //Email_id
    public static final String params_email = "email";

    // 用户或教练，注册字段 年龄，性别，推荐人的标签，自定义的标签
    // 性别
    public static final String params_sex = "sex";
    /**
     * Value constants like these carry no key. They are sent under the matching key constant
     * above, here params_sex.
     */
    public static final String params_sex_value_0 = "0";
    public static final String params_sex_value_1 = "1";
    // 上学/上班
    public static final String params_lifeStatus = "lifeStatus";
    /**
     * The three allowed values for the lifeStatus key are "0", "1" and "2".
     */
    public static final String params_lifeStatus_0 = "0";
    public static final String params_lifeStatus_1 = "1";
    public static final String params_lifeStatus_2 = "2";
    // 学校
    public static final String params_school = "college";
    // 生日
    public static final String params_birthday = "birthday";
    // 身高
    public static final String params_height = "height";
    // 当前体重
    public static final String params_curWeight = "curWeight";
    // 期望体重
    public static final String params_hopeWeight = "hopeWeight";
    // 体育习惯
    public static final String params_practiseHobby = "practiseHobby";
    /**
     * The three values for the practiseHobby key, "0" through "2".
     */
    public static final String params_practiseHobby_0 = "0";
    public static final String params_practiseHobby_1 = "1";
    public static final String params_practiseHobby_2 = "2";
    // 标签
    public static final String params_label = "label";
    // 推荐人
    public static final String params_promoter = "promoter";
    /**
     * Values for the promoter key, "0" and "1".
     */
    public static final String params_promoter_value_0 = "0";
    public static final String params_promoter_value_1 = "1";

    /**
     * 教练界面
     */
    // 班级
    public static final String params_className = "classname";
    // 教练id
    public static final String params_coachId = "coachId";

    /**
     * 新用户
     */
    // 年龄
    public static final String params_time = "time";

    /**
     * 用户信息
     */
    // 显示必修课还是选修课给 0-必修课；1-选修课
    public static final String params_selected_value_0 = "0";
    /**
     * These two are values only; no key constant for them appears in this class.
     */
    public static final String params_selected_value_1 = "1";
    // 资格 1是确定/已通过；2是错过；未打卡则传 “-1”
    public static final String params_qualified_value_1 = "1";
    /**
     * "2" is distinct from the "-1" held by params_null_value.
     */
    public static final String params_unqualified_value_2 = "2";
    /**
     * "-1" is stored as a string, so it is sent as text and not as an int.
     */
    public static final String params_null_value = "-1"; // 开课、练习、复测-时 皆需要传
    // 备注/用户备注/用户签到
    public static final String params_remark = "remark";
    //体脂检测仪测量数值： 新加9大项
    //体脂
    public static final String params_bodyFat = "bodyFat";
    //体重
    public static final String params_bodyWeight = "bodyWeight";
    //身心年龄
    public static final String params_bodyMind = "bodyMind";
    //脂肪
    public static final String params_fatori = "fatori";
    //有氧
    public static final String params_aberobic = "aberobic";
    //无氧
    public static final String params_anaerobic = "anaerobic";
    // 我是否饿了
    public static final String params_moreFood = "moreFood";
    // 早餐
    public static final String params_breakfast = "breakfast";
    // 午餐
    public static final String params_lunch = "lunch";
    // 晚餐
    public static final String params_dinner = "dinner";
    // 宵夜之类吃的
    public static final String params_otherDetail = "otherDetail";
    // 7种运动
    public static final String params_seven = "seven";
    /**
     * run, hiit and keep are separate keys alongside seven, and each is sent as its own parameter.
     */
    public static final String params_run = "run";
    public static final String params_hiit = "hiit";
    public static final String params_keep = "keep";
    // 本班级用户开课天数
    public static final String params_openday_value_3 = "3";
    // 未用app打卡时，0-不打卡 “-1”-不设置
    public static final String params_not_punchcard_0 = "0";

    /**
     * 教练分页查询
     */
    public static final String params_pagenum = "pagenum";

    /**
     * 我的变更记录
     */
    public static final String params_content = "content";
}
