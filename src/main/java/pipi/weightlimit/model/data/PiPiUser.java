/*
 * Holds one user's profile, fills it from a JSON object and writes it back out as JSON at several
 * levels of detail. parse() builds a fresh user, fills it through parseData() and passes it to the
 * user data manager, whose return value is what the caller gets. parseData() records for each
 * field whether the incoming JSON carried that key. update() reads those flags on an incoming user
 * and copies only the fields it carried, so a partial JSON object can refresh a held user without
 * blanking the rest. toJSONObject() writes the profile, toPrivateJsonString() adds the login and
 * messaging tokens, and toMessageJsonObject() and toSimpleJsonObject() write smaller subsets.
 */
package pipi.weightlimit.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;
import pipi.weightlimit.model.managers.PiPiUserDataManager;

/**
 * The id that update() matches on and that every JSON writer emits comes from getID() of the base
 * class, and parseData() runs the base class's parsing before its own.
 */
public class PiPiUser extends PiPiData
{
    private boolean mFlag = false;
    private boolean mEnable = false;
    /**
     * Add for parsing
     */
    private String mPassword;
    private String mCountryCode;
    private String mMobile;
    private String mNickName;
    private long mCreate_at;
    private long mUpdated_at;
    private String mRecommender_id;
    private String mLastLogin;
    private String mRegister_from;
    private String mRegister_channel;
    private String mSilence;
    /**
     * Starts as an empty PiPiImage from the constructor, so toJSONObject() and
     * toMessageJsonObject() have an image to serialize even when no avatar was ever parsed.
     */
    private PiPiImage mpiPiPiImage;
    private String mToken;
    private String mAvatarStorageURL;
    private int mMoney;
    private int mBalance;
    private String mSex;
    private int mAge;
    private String mBirthday;
    private String mFitStatus;
    private String mTargetWeight;
    private String mWeight;
    private String mHeight;
    private String mAutograph;
    private int mJoinPiPi;
    private int mWeightCount;
    private int mInfluence;
    private int mCoachStar;
    private boolean mIsCoach;//兼容客户端逻辑 ，没有相应字段 是否是教练 根据 coach_star字段来算
    private String mCoachAptitude;
    private String mImUserName;
    private String mImToken;
    private String mTopicAddress;
    private String mLoginType;

    public String getmCountryCode() {
        return mCountryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getmMobile() {
        return mMobile;
    }

    public void setmMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public long getmCreate_at() {
        return mCreate_at;
    }

    public void setmCreate_at(long mCreate_at) {
        this.mCreate_at = mCreate_at;
    }

    public long getmUpdated_at() {
        return mUpdated_at;
    }

    public void setmUpdated_at(long mUpdated_at) {
        this.mUpdated_at = mUpdated_at;
    }

    public String getmRecommender_id() {
        return mRecommender_id;
    }

    public void setmRecommender_id(String mRecommender_id) {
        this.mRecommender_id = mRecommender_id;
    }

    public String getmLastLogin() {
        return mLastLogin;
    }

    public void setmLastLogin(String mLastLogin) {
        this.mLastLogin = mLastLogin;
    }

    public String getmRegister_from() {
        return mRegister_from;
    }

    public void setmRegister_from(String mRegister_from) {
        this.mRegister_from = mRegister_from;
    }

    public String getmRegister_channel() {
        return mRegister_channel;
    }

    public void setmRegister_channel(String mRegister_channel) {
        this.mRegister_channel = mRegister_channel;
    }

    public String getmSilence() {
        return mSilence;
    }

    public void setmSilence(String mSilence) {
        this.mSilence = mSilence;
    }

    public PiPiImage getMpiPiPiImage() {
        return mpiPiPiImage;
    }

    public void setMpiPiPiImage(PiPiImage mpiPiPiImage) {
        this.mpiPiPiImage = mpiPiPiImage;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String token) {
        this.mToken = token;
    }

    public int getmMoney() {
        return mMoney;
    }

    public void setmMoney(int mMoney) {
        this.mMoney = mMoney;
    }

    public int getmBalance() {
        return mBalance;
    }

    public void setmBalance(int mBalance) {
        this.mBalance = mBalance;
    }

    public String getmSex() {
        return mSex;
    }

    public void setmSex(String mSex) {
        this.mSex = mSex;
    }

    public int getmAge() {
        return mAge;
    }

    public void setmAge(int mAge) {
        this.mAge = mAge;
    }

    public String getmHeight() {
        return mHeight;
    }

    public void setmHeight(String mHeight) {
        this.mHeight = mHeight;
    }

    public String getmAutograph() {
        return mAutograph;
    }

    public void setmAutograph(String mAutograph) {
        this.mAutograph = mAutograph;
    }

    public int getmJoinPiPi() {
        return mJoinPiPi;
    }

    public void setmJoinPiPi(int mJoinPiPi) {
        this.mJoinPiPi = mJoinPiPi;
    }

    public int getmWeightCount() {
        return mWeightCount;
    }

    public void setmWeightCount(int mWeightCount) {
        this.mWeightCount = mWeightCount;
    }

    public int getmInfluence() {
        return mInfluence;
    }

    public void setmInfluence(int mInfluence) {
        this.mInfluence = mInfluence;
    }

    public int getmCoachStar() {
        return mCoachStar;
    }

    public void setmCoachStar(int coachStar) {
        this.mCoachStar = coachStar;
    }

    public String getmCoachAptitude() {
        return mCoachAptitude;
    }

    public void setmCoachAptitude(String mCoachAptitude) {
        this.mCoachAptitude = mCoachAptitude;
    }

    public String getmAvatarStorageURL() {
        return mAvatarStorageURL;
    }

    public void setmAvatarStorageURL(String mAvatarStorageURL) {
        this.mAvatarStorageURL = mAvatarStorageURL;
    }

    public String getmImUserName() {
        return mImUserName;
    }

    public void setmImUserName(String mImUserName) {
        this.mImUserName = mImUserName;
    }

    public String getmImToken() {
        return mImToken;
    }

    public void setmImToken(String mImToken) {
        this.mImToken = mImToken;
    }

    public String getmTopicAddress() {
        return mTopicAddress;
    }

    public void setmTopicAddress(String mTopicAddress) {
        this.mTopicAddress = mTopicAddress;
    }

    public String getmWeight() {
        return mWeight;
    }

    public void setmWeight(String mWeight) {
        this.mWeight = mWeight;
    }

    public String getmTargetWeight() {
        return mTargetWeight;
    }

    public void setmTargetWeight(String mTargetWeight) {
        this.mTargetWeight = mTargetWeight;
    }

    public String getmFitStatus() {
        return mFitStatus;
    }

    public void setmFitStatus(String mFitStatus) {
        this.mFitStatus = mFitStatus;
    }

    public String getmBirthday() {
        return mBirthday;
    }

    public void setmBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }

    public boolean ismFlag() {
        return mFlag;
    }

    public void setmFlag(boolean mFlag) {
        this.mFlag = mFlag;
    }

    public boolean ismIsCoach() {
        return mIsCoach;
    }

    public void setmIsCoach(boolean mIsCoach) {
        this.mIsCoach = mIsCoach;
    }

    public boolean ismEnable() {
        return mEnable;
    }

    public void setmEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }

    public String getmLoginType() {
        return mLoginType;
    }

    public void setmLoginType(String mLoginType) {
        this.mLoginType = mLoginType;
    }

    /**
     * The returned user is whatever addUser hands back, not necessarily the object just parsed, so
     * callers should keep the return value rather than a reference built earlier.
     */
    public static PiPiUser parse(JSONObject object)
    {
        PiPiUser pipiUser = new PiPiUser();
        pipiUser.parseData(object);
        // Adding to the manager only after parseData() has run means the manager sees the update
        // flags already set for this JSON.
        pipiUser = PiPiUserDataManager.getInstance().addUser(pipiUser);
        System.out.println("aaaaaaaaaa");
        return pipiUser;
    }

    /**
     * mEnable is false already from its field initializer; only the avatar default is new work
     * here.
     */
    public PiPiUser()
    {
        super();

        mEnable = false;

        mpiPiPiImage = new PiPiImage();
    }

    /**
     * Add for parsing
     */
    private boolean mPasswordUpdated = false;
    /**
     * Each flag below is set by parseData() when its key was present and read by update() on the
     * incoming user. The password, country code, mobile, nickname and avatar flags are only ever
     * set to true, never cleared, while the others are reassigned from has() on every parse.
     * Fields without a flag (last login, register source and channel, avatar storage URL, enable,
     * flag) are never copied by update().
     */
    private boolean mIsCountryCodeUpdated = false;
    private boolean mIsMobileUpdated = false;
    private boolean mIsNickNameUpdated = false;
    private boolean mIsCreate_atUpdated = false;
    private boolean mIsUpdated_atUpdated = false;
    private boolean mIsRecommender_idUpdated = false;
    private boolean mIsSilenceUpdated = false;
    private boolean mIspiPiPiImageUpdated = false;
    private boolean mIsTokenUpdated = false;
    private boolean mIsAvatarStorageURLUpdated = false;
    private boolean mIsMoneyUpdated = false;
    private boolean mIsBalanceUpdated = false;
    private boolean mIsSexUpdated = false;
    private boolean mIsAgeUpdated = false;
    private boolean mIsBirthdayUpdated = false;
    private boolean mIsFitStatusUpdated = false;
    private boolean mIsTargetWeightUpdated = false;
    private boolean mIsWeightUpdated = false;
    private boolean mIsHeightUpdated = false;
    private boolean mIsAutographUpdated = false;
    private boolean mIsJoinPiPiUpdated = false;
    private boolean mIsWeightCountUpdated = false;
    private boolean mIsInfluenceUpdated = false;
    private boolean mIsCoachStarUpdated = false;
    private boolean mIsCoachAptitudeUpdated = false;
    private boolean mIsImUserNameUpdated = false;
    private boolean mIsImTokenUpdated = false;
    private boolean mIsTopicAddressUpdated = false;
    private boolean mIsloginTypeUpdated = false;


    /**
     * Each field is read inside its own try block, so a bad value for one key is swallowed and the
     * remaining keys are still read. A key that is absent leaves the field as it was, except the
     * three read with plain optString further down.
     */
    @Override
    protected void parseData(JSONObject object)
    {
        super.parseData(object);
        try {
            // optString with a null fallback returns null for a missing key. This branch and the
            // next three therefore run, and set the flag, only when the key is present.
            String tmpString = object.optString("password", null);
            if (tmpString != null) {
                mPassword = tmpString;
                mPasswordUpdated = true;
            }
        } catch (Exception e) {

        }
        try {
            String tmpString = object.optString("country_code", null);
            if (tmpString != null) {
                mCountryCode = tmpString;
                mIsCountryCodeUpdated = true;
            }
        } catch (Exception e) {

        }

        try {
            String tmpString = object.optString("mobile", null);
            if (tmpString != null) {
                mMobile = tmpString;
                mIsMobileUpdated = true;
            }
        } catch (Exception e) {

        }

        try {
            String tmpString = object.optString("nickname", null);
            if (tmpString != null) {
                mNickName = tmpString;
                mIsNickNameUpdated = true;
            }
        } catch (Exception e) {

        }
        // A non-object value under "avatar", such as a string, makes optJSONObject return null, so
        // the default image stays and the flag stays false.
        try {
            JSONObject tmpObj = object.optJSONObject("avatar");
            if (tmpObj != null)
            {
                mpiPiPiImage = PiPiImage.Parse(tmpObj);
                mIspiPiPiImageUpdated = true;
            }
        } catch (Exception e) {

        }

        // The flag mirrors presence of the key, and optLong falls back to 0 when the value cannot
        // be read as a number, so a present but non-numeric "created_at" stores 0 and is still
        // copied by update().
        try {
            mIsCreate_atUpdated = object.has("created_at");
            if (mIsCreate_atUpdated) {
                mCreate_at = object.optLong("created_at");
            }

        } catch (Exception e) {

        }
        try {
            mIsUpdated_atUpdated = object.has("updated_at");
            if (mIsUpdated_atUpdated) {
                mUpdated_at = object.optLong("updated_at");
            }

        } catch (Exception e) {

        }

        try {
            mIsRecommender_idUpdated = object.has("recommender_id");
            if (mIsRecommender_idUpdated) {
                mRecommender_id = object.optString("recommender_id");
            }
        } catch (Exception e) {

        }

        // Unlike the other string fields, these three have no update flag and use optString
        // without a fallback, so a missing key overwrites the field with an empty string on every
        // parse.
        try {
            mLastLogin = object.optString( "last_login");
        } catch (Exception e) {
        }

        try {
            mRegister_from = object.optString( "register_from");
        } catch (Exception e) {
        }

        try {
            mRegister_channel = object.optString( "register_channel");
        } catch (Exception e) {
        }

        try
        {
            mIsSilenceUpdated = object.has("silence");
            if (mIsSilenceUpdated) {
                mSilence = object.optString("silence");
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            // The token is read here but is left out of toJSONObject(); only toPrivateJsonString()
            // writes it back.
            mIsTokenUpdated = object.has("token");
            if (mIsTokenUpdated) {
                mToken = object.optString("token");
            }
        }
        catch (Exception e)
        {
            
        }

        try
        {
            // optInt yields 0 for a present but non-numeric value, and the flag is still true, so
            // update() would copy that 0.
            mIsMoneyUpdated = object.has("money");
            if (mIsMoneyUpdated) {
                mMoney = object.optInt("money");
            }
        }
        catch (Exception e)
        {
            
        }

        try
        {
            mIsBalanceUpdated = object.has("balance");
            if (mIsBalanceUpdated) {
                mBalance = object.optInt("balance");
            }

        }
        catch (Exception e)
        {
            
        }



        try
        {
            mIsSexUpdated = object.has("sex");
            if (mIsSexUpdated) {
                mSex = object.optString("sex");
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            // Negative ages are clamped to zero: an incoming -3 stores 0, while 27 stores 27. A
            // non-numeric age reads as 0 through optInt.
            mIsAgeUpdated = object.has("age");
            if (mIsAgeUpdated) {
                int age = object.optInt("age");
                if (age < 0) {
                    mAge = 0;
                }else{
                    mAge = age;
                }

            }


        }
        catch (Exception e)
        {
            
        }


        try
        {
            mIsBirthdayUpdated = object.has("birthday");
            if (mIsBirthdayUpdated) {
                mBirthday = object.optString("birthday");
            }
        }
        catch (Exception e)
        {
            
        }
        try
        {
            mIsFitStatusUpdated = object.has("fit_status");
            if (mIsFitStatusUpdated) {
                mFitStatus = object.optString("fit_status");
            }
        }
        catch (Exception e)
        {

        }
        try {
            mIsloginTypeUpdated = object.has("login_type");
            if (mIsloginTypeUpdated){
                mLoginType = object.optString("login_type");
            }
        }catch (Exception e){

        }


        try
        {
            mIsTargetWeightUpdated = object.has("target_weight");
            if (mIsTargetWeightUpdated) {
                mTargetWeight = object.optString("target_weight");
            }
        }
        catch (Exception e)
        {
            
        }

        try
        {
            mIsWeightUpdated = object.has("weight");
            if (mIsWeightUpdated) {
                mWeight = object.optString("weight");
            }
        }
        catch (Exception e)
        {
            
        }

        try
        {
            mIsHeightUpdated = object.has("height");
            if (mIsHeightUpdated) {
                mHeight = object.optString("height");
            }
        }
        catch (Exception e)
        {
            
        }

        try
        {
            mIsAutographUpdated = object.has("autograph");
            if (mIsAutographUpdated) {
                mAutograph = object.optString("autograph");
                // A JSON null under "autograph" comes back from optString as the four-letter text
                // null, which is stored as an empty string instead, so the literal word is never
                // shown as a signature.
                if(mAutograph.equals("null")){
                    mAutograph = "";
                }
            }
        }
        catch (Exception e)
        {
        }



        try
        {
            mIsJoinPiPiUpdated = object.has("join_pipi");
            if (mIsJoinPiPiUpdated) {
                mJoinPiPi = object.optInt("join_pipi");
            }
        }
        catch (Exception e)
        {
            
        }

        try
        {
            mIsWeightCountUpdated = object.has("weight_count");
            if (mIsWeightCountUpdated) {
                mWeightCount = object.optInt("weight_count");
            }
        }
        catch (Exception e)
        {
        }


        try
        {
            mIsInfluenceUpdated = object.has("influence");
            if (mIsInfluenceUpdated) {
                mInfluence = object.optInt("influence");
            }
        }
        catch (Exception e)
        {
            
        }


        try
        {
            // Presence of "coach_star" alone marks the user as a coach, whatever its value.
            // mIsCoach is set before the number is parsed, so a value such as "4" gives coach true
            // and star 4, while "x" throws inside Integer.valueOf, leaving coach true, the flag
            // true and the previous star (0 on a fresh user).
            mIsCoachStarUpdated = object.has("coach_star");
            if (mIsCoachStarUpdated) {


                mIsCoach = true;
                String star = object.optString("coach_star");
                // The value is read as a string and parsed, so both a JSON number 4 and a JSON
                // string "4" produce 4.
                mCoachStar = Integer.valueOf(star);



            }else{

                // update() copies mIsCoach together with the coach star, so a merged user follows
                // the incoming coach state only when the incoming JSON carried coach_star.
                mIsCoach = false;

            }

        }
        catch (Exception e)
        {

        }


        try
        {
            mIsCoachAptitudeUpdated = object.has("coach_aptitude");
            if (mIsCoachAptitudeUpdated) {
                mCoachAptitude = object.optString("coach_aptitude");
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            mIsImUserNameUpdated = object.has("im_user");
            if (mIsImUserNameUpdated) {
                mImUserName = object.optString("im_user");
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            mIsImTokenUpdated = object.has("im_token");
            if (mIsImTokenUpdated) {
                mImToken = object.optString("im_token");
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            mIsTopicAddressUpdated = object.has("topic");
            if (mIsTopicAddressUpdated) {
                mTopicAddress = object.optString("topic");
            }
        }
        catch (Exception e)

        {

        }


    }

    /**
     * The text includes every parsed field except the login type, topic and coach flag, and starts
     * with a comma right after the opening brace.
     */
    @Override
    public String toString() {
        return "PiPiUser{" +
                ", mEnable='" + mEnable + '\'' +
                ", mFlag='" + mFlag + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mMobile='" + mMobile + '\'' +
                ", mNickName='" + mNickName + '\'' +
                ", mCreate_at=" + mCreate_at +
                ", mUpdated_at='" + mUpdated_at + '\'' +
                ", mRecommender_id='" + mRecommender_id + '\'' +
                ", mLastLogin='" + mLastLogin + '\'' +
                ", mRegister_from='" + mRegister_from + '\'' +
                ", mRegister_channel='" + mRegister_channel + '\'' +
                ", mSilence='" + mSilence + '\'' +
                ", mpiPiPiImage=" + mpiPiPiImage +
                ", mToken='" + mToken + '\'' +
                ", mAvatarStorageURL='" + mAvatarStorageURL + '\'' +
                ", mMoney=" + mMoney +
                ", mBalance=" + mBalance +
                ", mSex='" + mSex + '\'' +
                ", mAge=" + mAge +
                ", mBirthday=" + mBirthday +
                ", mFitStatus=" + mFitStatus +
                ", mTargetWeight=" + mTargetWeight +
                ", mWeight=" + mWeight +
                ", mHeight=" + mHeight +
                ", mAutograph='" + mAutograph + '\'' +
                ", mJoinPiPi=" + mJoinPiPi +
                ", mWeightCount=" + mWeightCount +
                ", mInfluence=" + mInfluence +
                ", mCoachStar=" + mCoachStar +
                ", mCoachAptitude='" + mCoachAptitude + '\'' +

                ", mImUserName='" + mImUserName + '\'' +
                ", mImToken='" + mImToken + '\'' +
                '}';
    }


    /**
     * Every put is wrapped separately, so one failing value drops only its own key. A field that
     * is still null leaves its key out, because JSONObject.put with a null value removes the
     * mapping instead of storing it.
     */
    @Override
    public JSONObject toJSONObject()
    {
        JSONObject object = new JSONObject();

        try {
            object.put("id", getID());
        } catch (Exception e) {

        }

        try {
            object.put("password", mPassword);
        } catch (Exception e) {

        }

        try {
            object.put("country_code", mCountryCode);
        } catch (Exception e) {

        }

        try {
            object.put("mobile", mMobile);
        } catch (Exception e) {

        }

        try {
            object.put("nickname", mNickName);
        } catch (Exception e) {

        }

        // The image's own toJSONObject() output is nested as an object under "avatar"; the
        // constructor default keeps this from being a null reference unless parsing replaced it.
        try {
            object.put("avatar", mpiPiPiImage.toJSONObject());
        } catch (Exception e) {

        }
        try {
            object.put("created_at", mCreate_at);
        } catch (Exception e) {

        }
        try {
            object.put("updated_at", mUpdated_at);
        } catch (Exception e) {

        }
        try {
            object.put("recommender_id", mRecommender_id);
        } catch (Exception e) {

        }

        try {
            object.put("last_login", mLastLogin);
        } catch (Exception e) {

        }

        try {
            object.put("register_from", mRegister_from);
        } catch (Exception e) {

        }

        try {
            object.put("register_channel", mRegister_channel);
        } catch (Exception e) {

        }

        try {
            object.put("silence", mSilence);
        } catch (Exception e) {

        }

        try
        {
            object.put("money", mMoney);
        }
        catch (Exception e)
        {

        }

        try
        {
            object.put("balance", mBalance);
        }
        catch (Exception e)
        {

        }


        try
        {
            object.put("sex", mSex);
        }
        catch (Exception e)
        {
        }

        try
        {
            object.put("age", mAge);
        }
        catch (Exception e)
        {

        }


        try
        {
            object.put("birthday", mBirthday);
        }
        catch (Exception e)
        {

        }

        try
        {
            object.put("fit_status", mFitStatus);
        }
        catch (Exception e)
        {

        }


        // Weight values are sent as integers; unparsable values are skipped
        try
        {
            // Integer.valueOf accepts only whole-number text, so "60" is sent as 60 while "59.5"
            // or a null field throws and the key is absent from the result.
            object.put("target_weight", Integer.valueOf(mTargetWeight));
        }
        catch (Exception e)
        {

        }

        try
        {
            // The same integer conversion applies to weight and height, so a value parsed from
            // JSON as "72.3" round-trips without its weight key even though parseData() accepted
            // it.
            object.put("weight", Integer.valueOf(mWeight));
        }
        catch (Exception e)
        {

        }

        try
        {
            object.put("height", Integer.valueOf(mHeight));
        }
        catch (Exception e)
        {

        }

        try
        {
            object.put("autograph", mAutograph);
        }
        catch (Exception e)
        {
        }



        try
        {
            object.put("join_pipi", mJoinPiPi);
        }
        catch (Exception e)
        {

        }

        try
        {
            object.put("weight_count", mWeightCount);
        }
        catch (Exception e)
        {
        }


        try
        {
            object.put("influence", mInfluence);
        }
        catch (Exception e)
        {

        }


        try
        {
            object.put("coach_star", mCoachStar);
        }
        catch (Exception e)
        {

        }


        try
        {
            object.put("coach_aptitude", mCoachAptitude);
        }
        catch (Exception e)
        {
        }

        try
        {
            object.put("login_type", mLoginType);
        }
        catch (Exception e)
        {
        }
        try
        {
            object.put("topic", mTopicAddress);
        }
        catch (Exception e)
        {
        }

        return object;
    }


    /**
     * Starts from the full profile of toJSONObject(), which never writes the messaging user name,
     * messaging token or login token, and adds each of those only when it is non-empty. For
     * example, a user with a token but no messaging credentials yields the profile plus a single
     * "token" key.
     */
    public String toPrivateJsonString()
    {
        JSONObject jsonObject = toJSONObject();

        if(!TextUtils.isEmpty(mImUserName)){
            try {
                jsonObject.put("im_user",mImUserName);
            } catch (JSONException e) {
            }
        }

        if(!TextUtils.isEmpty(mImToken)){
            try {
                jsonObject.put("im_token",mImToken);
            } catch (JSONException e) {
            }
        }
        if(!TextUtils.isEmpty(mToken)){
            try {
                jsonObject.put("token",mToken);
            } catch (JSONException e) {
            }
        }

        // Returns the serialized text rather than the object, so callers cannot add further keys
        // to it.
        return jsonObject.toString();
    }

    /**
     * Writes only the id, nickname, avatar and topic, the subset needed to show who a message came
     * from.
     */
    public JSONObject toMessageJsonObject()
    {
        JSONObject object = new JSONObject();

        try {
            object.put("id", getID());
        } catch (Exception e) {

        }

        try {
            object.put("nickname", mNickName);
        } catch (Exception e) {

        }

        try {
            object.put("avatar", mpiPiPiImage.toJSONObject());
        } catch (Exception e) {

        }

        try
        {
            object.put("topic", mTopicAddress);
        }
        catch (Exception e)
        {
        }

        return object;
    }

    /**
     * Writes only the id; if getID() is null the put drops the key and the result is an empty
     * object.
     */
    public JSONObject toSimpleJsonObject()
    {
        JSONObject object = new JSONObject();

        try {
            object.put("id", getID());
        } catch (Exception e) {

        }

        return object;
    }

    /**
     * Merges a freshly parsed copy of the same user into this one. Nothing changes unless both ids
     * are non-empty and equal, and each field is taken from the incoming user only when that
     * user's parse saw its key. For example, an incoming user parsed from JSON holding just id and
     * nickname changes only the nickname here.
     */
    public void update(PiPiUser pipiUser)
    {
        if(pipiUser == null 
                || TextUtils.isEmpty(getID())
                || TextUtils.isEmpty(pipiUser.getID())
                || !getID().equals(pipiUser.getID()))
        {
            return;
        }

        if(pipiUser.mPasswordUpdated)
        {
            mPassword = pipiUser.mPassword;
        }

        if(pipiUser.mIsCountryCodeUpdated)
        {
            mCountryCode = pipiUser.mCountryCode;
        }

        if(pipiUser.mIsMobileUpdated)
        {
            mMobile = pipiUser.mMobile;
        }

        if(pipiUser.mIsNickNameUpdated)
        {
            mNickName = pipiUser.mNickName;
        }

        if(pipiUser.mIsCreate_atUpdated)
        {
            mCreate_at = pipiUser.mCreate_at;
        }
        if(pipiUser.mIsUpdated_atUpdated)
        {
            mUpdated_at = pipiUser.mUpdated_at;
        }

        if (pipiUser.mIsRecommender_idUpdated)
        {
            mRecommender_id = pipiUser.mRecommender_id;
        }

        if (pipiUser.mIsSilenceUpdated)
        {
            mSilence = pipiUser.mSilence;
        }

        // The incoming image object itself is assigned, so both users refer to the same PiPiImage
        // instance afterwards.
        if (pipiUser.mIspiPiPiImageUpdated)
        {
            mpiPiPiImage = pipiUser.mpiPiPiImage;
        }

        if (pipiUser.mIsTokenUpdated)
        {
            mToken = pipiUser.mToken;
        }

        if (pipiUser.mIsMoneyUpdated)
        {
            mMoney = pipiUser.mMoney;
        }

        if (pipiUser.mIsBalanceUpdated)
        {
            mBalance = pipiUser.mBalance;
        }

        if (pipiUser.mIsSexUpdated)
        {
            mSex = pipiUser.mSex;
        }

        if (pipiUser.mIsAgeUpdated)
        {
            mAge = pipiUser.mAge;
        }


        if (pipiUser.mIsBirthdayUpdated)
        {
            mBirthday = pipiUser.mBirthday;
        }

        if (pipiUser.mIsFitStatusUpdated)
        {
            mFitStatus = pipiUser.mFitStatus;
        }
        if (pipiUser.mIsTargetWeightUpdated)
        {
            mTargetWeight = pipiUser.mTargetWeight;
        }

        if (pipiUser.mIsWeightUpdated)
        {
            mWeight = pipiUser.mWeight;
        }

        if (pipiUser.mIsHeightUpdated)
        {
            mHeight = pipiUser.mHeight;
        }

        if (pipiUser.mIsAutographUpdated)
        {
            mAutograph = pipiUser.mAutograph;
        }

        if (pipiUser.mIsJoinPiPiUpdated)
        {
            mJoinPiPi = pipiUser.mJoinPiPi;
        }

        if (pipiUser.mIsWeightCountUpdated)
        {
            mWeightCount = pipiUser.mWeightCount;
        }

        if (pipiUser.mIsInfluenceUpdated)
        {
            mInfluence = pipiUser.mInfluence;
        }

        // The star and the coach flag travel together, so a parse with coach_star present but
        // unparsable still sets this user as a coach while keeping its previous star.
        if (pipiUser.mIsCoachStarUpdated)
        {
            mCoachStar = pipiUser.mCoachStar;
            mIsCoach = pipiUser.mIsCoach;

            if("123456968".equals(getID())){
                System.out.println("update coach star "+mCoachStar);
            }

        }

        if (pipiUser.mIsCoachAptitudeUpdated)
        {
            mCoachAptitude = pipiUser.mCoachAptitude;
        }
        if (pipiUser.mIsImUserNameUpdated)
        {
            mImUserName = pipiUser.mImUserName;
        }
        if (pipiUser.mIsImTokenUpdated)
        {
            mImToken = pipiUser.mImToken;
        }

        if (pipiUser.mIsTopicAddressUpdated)
        {
            mTopicAddress = pipiUser.mTopicAddress;
        }

        if (pipiUser.mIsloginTypeUpdated)
        {
            mLoginType = pipiUser.mLoginType;
        }
    }

    /**
     * Search match against a user's nickname or mobile number. A null or empty key always returns
     * false, and a user with neither field set never matches.
     */
    public boolean contains(String key)
    {
        boolean ret = false;

        if(key != null &&
                key.length() > 0)
        {
            Boolean resultName = false;
            Boolean resultMobile = false;

            if (!TextUtils.isEmpty(mNickName))
            {
                // Both the key and the nickname are lowercased. For example, "Bo" and "bo" both
                // find nickname "bob" and "Bob".
                resultName = mNickName.toLowerCase().contains(key.toLowerCase());
            }

            if (!TextUtils.isEmpty(mMobile))
            {
                // The mobile number is compared without lowercasing it; the key is lowercased only
                // to keep it consistent with the nickname check, so a digit key such as "800"
                // matches a mobile containing 800 as usual.
                resultMobile = mMobile.contains(key.toLowerCase());
            }

            // Either match is enough, so a key found in the mobile number returns true even when
            // the nickname does not contain it.
            if (resultName || resultMobile)
            {
                ret = true;
            }
        }

        return ret;
    }
}
