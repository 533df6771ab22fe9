/*
 * Fetches a class's meal, weight and sports check-in cards from one endpoint and groups them by
 * calendar day for lookup. Each request method posts the class ID, a time range and a type code,
 * parses the matching array under "data" into card objects, and passes the list to a
 * caller-supplied callback. Callers then feed those lists to the set…Table methods, which rebuild
 * the per-day hash tables that the get…Cards methods read. The tables are shared state on the
 * instance, and each rebuild discards the previous contents of that table.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCardInfo;
import pipi.weightlimit.model.data.PiPiMealCardInfo;
import pipi.weightlimit.model.data.PiPiSportsCardInfo;
import pipi.weightlimit.model.data.PiPiWeightCardInfo;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;
import pipi.weightlimit.utils.AppUtil;

public class PiPiClassAddCardInfoManager extends PiPiManager{
	
	/**
	 * All three requests post to this one URL; the "type" parameter (1 meal, 2 weight, 3 sports)
	 * selects which card kind the server returns.
	 */
	private static final String PATH = "https://api.app.example/card/class";
	
	private static PiPiClassAddCardInfoManager instance = null;
	private static Object lock = new Object();
	
	/**
	 * Maps a day key produced by format to that day's cards, in input order; filled only by the
	 * set…Table methods and read by the get…Cards methods.
	 */
	private HashMap<String, ArrayList<PiPiMealCardInfo>> mMealCardTable = new HashMap<>();
	private HashMap<String, ArrayList<PiPiSportsCardInfo>> mSportsCardTable = new HashMap<>();
	private HashMap<String, ArrayList<PiPiWeightCardInfo>> mWeightCardTable = new HashMap<>();
	/**
	 * These hold the last non-null list given to the matching set…Card method; the get…Cards
	 * lookups read the day tables, not these lists.
	 */
	private ArrayList<PiPiMealCardInfo> mMealCardList;
	private ArrayList<PiPiSportsCardInfo> mSportsCardList;
	private ArrayList<PiPiWeightCardInfo> mWeightCardList;
	/**
	 * Day keys carry only month and day, so records from the same date in different years share
	 * one key; all three table builders use this single static formatter.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
	
	/**
	 * Lock-guarded lazy creation hands every caller the same instance; objects built directly with
	 * the public constructor do not share its tables.
	 */
	public static PiPiClassAddCardInfoManager getInstance(){
		
		synchronized (lock) {
			
			if(null == instance){
				
				instance = new PiPiClassAddCardInfoManager();
			}
		}
		
		return instance;
	}
	
	public PiPiClassAddCardInfoManager(){
		
	}
				
	//获取饮食数据
	public PiPiHttpTask requestMealCardInfo(
			String classID,
			String startTime,
			String endTime,
			final MealCardInfoCallback callback){
		
		// Argument order here is class ID first, while the sports and weight requests take it
		// last. The class goes as a nested object {"id": classID} under "classes"; a JSONException
		// from put is swallowed, leaving that object empty.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject classObj = new JSONObject();
		try {
			classObj.put("id", classID);
		} catch (JSONException e) {	}
		
		parameters.put("classes", classObj);
		parameters.put("start_time", startTime);
		parameters.put("end_time", endTime);
		parameters.put("type", 1);
		
		return super.postURL(PATH, parameters, new Callback() {
			
			@Override
			public void doCallback(
					PiPiHttpTask task,
					JSONObject object,
					PiPiResult result){
				
				// The callback always gets a non-null list: it stays empty when the request
				// failed, the body was null, or "data" or "meal_card" was missing, because the opt
				// lookups return null instead of throwing.
				ArrayList<PiPiMealCardInfo> cards = new ArrayList<PiPiMealCardInfo>();
				if(result.isSucceeded()){
					
					System.out.println("requestMealCardInfo object = " + object);
					if(null != object){
					
						try{
							JSONObject dataObj = object.optJSONObject("data");
							if(dataObj != null)
							{
								JSONArray tmpArray = dataObj.optJSONArray("meal_card");
								if(tmpArray != null)
								{
									for(int i = 0; i < tmpArray.length(); i++)
									{
										// Array entries that are not JSON objects come back as
										// null from optJSONObject and are handed to Parse as they
										// are.
										cards.add(PiPiMealCardInfo.Parse(tmpArray.optJSONObject(i)));
									}
								}
							}
						}catch(Exception e){
							
						}
						
					}
				}
				
				if(null != callback){
					
					// Fires on failure as well, so check result before treating an empty list as
					// "no cards".
					callback.callback(result, cards);
				}
			}
		});
	}
		
	//获取运动数据
	public PiPiHttpTask requestSportsCardInfo(
			String startTime,
			String endTime,
			String classID,
			final SportsCardInfoCallback callback){
		
		// Same request shape as the meal request but with type 3 and the class ID as the last
		// argument.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject classObj = new JSONObject();
		try {
			classObj.put("id", classID);
		} catch (JSONException e) {	}
		
		parameters.put("classes", classObj);
		parameters.put("start_time", startTime);
		parameters.put("end_time", endTime);
		parameters.put("type", 3);
		
		return super.postURL(PATH, parameters, new Callback() {
			
			@Override
			public void doCallback(
					PiPiHttpTask task,
					JSONObject object,
					PiPiResult result){
				
				ArrayList<PiPiSportsCardInfo> cards = new ArrayList<PiPiSportsCardInfo>();
				if(result.isSucceeded()){

					System.out.println("requestSportsCardInfo object = " + object);
					if(null != object){
						
						try {
							// Unlike the meal parsing, getJSONObject and getJSONArray throw
							// JSONException on a missing or mistyped key; the catch then delivers
							// whatever cards were added before the failure, possibly none.
							JSONObject tmpObj = object.getJSONObject("data");
							if(tmpObj != null)
							{
								JSONArray tmpArray = tmpObj.getJSONArray("sport_card");
								if(tmpArray != null)
								{
									for(int i = 0; i < tmpArray.length(); i++)
									{
										cards.add(PiPiSportsCardInfo.Parse(tmpArray.getJSONObject(i)));
									}
								}
							}
							
						} catch (JSONException e) {}
						
					}
					
				}
				
				if(null != callback){
					
					callback.callback(result, cards);
				}
			}
		});
	}
	
	//获取体重数据
	public PiPiHttpTask requestWeightCardInfo(
			String startTime,
			String endTime,
			String classID,
			final WeightCardInfoCallback callback){
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		JSONObject classObj = new JSONObject();
		try {
			classObj.put("id", classID);
		} catch (JSONException e) {	}
		
		parameters.put("classes", classObj);
		parameters.put("start_time", startTime);
		parameters.put("end_time", endTime);
		// Type 2 selects weight cards; the response array is read from "weight_card" below.
		parameters.put("type", 2);
		
		return super.postURL(PATH, parameters, new Callback() {
			
			@Override
			public void doCallback(
					PiPiHttpTask task,
					JSONObject object,
					PiPiResult result){
				
				ArrayList<PiPiWeightCardInfo> cardInfos = new ArrayList<PiPiWeightCardInfo>();
				if(result.isSucceeded()){
					
					if(null != object){
						
						try {
							// Missing keys throw and are caught here just as in the sports
							// request, so a partial or empty list reaches the callback.
							JSONObject tmpObj = object.getJSONObject("data");
							if(tmpObj != null)
							{
								JSONArray tmpArray = tmpObj.getJSONArray("weight_card");
								if(tmpArray != null)
								{
									for(int i = 0; i < tmpArray.length(); i++)
									{
										cardInfos.add(PiPiWeightCardInfo.Parse(tmpArray.getJSONObject(i)));
									}
								}
							}
							
						} catch (JSONException e) {}
						
					}
					
				}
				
				if(null != callback){
					
					callback.callback(result, cardInfos);
				}
			}
		});
	}
		
	/**
	 * A null argument is ignored and the previous list kept; a non-null list is stored by
	 * reference, not copied.
	 */
	public void	setMealCard(ArrayList<PiPiMealCardInfo> mealCards){
		
		if(null != mealCards){
			
			mMealCardList = mealCards;
		}
	}
	
	public void setSportsCard(ArrayList<PiPiSportsCardInfo> sportsCard){
		
		if(null != sportsCard){
			
			mSportsCardList = sportsCard;
		}
	}
	
	public void setWeightCard(ArrayList<PiPiWeightCardInfo> weightCard){
		
		if(null != weightCard){
			
			mWeightCardList = weightCard;
		}
	}
	
	//获取饮食打卡记录
	public ArrayList<PiPiMealCardInfo> getMealCards(String time){
		
		// Returns null both for an empty key and for a day with no cards; the key must match
		// format's output, as built by setMealCardTable.
		return TextUtils.isEmpty(time) ? null : mMealCardTable.get(time);
	}
	
	//获取运动打卡记录
	public ArrayList<PiPiSportsCardInfo> getSportsCards(String time){
		
		return TextUtils.isEmpty(time) ? null : mSportsCardTable.get(time);
	}
	
	//获取体重打卡记录
	public ArrayList<PiPiWeightCardInfo> getWeightCards(String time){
		
		return TextUtils.isEmpty(time) ? null : mWeightCardTable.get(time);
	}

	//填充饮食打卡Hash表
	public void setMealCardTable(ArrayList<PiPiMealCardInfo> cardInfos){
		
		// Clearing first makes each call a full replacement, so passing null or an empty list
		// leaves the table empty.
		mMealCardTable.clear();
		
		if(null != cardInfos){
			
			for(int i = 0; i < cardInfos.size(); i++){
				PiPiMealCardInfo mealCardInfo = cardInfos.get(i);
				if(mealCardInfo != null)
				{
					ArrayList<PiPiCardInfo> tmpInfos = mealCardInfo.getmCardInfo();
					//如果存在该日数据，则添加否则丢弃
					if(tmpInfos != null && tmpInfos.size() > 0)
					{
						// A meal record's day comes from the time of the first entry in its card
						// info list; records with no entries were skipped above. Example: if
						// getTimeStamp returns 86400 seconds, the Date gets 86,400,000 ms and
						// format renders it as month and day in the default time zone.
						PiPiCardInfo cardInfo = tmpInfos.get(0);
						long time = AppUtil.getTimeStamp(cardInfo.getmTime());
						String date = format.format(new Date(time * 1000));
						//同一天内两餐数据，放一个key内，存放在arraylist中
						ArrayList<PiPiMealCardInfo> mealCardInfos = mMealCardTable.get(date);
						if(null == mealCardInfos){
							
							mealCardInfos = new ArrayList<PiPiMealCardInfo>();
							mMealCardTable.put(date, mealCardInfos);
						}
						
						// Several meals on the same day land in one list, in the order they appear
						// in cardInfos.
						mealCardInfos.add(mealCardInfo);
					}
				}
			}

		}
	}
	
	//填充运动打卡Hash表
	public void setSportsCardTable(ArrayList<PiPiSportsCardInfo> sportsCard){
		
		mSportsCardTable.clear();
		
		if(null != sportsCard){
			
			for(int i = 0; i < sportsCard.size(); i++){
				
				PiPiSportsCardInfo sportsCardInfo = sportsCard.get(i);
				if(sportsCardInfo != null)
				{
					// Sports records with a null or empty type list are dropped before any day key
					// is computed.
					ArrayList<String> types = sportsCardInfo.getmType();
					//存在种类数据，则添加否则抛弃
					if(types != null && types.size() > 0)
					{
						// The sports day comes from the record's own time, not from a nested card
						// info as for meals and weight.
						long time = AppUtil.getTimeStamp(sportsCardInfo.getmTime());
						String date = format.format(new Date(time * 1000));
						ArrayList<PiPiSportsCardInfo> cards = mSportsCardTable.get(date);
						if(null == cards){
							
							cards = new ArrayList<PiPiSportsCardInfo>();
							mSportsCardTable.put(date, cards);
						}
						
						cards.add(sportsCardInfo);
					}
				}
			}
		}
	}
	
	//填充体重打卡Hash表
	public void setWeightCardTable(ArrayList<PiPiWeightCardInfo> weightCard){
		
		mWeightCardTable.clear();
		
		if(null != weightCard){
			
			for(int i = 0; i < weightCard.size(); i++){
				
				PiPiWeightCardInfo info = weightCard.get(i);
				if(info != null)
				{
				// Weight records are checked only for null; the day is taken from the time of
				// their nested card info.
				long time = AppUtil.getTimeStamp(weightCard.get(i).getmCardInfo().getmTime());
				String date = format.format(new Date(time * 1000));
				ArrayList<PiPiWeightCardInfo> cards = mWeightCardTable.get(date);
				if(null == cards){
					
					
					cards = new ArrayList<PiPiWeightCardInfo>();
					mWeightCardTable.put(date, cards);
				}
				
				cards.add(info);
			}
		}
	}
}
	
	/**
	 * Receives the request result and the parsed meal cards; the request above never passes a null
	 * list.
	 */
	public interface MealCardInfoCallback{
	
	public void callback(PiPiResult result, ArrayList<PiPiMealCardInfo> mealCard);
	}
		
	/**
	 * Receives the result and the parsed sports cards, possibly partial when parsing stopped at a
	 * missing key.
	 */
	public interface SportsCardInfoCallback{
	
	public void callback(PiPiResult result, ArrayList<PiPiSportsCardInfo> sportsCard);
	}

	/**
	 * Receives the result and the parsed weight cards, possibly partial when parsing stopped at a
	 * missing key.
	 */
	public interface  WeightCardInfoCallback{

	public void callback(PiPiResult result, ArrayList<PiPiWeightCardInfo>  weightCardInfo);
	}
}
