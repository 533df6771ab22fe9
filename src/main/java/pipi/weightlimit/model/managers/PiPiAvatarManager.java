/*
 * Builds a combined avatar for a class or group session from up to nine members' avatar images and
 * stores it as that session's avatar. Each create call queues a task on a thread utility. The task
 * looks up the session by a "class"- or "group"-prefixed id, counts the members whose image is
 * present, and requests each image. It then waits on itself for up to a minute while image
 * callbacks collect the bitmaps. When the last expected image arrives, the callback composes and
 * stores the picture, sets the session's avatar path, queues a session update and wakes the task,
 * which then broadcasts a session update.
 */
package pipi.weightlimit.model.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.ArrayList;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.R;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.image.Callback;
import pipi.weightlimit.model.image.PiPiImageManager;
import pipi.weightlimit.model.image.PiPiImageStorageManager;
import pipi.weightlimit.model.image.PiPiImageTask;
import pipi.weightlimit.model.image.PiPiMemoryImage;
import pipi.weightlimit.model.image.PiPiMultiMediaObject;
import pipi.weightlimit.utils.BitmapUtil;
import pipi.weightlimit.utils.GroupFaceUtil;
import pipi.weightlimit.utils.PPThreadUtil;
import pipi.weightlimit.utils.PiPiThreadTask;

public class PiPiAvatarManager {

    private static PiPiAvatarManager instance = null;
    private static Object lock = new Object();
    
    private PPThreadUtil mThreadUtil = new PPThreadUtil(1);
    
    public static PiPiAvatarManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PiPiAvatarManager();
            }
        }
        return instance;
    }
    
    /**
     * The task carries only the class; execute checks the class before the group.
     */
    public void createAvatarForClass(PiPiClass aClass){
        CreateAvatarTask task = new CreateAvatarTask();
        task.mClass = aClass;
        mThreadUtil.addTask(task);
    }
    
    public void createAvatarForGroup(PiPIGroup aGroup){
        CreateAvatarTask task = new CreateAvatarTask();
        task.mGroup = aGroup;
        mThreadUtil.addTask(task);
    }
    
    private class CreateAvatarTask extends PiPiThreadTask
    {

        /**
         * If both are set, execute uses the class and ignores the group.
         */
        public PiPiClass mClass = null;
        public PiPIGroup mGroup = null;
        /**
         * urlLength is the number of images expected (members among the first nine with an image);
         * mCounts counts callbacks received, and reaching urlLength triggers composition.
         */
        int urlLength = 0;
        int mCounts = 0;
        /**
         * Bitmaps are collected in the order their callbacks arrive, not in member order.
         */
        ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
        
        private Bitmap defaultBitmap = null;

        private CreateAvatarTask() {
            if (defaultBitmap == null) {
                // Each task decodes its own copy of the app logo, which stands in for any image
                // that fails or is a GIF.
                defaultBitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.mipmap.icon_logo);
            }
        }
        
        @Override
        public void execute() {
            
            // If neither a class nor a group is set, the lookup uses an empty id and members stay
            // null.
            String sessionID = "";
            ArrayList<PiPiMember> members = null;
            if (mClass != null) {
                sessionID = "class"+mClass.getID();
                if (mClass.getMembers() != null) {
                    members =  mClass.getMembers();
                }
            }else if (mGroup != null) {
                sessionID = "group"+mGroup.getID();
                if (mGroup.getmMember() != null) {
                    members = mGroup.getmMember();
                }
                    
            }
                
            PiPiSession session = PiPiSessionManager.getInstance().getSessionInfo(sessionID);
            // A missing session means no avatar is built, but the update broadcast below still
            // goes out, with no session id.
            if (session != null) {
                createAvatar(members,session);
            }
            
            try {
                synchronized (this) {
                    // The task waits only if images were requested and the counter hasn't already
                    // been reset by a callback that finished first. notify in the callback ends
                    // the wait early, and the 60000 ms timeout bounds it if some images never
                    // arrive.
                    if (urlLength > 0) {
                        wait(60000);
                    }
                }
            } catch (Exception e) {
            }
            PiPiBrocastReceiverManager.sendUpdateSessionBrocast(session);
            
        }
        
        protected  void createAvatar(ArrayList<PiPiMember> members,PiPiSession session){
            
            if (members != null) {
                String sessionID = "";
                // The storage key is rebuilt from the session's own ids, trying class, then group,
                // then user.
                if (!TextUtils.isEmpty(session.getmClassID())) {
                    sessionID = "class"+session.getmClassID();
                }else if (!TextUtils.isEmpty(session.getmGroupID())) {
                    sessionID =  "group"+session.getmGroupID();
                }else if (!TextUtils.isEmpty(session.getmUserID())) {
                    sessionID =  "user"+session.getmUserID();
                }
                
                urlLength = 0;
                // The bound i<=8 covers indices 0 to 8, so twelve members with images give
                // urlLength 9.
                for (int i=0;i<members.size() && i<=8;i++) {
                    if (members.get(i).getmPiPiUser().getMpiPiPiImage() != null) {
                        urlLength++;
                    }
                }
                // at most the first nine members' avatars are requested
                for (int i=0;i<members.size();i++) {
                    // This loop uses the same index bound and null test as the counting loop, so
                    // the number of requests matches urlLength and the completion check can fire.
                    if(i<=8){
                       if(members.get(i).getmPiPiUser().getMpiPiPiImage() != null) 
                           requestImage(members.get(i).getmPiPiUser().getMpiPiPiImage().getmUrl(), sessionID,session);
                    }
                }
                
            }

        }
        
        private void requestImage(final String url,final String sessionID,final PiPiSession session) {
            
            if (TextUtils.isEmpty(url)) {
            }
            System.out.println("PiPiAvatarManager url = "+url);
            PiPiImageManager.getInstance().requestImage(url, new Callback() {
                @Override
                public void callback(PiPiImageTask task, PiPiMultiMediaObject bitmap) {
                    
                    // Every callback is counted, including failed or GIF results, so one bad image
                    // doesn't stop completion.
                    mCounts++;
                    // A null or GIF result is replaced by the default bitmap, so the composed
                    // picture still gets one tile per request.
                    if (bitmap != null && !bitmap.isGif()) {
                        PiPiMemoryImage image = (PiPiMemoryImage) bitmap;
                        Bitmap mbitmap = image.getBitmap();
                        mBitmaps.add(mbitmap);
                    } else {
                        mBitmaps.add(defaultBitmap);
                    }
                    
                    // once every requested image has arrived, compose and store the group avatar
                    if (mCounts>=urlLength) {
                        Bitmap finalBitmap = GroupFaceUtil.createGroupFace(AppContext.getInstance(), mBitmaps);
                        // The composed bitmap is stored as bytes under the session key, and the
                        // returned file path becomes the session's avatar URL.
                        String filePath = PiPiImageStorageManager.getInstance().addImage(sessionID, BitmapUtil.bitmapToByte(finalBitmap));
                        session.setmAvatarURl(filePath);
                        
                        PiPiMessageManager.getInstance().addUpdateSessionTask(session);
                        // Clearing the list and zeroing both counters resets the task, and
                        // urlLength 0 also stops execute from waiting if it hasn't started waiting
                        // yet.
                        mBitmaps.clear();
                        mCounts = 0;
                        urlLength = 0;
                        
                        try {
                            // notify must hold the task's monitor; it wakes the wait in execute so
                            // the broadcast can go out.
                            synchronized (CreateAvatarTask.this) {
                                CreateAvatarTask.this.notify();
                            }
                        }catch (Exception e) {
                        }
                    }
                }
            });
        }
        
        private void clearResource(){
            // Once recycled, the default bitmap can no longer be drawn, so this must run only
            // after composition is done.
            defaultBitmap.recycle();
        }
        
    }
    
}
