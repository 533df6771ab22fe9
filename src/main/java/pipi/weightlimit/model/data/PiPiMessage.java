/*
 * Models one chat message that travels as JSON: a numeric "type" code, a numeric "state" code, one
 * payload object chosen by key, a sender, a receiver, and local bookkeeping such as send status,
 * read flag and mentions. Parse and setmContent both feed JSON into parseData, which fills the
 * matching payload field and settles mType; payload keys found later can override the numeric
 * code. toJSONObject writes back only the payload that matches mType, and toDBJsonString reuses
 * that output with shorter sender and receiver forms. isValidate reports, type by type, whether
 * the fields that type needs are present. Each JSON step sits in its own try block, so a bad or
 * absent key is skipped without stopping the others.
 */
package pipi.weightlimit.model.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;
import pipi.weightlimit.model.managers.PiPiUserDataManager;

/**
 * <p>
 * Description: 消息
 */
public class PiPiMessage extends PiPiData {
  /**
   * Local delivery state, written to JSON as "send_status" with SUCCESS as 0, SENDDING as 1 and
   * FAILED as 2; a null status is written as -1.
   */
  public enum SendingStatus {
    SENDDING, SUCCESS, FAILED
  }

  /**
   * Kind of message. Every value except NONE has a numeric wire code among the constants below. A
   * fresh message holds NONE until parsing or setType picks a kind.
   */
  public enum Type {
    TEXT, VOICE, ADD_MEAL, COMMENT_MEAL, COMMENT_SPORT, COMMENT_WEIGHT, PICTURE, SPORTS, WEIGHT, NEW_CLASS, NEW_SESSION,
    NEW_MEMBER, REMOVE_SESSION, UPDATE_GROUP, WELCOME, CONSULTANT_WAIT, CONSULTANT_INFO, EVALUATION, REMOVE_MEMBER, REVOKE_MESSAGE,
    NOTIFICATION, LINK, LOGOUT, NONE
  }

  /**
   * Public, and also reachable through getType and setType. It decides which payload field
   * toJSONObject writes and which checks isValidate runs, so it must agree with whichever payload
   * field is filled.
   */
  public Type mType;
  /**
   * Payload for TEXT, read from the "text" key. When it is serialized, mAtList is written next to
   * it.
   */
  private PiPiText mPiPiText;
  /**
   * WELCOME payload, read from "welcome"; it reuses the text type, and isValidate requires its
   * content to be non-empty.
   */
  private PiPiText mPiPiWelcome;
  private PiPiText mConsultantWait;
  private PiPiText mConsultantInfo;
  /**
   * EVALUATION payload, read from "evaluation"; it reuses the link type.
   */
  private PiPiLink mEvaluation;
  private PiPiFoodCard mPiPiFoodCard;
  /**
   * COMMENT_MEAL payload, read from "comment_meal_info"; it reuses the food card type, so a card
   * and a comment are told apart only by mType.
   */
  private PiPiFoodCard mPiPiFoodComment;
  private PiPiSportsCard mPiPiSportsCard;
  /**
   * COMMENT_SPORT payload, read from "comment_sport_info". The weight comment below follows the
   * same pattern with "comment_weight_info".
   */
  private PiPiSportsCard mPiPiSportsComment;
  private PiPiWeightCard mPiPiWeightCard;
  private PiPiWeightCard mPiPiWeightComment;
  private PiPiImage mPiPiImage;
  private PiPiVoice mPiPiVoice;
  /**
   * Filled from the "class" key. NEW_CLASS validation and serialization use mNewClassNotification
   * instead.
   */
  private PiPiClass mNewPiPiClass;
  private PiPiNewSession mPiPiNewSession;
  /**
   * After parsing, this may hold the instance returned by PiPiUserDataManager for the same id
   * rather than the freshly parsed copy.
   */
  private PiPiUser mPiPiSender;
  /**
   * Target of the message. isValidate and checkCommonFields look at its class, user, group and
   * consultant and use the first non-null one, in that order.
   */
  private PiPiIMUser mReceiver;
  /**
   * REMOVE_SESSION payload from "remove_session". Reading this key, or "update_info" for the field
   * below, does not change mType, so these messages depend on the numeric type code.
   */
  private PiPiNewSession mRemoveSession;
  private PiPiNewSession mUpdateSession;
  /**
   * Nested message read recursively from "revoke_message" through Parse; for REVOKE_MESSAGE only
   * its id is checked.
   */
  private PiPiMessage mRevokedMessage;
  /**
   * Read from "new_member" and "remove_member". isValidate needs a non-empty member list plus a
   * class id or a group id.
   */
  private PiPiMembersChange mNewMembers;
  private PiPiMembersChange mRemoveMembers;
  private PiPiNewClassNotification mNewClassNotification;
  private PiPiLink mPiPiLink;

  private PiPiNotice mNotice;
  /**
   * Neither read by parseData nor written by toJSONObject; within this class only the setter
   * assigns it.
   */
  private long mCreateTime;

  private PiPiLogout mLogout;


  /**
   * Read from "sent_time" with optLong, so it is 0 when the key is absent; written back under the
   * same key.
   */
  private long mSendTime;

  /**
   * Maps to the "state" code in both directions: NORMAL is 0, REVOKED is 1, REMOVED is 2.
   */
  private Status mState;

  /**
   * Wire codes for the "type" key, used by parseData to read and by toJSONObject to write.
   * Changing a value changes both directions at once.
   */
  private static final int MESSAGE_TYPE_TEXT = 100;
  private static final int MESSAGE_TYPE_PICTURE = 101;
  private static final int MESSAGE_TYPE_VOICE = 102;
  private static final int MESSAGE_TYPE_ADD_MEAL = 103;
  private static final int MESSAGE_TYPE_COMMENT_MEAL = 104;
  private static final int MESSAGE_TYPE_SPORTS_CARD = 105;
  private static final int MESSAGE_TYPE_WEIGHT_CARD = 106;
  private static final int MESSAGE_TYPE_NEW_SESSION = 107;
  private static final int MESSAGE_TYPE_NEW_CLASS = 108;

  private static final int MESSAGE_TYPE_NEW_MEMBER = 109;
  private static final int MESSAGE_TYPE_REMOVE_MEMBER = 110;
  private static final int MESSAGE_TYPE_REVOKE_MESSAGE = 111;
  private static final int MESSAGE_TYPE_NOTIFICATION = 112;
  private static final int MESSAGE_TYPE_COMMENT_SPORTS = 113;
  private static final int MESSAGE_TYPE_COMMENT_WEIGHT = 114;
  private static final int MESSAGE_TYPE_LINK = 115;
  private static final int MESSAGE_TYPE_LOGOUT = 116;
  private static final int MESSAGE_REMOVE_SESSION = 117;
  private static final int MESSAGE_UPDATE_GROUP = 118;
  private static final int MESSAGE_WELCOME = 119;
  private static final int MESSAGE_TYPE_CONSULTANT_WAIT = 120;
  private static final int MESSAGE_TYPE_CONSULTAN_TINFO = 121;
  private static final int MESSAGE_TYPE_EVALUATION = 122;

  private static final String TABLE_NAME = "message";

  /**
   * Defaults to true in the constructor and never appears in the JSON, so a parsed message counts
   * as read until setmIsRead(false).
   */
  private boolean mIsRead;
  /**
   * Read from "at_list", with each element taken as a string. It is written back only for TEXT
   * messages that have a text payload.
   */
  private ArrayList<String> mAtList;

  /**
   * Leaves a fresh message as type NONE, send status SUCCESS, state NORMAL and read; isValidate
   * returns false for it until a kind and payload are set.
   */
  public PiPiMessage() {
    super();
    sendStatus = SendingStatus.SUCCESS;
    mState = Status.NORMAL;
    mType = Type.TEXT;
    mType = Type.NONE;
    this.mIsRead = true;
  }

  /**
   * Builds a fresh message and overlays the JSON onto it. Keys that are absent keep the
   * constructor defaults, so JSON with no known keys yields a NONE message.
   */
  public static PiPiMessage Parse(JSONObject json) {
    PiPiMessage object = new PiPiMessage();
    if (object != null) {
      object.parseData(json);
    }
    return object;
  }

  /**
   * Only NEW_SESSION counts here; REMOVE_SESSION and UPDATE_GROUP return false.
   */
  public static boolean isSystemNews(Type type) {
    return type == Type.NEW_SESSION;
  }

  public PiPiNewSession getmRemoveSession() {
    return mRemoveSession;
  }

  public void setmRemoveSession(PiPiNewSession mRemoveSession) {
    this.mRemoveSession = mRemoveSession;
  }

  public PiPiNewSession getmUpdateSession() {
    return mUpdateSession;
  }

  public void setmUpdateSession(PiPiNewSession mUpdateSession) {
    this.mUpdateSession = mUpdateSession;
  }

  /**
   * Parses the string into this object rather than into a new one, so fields absent from the
   * string keep their current values. A string that is not JSON throws in the JSONObject
   * constructor, and the object is left unchanged.
   */
  public void setmContent(String mContent) {
    try {
      JSONObject object = new JSONObject(mContent);
      parseData(object);
    } catch (Exception e) {}
  }

  /**
   * mIsReceive is not part of the JSON in either direction; within this class it is read only here
   * and in toString.
   */
  public boolean ismIsReceive() {
    return mIsReceive;
  }

  public void setmIsReceive(boolean mIsReceive) {
    this.mIsReceive = mIsReceive;
  }

  public SendingStatus getSendStatus() {
    return sendStatus;
  }

  public void setSendStatus(SendingStatus sendStatus) {
    this.sendStatus = sendStatus;
  }

  /**
   * Lifecycle of a message once stored; isRevoked tests only REVOKED, so a REMOVED message does
   * not count as revoked.
   */
  public enum Status {
    NORMAL, REVOKED, REMOVED
  }

  /**
   * Public field with the same meaning as getSendStatus and setSendStatus. It starts as SUCCESS
   * and is serialized as "send_status".
   */
  public SendingStatus sendStatus;

  private boolean mIsReceive;

  public Status getmState() {
    return mState;
  }

  public void setmState(Status mState) {
    this.mState = mState;
  }

  public PiPiUser getmPiPiSender() {
    return mPiPiSender;
  }

  public void setmPiPiSender(PiPiUser mPiPiSender) {
    this.mPiPiSender = mPiPiSender;
  }

  public PiPiText getmPiPiText() {
    return mPiPiText;
  }

  public void setmPiPiText(PiPiText mPiPiText) {
    this.mPiPiText = mPiPiText;
  }

  public PiPiFoodCard getmPiPiFoodCard() {
    return mPiPiFoodCard;
  }

  public void setmPiPiFoodCard(PiPiFoodCard mPiPiFoodCard) {
    this.mPiPiFoodCard = mPiPiFoodCard;
  }

  public PiPiSportsCard getmPiPiSportsCard() {
    return mPiPiSportsCard;
  }

  public void setmPiPiSportsCard(PiPiSportsCard mPiPiSportsCard) {
    this.mPiPiSportsCard = mPiPiSportsCard;
  }

  public PiPiWeightCard getmPiPiWeightCard() {
    return mPiPiWeightCard;
  }

  public void setmPiPiWeightCard(PiPiWeightCard mPiPiWeightCard) {
    this.mPiPiWeightCard = mPiPiWeightCard;
  }

  public PiPiImage getmPiPiImage() {
    return mPiPiImage;
  }

  public void setmPiPiImage(PiPiImage mPiPiImage) {
    this.mPiPiImage = mPiPiImage;
  }

  public PiPiVoice getmPiPiVoice() {
    return mPiPiVoice;
  }

  public void setmPiPiVoice(PiPiVoice mPiPiVoice) {
    this.mPiPiVoice = mPiPiVoice;
  }

  public PiPiIMUser getmReceiver() {
    return mReceiver;
  }

  public void setmReceiver(PiPiIMUser mReceiver) {
    this.mReceiver = mReceiver;
  }

  public long getmCreateTime() {
    return mCreateTime;
  }

  public void setmCreateTime(long mCreateTime) {
    this.mCreateTime = mCreateTime;
  }

  public long getmSendTime() {
    return mSendTime;
  }

  public void setmSendTime(long mSendTime) {
    this.mSendTime = mSendTime;
  }

  public Type getType() {
    return mType;
  }

  public void setType(Type mType) {
    this.mType = mType;
  }

  public PiPiClass getmNewPiPiClass() {
    return mNewPiPiClass;
  }

  public void setmNewPiPiClass(PiPiClass mNewPiPiClass) {
    this.mNewPiPiClass = mNewPiPiClass;
  }

  public PiPiFoodCard getmPiPiFoodComment() {
    return mPiPiFoodComment;
  }

  public void setmPiPiFoodComment(PiPiFoodCard mPiPiFoodComment) {
    this.mPiPiFoodComment = mPiPiFoodComment;
  }

  public PiPiNewSession getmPiPiNewSession() {
    return mPiPiNewSession;
  }

  public void setmPiPiNewSession(PiPiNewSession mPiPiNewSession) {
    this.mPiPiNewSession = mPiPiNewSession;
  }

  public PiPiMessage getmRevokedMessage() {
    return mRevokedMessage;
  }

  public void setmRevokedMessage(PiPiMessage mRevokedMessage) {
    this.mRevokedMessage = mRevokedMessage;
  }

  public PiPiMembersChange getmNewMembers() {
    return mNewMembers;
  }

  public void setmNewMembers(PiPiMembersChange mNewMembers) {
    this.mNewMembers = mNewMembers;
  }

  public PiPiMembersChange getmRemoveMembers() {
    return mRemoveMembers;
  }

  public void setmRemoveMembers(PiPiMembersChange mRemoveMembers) {
    this.mRemoveMembers = mRemoveMembers;
  }

  public PiPiNotice getmNotice() {
    return mNotice;
  }

  public void setmNotice(PiPiNotice mNotice) {
    this.mNotice = mNotice;
  }

  public PiPiWeightCard getmPiPiWeightComment() {
    return mPiPiWeightComment;
  }

  public void setmPiPiWeightComment(PiPiWeightCard mPiPiWeightComment) {
    this.mPiPiWeightComment = mPiPiWeightComment;
  }

  public PiPiSportsCard getmPiPiSportsComment() {
    return mPiPiSportsComment;
  }

  public void setmPiPiSportsComment(PiPiSportsCard mPiPiSportsComment) {
    this.mPiPiSportsComment = mPiPiSportsComment;
  }

  public PiPiNewClassNotification getmNewClassNotification() {
    return mNewClassNotification;
  }

  public void setmNewClassNotification(PiPiNewClassNotification mNewClassNotification) {
    this.mNewClassNotification = mNewClassNotification;
  }

  public PiPiLink getmPiPiLink() {
    return mPiPiLink;
  }

  public void setmPiPiLink(PiPiLink mPiPiLink) {
    this.mPiPiLink = mPiPiLink;
  }

  public boolean isRead() {
    return mIsRead;
  }

  public void setmIsRead(boolean mIsRead) {// true 已读 false 未读
    this.mIsRead = mIsRead;
  }

  public ArrayList<String> getmAtList() {
    return mAtList;
  }

  public void setmAtList(ArrayList<String> mAtList) {
    this.mAtList = mAtList;
  }

  public PiPiLogout getmLogout() {
    return mLogout;
  }

  public void setmLogout(PiPiLogout mLogout) {
    this.mLogout = mLogout;
  }

  public PiPiText getmPiPiWelcome() {
    return mPiPiWelcome;
  }

  public void setmPiPiWelcome(PiPiText mPiPiWelcome) {
    this.mPiPiWelcome = mPiPiWelcome;
  }

  public PiPiText getmConsultantWait() {
    return mConsultantWait;
  }

  public void setmConsultantWait(PiPiText mConsultantWait) {
    this.mConsultantWait = mConsultantWait;
  }

  public PiPiText getmConsultantInfo() {
    return mConsultantInfo;
  }

  public void setmConsultantInfo(PiPiText mConsultantInfo) {
    this.mConsultantInfo = mConsultantInfo;
  }

  public PiPiLink getmEvaluation() {
    return mEvaluation;
  }

  public void setmEvaluation(PiPiLink mEvaluation) {
    this.mEvaluation = mEvaluation;
  }

  /**
   * True only for REVOKED; REMOVED and NORMAL both give false.
   */
  public boolean isRevoked() {
    return mState == Status.REVOKED;
  }

  public boolean isStartAnim;

  @Override
  protected void parseData(JSONObject json) {
    // Lets PiPiData read its own fields first, including the id that toJSONObject and isValidate
    // later use through getID.
    super.parseData(json);
    try {
      // getInt throws when "state" is missing or not numeric, leaving mState as it was. Codes
      // outside 0 to 2 fall back to NORMAL; for example, 5 gives NORMAL.
      int tmpState = json.getInt("state");
      if (tmpState == 0) {
        mState = Status.NORMAL;
      } else if (tmpState == 1) {
        mState = Status.REVOKED;
      } else if (tmpState == 2) {
        mState = Status.REMOVED;
      } else {
        mState = Status.NORMAL;
      }
    } catch (Exception e) {}
    try {
      // The numeric code is only a first choice. A code with no matching case leaves mType
      // unchanged, and a missing key prints a stack trace and also leaves it unchanged.
      int tmptype = json.getInt("type");
      switch (tmptype) {
        case MESSAGE_TYPE_TEXT:
          mType = Type.TEXT;
          break;
        case MESSAGE_TYPE_PICTURE:
          mType = Type.PICTURE;
          break;
        case MESSAGE_TYPE_VOICE:
          mType = Type.VOICE;
          break;
        case MESSAGE_TYPE_ADD_MEAL:
          mType = Type.ADD_MEAL;
          break;
        case MESSAGE_TYPE_COMMENT_MEAL:
          mType = Type.COMMENT_MEAL;
          break;
        case MESSAGE_TYPE_COMMENT_SPORTS:
          mType = Type.COMMENT_SPORT;
          break;
        case MESSAGE_TYPE_COMMENT_WEIGHT:
          mType = Type.COMMENT_WEIGHT;
          break;
        case MESSAGE_TYPE_SPORTS_CARD:
          mType = Type.SPORTS;
          break;
        case MESSAGE_TYPE_WEIGHT_CARD:
          mType = Type.WEIGHT;
          break;
        case MESSAGE_TYPE_NEW_CLASS:
          mType = Type.NEW_CLASS;
          break;
        case MESSAGE_TYPE_NEW_SESSION:
          mType = Type.NEW_SESSION;
          break;
        case MESSAGE_TYPE_NEW_MEMBER:
          mType = Type.NEW_MEMBER;
          break;
        case MESSAGE_TYPE_REMOVE_MEMBER:
          mType = Type.REMOVE_MEMBER;
          break;
        case MESSAGE_TYPE_REVOKE_MESSAGE:
          mType = Type.REVOKE_MESSAGE;
          break;
        case MESSAGE_REMOVE_SESSION:
          mType = Type.REMOVE_SESSION;
          break;
        case MESSAGE_UPDATE_GROUP:
          mType = Type.UPDATE_GROUP;
          break;
        case MESSAGE_TYPE_NOTIFICATION:
          mType = Type.NOTIFICATION;
          break;
        case MESSAGE_TYPE_LINK:
          mType = Type.LINK;
          break;
        case MESSAGE_WELCOME:
          mType = Type.WELCOME;
          break;
        case MESSAGE_TYPE_LOGOUT:
          mType = Type.LOGOUT;
          break;
        case MESSAGE_TYPE_CONSULTANT_WAIT:
          mType = Type.CONSULTANT_WAIT;
          break;
        case MESSAGE_TYPE_CONSULTAN_TINFO:
          mType = Type.CONSULTANT_INFO;
          break;
        case MESSAGE_TYPE_EVALUATION:
          mType = Type.EVALUATION;
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // Presence of "logout" forces LOGOUT, but any later payload key with its own type still
      // overrides it.
      JSONObject tmpObject = json.getJSONObject("logout");
      if (tmpObject != null) {
        mType = Type.LOGOUT;
        mLogout = PiPiLogout.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("sender");
      mPiPiSender = new PiPiUser();
      // The sender is parsed first so its id is known; the manager lookup then swaps in the user
      // it returns for that id when it returns a non-null one.
      mPiPiSender.parseData(tmpObject);
      PiPiUser tmpUser = PiPiUserDataManager.getInstance().getUserByID(mPiPiSender.getID());
      if (tmpUser != null) {
        mPiPiSender = tmpUser;
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("receiver");
      // The receiver is assigned whatever Parse returns, with no null check.
      mReceiver = PiPiIMUser.Parse(tmpObject);
    } catch (Exception e) {}
    try {
      // From here on, each payload block sets mType as well as its field. For example, JSON with
      // "type" 100, "text" and "image" ends as PICTURE, with both mPiPiText and mPiPiImage filled.
      JSONObject tmpObject = json.getJSONObject("text");
      if (tmpObject != null) {
        mType = Type.TEXT;
        mPiPiText = PiPiText.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("welcome");
      if (tmpObject != null) {
        mType = Type.WELCOME;
        mPiPiWelcome = PiPiText.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("food_card");
      if (tmpObject != null) {
        mType = Type.ADD_MEAL;
        mPiPiFoodCard = PiPiFoodCard.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("comment_meal_info");
      if (tmpObject != null) {
        mType = Type.COMMENT_MEAL;
        mPiPiFoodComment = PiPiFoodCard.Parse(tmpObject);
      }
    } catch (Exception e) {}

    try {
      JSONObject tmpObject = json.getJSONObject("sports_card");
      if (tmpObject != null) {
        mType = Type.SPORTS;
        mPiPiSportsCard = PiPiSportsCard.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("comment_sport_info");
      if (tmpObject != null) {
        mType = Type.COMMENT_SPORT;
        mPiPiSportsComment = PiPiSportsCard.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("weight_card");
      if (tmpObject != null) {
        mType = Type.WEIGHT;
        mPiPiWeightCard = PiPiWeightCard.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("comment_weight_info");
      if (tmpObject != null) {
        mType = Type.COMMENT_WEIGHT;
        mPiPiWeightComment = PiPiWeightCard.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("image");
      if (tmpObject != null) {
        mType = Type.PICTURE;
        mPiPiImage = PiPiImage.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("voice");
      if (tmpObject != null) {
        mType = Type.VOICE;
        mPiPiVoice = PiPiVoice.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      // Session, class, member, revoke, notification, new_class and link blocks fill their fields
      // without touching mType, so those kinds rely on the numeric code read above.
      JSONObject tmpObject = json.getJSONObject("remove_session");
      if (tmpObject != null) {
        mRemoveSession = PiPiNewSession.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("update_info");
      if (tmpObject != null) {
        mUpdateSession = PiPiNewSession.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("new_session");
      if (tmpObject != null) {
        mPiPiNewSession = PiPiNewSession.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      // optLong does not throw; a missing or non-numeric value gives 0.
      mSendTime = json.optLong("sent_time");
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("class");
      if (tmpObject != null) {
        mNewPiPiClass = PiPiClass.parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("new_member");
      if (tmpObject != null) {
        mNewMembers = PiPiMembersChange.parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("remove_member");
      if (tmpObject != null) {
        mRemoveMembers = PiPiMembersChange.parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("revoke_message");
      // Recursive parse: the nested message goes through the same steps, including its own sender
      // lookup.
      mRevokedMessage = PiPiMessage.Parse(tmpObject);
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("notification");
      if (tmpObject != null) {
        mNotice = PiPiNotice.Parse(tmpObject);
      }
    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("new_class");
      if (tmpObject != null) {
        mNewClassNotification = PiPiNewClassNotification.parse(tmpObject);
      }
    } catch (Exception e) {

    }
    try {
      JSONObject tmpObject = json.getJSONObject("link");
      if (tmpObject != null) {
        mPiPiLink = PiPiLink.Parse(tmpObject);
      }
    } catch (Exception e) {

    }
    try {
      // optJSONArray returns null when the key is missing or not an array, which keeps the
      // previous list. Otherwise the list is replaced, not appended to.
      JSONArray tmpObject = json.optJSONArray("at_list");
      if (tmpObject != null) {
        mAtList = new ArrayList<String>();
        int length = tmpObject.length();
        for (int i = 0; i < length; i++) {
          mAtList.add(tmpObject.optString(i));
        }
      }
    } catch (Exception e) {

    }
    try {
      // optInt gives 0 when the key is absent, so a message without "send_status" ends as SUCCESS.
      // Values above 2 leave sendStatus unchanged.
      int tmpStatus = json.optInt("send_status");
      if (tmpStatus == 0) {
        sendStatus = SendingStatus.SUCCESS;
      } else if (tmpStatus == 1) {
        sendStatus = SendingStatus.FAILED;
      } else if (tmpStatus == 2) {
        sendStatus = SendingStatus.FAILED;

      }

    } catch (Exception e) {}

    try {
      // These three blocks run last, so their types win over any earlier payload key. For example,
      // "text" together with "evaluation" ends as EVALUATION.
      JSONObject tmpObject = json.getJSONObject("consultant_wait");
      if (tmpObject != null) {
        mType = Type.CONSULTANT_WAIT;
        mConsultantWait = PiPiText.Parse(tmpObject);
      }

    } catch (Exception e) {}
    try {
      JSONObject tmpObject = json.getJSONObject("consultant_info");
      if (tmpObject != null) {
        mType = Type.CONSULTANT_INFO;
        mConsultantInfo = PiPiText.Parse(tmpObject);
      }

    } catch (Exception e) {

    }
    try {
      JSONObject tmpObject = json.getJSONObject("evaluation");
      if (tmpObject != null) {
        mType = Type.EVALUATION;
        mEvaluation = PiPiLink.Parse(tmpObject);
      }

    } catch (Exception e) {

    }
  }

  @Override
  public String toString() {
    // Debug text built from a subset of fields; several payloads, such as link, welcome and the
    // comments, are not included.
    return "PiPiMessage{" + "id=" + getID() + "isRead=" + mIsRead + "isStartAnim=" + isStartAnim + ", mIsReceive=" + mIsReceive + ", sendStatus=" + sendStatus + ", type=" + mType + ", mState="
        + mState + ", mPiPiSender=" + mPiPiSender + ", mPiPiText=" + mPiPiText + ", mPiPiFoodCard=" + mPiPiFoodCard + ", mPiPiSportsCard=" + mPiPiSportsCard + ", mPiPiWeightCard="
        + mPiPiWeightCard + ", mReceiver=" + mReceiver + ", mPiPiImage=" + mPiPiImage + ", mPiPiVoice=" + mPiPiVoice + ", mPiPiNewSession=" + mPiPiNewSession + ", mNotice=" + mNotice
        + ", mCreateTime=" + mCreateTime + ", mSendTime=" + mSendTime + ", mPiPiClass=" + mNewPiPiClass + '}';
  }



  @Override
  public JSONObject toJSONObject() {
    JSONObject json = new JSONObject();
    // Uses the same codes that parseData reads; a null mState matches no branch and is written as
    // 0.
    int tmpState = 0;
    if (mState == Status.NORMAL) {
      tmpState = 0;
    } else if (mState == Status.REMOVED) {
      tmpState = 2;
    } else if (mState == Status.REVOKED) {
      tmpState = 1;
    }
    try {
      json.put("id", getID());
    } catch (Exception e) {

    }
    try {
      // A fixed "os" value is added to every output, including the database form built by
      // toDBJsonString.
      json.put("os", "android");
    } catch (Exception e) {

    }
    try {
      json.put("state", tmpState);
    } catch (Exception e) {

    }
    try {
      // A null sender throws NullPointerException here, which is caught, so the "sender" key is
      // simply left out; the receiver below behaves the same way.
      json.put("sender", mPiPiSender.toMessageJsonObject());
    } catch (Exception e) {

    }
    try {
      json.put("receiver", mReceiver.toMessageJSONObject());
    } catch (Exception e) {

    }
    try {
      json.put("sent_time", mSendTime);
    } catch (Exception e) {

    }
    // Starts at the TEXT code; a type with no case below keeps it and adds no payload key.
    int tmptype = 100;
    switch (mType) {
      case TEXT:
        tmptype = MESSAGE_TYPE_TEXT;
        if (mPiPiText != null) {
          try {
            json.put("text", mPiPiText.toJSONObject());
            // at_list is written only alongside a text payload. A null list writes no key, and an
            // empty list writes an empty array.
            if (mAtList != null) {
              JSONArray tmpArray = new JSONArray();
              int length = mAtList.size();
              for (int i = 0; i < length; i++) {
                tmpArray.put(mAtList.get(i));
              }
              json.put("at_list", tmpArray);
            }
          } catch (Exception e) {

          }
        }
        break;
      case PICTURE:
        tmptype = MESSAGE_TYPE_PICTURE;
        if (mPiPiImage != null) {
          try {
            json.put("image", mPiPiImage.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case VOICE:
        tmptype = MESSAGE_TYPE_VOICE;
        if (mPiPiVoice != null) {
          try {
            json.put("voice", mPiPiVoice.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case ADD_MEAL:
        tmptype = MESSAGE_TYPE_ADD_MEAL;
        if (mPiPiFoodCard != null) {
          try {
            json.put("food_card", mPiPiFoodCard.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case COMMENT_MEAL:
        tmptype = MESSAGE_TYPE_COMMENT_MEAL;
        if (mPiPiFoodComment != null) {
          try {
            json.put("comment_meal_info", mPiPiFoodComment.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case COMMENT_SPORT:
        tmptype = MESSAGE_TYPE_COMMENT_SPORTS;
        if (mPiPiSportsComment != null) {
          try {
            json.put("comment_sport_info", mPiPiSportsComment.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case SPORTS:
        tmptype = MESSAGE_TYPE_SPORTS_CARD;
        if (mPiPiSportsCard != null) {
          try {
            json.put("sports_card", mPiPiSportsCard.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case WEIGHT:
        tmptype = MESSAGE_TYPE_WEIGHT_CARD;
        if (mPiPiWeightCard != null) {
          try {
            json.put("weight_card", mPiPiWeightCard.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case COMMENT_WEIGHT:
        tmptype = MESSAGE_TYPE_COMMENT_WEIGHT;
        if (mPiPiWeightComment != null) {
          try {
            json.put("comment_weight_info", mPiPiWeightComment.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;

      // Group-change kinds serialize the same fields that parseData fills from the matching keys,
      // so a round trip through parseData restores them by key rather than by mType.
      case NEW_MEMBER:
        tmptype = MESSAGE_TYPE_NEW_MEMBER;
        if (mNewMembers != null) {
          try {
            json.put("new_member", mNewMembers.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case NEW_SESSION:
        tmptype = MESSAGE_TYPE_NEW_SESSION;
        if (mPiPiNewSession != null) {
          try {
            json.put("new_session", mPiPiNewSession.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case REMOVE_SESSION:
        tmptype = MESSAGE_REMOVE_SESSION;
        if (mRemoveSession != null) {
          try {
            json.put("remove_session", mRemoveSession.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case UPDATE_GROUP:

        tmptype = MESSAGE_UPDATE_GROUP;
        if (mUpdateSession != null) {
          try {
            json.put("update_info", mUpdateSession.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case REMOVE_MEMBER:
        tmptype = MESSAGE_TYPE_REMOVE_MEMBER;
        if (mRemoveMembers != null) {
          try {
            json.put("remove_member", mRemoveMembers.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case REVOKE_MESSAGE:
        tmptype = MESSAGE_TYPE_REVOKE_MESSAGE;
        if (mRevokedMessage != null) {
          try {
            // The nested message is serialized in full through its own toJSONObject, using the
            // same rules as here.
            json.put("revoke_message", mRevokedMessage.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case NOTIFICATION:
        tmptype = MESSAGE_TYPE_NOTIFICATION;
        if (mNotice != null) {
          try {
            json.put("notification", mNotice.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case NEW_CLASS:
        tmptype = MESSAGE_TYPE_NEW_CLASS;
        if (mNewClassNotification != null) {
          try {
            json.put("new_class", mNewClassNotification.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case LINK:
        tmptype = MESSAGE_TYPE_LINK;
        if (mPiPiLink != null) {
          try {
            json.put("link", mPiPiLink.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case WELCOME:
        tmptype = MESSAGE_WELCOME;
        if (mPiPiWelcome != null) {
          try {
            json.put("welcome", mPiPiWelcome.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case EVALUATION:
        tmptype = MESSAGE_TYPE_EVALUATION;
        if (mEvaluation != null) {
          try {
            json.put("evaluation", mEvaluation.toJSONObject());
          } catch (Exception e) {

          }
        }
        break;
      case CONSULTANT_WAIT:
        tmptype = MESSAGE_TYPE_CONSULTANT_WAIT;
        if (mConsultantWait != null) {
          try {
            json.put("consultant_wait", mConsultantWait.toJSONObject());
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        break;
      case CONSULTANT_INFO:
        tmptype = MESSAGE_TYPE_CONSULTAN_TINFO;
        if (mConsultantInfo != null) {
          try {
            json.put("consultant_info", mConsultantInfo.toJSONObject());
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        break;
      default:
        break;

    }
    // Written after the switch so the code chosen there is the one stored.
    try {
      json.put("type", tmptype);
    } catch (Exception e) {

    }

    try {
      // Reverse of the mapping used for writing; -1 marks a null status.
      int tmpStatus = -1;
      if (sendStatus == SendingStatus.SUCCESS) {
        tmpStatus = 0;
      } else if (sendStatus == SendingStatus.SENDDING) {
        tmpStatus = 1;
      } else if (sendStatus == SendingStatus.FAILED) {
        tmpStatus = 2;
      }
      json.put("send_status", tmpStatus);
    } catch (Exception e) {

    }
    return json;
  }

  /**
   * 检查必要参数是否完备
   */
  public boolean isValidate() {
    // Starts false, so NONE, which has no branch that sets it, is never valid.
    boolean result = false;
    switch (mType) {
      case TEXT: {
        // Ordinary chat kinds need checkCommonFields, meaning a sender id and a usable receiver,
        // plus their own payload; text also needs non-empty content.
        if (checkCommonFields() && mPiPiText != null && !TextUtils.isEmpty(mPiPiText.getmContent())) {
          result = true;
        }
        break;
      }
      case PICTURE:
        // Picture and voice additionally need a non-empty URL in their payload.
        if (checkCommonFields() && mPiPiImage != null && !TextUtils.isEmpty(mPiPiImage.getmUrl())) {
          result = true;
        }
        break;
      case VOICE:
        if (checkCommonFields() && mPiPiVoice != null && !TextUtils.isEmpty(mPiPiVoice.getmUrl())) {
          result = true;
        }
        break;
      case ADD_MEAL:
        if (checkCommonFields() && mPiPiFoodCard != null) {
          result = true;
        }
        break;
      case COMMENT_MEAL:
        if (checkCommonFields() && mPiPiFoodComment != null) {
          result = true;
        }
        break;
      case SPORTS:
        if (checkCommonFields() && mPiPiSportsCard != null) {
          result = true;
        }
        break;
      case COMMENT_SPORT:
        if (checkCommonFields() && mPiPiSportsComment != null) {
          result = true;
        }
        break;
      case WEIGHT:
        if (checkCommonFields() && mPiPiWeightCard != null) {
          result = true;
        }
        break;
      case COMMENT_WEIGHT:
        if (checkCommonFields() && mPiPiWeightComment != null) {
          result = true;
        }
        break;

      // Only the first non-null of class, group and consultant is checked; the others are ignored.
      // For example, a class with an empty topic address fails even when a complete group is also
      // present. If all three are null, the result is false.
      case NEW_SESSION:
        if (mPiPiNewSession != null) {
          PiPiClass tmpClass = mPiPiNewSession.getmPiPiClass();
          PiPIGroup tmpGroup = mPiPiNewSession.getmPiPIGroup();
          PiPiConsultant tmpConsultant = mPiPiNewSession.getmPiPiConsultant();
          boolean tmpTF = false;
          if (tmpClass != null) {
            tmpTF = true;
            // tmpTF is already true here, so the whole condition is met whenever any of the id,
            // title or topic address is empty.
            if (tmpTF && TextUtils.isEmpty(tmpClass.getID()) || TextUtils.isEmpty(tmpClass.getmTitle()) || TextUtils.isEmpty(tmpClass.getmTopicAddress())) {
              tmpTF = false;
            }
          } else if (tmpGroup != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(tmpGroup.getID()) || TextUtils.isEmpty(tmpGroup.getmName()) || TextUtils.isEmpty(tmpGroup.getmTopicAddress())) {
              tmpTF = false;
            }
          } else if (tmpConsultant != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(tmpConsultant.getID()) || TextUtils.isEmpty(tmpConsultant.getmName()) || TextUtils.isEmpty(tmpConsultant.getmTopicAddress())) {
              tmpTF = false;
            }
          }
          if (tmpTF) {
            result = true;
          }
        }
        break;
      // Same rule as NEW_SESSION, applied to the session read from "remove_session".
      case REMOVE_SESSION:
        if (mRemoveSession != null) {
          PiPiClass tmpClass = mRemoveSession.getmPiPiClass();
          PiPIGroup tmpGroup = mRemoveSession.getmPiPIGroup();
          PiPiConsultant tmpConsultant = mRemoveSession.getmPiPiConsultant();
          boolean tmpTF = false;
          if (tmpClass != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(tmpClass.getID()) || TextUtils.isEmpty(tmpClass.getmTitle()) || TextUtils.isEmpty(tmpClass.getmTopicAddress())) {
              tmpTF = false;
            }
          } else if (tmpGroup != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(tmpGroup.getID()) || TextUtils.isEmpty(tmpGroup.getmName()) || TextUtils.isEmpty(tmpGroup.getmTopicAddress())) {
              tmpTF = false;
            }
          } else if (tmpConsultant != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(tmpConsultant.getID()) || TextUtils.isEmpty(tmpConsultant.getmName()) || TextUtils.isEmpty(tmpConsultant.getmTopicAddress())) {
              tmpTF = false;
            }
          }
          if (tmpTF) {
            result = true;
          }
        }
        break;
      // Unlike new and removed sessions, an update needs only an id and a title or name; the topic
      // address is not checked.
      case UPDATE_GROUP:
        if (mUpdateSession != null) {
          PiPiClass tmpClass = mUpdateSession.getmPiPiClass();
          PiPIGroup tmpGroup = mUpdateSession.getmPiPIGroup();
          PiPiConsultant tmpConsultant = mUpdateSession.getmPiPiConsultant();
          boolean tmpTF = false;
          if (tmpClass != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(tmpClass.getID()) || TextUtils.isEmpty(tmpClass.getmTitle())) {
              tmpTF = false;
            }
          } else if (tmpGroup != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(tmpGroup.getID()) || TextUtils.isEmpty(tmpGroup.getmName())) {
              tmpTF = false;
            }
          } else if (tmpConsultant != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(tmpConsultant.getID()) || TextUtils.isEmpty(tmpConsultant.getmName())) {
              tmpTF = false;
            }
          }
          if (tmpTF) {
            result = true;
          }
        }
        break;
      case NEW_MEMBER:
        // Needs at least one member and at least one of the class id or group id; the sender and
        // receiver are not checked.
        if (mNewMembers != null && mNewMembers.getmMembers() != null && mNewMembers.getmMembers().size() > 0 && (!TextUtils.isEmpty(mNewMembers.getmClassID()) || !TextUtils.isEmpty(mNewMembers.getmGroupID()))
            && mNewMembers.getmMembers() != null) {
          result = true;
        }
        break;
      case REMOVE_MEMBER:
        if (mRemoveMembers != null && mRemoveMembers.getmMembers() != null && mRemoveMembers.getmMembers().size() > 0 && (!TextUtils.isEmpty(mRemoveMembers.getmClassID()) || !TextUtils.isEmpty(mRemoveMembers.getmGroupID()))
            && mRemoveMembers.getmMembers() != null) {
          result = true;
        }
        break;
      case REVOKE_MESSAGE:
        // A revoke needs the revoked message's id and a receiver whose first non-null target has
        // an id; unlike checkCommonFields, there is no sender requirement.
        if (mRevokedMessage != null && mRevokedMessage.getID() != null && mReceiver != null) {
          boolean tmpTF = false;
          if (mReceiver.getmClass() != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(mReceiver.getmClass().getID())) {
              tmpTF = false;
            }
          } else if (mReceiver.getmUser() != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(mReceiver.getmUser().getID())) {
              tmpTF = false;
            }
          } else if (mReceiver.getmGroup() != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(mReceiver.getmGroup().getID())) {
              tmpTF = false;
            }
          } else if (mReceiver.getmConsultant() != null) {
            tmpTF = true;
            if (tmpTF && TextUtils.isEmpty(mReceiver.getmConsultant().getID())) {
              tmpTF = false;
            }
          }
          if (tmpTF) {
            result = true;
          }
        }
        break;
      case NOTIFICATION:
        // Only null is rejected, so an empty notification content still passes.
        if (mNotice != null && mNotice.getmContent() != null) {
          result = true;
        }
        break;
      case NEW_CLASS:
        // NEW_CLASS is checked through the notification's class info, which needs both an id and a
        // title.
        if (mNewClassNotification != null && mNewClassNotification.getmClassInfo() != null) {
          PiPiClass tmpClass = mNewClassNotification.getmClassInfo();
          if (!TextUtils.isEmpty(tmpClass.getID()) && !TextUtils.isEmpty(tmpClass.getmTitle())) {
            result = true;
          }
        }
        break;
      case LINK:
        if (checkCommonFields() && mPiPiLink != null) {
          result = true;
        }
        break;
      case WELCOME:
        if (checkCommonFields() && mPiPiWelcome != null && !TextUtils.isEmpty(mPiPiWelcome.getmContent())) {
          result = true;
        }
        break;
      case EVALUATION:
        if (checkCommonFields() && mEvaluation != null) {
          result = true;
        }
        break;
      case CONSULTANT_WAIT:
        // Consultant messages skip checkCommonFields and need only non-empty content.
        if (mConsultantWait != null && !TextUtils.isEmpty(mConsultantWait.getmContent())) {
          result = true;
        }
        break;

      case CONSULTANT_INFO:
        if (mConsultantInfo != null && !TextUtils.isEmpty(mConsultantInfo.getmContent())) {
          result = true;
        }
        break;
      case NONE:
        break;
      // With the current enum, LOGOUT is the only value that reaches this branch, so it always
      // validates. Any new Type value added without its own case would also land here and count as
      // valid.
      default:
        // remaining types carry no fields that need checking
        result = true;
        break;
    }

    return result;
  }

  /**
   * Requires a sender with a non-empty id and a receiver whose first non-null target, taken in the
   * order class, user, group, consultant, has a non-empty id. A receiver with none of the four
   * fails.
   */
  private boolean checkCommonFields() {
    boolean result = false;
    if (mPiPiSender != null && !TextUtils.isEmpty(mPiPiSender.getID()) && mReceiver != null) {
      boolean tmpTF = false;
      // The order decides which id is tested: a receiver holding both a class and a user is judged
      // only on the class id.
      if (mReceiver.getmClass() != null) {
        tmpTF = true;
        if (tmpTF && TextUtils.isEmpty(mReceiver.getmClass().getID())) {
          tmpTF = false;
        }
      } else if (mReceiver.getmUser() != null) {
        tmpTF = true;
        if (tmpTF && TextUtils.isEmpty(mReceiver.getmUser().getID())) {
          tmpTF = false;
        }
      } else if (mReceiver.getmGroup() != null) {
        tmpTF = true;
        if (tmpTF && TextUtils.isEmpty(mReceiver.getmGroup().getID())) {
          tmpTF = false;
        }
      } else if (mReceiver.getmConsultant() != null) {
        tmpTF = true;
        if (tmpTF && TextUtils.isEmpty(mReceiver.getmConsultant().getID())) {
          tmpTF = false;
        }
      }
      if (tmpTF) {
        result = true;
      }
    }
    return result;
  }

  /**
   * this json is used to insert into database
   */
  public String toDBJsonString() {

    // Starts from the full message JSON, then swaps in the simpler sender and receiver forms for
    // storage.
    JSONObject json = toJSONObject();
    // Both keys are removed first, so if mPiPiSender or mReceiver is null the put below throws,
    // the exception is caught, and the key stays absent instead of keeping the full form.
    json.remove("sender");
    json.remove("receiver");
    try {
      json.put("sender", mPiPiSender.toSimpleJsonObject());
    } catch (Exception e) {}
    try {
      json.put("receiver", mReceiver.toSimpleJSONObject());
    } catch (Exception e) {

    }
    // Returns the text form; every key except sender and receiver matches toJSONObject exactly.
    return json.toString();
  }
}
