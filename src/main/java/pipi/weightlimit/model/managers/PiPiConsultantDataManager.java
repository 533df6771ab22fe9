/*
 * Keeps an in-memory table of consultants keyed by id and refreshes entries from the server. The
 * table is seeded once, when the singleton is first built, from the consultants
 * PiPiDatabaseManager returns, skipping null entries and ones with empty ids.
 * requestConsultantInfo posts the id, parses the "data" object and merges it into the table
 * through addConsultant. addConsultant either stores a new consultant or updates the existing
 * instance in place, so references already handed out see the new values. updateConsultant hands
 * the consultant to PiPiMessageManager rather than touching the table.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiConsultant;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiConsultantDataManager extends PiPiManager {

    /**
     * Maps consultant id to the cached instance; keys are never empty, since both the constructor
     * and addConsultant skip empty ids.
     */
    private HashMap<String, PiPiConsultant> mTable;

    private static PiPiConsultantDataManager instance = null;
    private static Object lock = new Object();

    private static final String PATH_CONSULTANT_INFO = "consultation/detail";

    /**
     * Private so only getInstance creates it; the database is read here, so the first getInstance
     * call pays for that load.
     */
    private PiPiConsultantDataManager() {
        mTable = new HashMap<String, PiPiConsultant>();

        ArrayList<PiPiConsultant> consultants = PiPiDatabaseManager.getInstance().getAllConsultants();
        if (consultants != null) {
            for (PiPiConsultant consultant : consultants) {
                if (consultant != null) {
                    String consultantID = consultant.getID();
                    if (!TextUtils.isEmpty(consultantID)) {
                        mTable.put(consultantID, consultant);
                    }
                }
            }
        }
    }

    public static PiPiConsultantDataManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiConsultantDataManager();
            }
        }
        return instance;
    }

    /**
     * Reads only the cache and sends no request; returns null for an empty id or for one not yet
     * loaded.
     */
    public PiPiConsultant getConsultantByID(String id) {
        return TextUtils.isEmpty(id) ? null : mTable.get(id);
    }

    public PiPiHttpTask requestConsultantInfo(String consultantID, final ConsultantInfoCallback callback) {
        PiPiHttpTask httpTask = null;
        // With no id nothing is sent: the callback runs at once on the calling thread with a
        // failed result and a null task and consultant, and the method returns null.
        if (TextUtils.isEmpty(consultantID)) {
            if (callback != null) {
                PiPiResult result = new PiPiResult();
                result.fail();
                callback.callback(null, null, result);
            }
        } else {

            // The endpoint path is relative and is joined to the base returned by getBase().
            String url = getBase() + PATH_CONSULTANT_INFO;
            HashMap<String, Object> parameters = new HashMap<String, Object>();

            parameters.put("consultation_id", consultantID);

            httpTask = super.postURL(url, parameters, new Callback() {
                @Override
                public void doCallback(PiPiHttpTask task, JSONObject responseObject, PiPiResult result) {

                    PiPiConsultant consultant = null;
                    if (result.isSucceeded()) {
                        if (responseObject != null) {
                            try {
                                JSONObject tmpObj = responseObject.getJSONObject("data");
                                if (tmpObj != null) {
                                    consultant = PiPiConsultant.parse(tmpObj);
                                }

                                // A missing "data" makes getJSONObject throw, so this merge is
                                // skipped in that case. The callback below receives the freshly
                                // parsed object, not the cached instance addConsultant returns, so
                                // on a repeat fetch the two are different objects.
                                addConsultant(consultant);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (callback != null) {
                        callback.callback(task, consultant, result);
                    }
                }
            });
        }
        return httpTask;
    }

    /**
     * Returns the instance held in the table after the merge: the argument itself when its id was
     * new, otherwise the existing entry after update(consultant). Null or empty-id input changes
     * nothing and returns null.
     */
    public PiPiConsultant addConsultant(PiPiConsultant consultant) {
        PiPiConsultant tmpConsultant = null;
        if (consultant != null) {
            String consultantID = consultant.getID();
            if (!TextUtils.isEmpty(consultantID)) {
                tmpConsultant = mTable.get(consultantID);
                if (tmpConsultant == null) {
                    mTable.put(consultant.getID(), consultant);
                    tmpConsultant = consultant;
                } else {
                    tmpConsultant.update(consultant);
                }
            }
        }
        return tmpConsultant;
    }

    /**
     * Only consultants with a non-empty id are passed on; the local table is not changed here.
     */
    public void updateConsultant(PiPiConsultant consultant) {
        if (consultant != null && !TextUtils.isEmpty(consultant.getID())) {
            PiPiMessageManager.getInstance().addUpdateConsultantTask(consultant);
        }
    }

    public interface ConsultantInfoCallback {
        void callback(PiPiHttpTask task, PiPiConsultant consultant, PiPiResult result);
    }
}
