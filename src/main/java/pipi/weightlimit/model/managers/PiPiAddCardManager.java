/*
 * Builds and sends the request for a diet, exercise or weight check-in card, either for the
 * signed-in user or for a coach posting on a member's behalf, and turns the server's reply into
 * image lists, ids and a user for the caller. Both upload methods choose the card content by the
 * card's type code. They then add class, user and image fields and hand the map to the inherited
 * postURL, with a Callback that parses the response. The single shared instance also holds a
 * sports-type list and an image-URL list that callers set, read and clear between uploads.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCard;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiSportsItem;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiAddCardManager extends PiPiManager{

	private static final String PATH = "https://api.app.example/user/card";
	private static final String PATH_COACH = "classes/instead/card";

	/**
	 * Holds the caller's own list reference, not a copy, so clearType empties the caller's list as
	 * well.
	 */
	private ArrayList<String> mType;
	/**
	 * Created with the instance and never reassigned, so getImageUrls always returns this live
	 * list and never null; clearImage empties it in place.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String> ();
	
	private static PiPiAddCardManager instance = null;
	private static Object lock = new Object();

	/**
	 * Lazily creates the one shared instance. The null check and the construction both run inside
	 * the lock, so two threads cannot each build one.
	 */
	public static PiPiAddCardManager getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new PiPiAddCardManager();
			}
		}
		return instance;
	}

	public void setSportsType(ArrayList<String> type){
		mType = type;
	}
	
	public void clearType(){
		if(mType != null){
			mType.clear();
		}
	}
	
	public ArrayList<String> getImageUrls(){
		if(mImageUrls != null){
			return mImageUrls;
		}
		return null;
	}
	
	public void clearImage(){
		if(mImageUrls != null){
			mImageUrls.clear();
		}
	}
	
	public interface PiPiAddCardCallback {
		public void callback(PiPiResult result, ArrayList<PiPiImage> imgs, ArrayList<PiPiImage> thumbs, String cardId, String classId, PiPiUser user);
	}

	/**
	 * Posts a card for the signed-in user. card.getmType() selects the content: 1 sends a meal
	 * object, 2 a sport array and 3 a weight object under "fat"; any other code sends only the
	 * class, user and image fields. jsonArray must be the text of a JSON array of images; text
	 * that fails to parse leaves images out of the request.
	 */
	public PiPiHttpTask uploadCardData(String classID, PiPiCard card, String jsonArray, final PiPiAddCardCallback callback){
		String userId = null;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject  foodObj        = new JSONObject ();
		JSONObject  classObj       = new JSONObject ();
		JSONObject  userObj        = new JSONObject ();
		JSONArray   sportArray     = new JSONArray  ();
		JSONObject  weightObj      = new JSONObject ();
		
		// Without a login, userId stays null and the "user" key is left out further down.
		if(PiPiCurrentUserManager.getInstance().isLogin()){
			userId = PiPiCurrentUserManager.getInstance().getUser().getID();
		}
		
		// Meal card: the food card's own type 0, 1 or 2 files the same object under breakfast,
		// lunch or supper. Any other subtype builds the object but sends no meal key.
		if(card.getmType() == 1){
			try {
				foodObj.put("content", card.getmFoodCard().getmContent());
				if(card.getmFoodCard().ismIsOpenDay()){
					foodObj.put("open_day", 1);
				}else{
					foodObj.put("open_day", 0);
				}
			} catch (Exception e) {
			}
			if(card.getmFoodCard().getmType() == 0){
				try {
					parameters.put("breakfast", foodObj);
				} catch (Exception e) {
				}
			}
			
			if(card.getmFoodCard().getmType() == 1){
				try {
					parameters.put("lunch", foodObj);
				} catch (Exception e) {
				}
			}
			
			if(card.getmFoodCard().getmType() == 2){
				try {
					parameters.put("supper", foodObj);
				} catch (Exception e) {
				}
			}
		}
		
		if(card.getmType() == 2){
			try {
				// Each sports item becomes {"items": name}, so items named run and swim give
				// [{"items":"run"},{"items":"swim"}]. If an item throws part way through, "sport"
				// is never put, because the put comes after the loop.
				for(int i = 0 ;i < card.getmSportsCard().getmItems().size();i++){
					JSONObject  sportObj = new JSONObject ();
					sportObj.put("items", ((PiPiSportsItem) card.getmSportsCard().getmItems().get(i)).getName());
					sportArray.put(sportObj);
				}
				parameters.put("sport", sportArray);
			} catch (Exception e) {
			}
		}
		
		if(card.getmType() == 3){
			try {
				// Weight and body fat are sent only when non-empty, while permission is always
				// sent. A card with only a permission therefore posts an object holding just
				// "permission" under "fat".
				if(!TextUtils.isEmpty(card.getmWeightCard().getmWeight())){
					weightObj.put("weight", card.getmWeightCard().getmWeight());	
				}
				if(!TextUtils.isEmpty(card.getmWeightCard().getmBodyFat())){
					weightObj.put("body_fat", card.getmWeightCard().getmBodyFat());	
				}
				weightObj.put("permission", card.getmWeightCard().getmPermission());	
				parameters.put("fat", weightObj);
			} catch (Exception e) {
			}
		}
		
		try {	
			// "classes" is always sent. With a null classID, org.json's put removes the key, so
			// the object goes out as {}.
			classObj.put("id", classID);			
			parameters.put("classes", classObj);
		} catch (Exception e) {
		}
		try {			
			if(!TextUtils.isEmpty(userId)){
				userObj.put("id", userId);				
				parameters.put("user", userObj);
			}					
		} catch (Exception e) {
		}
		try {
			if(!TextUtils.isEmpty(jsonArray)){
				// Parsed here so the request carries a JSON array rather than a quoted string.
				JSONArray  imgArray     = new JSONArray  (jsonArray);
				parameters.put("images", imgArray);
			}
		} catch (JSONException e) {
		}		

		System.out.println("parameters = "+parameters.toString());
		// The callback also runs on failure, with empty results. Fields missing from data leave
		// empty strings, empty lists and a null user.
		return super.postURL(PATH, parameters, new Callback() {

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject respData,
					PiPiResult result) {
				ArrayList<PiPiImage> images = new ArrayList<PiPiImage>();
				ArrayList<PiPiImage> thumbs = new ArrayList<PiPiImage>();
				String cardID  = "",classID = "";
				PiPiUser  user = null;
				if (result.isSucceeded() && respData != null) {
					try {
						// A reply without "data" leaves every default. Inside data, a missing
						// "images" array makes the loop throw, and the catch ends parsing there,
						// so thumbs, card id, user and class id keep their defaults. "thumb"
						// itself is optional.
						JSONObject tmpObject = respData.optJSONObject("data");
						if (tmpObject != null) {
							JSONArray tmpArray = tmpObject.optJSONArray("images");
							for (int i = 0; i < tmpArray.length(); i++) {
								PiPiImage image = PiPiImage.Parse(tmpArray.getJSONObject(i));
								images.add(image);
							}
							JSONArray thumbArray = tmpObject.optJSONArray("thumb");
							if(thumbArray != null){
								for (int i = 0; i < thumbArray.length(); i++) {
									PiPiImage image = PiPiImage.Parse(thumbArray.getJSONObject(i));
									thumbs.add(image);
								}
							}
							JSONObject  cardObj    = tmpObject.optJSONObject("card");
							if(cardObj != null){
								cardID = cardObj.optString("id");
								// In this endpoint's reply the user is nested inside the card
								// object.
								JSONObject userObj = cardObj.optJSONObject("user");
								if(userObj != null){
									user   = PiPiUser.parse(userObj);
								}
							}
							JSONObject classObj    = tmpObject.optJSONObject("classes");
							if(classObj != null){
								classID = classObj.optString("id");
							}
						}
					} catch (Exception e) {
					}
				}
				if (callback != null) {
					callback.callback(result, images, thumbs, cardID, classID, user);
				}
			}
		});
	}
	/**
	 * 提交私教卡片数据
	 */
	public PiPiHttpTask coachUploadCardData(long time, String comment, String userID, String classID, PiPiCard card, String jsonArray, final PiPiAddCardCallback callback){
		// Coach variant with the same type dispatch as uploadCardData. Meals also carry a 1/0
		// "qualified" flag, body fat goes under "fat" instead of "body_fat", and class and user
		// are sent as flat class_id and user_id values. An optional comment is added, and the
		// reply's user is read from data rather than from the card.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The relative path is joined to the base from PiPiManager, whereas PATH in uploadCardData
		// is already a full URL.
		String URL = getBase()+PATH_COACH;
		JSONObject  foodObj        = new JSONObject ();
		JSONObject  classObj       = new JSONObject ();
		
		JSONArray   sportArray     = new JSONArray  ();
		JSONObject  weightObj      = new JSONObject ();
		
		if(card.getmType() == 1){
			try {
				if(card.getmFoodCard().ismIsQuality()){
					foodObj.put("qualified", 1);
				}else{
					foodObj.put("qualified", 0);
				}
				foodObj.put("content", card.getmFoodCard().getmContent());
				if(card.getmFoodCard().ismIsOpenDay()){
					foodObj.put("open_day", 1);
				}else{
					foodObj.put("open_day", 0);
				}
			} catch (Exception e) {
			}
			if(card.getmFoodCard().getmType() == 0){
				try {
					parameters.put("breakfast", foodObj);
				} catch (Exception e) {
				}
			}
			
			if(card.getmFoodCard().getmType() == 1){
				try {
					parameters.put("lunch", foodObj);
				} catch (Exception e) {
				}
			}
			
			if(card.getmFoodCard().getmType() == 2){
				try {
					parameters.put("supper", foodObj);
				} catch (Exception e) {
				}
			}
		}
		
		if(card.getmType() == 2){
			try {
				for(int i = 0 ;i < card.getmSportsCard().getmItems().size();i++){
					JSONObject  sportObj = new JSONObject ();
					sportObj.put("items", ((PiPiSportsItem) card.getmSportsCard().getmItems().get(i)).getName());
					sportArray.put(sportObj);
				}
				parameters.put("sport", sportArray);
			} catch (Exception e) {
			}
		}
		
		if(card.getmType() == 3){
			try {
				if(!TextUtils.isEmpty(card.getmWeightCard().getmWeight())){
					weightObj.put("weight", card.getmWeightCard().getmWeight());	
				}
				if(!TextUtils.isEmpty(card.getmWeightCard().getmBodyFat())){
					weightObj.put("fat", card.getmWeightCard().getmBodyFat());	
				}
				weightObj.put("permission", card.getmWeightCard().getmPermission());	
				parameters.put("fat", weightObj);
			} catch (Exception e) {
			}
		}
		
		try {			
			// Put even when classID is null, because a HashMap keeps null values.
			parameters.put("class_id", classID);
		} catch (Exception e) {
		}
		try {			
			if(!TextUtils.isEmpty(userID)){
				parameters.put("user_id", userID);
			}					
		} catch (Exception e) {
		}
		try {			
			if(!TextUtils.isEmpty(comment)){
				parameters.put("comment", comment);
			}					
		} catch (Exception e) {
		}
		try {
			if(!TextUtils.isEmpty(jsonArray)){
				JSONArray  imgArray     = new JSONArray  (jsonArray);
				parameters.put("images", imgArray);
			}
		} catch (JSONException e) {
		}
		// time is in milliseconds and the server gets whole seconds: 1500000000123 becomes
		// 1500000000, with the remainder dropped by long division.
		parameters.put("created_at", time/1000L);
		System.out.println("parameters = "+parameters.toString());
		return super.postURL(URL, parameters, new Callback() {

			@Override
			public void doCallback(PiPiHttpTask task, JSONObject respData,
					PiPiResult result) {
				ArrayList<PiPiImage> images = new ArrayList<PiPiImage>();
				ArrayList<PiPiImage> thumbs = new ArrayList<PiPiImage>();
				String cardID  = "",classID = "";
				PiPiUser  user = null;
				if (result.isSucceeded() && respData != null) {
					try {
						JSONObject tmpObject = respData.optJSONObject("data");
						if (tmpObject != null) {
							JSONArray tmpArray = tmpObject.optJSONArray("images");
							for (int i = 0; i < tmpArray.length(); i++) {
								PiPiImage image = PiPiImage.Parse(tmpArray.getJSONObject(i));
								images.add(image);
							}
							JSONArray thumbArray = tmpObject.optJSONArray("thumb");
							if(thumbArray != null){
								for (int i = 0; i < thumbArray.length(); i++) {
									PiPiImage image = PiPiImage.Parse(thumbArray.getJSONObject(i));
									thumbs.add(image);
								}
							}
							JSONObject  cardObj    = tmpObject.optJSONObject("card");
							// Here the user is a sibling of card inside data, not nested in it as
							// in uploadCardData's reply.
							JSONObject userObj = tmpObject.optJSONObject("user");
							if(cardObj != null){
								cardID = cardObj.optString("id");
							}
							if(userObj != null){
								user   = PiPiUser.parse(userObj);
							}
							JSONObject classObj    = tmpObject.optJSONObject("classes");
							if(classObj != null){
								classID = classObj.optString("id");
							}
						}
					} catch (Exception e) {
					}
				}
				if (callback != null) {
					callback.callback(result, images, thumbs, cardID, classID, user);
				}
			}
		});
	}

}
