/*
 * Loads a region table from the app's assets and arranges it into province, city and area arrays
 * for a three-level address picker. init reads area.json through getJson and sorts each record
 * into one of three flat lists in a single pass, matching PARENT_ID against region ids already
 * seen. It then builds arrays whose indices line up: mCities[i] holds the cities of mProvine[i],
 * and mArea[i][j] holds the areas of mCities[i][j].
 */
package pipi.weightlimit.model.managers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.data.CityEntity;

public class PiPiAddressDataManager {

    private static PiPiAddressDataManager instance = null;
    private static Object lock = new Object();

    private CityEntity[] mProvine;
    private CityEntity[][] mCities;
    private CityEntity[][][] mArea;

    /**
     * Flat lists filled by initData. Each call to init appends to them again without clearing them
     * first.
     */
    private List<CityEntity> mProvineList = new ArrayList<CityEntity>();
    private List<CityEntity> mCityList = new ArrayList<CityEntity>();
    private List<CityEntity> mAreaList = new ArrayList<CityEntity>();

    public static PiPiAddressDataManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiAddressDataManager();
            }
        }
        return instance;
    }

    /**
     * 读取并拼成收货的地址数据
     */
    public static String getJson(Context mContext, String fileName) {
        // Lines are joined with no separator, which JSON parsing tolerates. On an IOException the
        // builder is cleared and an empty string is returned; initData then fails to parse it and
        // catches the JSONException.
        StringBuilder sb = new StringBuilder();
        AssetManager am = mContext.getAssets();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(
                    am.open(fileName)));
            String next = "";
            while (null != (next = br.readLine())) {
                sb.append(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sb.delete(0, sb.length());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString().trim();
    }

    public void init(Context context) {
        initData(context);
    }

    private void initData(Context context) {
        String str = getJson(context, "area.json");

        try {
            JSONArray array = new JSONArray(str);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String PARENT_ID = object.optString("PARENT_ID");

                // Records whose PARENT_ID is "1" are taken as provinces.
                if ("1".equals(PARENT_ID)) {
                    CityEntity provineEntity = new CityEntity();
                    provineEntity.parse(object);
                    mProvineList.add(provineEntity);
                }
                /** 拿到省份列表，拿到 省份ID*/
                for (int j = 0; j < mProvineList.size(); j++) {
                    // A record is added as a city when its parent matches a province already in
                    // the list. A city listed in the file before its province is therefore not
                    // picked up, and a province id listed twice adds the city twice.
                    CityEntity cityEntity = new CityEntity();
                    cityEntity.parse(object);
                    if (mProvineList.get(j).getREGION_ID().equals(PARENT_ID)) {
                        mCityList.add(cityEntity);
                    }
                }

                // Areas are found the same way, against the cities collected so far, so the file
                // must list each city before its areas.
                for (int n = 0; n < mCityList.size(); n++) {
                    CityEntity areaEntity = new CityEntity();
                    areaEntity.parse(object);
                    if (mCityList.get(n).getREGION_ID().equals(PARENT_ID)) {
                        mAreaList.add(areaEntity);
                    }
                }
            }
            // These run after the loop because each groups the finished lists by parent id.
            // Example: records P{REGION_ID 10, PARENT_ID 1}, C{20, 10}, A{30, 20} in that order
            // give mProvine = [P], mCities = [[C]] and mArea = [[[A]]].
            getProvincearray();
            getCityArray();
            getAreaArray();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns null before init has run, or when area.json could not be read or parsed as a JSON
     * array.
     */
    public CityEntity[] getProvince() {
        if (mProvine != null) {
            return mProvine;
        }
        return null;
    }

    public CityEntity[][] getCities() {
        if (mCities != null) {
            return mCities;
        }
        return null;
    }

    public CityEntity[][][] getArea() {
        if (mArea != null) {
            return mArea;
        }
        return null;
    }

    /* 通过省份的REGION_ID 拿到城市列表*/
    private List<CityEntity> getCityByProvineId(String provineId) {
        // Linear scan over all cities; the result keeps file order, which sets the column order in
        // mCities and mArea.
        List<CityEntity> list = new ArrayList<CityEntity>();
        for (int i = 0; i < mCityList.size(); i++) {
            CityEntity entity = mCityList.get(i);
            if (entity.getPARENT_ID().equals(provineId)) {
                list.add(entity);
            }
        }
        return list;
    }

    /*通过城市拿到区域列表*/
    private List<CityEntity> getAreaByCityId(String cityId) {
        List<CityEntity> list = new ArrayList<CityEntity>();
        for (int i = 0; i < mAreaList.size(); i++) {
            CityEntity entity = mAreaList.get(i);
            if (entity.getPARENT_ID().equals(cityId)) {
                list.add(entity);
            }
        }
        return list;
    }

    private CityEntity[] list2array(List<CityEntity> list) {

        // Copies the list, in order, into an array of exactly the list's size.
        CityEntity[] arr = list.toArray(new CityEntity[list != null ? list
                .size() : 0]);
        return arr;
    }

    private CityEntity[] getProvincearray() {
        CityEntity[] arr = mProvineList.toArray(new CityEntity[mProvineList != null ? mProvineList
                .size() : 0]);
        if (arr != null) {
            mProvine = arr;
        }
        return arr;
    }

    private CityEntity[][] getCityArray() {
        // One row per province in mProvineList order, so row i matches mProvine[i]. A province
        // with no cities gets an empty row, not null.
        CityEntity[][] arr1 = new CityEntity[mProvineList.size()][];
        for (int i = 0; i < mProvineList.size(); i++) {
            List<CityEntity> list = getCityByProvineId(mProvineList.get(i)
                    .getREGION_ID());
            CityEntity[] arr2 = list2array(list);
            arr1[i] = arr2;
        }
        if (arr1 != null) {
            mCities = arr1;
        }

        return arr1;
    }

    private CityEntity[][][] getAreaArray() {
        CityEntity[][][] arr1 = new CityEntity[mProvineList.size()][][];
        for (int i = 0; i < mProvineList.size(); i++) {
            List<CityEntity> list = getCityByProvineId(mProvineList.get(i)
                    .getREGION_ID());
            // Each province's row is sized by its city count, recomputed with getCityByProvineId,
            // so index j matches mCities[i][j].
            arr1[i] = new CityEntity[list.size()][];
            for (int j = 0; j < list.size(); j++) {
                List<CityEntity> list1 = getAreaByCityId(list.get(j)
                        .getREGION_ID());
                CityEntity[] arr2 = list2array(list1);
                arr1[i][j] = arr2;

            }
        }
        if (arr1 != null) {
            mArea = arr1;
        }
        return arr1;
    }
}
