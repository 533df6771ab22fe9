/*
 * Fetches the current user's coupon lists from the server, one request for usable coupons and one
 * for expired ones, through a lazily created shared instance. Both requests post an empty
 * parameter map through the inherited postURL. In the response callback they turn the data.coupon
 * array into PiPiCoupon objects and pass them, with the request's result, to the caller's
 * callback.
 */
package pipi.weightlimit.model.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCoupon;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiCouponsManager extends PiPiManager {

    private static final String PATH_NORAML_COUPONS = "http://api.weightapp.example/coupon/list/usable";
    private static final String PATH_OVERDUE_COUPONS = "http://api.weightapp.example/coupon/list/expire";

    /**
     * Created on the first getInstance call; the lock guards the null check so that concurrent
     * first calls end up sharing one instance.
     */
    private static PiPiCouponsManager instance = null;
    private static Object lock = new Object();

    public static PiPiCouponsManager getInstance(){
        synchronized (lock){
            if(instance == null){
                instance = new PiPiCouponsManager();
            }
        }
        return instance;
    }

    /**
     * Posts with no parameters and returns the task from postURL. The callback always receives a
     * non-null list, which stays empty when the request failed, the body is null, or data or
     * data.coupon is missing. Callers should therefore check the result rather than the list size.
     */
    public PiPiHttpTask requestNormalCoupons(final PiPiCouponsCallback callback){
        HashMap<String,Object> params = new HashMap<String, Object>();
        String url = PATH_NORAML_COUPONS;
        return super.postURL(url, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject rootJson, PiPiResult result) {
                ArrayList<PiPiCoupon> coupons = new ArrayList<PiPiCoupon>();
                if (result.isSucceeded() && rootJson != null) {
                    JSONObject dataJson = rootJson.optJSONObject("data");
                    if (dataJson != null) {
                        JSONArray infoJson = dataJson.optJSONArray("coupon");
                        if (infoJson != null) {
                            // Entries are parsed in array order. optJSONObject yields null for an
                            // entry that is not a JSON object, and that null is still handed to
                            // PiPiCoupon.parse and whatever it returns is added.
                            for (int i = 0; i < infoJson.length(); i++) {
                                PiPiCoupon info = PiPiCoupon.parse(infoJson.optJSONObject(i));
                                coupons.add(info);
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.callback(result, coupons);
                }
            }
        });
    }

    /**
     * Uses the same parsing as requestNormalCoupons; only the endpoint differs, so the expired
     * list is read from the same data.coupon key.
     */
    public PiPiHttpTask requestOverdueCoupons(final PiPiCouponsCallback callback){
        HashMap<String,Object> params = new HashMap<String, Object>();
        String url = PATH_OVERDUE_COUPONS;
        return super.postURL(url, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject rootJson, PiPiResult result) {
                ArrayList<PiPiCoupon> coupons = new ArrayList<PiPiCoupon>();
                if (result.isSucceeded() && rootJson != null) {
                    JSONObject dataJson = rootJson.optJSONObject("data");
                    if (dataJson != null) {
                        JSONArray infoJson = dataJson.optJSONArray("coupon");
                        if (infoJson != null) {
                            for (int i = 0; i < infoJson.length(); i++) {
                                PiPiCoupon info = PiPiCoupon.parse(infoJson.optJSONObject(i));
                                coupons.add(info);
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.callback(result, coupons);
                }
            }
        });
    }

    public interface PiPiCouponsCallback{
        void callback(PiPiResult status,ArrayList<PiPiCoupon> coupons);
    }
}
