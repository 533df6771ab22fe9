/*
 * Routes incoming chat messages to a handler chosen by message type, and applies each message's
 * effect on local sessions, messages, members, notices and MQTT subscriptions. getHandler builds a
 * table from type to handler on first use and returns the shared handler instance. That handler's
 * execute method updates the stores, queues persistence tasks through the message manager, then
 * sends broadcasts so listeners can refresh. Network lookups are not started inline: execute posts
 * them as messages to a main-looper handler, whose switch calls the static download helpers, and
 * those helpers queue an insert only when the request succeeds.
 */
package pipi.weightlimit.model.managers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.R;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiConsultant;
import pipi.weightlimit.model.data.PiPiIMUser;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiMembersChange;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiNewSession;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiText;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.image.PiPiImageManager;
import pipi.weightlimit.model.image.PiPiImageStorageManager;
import pipi.weightlimit.model.image.PiPiImageTask;
import pipi.weightlimit.model.image.PiPiMemoryImage;
import pipi.weightlimit.model.image.PiPiMultiMediaObject;
import pipi.weightlimit.utils.BitmapUtil;
import pipi.weightlimit.utils.GroupFaceUtil;

public class MessageProcessor {

	/**
	 * Codes for the what field of messages posted to the main-looper handler below, one per kind
	 * of info download it can start.
	 */
	private static final int MESSAGE_DOWNLOAD_RECEIVER_INFO = 0;
	private static final int MESSAGE_DOWNLOAD_CLASS_INFO = 1;
	private static final int MESSAGE_DOWNLOAD_GROUP_INFO = 2;
	private static final int MESSAGE_DOWNLOAD_USER_INFO = 3;
	private static final int MESSAGE_DOWNLOAD_CONSULTANT_INFO = 4;

	/**
	 * Maps the string form of a message type to its handler; stays null until the first getHandler
	 * call fills it.
	 */
	private static HashMap<String, BaseMessageHandler> mTable;

	/**
	 * Builds one instance of each handler and maps types to it, so types that share a handler also
	 * share its instance fields. Thirteen content types all go to the same TextHandler.
	 */
	private static void RegisteProcessor() {
		mTable = new HashMap<String, BaseMessageHandler>();
		BaseMessageHandler textHandler = new TextHandler();
		BaseMessageHandler newSessionHandler = new NewSessionHandler();
		BaseMessageHandler revokeMessageHandler = new RevokeMessageHandler();
		BaseMessageHandler newMemberHandler = new NewMemberHandler();
		BaseMessageHandler removeMemberHandler = new RemoveMemberHandler();
		BaseMessageHandler notificationHandler = new NotificationHandler();
		BaseMessageHandler newClassHandler = new NewClassHandler();
		BaseMessageHandler logoutHandler = new LogoutHandler();
		BaseMessageHandler removeSessionHandler = new RemoveSessionHandler();
		BaseMessageHandler updateGroupHandler = new UpdateGroupHandler();
		mTable.put(String.valueOf(PiPiMessage.Type.TEXT), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.PICTURE), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.VOICE), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.ADD_MEAL), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.COMMENT_MEAL), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.SPORTS), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.COMMENT_SPORT), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.WEIGHT), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.COMMENT_WEIGHT), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.LINK), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.CONSULTANT_WAIT), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.CONSULTANT_INFO), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.EVALUATION), textHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.NEW_SESSION), newSessionHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.REVOKE_MESSAGE), revokeMessageHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.NEW_MEMBER), newMemberHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.REMOVE_MEMBER), removeMemberHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.NOTIFICATION), notificationHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.NEW_CLASS), newClassHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.LOGOUT), logoutHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.REMOVE_SESSION), removeSessionHandler);
		mTable.put(String.valueOf(PiPiMessage.Type.UPDATE_GROUP), updateGroupHandler);
	}

	/**
	 * Base for all handlers. It supplies the static download helpers used by the main-looper
	 * handler, plus per-instance state for building a combined avatar from several member images.
	 */
	public static abstract class BaseMessageHandler {

		/**
		 * Collects the member images returned so far for the avatar being built; it is cleared
		 * once the combined image is made.
		 */
		private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();

		/**
		 * Logo image used in place of any member image that is null or a GIF.
		 */
		private Bitmap defaultBitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.mipmap.icon_logo);

		/**
		 * Number of image callbacks received so far for the current avatar; compared against
		 * mURLLength.
		 */
		private int mCounts = 0;

		/**
		 * Number of image callbacks expected for the current avatar, set by createAvatar before
		 * any request is made.
		 */
		private int mURLLength = 0;

		/**
		 * Applies one incoming message; each subclass handles the types mapped to it in the table.
		 */
		public abstract void execute(PiPiMessage message);

		/**
		 * Fetches the group named by the session's group ID and queues a database insert only when
		 * the result succeeds; failures are dropped.
		 */
		protected static void downloadGroupInfo(final PiPiSession session) {
			PiPiGroupDataManager.getInstance().requestGroupInfo(session.getmGroupID(), new PiPiGroupDataManager.GroupInfoCallback() {
				@Override
				public void callback(PiPiHttpTask task, PiPIGroup group, PiPiResult result) {
					if (result.isSucceeded()) {
						PiPiMessageManager.getInstance().addInsertGroupTask(group);
					}
				}
			});
		}

		/**
		 * Fetches the session's class and queues an insert of it only on success.
		 */
		protected static void downloadClassInfo(final PiPiSession session) {
			PiPiClassInfoManager.getInstance().requestClassInfo(session.getmClassID(), new PiPiClassInfoManager.PiPiClassInfoCallback() {
				@Override
				public void callback(PiPiResult result, PiPiClass piPiClass) {
					if (result.isSucceeded()) {
						PiPiMessageManager.getInstance().addInsertClassTask(piPiClass);
					}
				}
			});
		}

		/**
		 * Downloads a user's profile by ID and queues an insert of it only on success.
		 */
		protected static void downloadUserInfo(final String userID) {
			PiPiUserDataManager.getInstance().downloadUserInfo(userID, new PiPiUserManager.PiPiUserInfoCallback() {
				@Override
				public void callback(PiPiResult result, PiPiUser user) {
					if (result.isSucceeded()) {
						PiPiMessageManager.getInstance().addInsertUserTask(user);
					}
				}
			});
		}

		/**
		 * Fetches the session's consultant and queues an insert of it. When the current user has a
		 * coach star above zero, the session title is then rebuilt from the consultant's members.
		 */
		protected static void downloadConsultantInfo(final PiPiSession session) {
			PiPiConsultantDataManager.getInstance().requestConsultantInfo(session.getmConsultantID(), new PiPiConsultantDataManager.ConsultantInfoCallback() {
				@Override
				public void callback(PiPiHttpTask task, PiPiConsultant consultant, PiPiResult result) {
					if (result.isSucceeded()) {
						PiPiMessageManager.getInstance().addInsertConsultantTask(consultant);
						if (PiPiCurrentUserManager.getInstance().getUser().getmCoachStar() > 0) {
							updateConsultantName(session);
						}
					}
				}
			});
		}

		/**
		 * Renames a consultant session from the locally cached consultant. The loop has no break,
		 * so the last member whose identity key is "user" supplies the nickname. If the cache
		 * misses, or no such member has a non-empty name, nothing changes.
		 */
		private static void updateConsultantName(PiPiSession session) {
			if (session != null) {
				PiPiConsultant tmpConsultant = null;
				ArrayList<PiPiMember> members = null;
				String consultantName = "";
				if (!TextUtils.isEmpty(session.getmConsultantID())) {
					tmpConsultant = PiPiConsultantDataManager.getInstance().getConsultantByID(session.getmConsultantID());
				}
				if (tmpConsultant != null && tmpConsultant.getmMember() != null) {
					members = tmpConsultant.getmMember();
				}
				if (members != null) {
					for (int i = 0; i < members.size(); i++) {
						if (members.get(i).getmPiPiIdentity().getmKey().equals("user")) {
							consultantName = members.get(i).getmPiPiUser().getmNickName();
						}
					}
					if (!TextUtils.isEmpty(consultantName)) {
						// The new title is a fixed prefix plus the nickname; it is then saved to
						// the session store, queued for update and broadcast.
						session.setmTitle("免费咨询-" + consultantName);
						PiPiSessionManager.getInstance().updateSessionName(session);
						PiPiMessageManager.getInstance().addUpdateSessionTask(session);
						PiPiBrocastReceiverManager.sendUpdateSessionBrocast(session);
					}
				}
			}
		}

		/**
		 * Starts building a combined avatar from up to nine members, those at indexes 0 through 8.
		 * The key for the stored image is the session's class, group or user ID with a matching
		 * prefix, checked in that order; class ID "12" gives "class12".
		 */
		protected void createAvatar(ArrayList<PiPiMember> members, final PiPiSession session) {
			if (members != null) {
				String sessionID = "";
				if (!TextUtils.isEmpty(session.getmClassID())) {
					sessionID = "class" + session.getmClassID();
				} else if (!TextUtils.isEmpty(session.getmGroupID())) {
					sessionID = "group" + session.getmGroupID();
				} else if (!TextUtils.isEmpty(session.getmUserID())) {
					sessionID = "user" + session.getmUserID();
				}
				// only the images actually requested will call back
				int imageCount = 0;
				// The count comes first, so mURLLength is known before any callback can arrive.
				// For example, with 12 members of whom 7 of the first nine have an image, 7
				// requests are made and the avatar is built on the seventh callback. With none,
				// nothing is requested and no avatar is made.
				for (int i = 0; i < members.size() && i <= 8; i++) {
					if (members.get(i).getmPiPiUser().getMpiPiPiImage() != null) {
						imageCount++;
					}
				}
				mURLLength = imageCount;
				for (int i = 0; i < members.size() && i <= 8; i++) {
					if (members.get(i).getmPiPiUser().getMpiPiPiImage() != null) {
						requestImage(members.get(i).getmPiPiUser().getMpiPiPiImage().getmUrl(), sessionID, session);
					}
				}
			}
		}

		/**
		 * Requests one member image; its callback appends to the shared list and, on the last
		 * expected callback, builds the combined avatar.
		 */
		private void requestImage(String url, final String sessionID, final PiPiSession session) {
			if (TextUtils.isEmpty(url)) {

			}
			PiPiImageManager.getInstance().requestImage(url, new pipi.weightlimit.model.image.Callback() {

				@Override
				public void callback(PiPiImageTask task, PiPiMultiMediaObject bitmap) {
					mCounts++;
					// A missing or animated result still counts toward mCounts, so the avatar is
					// built even when some downloads fail; the logo fills that slot.
					if (bitmap == null || bitmap.isGif()) {
						mBitmaps.add(defaultBitmap);
					} else {
						PiPiMemoryImage image = (PiPiMemoryImage) bitmap;
						Bitmap mbitmap = image.getBitmap();
						mBitmaps.add(mbitmap);
					}
					// When all expected callbacks are in, the images are merged and stored under
					// the session key. The session's avatar URL is set to that key rather than a
					// web address, then the counters are reset for the next avatar.
					if (mCounts == mURLLength) {
						Bitmap finalBitmap = GroupFaceUtil.createGroupFace(AppContext.getInstance(), mBitmaps);
						PiPiImageStorageManager.getInstance().addImage(sessionID, BitmapUtil.bitmapToByte(finalBitmap));
						session.setmAvatarURl(sessionID);
						PiPiMessageManager.getInstance().addUpdateSessionTask(session);
						mBitmaps.clear();
						mCounts = 0;
						mURLLength = 0;
					}
				}
			});
		}

	}

	/**
	 * Returns the shared handler for a type, building the table on the first call. Types with no
	 * entry, such as WELCOME, give null.
	 */
	public static BaseMessageHandler getHandler(PiPiMessage.Type type) {
		if (mTable == null) {
			RegisteProcessor();
		}
		return mTable.get(String.valueOf(type));
	}

	/**
	 * Stores ordinary chat content, skipping messages already saved for their session so that
	 * repeats are ignored.
	 */
	private static class TextHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			if (message != null) {
				PiPiIMUser receiver = message.getmReceiver();
				String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(message);
				// Duplicates are detected by the pair of session ID and message ID.
				boolean isExisted = PiPiDatabaseManager.getInstance().isMessageExisted(sessionID, message.getID());
				if (!isExisted) {
					// The receiver's info download is posted even when the receiver is null; the
					// main-looper case checks for null.
					Message msg = Message.obtain();
					msg.what = MESSAGE_DOWNLOAD_RECEIVER_INFO;
					msg.obj = receiver;
					handler.sendMessage(msg);

					// New messages are saved as unread.
					message.setmIsRead(false);
					// consultant wait/info messages are not stored for coaches
					if ((message.mType == PiPiMessage.Type.CONSULTANT_WAIT || message.mType == PiPiMessage.Type.CONSULTANT_INFO)
							&& PiPiCurrentUserManager.getInstance().getUser().getmCoachStar() > 0) {

					} else {
						PiPiChatMessageManager.getInstance().insertMessage(message);
					}
				}
			}
		}
	}

	/**
	 * Creates a local session the first time a new-session message arrives. If a session with the
	 * derived ID already exists, the message has no effect.
	 */
	private static class NewSessionHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			if (message != null) {
				final PiPiNewSession newSession = message.getmPiPiNewSession();
				if (newSession != null) {
					final String sessionID = PiPiSessionManager.getInstance().getNewClassSessionID(newSession);
					PiPiSession tmpSession = PiPiSessionManager.getInstance().getSessionInfo(sessionID);
					if (tmpSession == null) {
						final PiPiSession session = new PiPiSession();
						session.setID(sessionID);
						session.setmLastUpdateTime(message.getmSendTime());
						// Only the first non-null target is used, in this order: class, group,
						// user, consultant. With none, the session is inserted holding only its ID
						// and update time.
						if (newSession.getmPiPiClass() != null) {
							session.setmTitle(newSession.getmPiPiClass().getmTitle());
							session.setmTopic(newSession.getmPiPiClass().getmTopicAddress());
							session.setmClassID(newSession.getmPiPiClass().getID());
							// Joining a class also sends a welcome message from the current user
							// to that class, with its create and send times in seconds.
							PiPiMessage msg = new PiPiMessage();
							msg.setID(PiPiChatMessageManager.getInstance().getMessageID());
							msg.setType(PiPiMessage.Type.WELCOME);
							msg.setmPiPiSender(PiPiCurrentUserManager.getInstance().getUser());
							msg.setmCreateTime(System.currentTimeMillis() / 1000);
							msg.setmSendTime(System.currentTimeMillis() / 1000);
							PiPiText text = new PiPiText();
							text.setmContent("欢迎您加入" + newSession.getmPiPiClass().getmTitle() + "，享受健康");
							msg.setmPiPiWelcome(text);
							PiPiIMUser receiver = new PiPiIMUser();
							receiver.setmClass(newSession.getmPiPiClass());
							msg.setmReceiver(receiver);
							PiPiChatMessageManager.getInstance().sendMessage(msg);
							try {
								// The session's last message is the incoming new-session message,
								// not the welcome message built above.
								session.setmLastMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (newSession.getmPiPIGroup() != null) {
							session.setmTitle(newSession.getmPiPIGroup().getmName());
							session.setmTopic(newSession.getmPiPIGroup().getmTopicAddress());
							session.setmGroupID(newSession.getmPiPIGroup().getID());
							try {
								session.setmLastMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (newSession.getmPiPiUser() != null) {
							session.setmTitle(newSession.getmPiPiUser().getmNickName());
							session.setmTopic(newSession.getmPiPiUser().getmTopicAddress());
							session.setmUserID(newSession.getmPiPiUser().getID());
							try {
								session.setmLastMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (newSession.getmPiPiConsultant() != null) {
							session.setmTitle(newSession.getmPiPiConsultant().getmName());
							session.setmTopic(newSession.getmPiPiConsultant().getmTopicAddress());
							session.setmConsultantID(newSession.getmPiPiConsultant().getID());
							try {
								session.setmLastMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (!TextUtils.isEmpty(newSession.getmPiPiConsultant().getmTopicAddress())) {
								try {
									// Subscribes to the consultant's topic with QoS 2. Only after
									// the broker confirms is the consultant-ready request sent; a
									// failed subscription sends nothing.
									PPEMQTTManager.getInstance().getClient().subscribe(newSession.getmPiPiConsultant().getmTopicAddress(), 2, null, new IMqttActionListener() {
										@Override
										public void onSuccess(IMqttToken iMqttToken) {
											PiPiConsultantManager.getInstance().requestConsultantReady(newSession.getmPiPiConsultant().getID(), new PiPiConsultantManager.ConsultantReadyCallback() {
												@Override
												public void callback(PiPiResult result) {
													if (result.isSucceeded()) {

													}
												}
											});

										}

										@Override
										public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

										}
									});

								} catch (MqttException e) {
									e.printStackTrace();
								}
							}
						}
						// Insert and broadcast happen before any info download, so listeners see
						// the session with only the fields filled in from the message.
						PiPiSessionManager.getInstance().insertSession(session);
						System.out.println("insertSessionMessage---------3");
						PiPiBrocastReceiverManager.sendNewSessionBrocast(session);
						String topic = session.getmTopic();
						// Subscribes to the session's own topic whatever the branch; for a
						// consultant this is the same topic subscribed above.
						PPEMQTTManager.getInstance().subscribe(topic);
						final String classID = session.getmClassID();
						// Class and group info are downloaded only when the local cache has no
						// entry; consultant info is always fetched, which also lets coaches get
						// the renamed title.
						if (!TextUtils.isEmpty(classID)) {
							PiPiClass ppclass = PiPiClassDataManager.getInstance().getClassInfo(classID);
							if (ppclass == null) {
								Message msg = Message.obtain();
								msg.what = MESSAGE_DOWNLOAD_CLASS_INFO;
								msg.obj = session;
								handler.sendMessage(msg);
							}
						}
						final String groupID = session.getmGroupID();
						if (!TextUtils.isEmpty(groupID)) {
							PiPIGroup group = PiPiGroupDataManager.getInstance().getGroupByID(groupID);
							if (group == null) {
								Message msg = Message.obtain();
								msg.what = MESSAGE_DOWNLOAD_GROUP_INFO;
								msg.obj = session;
								handler.sendMessage(msg);
							}
						}
						String consultantID = session.getmConsultantID();
						if (!TextUtils.isEmpty(consultantID)) {
							Message msg = Message.obtain();
							msg.what = MESSAGE_DOWNLOAD_CONSULTANT_INFO;
							msg.obj = session;
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}

	/**
	 * Marks a previously sent message as revoked and updates its session's unread count and
	 * last-message preview.
	 */
	private static class RevokeMessageHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			if (message != null) {
				PiPiMessage revokedMessage = message.getmRevokedMessage();
				if (revokedMessage != null) {
					revokedMessage.setmState(PiPiMessage.Status.REVOKED);
					String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(revokedMessage);
					PiPiSession session = PiPiSessionManager.getInstance().getSessionInfo(sessionID);
					if (session != null) {
						// The new-message count is reduced by one for the revoked message, but
						// never below zero.
						int count = session.getmNewMessageCount();
						if (count > 0) {
							count--;
						}
						session.setmNewMessageCount(count);
						// The preview is replaced only when the revoked message is the session's
						// latest. It takes the sender of the revoke message so the display can
						// show who revoked it.
						if (session.getmLastMessage() != null) {
							PiPiMessage tmpMessage = session.getmLastMessage();
							if (tmpMessage != null && tmpMessage.getID().equals(revokedMessage.getID())) {
								if (message.getmPiPiSender() != null) {
									revokedMessage.setmPiPiSender(message.getmPiPiSender());
								}
								session.setmLastMessage(revokedMessage);
							}
						}
					}
					// The state update and session update are queued, and both broadcasts are
					// sent, whether or not the session was found.
					PiPiMessageManager.getInstance().addUpdateMessageStateTask(sessionID, revokedMessage);
					PiPiMessageManager.getInstance().addUpdateSessionTask(session);
					Intent intent = new Intent();
					intent.setAction("message");
					intent.putExtra("message", message);
					PiPiBrocastReceiverManager.sendUpdateSessionBrocast(session);
					AppContext.getInstance().sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Records a members-joined event as an unread message, queues the new members under their
	 * class or group session, and fetches each member's profile.
	 */
	private static class NewMemberHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			if (message != null && message.getmNewMembers() != null) {
				final PiPiMembersChange membersChange = message.getmNewMembers();
				if (membersChange != null) {
					ArrayList<PiPiMember> members = membersChange.getmMembers();
					message.setmIsRead(false);
					PiPiChatMessageManager.getInstance().insertMessage(message);
					String type = null;
					String sessionID = null;
					// Class takes priority over group: class ID "3" gives type "class" and session
					// "class3". With neither, the type and session ID stay null.
					if (!TextUtils.isEmpty(membersChange.getmClassID())) {
						type = "class";
						sessionID = "class" + membersChange.getmClassID();
					} else if (!TextUtils.isEmpty(membersChange.getmGroupID())) {
						type = "group";
						sessionID = "group" + membersChange.getmGroupID();
					}
					PiPiMessageManager.getInstance().addInsertMembersTask(sessionID, type, members);
					// One download message is posted per member, so a change with five members
					// starts five profile requests.
					for (PiPiMember member : members) {
						PiPiUser user = member.getmPiPiUser();
						Message msg = Message.obtain();
						msg.what = MESSAGE_DOWNLOAD_USER_INFO;
						msg.obj = user;
						handler.sendMessage(msg);
					}
					Intent intent = new Intent();
					intent.setAction("message");
					intent.putExtra("message", message);
					AppContext.getInstance().sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Passes the whole message to the message manager's task queue for removal of the listed users
	 * from their session.
	 */
	private static class RemoveMemberHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			PiPiMessageManager.getInstance().addRemoveSessionUserTask(message);
		}
	}

	/**
	 * Saves a class notice and refreshes that class's session.
	 */
	private static class NotificationHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			// The notice is stored only when the message has both a notice and a receiver with a
			// class. It is keyed by the receiver's class ID.
			if (message != null && message.getmNotice() != null && message.getmReceiver() != null
					&& message.getmReceiver().getmClass() != null) {
				String classID = message.getmReceiver().getmClass().getID();
				PiPiNotice notice = message.getmNotice();
				// Each notice is stored as unread and not yet shown as a popup, timestamped with
				// the message's send time.
				notice.setmIsPopup(false);
				notice.setmIsRead(false);
				notice.setmTime(message.getmSendTime());
				PiPiMessageManager.getInstance().addInsertNotificationTask(classID, notice);
				// The session is looked up under "class" plus the class ID before the session
				// manager updates it from the message.
				PiPiSession session = PiPiSessionManager.getInstance().getSessionInfo("class" + classID);
				// The type is forced to NOTIFICATION before the message is handed to the session
				// manager.
				message.setType(PiPiMessage.Type.NOTIFICATION);
				PiPiSessionManager.getInstance().updateSession(message);
				PiPiBrocastReceiverManager.sendUpdateSessionBrocast(session);
			}
		}
	}

	/**
	 * Collects all new-class messages into one fixed session. The session is created with its
	 * title and first message only once; later messages only refresh its time, count a hit and
	 * queue a notification insert.
	 */
	private static class NewClassHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			if (message != null) {
				String sessionID = "new_class_notification";
				PiPiSession session = PiPiSessionManager.getInstance().getSessionInfo(sessionID);
				if (session == null) {
					session = new PiPiSession();
					session.setID(sessionID);
					try {
						session.setmLastMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
					session.setmTitle("带班提醒");
					PiPiSessionManager.getInstance().insertSession(session);
				}
				session.setmLastUpdateTime(message.getmSendTime());
				PiPiSessionManager.getInstance().hit(session);
				PiPiMessageManager.getInstance().addInsertNewClassNotificationTask(message);
				PiPiBrocastReceiverManager.sendUpdateSessionBrocast(session);
			}
		}
	}

	/**
	 * Relays a logout message as a "logout" broadcast carrying the message; no local state is
	 * changed here.
	 */
	private static class LogoutHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			if (message != null) {
				Intent intent = new Intent();
				intent.setAction("logout");
				intent.putExtra("message", message);
				AppContext.getInstance().sendBroadcast(intent);
			}
		}
	}

	/**
	 * Runs on the main thread, so every info download posted by a handler starts from there. Each
	 * case casts msg.obj to the type its sender stored.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DOWNLOAD_RECEIVER_INFO:
				PiPiIMUser receiver = (PiPiIMUser) msg.obj;
				if (receiver != null) {
					receiver.downloadInfo();
				}
				break;
			case MESSAGE_DOWNLOAD_CLASS_INFO:
				PiPiSession session = (PiPiSession) msg.obj;
				BaseMessageHandler.downloadClassInfo(session);
				break;
			case MESSAGE_DOWNLOAD_GROUP_INFO:
				PiPiSession sessionGroup = (PiPiSession) msg.obj;
				BaseMessageHandler.downloadGroupInfo(sessionGroup);
				break;
			case MESSAGE_DOWNLOAD_USER_INFO:
				PiPiUser user = (PiPiUser) msg.obj;
				// Only the user's ID is passed on; the helper fetches the full profile.
				BaseMessageHandler.downloadUserInfo(user.getID());
				break;
			case MESSAGE_DOWNLOAD_CONSULTANT_INFO:
				PiPiSession consultantSession = (PiPiSession) msg.obj;
				BaseMessageHandler.downloadConsultantInfo(consultantSession);
				break;
			}
		}
	};

	/**
	 * Removes a session and drops its MQTT subscription. The topic comes from the locally cached
	 * class, group or consultant, so a cache miss skips the unsubscribe but still removes the
	 * session.
	 */
	private static class RemoveSessionHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			if (message != null) {
				PiPiNewSession removeSession = message.getmRemoveSession();
				if (removeSession != null) {
					String sessionID = PiPiSessionManager.getInstance().getNewClassSessionID(removeSession);
					if (removeSession.getmPiPiClass() != null) {
						String classID = removeSession.getmPiPiClass().getID();
						PiPiClass piPiClass = PiPiClassDataManager.getInstance().getClassInfo(classID);
						if (piPiClass != null) {
							String topic = piPiClass.getmTopicAddress();
							PPEMQTTManager.getInstance().unSubscribe(topic);
						}
					} else if (removeSession.getmPiPIGroup() != null) {
						String groupID = removeSession.getmPiPIGroup().getID();
						PiPIGroup group = PiPiGroupDataManager.getInstance().getGroupByID(groupID);
						if (group != null) {
							String topic = group.getmTopicAddress();
							PPEMQTTManager.getInstance().unSubscribe(topic);
						}
					} else if (removeSession.getmPiPiConsultant() != null) {
						String consulantID = removeSession.getmPiPiConsultant().getID();
						PiPiConsultant consultant = PiPiConsultantDataManager.getInstance().getConsultantByID(consulantID);
						if (consultant != null) {
							String topic = consultant.getmTopicAddress();
							PPEMQTTManager.getInstance().unSubscribe(topic);
						}
					}
					// Listeners are told to reload through a "new_session" broadcast with no
					// extras.
					PiPiSessionManager.getInstance().removeSession(sessionID);
					Intent intent = new Intent();
					intent.setAction("new_session");
					AppContext.getInstance().sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Renames an existing group session to the group name in the update and tells listeners to
	 * reload. It does nothing when the session is not found locally.
	 */
	private static class UpdateGroupHandler extends BaseMessageHandler {

		@Override
		public void execute(PiPiMessage message) {
			if (message != null) {
				PiPiNewSession updateSession = message.getmUpdateSession();
				if (updateSession != null) {
					String sessionID = PiPiSessionManager.getInstance().getNewClassSessionID(updateSession);
					PiPiSession session = PiPiSessionManager.getInstance().getSessionInfo(sessionID);
					if (session != null) {
						session.setmTitle(updateSession.getmPiPIGroup().getmName());
						PiPiSessionManager.getInstance().updateSessionName(session);
						Intent intent = new Intent();
						intent.setAction("new_session");
						AppContext.getInstance().sendBroadcast(intent);
					}
				}
			}
		}
	}

}
