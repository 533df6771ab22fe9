/*
 * Uploads image files as multipart posts through the inherited postFiles and turns each reply's
 * "data" array into PiPiImage objects. uploadSingleImage and uploadUserAvatar collect results per
 * request and report once, to the general and the avatar endpoint respectively. The list form of
 * uploadImage starts one request per path and gathers the replies into the shared mImages,
 * counting parsed images in mCount until it equals mMaxCount, then notifies the state listener and
 * the callback. That batch state lives on the singleton from getInstance, so one batch has to
 * finish before the next starts, or their counts and images mix.
 */
package pipi.weightlimit.model.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.Callback;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiUploadImageManager extends PiPiManager {

    // create instance
    private static PiPiUploadImageManager instance = null;
    private static Object lock = new Object();

    private ArrayList<String> mImageUrls;
    private static final String PATH = "http://api.app.example/upload";
    private static final String PATH_AVATAR = "http://api.app.example/upload/avatar";
    /**
     * Counts images parsed across all replies of the current batch; it is reset to 0 when a batch
     * starts and again when it completes.
     */
    private int mCount;

    /**
     * Holds the number of paths in the current batch. It is set only for a non-empty list and set
     * back to 0 on completion or on the first failed reply.
     */
    private int mMaxCount;

    public static PiPiUploadImageManager getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new PiPiUploadImageManager();
        }

        return instance;
    }

    public PiPiUploadImageManager() {
        mImageUrls = new ArrayList<String>();
        mCount = 0;
        // mImages is declared further down without an initializer, so this is where it gets its
        // list.
        mImages = new ArrayList<>();
    }

    /**
     * Returns the live list rather than a copy, so clearImage and the caller's own changes are
     * seen on both sides.
     */
    public ArrayList<String> getImageUrls() {
        if (mImageUrls != null) {
            return mImageUrls;
        } else {
            return null;
        }
    }

    public void clearImage() {
        if (mImageUrls != null) {
            mImageUrls.clear();
        }
    }

    public void parseData() {

    }

    public interface UploadImageStatelistener {

        public void onSuccess(ArrayList<PiPiImage> images);
    }

    public interface UploadSingleImageCallback {
        public void callback(PiPiResult result, ArrayList<PiPiImage> images);
    }

    private UploadImageStatelistener mUploadImageStatelistener;

    /**
     * Replaces any earlier listener rather than adding one; passing null removes it.
     */
    public void setStateListener(UploadImageStatelistener piPiPiPiImageStatelistener) {
        mUploadImageStatelistener = piPiPiPiImageStatelistener;
    }

    private ArrayList<PiPiImage> mImages;

    public void uploadImage(ArrayList<String> arrPath, UploadSingleImageCallback callback) {
        if (mImages != null) {
            // Clearing the images and resetting mCount here throws away whatever an earlier batch
            // still in flight has gathered.
            mImages.clear();
        }
        mCount = 0;

        // A null or empty list sends nothing, fires no callback and leaves mMaxCount at its
        // previous value. For example, three paths set mMaxCount to 3 and start three independent
        // requests.
        if (arrPath != null && arrPath.size() > 0) {
            mMaxCount = arrPath.size();
            for (int i = 0; i < arrPath.size(); i++) {
                // The tasks returned by the single-path overload are not kept, so the caller has
                // no handle on the individual requests.
                uploadImage(arrPath.get(i), callback);
            }
        }
    }

    public PiPiHttpTask uploadImage(String path, final UploadSingleImageCallback callback) {

        HashMap<String, String> files = new HashMap<String, String>();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // An empty path leaves the files map empty, and the request is still sent; the server's
        // result then decides what the callback sees.
        if (!TextUtils.isEmpty(path)) {
            files.put("image", path);
        }

        return super.postFiles(PATH, parameters, files, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject body, PiPiResult result) {

                System.out.println("upload image manager result = " + result.toString());

                if (result.isSucceeded()) {
                    try {

                        // An exception anywhere in this try, such as a null body or a non-object
                        // element, ends handling of this reply: nothing more is added and no
                        // callback fires.
                        JSONArray tmpArray = body.optJSONArray("data");
                        System.out.println("upload image manager tmpArray = " + tmpArray.toString());

                        if (tmpArray != null) {

                            for (int i = 0; i < tmpArray.length(); i++) {
                                JSONObject tmpObject = tmpArray.getJSONObject(i);
                                if (tmpObject != null) {
                                    System.out.println("upload image manager tmpObject = " + tmpObject.toString());
                                    PiPiImage image = PiPiImage.Parse(tmpObject);
                                    mImages.add(image);
                                    System.out.println("upload image manager image = " + image.toString());
                                    // Completion is measured in images, not replies. With three
                                    // paths and one image per reply, mCount goes 1, 2, 3, and only
                                    // the third reply triggers the notifications.
                                    mCount++;
                                }
                            }

                            System.out.println("upload image manager mCount = " + mCount + "max count = " + mMaxCount);

                            if (mCount == mMaxCount) {

                                if (mUploadImageStatelistener != null) {
                                    // The listener receives the live mImages, so it sees that list
                                    // emptied when the next batch starts; the callback below gets
                                    // its own copy.
                                    mUploadImageStatelistener.onSuccess(mImages);
                                    mCount = 0;
                                }

                                if (callback != null) {
                                    callback.callback(result, new ArrayList<>(mImages));
                                    mCount = 0;
                                    mMaxCount = 0;
                                }
                            }
                        }

                    } catch (Exception e) {
                    }
                } else if (mMaxCount != 0) {
                    // The first failed reply in a batch reports the images gathered so far and
                    // zeroes mMaxCount, so later failures in the same batch skip this branch and
                    // do not call back again.
                    mMaxCount = 0;
                    if (callback != null) {
                        callback.callback(result, new ArrayList<>(mImages));
                    }
                }
            }

        });
    }

    /**
     * Upload single image
     *
     * @param path     image path
     */
    public PiPiHttpTask uploadSingleImage(String path, final UploadSingleImageCallback callback) {

        HashMap<String, String> files = new HashMap<String, String>();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(path)) {
            files.put("image", path);
        }

        return super.postFiles(PATH, parameters, files, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject body, PiPiResult result) {

                System.out.println("upload image manager result = " + result.toString());

                // A fresh list for each request keeps concurrent single uploads from sharing
                // state; it stays empty when the request fails.
                ArrayList<PiPiImage> tmpImages = new ArrayList<>();

                if (result.isSucceeded()) {
                    try {

                        JSONArray tmpArray = body.optJSONArray("data");
                        System.out.println("upload image manager tmpArray = " + tmpArray.toString());

                        if (tmpArray != null) {

                            for (int i = 0; i < tmpArray.length(); i++) {
                                JSONObject tmpObject = tmpArray.getJSONObject(i);
                                if (tmpObject != null) {
                                    System.out.println("upload image manager tmpObject = " + tmpObject.toString());
                                    PiPiImage image = PiPiImage.Parse(tmpObject);
                                    tmpImages.add(image);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // This runs after the try as well, so the callback fires on every reply, even
                // after a parse exception, carrying whatever images were added before it.
                if (callback != null) {
                    callback.callback(result, tmpImages);
                }
            }

        });
    }

    /**
     * Upload user avatar
     *
     * @param path     image path
     */
    public PiPiHttpTask uploadUserAvatar(String path, final UploadSingleImageCallback callback) {

        HashMap<String, String> files = new HashMap<String, String>();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(path)) {
            files.put("image", path);
        }

        // Handles the reply exactly as uploadSingleImage does; only the endpoint differs, being
        // the avatar upload path.
        return super.postFiles(PATH_AVATAR, parameters, files, new Callback() {
            @Override
            public void doCallback(PiPiHttpTask task, JSONObject body, PiPiResult result) {

                System.out.println("upload image manager result = " + result.toString());

                ArrayList<PiPiImage> tmpImages = new ArrayList<>();

                if (result.isSucceeded()) {
                    try {

                        JSONArray tmpArray = body.optJSONArray("data");
                        System.out.println("upload image manager tmpArray = " + tmpArray.toString());

                        if (tmpArray != null) {

                            for (int i = 0; i < tmpArray.length(); i++) {
                                JSONObject tmpObject = tmpArray.getJSONObject(i);
                                if (tmpObject != null) {
                                    System.out.println("upload image manager tmpObject = " + tmpObject.toString());
                                    PiPiImage image = PiPiImage.Parse(tmpObject);
                                    tmpImages.add(image);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // The callback is called on success and on failure alike, with an empty list when
                // nothing could be parsed.
                if (callback != null) {
                    callback.callback(result, tmpImages);
                }
            }

        });
    }
}
