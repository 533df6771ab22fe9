/*
 * Holds the signed-in user's profile and session token, and keeps one shared instance in a static
 * field. initUser loads that instance once through CommonUtil.getUser, and it falls back to an
 * empty User if loading throws. getUser and setUser read and replace the instance. Several getters
 * turn stored placeholders into display values: a null or empty role becomes "1", a null userId or
 * token becomes "", and "-1" in height, weights or body fat becomes "".
 */
package pipi.weightlimit.bean;

import android.content.Context;

import java.io.Serializable;

import pipi.weightlimit.util.CommonUtil;

/**
 * 用户的基本信息
 *
 */
public class User implements Serializable{
	private String coachid;//教练id
	private String role;//角色
	private String access_token;
	private String userId;//用户id
	private String realName;//真实姓名
	private String nickname;//昵称
	private String gender;//性别
	private String fatori;//原体脂
	private String birthday;//生日
	private String city;//城市
	private String college;//学院
	private String height;//身高
	private String lifeStatus;//生活状态
	private String hopeWeight;//希望体重
	private String curWeight;//当前体重
	private String practiseHobby;//爱好
	private String email;//邮箱
	private String classId;
	private String phoneNumber;//手机号
	private String registPassword;//注册密码

	/**
	 * Separate from coachid; each has its own getter and setter, and neither one updates the
	 * other.
	 */
	private String corchId;
	// 空数据的默认值
	private static String DEFAULTDATA = "-1";
	private static User user;

	/**
	 * Does nothing once a user is set, so a later call with another context keeps the old
	 * instance; setUser is the way to replace it. On failure the stack trace is printed and a new
	 * empty User takes its place.
	 */
	public static void initUser(Context context){
		if(user == null) {
			try {
				user = CommonUtil.getUser(context);
			} catch (Exception e) {
				e.printStackTrace();
				user = new User();
			}
        }
	}

	public String getRole() {
		// Null and the empty string both fall back to role "1".
		return role == null || "".equals(role) ? "1" : role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getCoachid() {
		return coachid;
	}

	public void setCoachid(String coachid) {
		this.coachid = coachid;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

    public String getRegistPassword() {
        return registPassword;
    }

    public void setRegistPassword(String registPassword) {
        this.registPassword = registPassword;
    }

    public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLifeStatus() {
		return lifeStatus;
	}

	public void setLifeStatus(String lifeStatus) {
		this.lifeStatus = lifeStatus;
	}

	public String getCity() {
		return city;
	}

	/**
	 * The school accessors read and write the college field; no other accessors touch college.
	 */
	public String getSchool() {
		return college;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSchool(String school) {
		this.college = school;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCurWeight() {
		return DEFAULTDATA.equals(curWeight) ? "" : curWeight;
	}

	public void setCurWeight(String curWeight) {
		this.curWeight = curWeight;
	}

	public String getHopeWeight() {
		return DEFAULTDATA.equals(hopeWeight) ? "" : hopeWeight;
	}

	public void setHopeWeight(String hopeWeight) {
		this.hopeWeight = hopeWeight;
	}

	public String getPractiseHobby() {
		return practiseHobby;
	}

	public void setPractiseHobby(String practiseHobby) {
		this.practiseHobby = practiseHobby;
	}
	public String getFatori() {
		return DEFAULTDATA.equals(fatori) ? "" : fatori;
	}

	public void setFatori(String fatori) {
		this.fatori = fatori;
	}

	public String getCorchId() {
		return corchId;
	}

	public void setCorchId(String corchId) {
		this.corchId = corchId;
	}

	public String getUserId() {
		// Returns "" instead of null, so callers can compare or concatenate without a null check.
		return userId == null ?"":userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHeight() {
		return DEFAULTDATA.equals(height) ? "" : height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

    public User() {
    }

    /**
     * Returns null until initUser or setUser has stored a user.
     */
    public static User getUser() {
		return user;
    }

    public static void setUser(User user) {
    	User.user = user;
    }

	public String getAccess_token() {
		return access_token == null ? "":access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

}
