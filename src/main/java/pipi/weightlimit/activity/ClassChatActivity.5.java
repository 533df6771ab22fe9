package pipi.weightlimit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.chat.IMMessageStateObserver;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiConsultant;
import pipi.weightlimit.model.data.PiPiFoodCard;
import pipi.weightlimit.model.data.PiPiIMUser;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiLink;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiMessage.SendingStatus;
import pipi.weightlimit.model.data.PiPiMessage.Status;
import pipi.weightlimit.model.data.PiPiMessage.Type;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiSportsCard;
import pipi.weightlimit.model.data.PiPiText;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.data.PiPiVoice;
import pipi.weightlimit.model.data.PiPiWeightCard;
import pipi.weightlimit.model.managers.PiPiChatMessageManager;
import pipi.weightlimit.model.managers.PiPiClassDataManager;
import pipi.weightlimit.model.managers.PiPiConsultantDataManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiGroupDataManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiMessageManager.QueryFirstNoticeCallback;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUploadVoiceManager;
import pipi.weightlimit.model.managers.PiPiUploadVoiceManager.UploadAudioCallback;
import pipi.weightlimit.model.managers.PiPiUserDataManager;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.utils.PPThreadUtil;
import pipi.weightlimit.utils.SharedPreferencesUtil;
import pipi.weightlimit.view.XListView;

public class ClassChatActivity extends BaseActivity implements View.OnClickListener,IMMessageReceiver,
		XListView.IXListViewListener, FaceFragment.OnEmojiClickListener{
	
	private String fileName;
	private String mAtUserName;
	private EditText mEditText;
	private XListView mListView;
	private ArrayList<PiPiMember> mMembers;
	
	private PiPiSession mPiPiSession;
	private ArrayList<PiPiMessage> mPiPiMessage;
	private ChatMessageProcessor mChatMessageProcessor;
	

	/**
	 * Row view to the ID of the message it currently displays.
	 */
	private HashMap<View,String> mViewTable;
	/**
	 * Scaled image paths queued for sendPicture; items are only added here.
	 */
	private ArrayList<String> mImagePaths;
	
	private String mRecordPath = "";
	
	/**
	 * Recording length in seconds; truncated to int when sent.
	 */
	private float mRecordTime;
	private boolean mIsConsultant;
	private boolean mIsTimeOut;
	private boolean mIsBackAt = false;
	private String path = Environment.getExternalStorageDirectory() + "/pipifit/";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 9 is dispatched by resultCode: 1–3 meal, 4 sports, 5 weight, 6–8 comments, 10
		// @-nickname insert, 26 text sent with mAtUserName.
		if(9 == requestCode){
			if((1== resultCode) ||(2==resultCode)||(3==resultCode)){
				sendMealMessage(data);
			}else if(4== resultCode){
				sendSportsMessage(data);
			}else if(5== resultCode){
				sendWeightMessage(data);
			}else if(6== resultCode){
				sendMealCommentMessage(data);
			}else if(7== resultCode){
				sendSportCommentMessage(data);
			}else if(8== resultCode){
				sendWeightCommentMessage(data);
			}else if(10 == resultCode){
				String nickname = data.getStringExtra("nickname");
				// Marks that the keyboard mode and nickname came back from the @ picker.
				mIsBackAt = true;
				setModeKeyBoard();
				mEditText.append(nickname + " ");
			}else if(26 == resultCode){
				// The trailing space ends the @name for the parser in sendTextMessage.
				String content = data.getStringExtra("content");
				sendTextMessage(content + "@" + mAtUserName + " ");
			}
		}
		
		if(10 == requestCode){
			if(Activity.RESULT_OK == resultCode){
				
				// EXTRA_OUTPUT was set in openCamera, so the photo is read from path + fileName
				// rather than from data. openCamera must therefore have set fileName first.
				File file = new File(path + fileName);
				mImagePaths.add(ImageUtils.scalImage(file.getAbsolutePath()));
				
				// sendPicture walks mImagePaths, not its argument, so every path still held there
				// is sent.
				sendPicture(mImagePaths);
			}
		}
		
		if(15==requestCode){
			if(14 == resultCode){
				String str=data.getStringExtra("user_content");
				sendTextMessage(str);
			}
		}
		
		if((18 == requestCode)&&(19 == resultCode)){
			
			PiPiMessage message = (PiPiMessage) data.getSerializableExtra("message");
			ChatMessageBaseHandler handler = mChatMessageProcessor.getHandler(message.getType());
			// The handler is looked up by message type and may be null. The session check below
			// limits the second call to messages of the current session.
			if((message.getType() == Type.NOTIFICATION)&& (handler != null)){
				handler.execute(message);
			}
			if(handler != null){
				String sessionID = PiPiSessionManager.getInstance().getMessageSessionID(message);
				String currentSessionID = mPiPiSession.getID();
				if(sessionID.equals(currentSessionID)){
					handler.execute(message);
				}
			}
			
		}
		// These results are handed to mHandler as message codes rather than applied here.
		// Callbacks such as the notice query below may run off the UI thread.
		if((66 == requestCode)&&(67==resultCode)
				&& (data != null)){
			PiPiMessage message = (PiPiMessage) 
					data.getSerializableExtra("message");
			Message msg = Message.obtain();
			msg.what = 21;
			msg.obj = message;
			mHandler.sendMessage(msg);
		}
		
		if((70 == requestCode)&& (26==resultCode)){
			String content = data.getStringExtra("content");
			sendTextMessage(content);
		}
		
		// Request 66 blocks are independent ifs; each resultCode matches at most one of them.
		if(66 == requestCode){
			if(6 == resultCode){
				sendMealCommentMessage(data);
			}
			else if(7 == resultCode){
				sendSportCommentMessage(data);
			}
			else if(resultCode== 8){
				sendWeightCommentMessage(data);
			}
		}
		
		if((66 == requestCode)&&(2==resultCode)){
			if(!TextUtils.isEmpty(mPiPiSession.getmClassID())){
				PiPiMessageManager.getInstance().addQueryFirstNoticeTask(
						mPiPiSession.getmClassID(), 
						new QueryFirstNoticeCallback(){

					@Override
					public void callback(PiPiNotice notice) {
						if(notice != null){
							boolean isRead = true;
							if(!notice.ismIsRead()){
								isRead = false;
							}
							Message message = Message.obtain();
							message.what = 31;
							message.obj = isRead;
							mHandler.sendMessage(message);
						}
					}
					
				});
			}
		}
		
		if((66 == requestCode)&&(69==resultCode)){
			String newName = data.getStringExtra("name");
			if(!TextUtils.isEmpty(newName)){
				Message msg = Message.obtain();
				msg.what = 24;
				msg.obj = newName;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	private void sendPicture(ArrayList<String> urls){
		System.out.println("sendPicture urls22222 = " + mImagePaths.toString());
		for(String url : mImagePaths){
			PiPiMessage message = new PiPiMessage();
			PiPiImage image = new PiPiImage();
			image.setmPath(url);
			image.setmWidth(ImageUtils.getImageWidth(url));
			image.setmHeight(ImageUtils.getImageHeight(url));
			message.setmPiPiImage(image);
			message.setType(Type.PICTURE);
			message = setMessageContent(false, message);
			message.setmIsRead(true);
			PiPiChatMessageManager.getInstance().insertMessage(message);
			SendImageFactory factory = new SendImageFactory(url,message);
			// Uploads run on PPThreadUtil pool 1 after the message is stored locally, so the row
			// appears at once with SENDDING status.
			PPThreadUtil.getInstance(1).addTask(factory);
		}
		// One refresh covers all images in the batch.
		refresh(true);
	}
	
	private void sendVoice(String url,int duration){
		PiPiMessage message = new PiPiMessage();
		PiPiVoice voice = new PiPiVoice();
		voice.setmUrl(url);
		voice.setmSeconds(duration);
		message.setmPiPiVoice(voice);
		message.setType(Type.VOICE);
		sendMessage(message);
	}
	
	
	private void sendMealMessage(Intent data){
		if(data != null){
			PiPiFoodCard foodCard= null;
			// A missing extra makes toString throw; that exception, like a failed cast, is caught
			// here. foodCard then stays null and nothing is sent.
			try{
				foodCard = (PiPiFoodCard) data.getSerializableExtra(
								"food_card");
				System.out.println("AddCardActivity main foodcard2 = "+ foodCard.toString());
			}catch(Exception e){
				
			}
			
			if(foodCard != null){
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiFoodCard(foodCard);
				message.setType(Type.ADD_MEAL);
				
				sendMessage(message);
			}
		}
	}
	
	private void sendMealCommentMessage(Intent data){
		if(data!= null){
			PiPiFoodCard mealCard = null;
			try{
			    mealCard =  (PiPiFoodCard) data.
						getSerializableExtra("meal_card_comment");
			    System.out.println("CommentFoodCardActivity mPiPiCard3 = " + mealCard.toString());
			}catch(Exception e){
				
			}
			if(mealCard != null){
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiFoodComment(mealCard);
				message.setType(Type.COMMENT_MEAL);
				
				sendMessage(message);
			}
		}
	}
	
	private void sendSportsMessage(Intent data){
		if(data != null){
			PiPiSportsCard sportsCard = null;
			try{
				sportsCard = (PiPiSportsCard) data.
						getSerializableExtra("sports_card");
			}catch(Exception e){
				
			}
			
			if(sportsCard != null){
				
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiSportsCard(sportsCard);
				message.setType(Type.SPORTS);
				
				sendMessage(message);
			}
		}
	}
	
	private void sendSportCommentMessage(Intent data){
		if(data != null){
			PiPiSportsCard sportsCard = null;
			try{
				sportsCard = (PiPiSportsCard) data.
						getSerializableExtra("sport_card_comment");
			}catch(Exception e){
				
			}
			if(sportsCard != null){
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiSportsComment(sportsCard);
				message.setType(Type.COMMENT_SPORT);
				sendMessage(message);
			}
		}
	}
	
	private void sendWeightMessage(Intent data){
		PiPiWeightCard weightCard = null;
		// A null data throws inside this try and is caught, so nothing is sent.
		try{
			weightCard = (PiPiWeightCard)
					data.getSerializableExtra(
							"weight_card");
		}catch(Exception e){
			
		}
		if(weightCard != null){
			PiPiMessage message = new PiPiMessage();
			message.setmPiPiWeightCard(weightCard);
			message.setType(Type.WEIGHT);
			sendMessage(message);
		}
	}
	
	private void sendWeightCommentMessage(Intent data){
		if(data != null){
			PiPiWeightCard weightCard = null;
			try{
				 weightCard = (PiPiWeightCard) 
						 data.getSerializableExtra(
								 "weight_card_comment");
			}catch(Exception e){
				
			}
			if(weightCard != null){
				PiPiMessage message = new PiPiMessage();
				message.setmPiPiWeightComment(weightCard);
				message.setType(Type.COMMENT_WEIGHT);
				sendMessage(message);
			}
		}
	}
	
	private void sendLinkMessage(PiPiLink link){
		if(link != null){
			PiPiMessage message = new PiPiMessage();
			message.setmPiPiLink(link);
			message.setType(Type.LINK);
			sendMessage(message);
		}
	}
	
	private void sendEvaluationMessage(){
		PiPiLink evaluation = new PiPiLink();
		evaluation.setmUrl("pipifit://evaluation");
		evaluation.setmTitle("测一测|看看我能瘦几斤");
		evaluation.setmContent("填写基本信息，就知道能瘦多少斤。");
		PiPiImage image = new PiPiImage();
		image.setmUrl("http://img.app.example/default/report.png");
		evaluation.setmImage(image);
		
		PiPiMessage message = new PiPiMessage();
		message.setmPiPiLink(evaluation);
		message.setType(Type.LINK);
		sendMessage(message);
	}
	
	private void sendReportMessage(PiPiLink link){
		if(link != null){
			PiPiMessage message = new PiPiMessage();
			message.setmPiPiLink(link);
			message.setType(Type.LINK);
			sendMessage(message);
		}
	}

	private void sendTextMessage(String str){
		if(!TextUtils.isEmpty(str)){
			PiPiMessage message = new PiPiMessage();
			PiPiText text = new PiPiText();
			text.setmContent(str);
			if(str.contains("@")){
				str.split("@");
				int j =0;
				// Example: "hi @Ann @Bob" yields names [Ann, Bob]. The loop stops at an '@' that
				// is the last character, and an '@' followed directly by a space adds an empty
				// name. Each name is resolved against mMembers, so userID keeps the same order and
				// length as name.
				ArrayList<String> name = new ArrayList<String>();
				// collect every "@name" up to the next space (or the end of the text)
				while(true)
				{	
				    j=str.indexOf("@", j);
				    if(j == -1 || j >= str.length() -1){  
				        break;  
				    } 
				    int t =  str.indexOf(" ", j);
				    String content;
				    if(t == -1 && j != -1){
				    	content = str.substring(j+1,str.length() );
				    	name.add(content);
				    	break;
				    }
					content = str.substring(j+1,t );
					name.add(content);
				    j = t;
				}
				ArrayList<String> userID = new ArrayList<String>();
				if (name != null && name.size() > 0) {
					for (int i = 0; i < name.size(); i++) {
						userID.add(PiPiUserDataManager
								.getInstance().getUserIDByName(name.get(i),
										this.mMembers));
					}

					message.setmAtList(userID);
				} 
			}
			message.setmPiPiText(text);
			message.setType(Type.TEXT);
			sendMessage(message);
		}
	}
	
	private void reSendMessage(PiPiMessage message){
		doSendMessage(true, message);
	}
	
	private void sendMessage(PiPiMessage message){
		doSendMessage(false,message);
	}
	
	private PiPiMessage setMessageContent(boolean isResend,PiPiMessage message){
		// A null message is returned unchanged, so doSendMessage's null check must come before
		// this call.
		if(message == null){
			return null;
		}
		message.setmIsReceive(false);
		message.sendStatus = SendingStatus.SENDDING;
		if(!isResend){
			message.setID(PiPiChatMessageManager.getInstance().getMessageID());
		}
		message.setmPiPiSender(PiPiCurrentUserManager.getInstance().getUser());
		// Times are in seconds: 1700000000123 ms is stored as 1700000000.
		message.setmCreateTime(System.currentTimeMillis() / 1000);
		message.setmSendTime(System.currentTimeMillis() / 1000);
		message.setmState(Status.NORMAL);
		
		PiPiIMUser receiver = new PiPiIMUser();
		// The receiver is the first non-empty session ID, in the order class, group, user,
		// consultant. With no session or no ID it stays an empty PiPiIMUser.
		if(mPiPiSession != null){
			if(!TextUtils.isEmpty(mPiPiSession.getmClassID())){
				PiPiClass tmpClass = PiPiClassDataManager.getInstance().
						getClassInfo(mPiPiSession.getmClassID());
				receiver.setmClass(tmpClass);
			}else if(!TextUtils.isEmpty(mPiPiSession.getmGroupID())){
				PiPIGroup tmpGroup = PiPiGroupDataManager.getInstance().
						getGroupByID(mPiPiSession.getmGroupID());
				receiver.setmGroup(tmpGroup);
			}else if(!TextUtils.isEmpty(mPiPiSession.getmUserID())){
				PiPiUser tmpUser = PiPiUserDataManager.getInstance().
						getUserByID(mPiPiSession.getmUserID());
				receiver.setmUser(tmpUser);
			}else if(!TextUtils.isEmpty(mPiPiSession.getmConsultantID())){
				PiPiConsultant tmpConsultant = PiPiConsultantDataManager.getInstance().
						getConsultantByID(mPiPiSession.getmConsultantID());
				receiver.setmConsultant(tmpConsultant);
			}
		}
		message.setmReceiver(receiver);
		if(!isResend){
			mPiPiMessage.add(message);
		}
		return message;
	}
	
	private void doSendMessage(boolean isResend,PiPiMessage message){
		// Always-scroll keeps the list pinned to the newest row once the sent message is added.
		if(mListView != null){
			mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		
		if(message == null){
			return;
		}
		final PiPiMessage tmpMessage = message;
		message.setmIsRead(true);
		message.sendStatus = SendingStatus.SENDDING;
		// The input is cleared for every send, including cards, voice and links.
		if(mEditText != null){
			mEditText.setText("");
		}
		// Resends keep their ID and are not appended to mPiPiMessage a second time. New messages
		// get a fresh ID and are appended inside setMessageContent.
		PiPiChatMessageManager.getInstance(ClassChatActivity.this).
				sendMessage(isResend, setMessageContent(isResend, message), new IMMessageStateObserver(){

					// Status goes on tmpMessage, the instance held in mPiPiMessage. The callback's
					// message supplies the ID and is what gets persisted. The max message ID is
					// saved only on success.
					@Override
					public void onMessageDeliverResult(PiPiResult result,
							PiPiMessage message) {
						if(result.isSucceeded()){
							tmpMessage.sendStatus = SendingStatus.SUCCESS;
							if(!TextUtils.isEmpty(message.getID())){
								SharedPreferencesUtil.saveMaxMessageID(message.getID());
							}
						}else{
							tmpMessage.sendStatus = SendingStatus.FAILED;
						}
						
						PiPiMessageManager.getInstance().addUpdateMessageTask(
								mPiPiSession.getID(), message);
						if(!TextUtils.isEmpty(message.getID())){
							// update the row that shows this message
							for(Iterator<View> iterator = mViewTable.keySet().iterator(); iterator.hasNext();){
								
									View keyView = (View) iterator.next();
									String messageID = mViewTable.get(keyView);
									if(!TextUtils.isEmpty(messageID)
											&& messageID.equals(message.getID())){
										ViewHolder viewHolder = (ViewHolder) keyView.getTag();
										if(tmpMessage.sendStatus == SendingStatus.SUCCESS){
											viewHolder.progressBar.setVisibility(View.GONE);
											viewHolder.sendStatus.setVisibility(View.GONE);
										}else if(tmpMessage.sendStatus == SendingStatus.FAILED){
											viewHolder.progressBar.setVisibility(View.GONE);
											viewHolder.sendStatus.setVisibility(View.VISIBLE);
										}
										break;
									}
								}
						}
					}
			
		});
		refresh(true);
		// Consultant sessions trigger sendTimeOutMessage after each send until mIsTimeOut is set.
		if((mIsConsultant) &&(!mIsTimeOut)){
			sendTimeOutMessage();
		}
	}
	
	/**
	 * One handler per message type, supplied by mChatMessageProcessor.getHandler.
	 */
	private abstract class ChatMessageBaseHandler
	{
		
		public abstract void execute(PiPiMessage message);
		
	}
	
	private void getVoiceMessage(){
		// The voice message is sent only after the upload returns a URL; a failed upload sends
		// nothing. mRecordTime is read when the callback fires and truncated to whole seconds.
		PiPiUploadVoiceManager.getInstance().uploadAudio(mRecordPath,
				new UploadAudioCallback(){

					@Override
					public void callback(PiPiResult result, String url) {
						if(result.isSucceeded()){
							sendVoice(url,(int) mRecordTime);
						}
					}
					
				});
	}
	
	
	private void openCamera(){
		// mkdir creates only the last directory level.
		File file = new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		// Stored in a field because the result handler rebuilds the same path; the name is current
		// millis plus ".jpg".
		fileName = String.valueOf(System.currentTimeMillis() + ".jpg");
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path + fileName)));
	    startActivityForResult(intent, 10);
	}
	
	/**
	 * Held as each row view's tag. Fields cover all row layouts; a given row sets only those it
	 * uses.
	 */
	public class ViewHolder{
		ImageView headImg;
		ImageView image;
		TextView name;
		ImageView sercet;
		TextView weight;
		TextView bodyfat;
		ImageView quality;
		TextView message;
		ImageView sendStatus;
		View hasNew;
		TextView seconds;
		TextView timeContent;
		View timeLayout;
		
		TextView commentCardText;
		TextView foodCardText;
		
		TextView foodType;
		
		ProgressBar progressBar;
		
		ImageView imageView;
		TextView ownName;
		
		View linkLayout;
		TextView linkTitle;
		TextView linkContent;
		ImageView linkImage;
		
		GridView foodCardGridView;
		GridView sportsCardGridView;
		View weightLayout;
		View foodCardLayout;
		View voiceLayout;
		
		TextView newMemberContent;
		
		View isOpenDayLayout;
	}
	
	private void clearNewMessageCount(){
			mPiPiSession.setmNewMessageCount(0);
			// The reset count is persisted through a queued task, not written directly.
			PiPiMessageManager.getInstance().addUpdateSessionTask(mPiPiSession);
	}
	
	private void showEvaluationDialog(){
		// The evaluation link is sent only after the user confirms; cancel only dismisses.
		new AlertDialog.Builder(ClassChatActivity.this).setTitle("是否发送评估链接")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            sendEvaluationMessage();
        }    
    }).setNegativeButton("取消", new DialogInterface.OnClickListener() 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            
        }
    }).show();
	}

}
