/*
 * Fetches food-material data from the server: the category list, one page of keywords for a
 * category, a keyword search, and the materials recognised in free text. Each request posts its
 * parameters to getBase() plus a fixed path. Its callback then turns the JSON reply into an
 * ArrayList of parsed items. The list is created before the result is checked, so a non-null
 * caller callback always receives a list, which is empty when the request failed or the expected
 * array was absent.
 */
package pipi.weightlimit.model.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.KeywordSearchItem;
import pipi.weightlimit.model.data.PiPiMaterialsCategory;
import pipi.weightlimit.model.data.PiPiMaterialsCategoryKeyword;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiMaterialsManager extends PiPiManager{

	private static final String PATH_CATEGORY = "library/category/list";
	private static final String PATH_CATEGORY_KEYWORD = "library/category/word";
	private static final String PATH_LONG_CLICK = "library/word/analyze";
	private static final String PATH_SEARCH_KEYWORD = "library/word/search";
	
	private static PiPiMaterialsManager instance = null;
	
	private static Object lock = new Object();
	
	/**
	 * Uses the same lazy singleton as the other managers, with creation guarded by lock.
	 */
	public static PiPiMaterialsManager getInstance(){
		synchronized(lock){
			if(instance == null){
				instance = new PiPiMaterialsManager();
			}
		}
		return instance;
	}
	
	public PiPiHttpTask requestMaterialsCategory(final PiPiMaterialsCategoryCallback callback){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		String url = getBase() + PATH_CATEGORY;
		// Posts with no parameters; the reply's data field is itself the array of categories.
		return super.postURL(url, null, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject object, PiPiResult result) {
				ArrayList<PiPiMaterialsCategory> categories = new ArrayList<PiPiMaterialsCategory>();
				if(result.isSucceeded()){
					JSONArray dataArray = object.optJSONArray("data");
					if(dataArray != null){
						// optJSONObject returns null for entries that are not objects, and those
						// are skipped rather than parsed.
						for(int i = 0; i < dataArray.length(); ++i){
							JSONObject dataObj = dataArray.optJSONObject(i);
							if(dataObj != null){
								categories.add(PiPiMaterialsCategory.parse(dataObj));
							}
						}
					}
				}
				if(callback != null){
					callback.callback(result, categories);
				}
			}
		});
	}
	
	public PiPiHttpTask requestMaterialsCategoryKeywords(String categoryID, int index, final RecogniseMaterialsCallback callback){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("category_id", categoryID);
		params.put("page_index", index);
		// Asks for 51 keywords per page, while the search asks for 50; page_index is the index
		// argument passed through unchanged.
		params.put("page_count", 51);
		String url = getBase() + PATH_CATEGORY_KEYWORD;
		return super.postURL(url, params, new Callback() {
			
			@Override
			public void doCallback(PiPiHttpTask task, JSONObject object, PiPiResult result) {
				ArrayList<PiPiMaterialsCategoryKeyword> keywords = new ArrayList<PiPiMaterialsCategoryKeyword>();
				if(result.isSucceeded()){
					JSONObject dataObj = object.optJSONObject("data");
					if(dataObj != null){
						// Keywords sit one level down, in data.keywords, unlike the flat data
						// array of the category and search replies.
						JSONArray dataArray = dataObj.optJSONArray("keywords");
						if(dataArray != null){
							for(int i = 0; i < dataArray.length(); ++i){
								JSONObject tmpObj = dataArray.optJSONObject(i);
								if(dataObj != null){
									keywords.add(PiPiMaterialsCategoryKeyword.parse(tmpObj));
								}
							}
						}
					}
				}
				if(callback != null){
					callback.callback(result, keywords);
				}
			}
		});
	}
	
	//搜索食材，返回食材列表
	public PiPiHttpTask requestSearchCategoryKeywords(String word, int page, final PiPiMaterialsCategoryKeywordsCallback callback){
	    	
	    	 HashMap<String, Object> params = new HashMap<String, Object>();
	    	 params.put("keyword", word);
		 params.put("page_index", page);
		 // Asks for fifty results per page; page goes through as page_index without adjustment.
		 params.put("page_count", 50);
		 String url = getBase() + PATH_SEARCH_KEYWORD;
		 return super.postURL(url, params, new Callback(){

				@Override
				public void doCallback( PiPiHttpTask task,
						JSONObject object, PiPiResult result) {
					ArrayList<KeywordSearchItem> keywords = new ArrayList<KeywordSearchItem>();
					if(result.isSucceeded()){
						// Search results come back as a flat data array and are parsed as
						// KeywordSearchItem, not as category keywords.
						JSONArray dataArray = object.optJSONArray("data");
						
						if(dataArray != null){
							for(int i = 0; i < dataArray.length(); ++i){
								JSONObject tmpObj = dataArray.optJSONObject(i);
								if(tmpObj != null){
									keywords.add(KeywordSearchItem.parse(tmpObj));
								}
							}
						}
					}
					if(callback != null){
						callback.callback(result, keywords);
					}
					
				}
				 
			 });
	    }
	
	//食材识别功能。些字描述，返回识别到的食材列表
		public PiPiHttpTask recogniseMaterials(String content, final RecogniseMaterialsCallback callback){
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The free text goes under the key word, and no paging parameters are sent.
			params.put("word", content);
			String url = getBase() + PATH_LONG_CLICK;
			return super.postURL(url, params, new Callback() {
				
				@Override
				public void doCallback(PiPiHttpTask task, JSONObject object,
						PiPiResult result) {
					ArrayList<PiPiMaterialsCategoryKeyword> keywords = new ArrayList<PiPiMaterialsCategoryKeyword>();
					if(result.isSucceeded()){
						JSONObject dataObj = object.optJSONObject("data");
						if(dataObj != null){
							// The reply has the same data.keywords shape as the category keyword
							// request, so both use RecogniseMaterialsCallback.
							JSONArray dataArray = dataObj.optJSONArray("keywords");
							if(dataArray != null){
								for(int i = 0; i < dataArray.length(); ++i){
									JSONObject tmpObj = dataArray.optJSONObject(i);
									if(dataObj != null){
										keywords.add(PiPiMaterialsCategoryKeyword.parse(tmpObj));
									}
								}
							}
						}
					}
					if(callback != null){
						callback.callback(result, keywords);
					}
				}
			});
		}
		
		
	
	/**
	 * Receives the category list, which is empty when the request failed.
	 */
	public interface PiPiMaterialsCategoryCallback{
		public void callback(PiPiResult result, ArrayList<PiPiMaterialsCategory> categories);
	}
	
	
	/**
	 * Used only by the keyword search, whose items are KeywordSearchItem objects.
	 */
	public interface PiPiMaterialsCategoryKeywordsCallback{
		public void callback(PiPiResult result, ArrayList<KeywordSearchItem> keywords);
	}
	
	/**
	 * Shared by requestMaterialsCategoryKeywords and recogniseMaterials, which both deliver
	 * PiPiMaterialsCategoryKeyword lists.
	 */
	public interface RecogniseMaterialsCallback{
		public void callback(PiPiResult result, ArrayList<PiPiMaterialsCategoryKeyword> keywords);
	}
}
