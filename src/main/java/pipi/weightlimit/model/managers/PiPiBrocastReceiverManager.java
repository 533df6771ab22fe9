/*
 * Sends application-wide broadcasts, through the application context, announcing a new or updated
 * session. Each broadcast adds the session's id as "session_id" only if the session is non-null
 * and its id is non-empty. The new-session broadcast also puts the session object itself under
 * "session", even when it is null.
 */
package pipi.weightlimit.model.managers;

import android.content.Intent;
import android.text.TextUtils;

import pipi.weightlimit.AppContext;
import pipi.weightlimit.model.data.PiPiSession;

public class PiPiBrocastReceiverManager {

    public static void sendNewSessionBrocast(PiPiSession session){
         Intent intent = new Intent();
         intent.setAction("new_session");
         intent.putExtra("session", session);
         if (session != null && !TextUtils.isEmpty(session.getID())) {
             intent.putExtra("session_id", session.getID());
         }
         AppContext.getInstance().sendBroadcast(intent);
    }
    
    public static void sendUpdateSessionBrocast(PiPiSession session){
        Intent intent = new Intent();
        intent.setAction("update_session");
        if (session != null && !TextUtils.isEmpty(session.getID())) {
            intent.putExtra("session_id", session.getID());
        }
        AppContext.getInstance().sendBroadcast(intent);
        
   }
}
