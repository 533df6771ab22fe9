/*
 * Models a search result that pairs a keyword with its category, both built from nested JSON
 * objects. parse creates an item and fills it through parseData, which runs the base parsing first
 * and then the two nested parsers.
 */
package pipi.weightlimit.model.data;

import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiData;

public class KeywordSearchItem extends PiPiData {
	private PiPiMaterialsCategoryKeyword mKeyword;
	private PiPiMaterialsCategory mCategory;

	public PiPiMaterialsCategory getmCategory() {
		return mCategory;
	}

	public void setmCategory(PiPiMaterialsCategory mCategory) {
		this.mCategory = mCategory;
	}

	public PiPiMaterialsCategoryKeyword getmKeyword() {
		return mKeyword;
	}

	public void setmKeyword(PiPiMaterialsCategoryKeyword mKeyword) {
		this.mKeyword = mKeyword;
	}

	public static KeywordSearchItem parse(JSONObject object) {
		KeywordSearchItem item = new KeywordSearchItem();
		if (item != null) {
			item.parseData(object);
		}
		return item;
	}

	@Override
	protected void parseData(JSONObject object) {
		super.parseData(object);
		try {
			// Each nested object is parsed in its own try, so a failure in keyword still lets
			// category load. An absent key leaves its field null.
			JSONObject tmpObject = object.optJSONObject("keyword");
			if (tmpObject != null) {
				mKeyword = PiPiMaterialsCategoryKeyword.parse(tmpObject);
			}
		} catch (Exception e) {
		}
		try {
			JSONObject tmpObject = object.optJSONObject("category");
			if (tmpObject != null) {
				mCategory = PiPiMaterialsCategory.parse(tmpObject);
			}
		} catch (Exception e) {
		}
	}
}
