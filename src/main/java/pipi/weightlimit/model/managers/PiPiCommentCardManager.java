/*
 * Sends comments on a card, lists a card's comments, and fetches a card's full detail. Each
 * request posts to its own endpoint through the inherited postURL and converts the JSON reply in
 * an anonymous Callback. Sending builds three nested objects: the card id with its qualified flag,
 * the comment content, and the id of the user held by PiPiCurrentUserManager, so a user must be
 * loaded there before calling it. Listing returns a list that is never null. The detail request
 * builds one PiPiCard whose type and typed sub-card come from whichever of the food, sports and
 * weight objects the response holds, plus a flag telling whether a delegation object was present.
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
import pipi.weightlimit.model.data.PiPiFoodCard;
import pipi.weightlimit.model.data.PiPiMealComment;
import pipi.weightlimit.model.data.PiPiSportsCard;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.data.PiPiWeightCard;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiCommentCardManager extends PiPiManager {

    private static PiPiCommentCardManager instance = null;
    private static Object lock = new Object();

    private static final String SEND_COMMENT_PATH = "http://api.app.example/user/card/comment";

    private static final String REQUEST_COMMENT_PATH = "http://api.app.example/card/comment/list";

    private static final String REQUEST_CARD_DETAIL = "http://api.app.example/card/detail";

    /**
     * Lazily creates the one shared instance under the static lock.
     */
    public static PiPiCommentCardManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiCommentCardManager();
            }
        }
        return instance;
    }

    public PiPiHttpTask sendCardComment(PiPiMealComment mealComment, final PiPiSendCommentCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONObject cardObj = new JSONObject();
        JSONObject commentObj = new JSONObject();
        JSONObject userObj = new JSONObject();

        // With a null mealComment nothing is added and an empty parameter map is still posted. If
        // a put throws, the parameters added before it stay in the map and the rest are skipped.
        if (mealComment != null) {
            try {
                cardObj.put("id", mealComment.getID());
                cardObj.put("is_check_out", mealComment.ismIsQualified());
                params.put("card", cardObj);

                commentObj.put("content", mealComment.getmContent());
                params.put("comment", commentObj);

                // This needs PiPiCurrentUserManager to hold a user; the catch below handles only
                // JSONException.
                userObj.put("id", PiPiCurrentUserManager.getInstance().getUser().getID());
                params.put("user", userObj);

            } catch (JSONException e) {

            }
        }

        return super.postURL(SEND_COMMENT_PATH, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask piPiHttpTask, JSONObject jsonObject, PiPiResult piPiResult) {
                if (piPiResult.isSucceeded()) {

                }
                // The callback only gets the result; nothing from the response body is read.
                if (callback != null) {
                    callback.callback(piPiResult);
                }
            }
        });
    }

    public PiPiHttpTask requestComments(String cardID, final PiPiRequestCommentsCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONObject cardObj = new JSONObject();
        try {
            cardObj.put("id", cardID);
            params.put("card", cardObj);
        } catch (JSONException e) {

        }

        return super.postURL(REQUEST_COMMENT_PATH, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask piPiHttpTask, JSONObject jsonObject, PiPiResult piPiResult) {
                ArrayList<PiPiMealComment> comments = new ArrayList<PiPiMealComment>();
                if (piPiResult.isSucceeded() && jsonObject != null) {
                    // optJSONArray returns null instead of throwing, so a missing or non-array
                    // "data" gives an empty list. A bad element is skipped by the per-item catch,
                    // so one malformed entry does not drop the others.
                    JSONArray tmpArray = jsonObject.optJSONArray("data");
                    if (tmpArray != null) {
                        for (int i = 0; i < tmpArray.length(); i++) {
                            try {
                                comments.add(PiPiMealComment.parse(tmpArray.getJSONObject(i)));
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.callback(piPiResult, comments);
                }
            }
        });
    }

    public PiPiHttpTask requestCardDeatil(String cardID, final PiPiMealCardCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A null or empty id is left out of the request rather than sent. The card id goes flat
        // under "card_id", unlike the nested card object the other two requests use.
        if (!TextUtils.isEmpty(cardID)) {
            params.put("card_id", cardID);
        }

        return super.postURL(REQUEST_CARD_DETAIL, params, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask piPiHttpTask, JSONObject jsonObject, PiPiResult piPiResult) {
                // The card is created up front, so the callback always receives a non-null
                // PiPiCard, with nothing set on it when the request fails or data is absent.
                PiPiCard card = new PiPiCard();

                boolean isDelegation = false;

                if (piPiResult.isSucceeded() && jsonObject != null) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        // isDelegation is true only when the data object holds a "delegation"
                        // object; its contents are not read.
                        JSONObject deleObj = dataObj.optJSONObject("delegation");

                        if (deleObj != null) {
                            isDelegation = true;
                        } else {
                            isDelegation = false;
                        }

                        JSONObject foodCardObj = dataObj.optJSONObject("food_card");
                        JSONObject sportCardObj = dataObj.optJSONObject("sports_card");
                        JSONObject weightCardObj = dataObj.optJSONObject("weight_card");
                        PiPiUser user = null;
                        // The same owner object is attached to whichever card is parsed; it is
                        // null when the response has no user object.
                        JSONObject userObj = dataObj.optJSONObject("user");
                        if (userObj != null) {
                            user = PiPiUser.parse(userObj);
                        }

                        // card type: 0 food, 1 sports, 2 weight
                        if (foodCardObj != null) {
                            // The three checks are independent, so if the response carries several
                            // card objects, each one is stored and the type ends as the last one
                            // set. For example, food and weight present gives type 2 with both
                            // sub-cards filled.
                            PiPiFoodCard foodCard = PiPiFoodCard.Parse(foodCardObj);
                            foodCard.setmOwner(user);
                            card.setmType(0);
                            card.setmFoodCard(foodCard);
                        }

                        if (sportCardObj != null) {
                            PiPiSportsCard sportCard = PiPiSportsCard.Parse(sportCardObj);
                            sportCard.setmOwner(user);
                            card.setmType(1);
                            card.setmSportsCard(sportCard);
                        }

                        if (weightCardObj != null) {
                            PiPiWeightCard weightCard = PiPiWeightCard.Parse(weightCardObj);
                            weightCard.setmOwner(user);
                            card.setmType(2);
                            card.setmWeightCard(weightCard);
                        }
                    }
                }

                if (callback != null) {
                    callback.callback(piPiResult, card, isDelegation);
                }
            }
        });
    }


    public interface PiPiSendCommentCallback {
        void callback(PiPiResult result);
    }

    /**
     * card is never null; isDelegation is false whenever the request failed or data was missing.
     */
    public interface PiPiMealCardCallback {
        void callback(PiPiResult result, PiPiCard card, boolean isDelegation);
    }

    public interface PiPiRequestCommentsCallback {
        void callback(PiPiResult result, ArrayList<PiPiMealComment> comments);
    }
}
