/*
 * Downloads a file by HTTP GET and writes the whole response body to a local path. The outcome is
 * reported as a result plus the written File. The shared instance holds no state, and each call
 * builds its own callback.
 */
package pipi.weightlimit.model.managers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.http.AsyncHttpMethod;
import pipi.weightlimit.model.http.CallBack;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.base.PiPiManager;

public class PiPiDownloadAudioManager extends PiPiManager {

    private static PiPiDownloadAudioManager instance = null;
    private static Object lock = new Object();

    public static PiPiDownloadAudioManager getInstance(){
        synchronized (lock){
            if(instance == null){
                instance = new PiPiDownloadAudioManager();
            }
        }
        return instance;
    }

    /**
     * The callback gets a null file whenever the request failed or the write failed. When the
     * write fails, the result is switched to failed with fail(), so callers only need to check one
     * flag. An existing file at filename is overwritten.
     */
    public void downloadAudio(String url,final String filename ,final DownloadAudioCallback callback){
        AsyncHttpMethod.requestByGet(url, null, new CallBack(){
            @Override
            public void success(PiPiHttpTask task, byte[] data, HashMap<String, String> headers, PiPiResult iResult) {
                File file = null;
                if(iResult.isSucceeded()){
                    FileOutputStream fstream = null;
                    BufferedOutputStream stream = null;
                    try{
                        file = new File(filename);
                        fstream = new FileOutputStream(file);
                        stream = new BufferedOutputStream(fstream);
                        stream.write(data);
                    }catch(Exception e){
                        e.printStackTrace();
                        file = null;
                        iResult.fail();
                    }finally{
                        // Closing the buffered stream flushes and closes the underlying
                        // FileOutputStream. A close error is treated like a write error because
                        // buffered bytes may not have reached the file.
                        if(stream != null){
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                file = null;
                                iResult.fail();
                            }
                        }
                    }

                }

                if(callback != null){
                    callback.callback(iResult, file);
                }
            }
        });
    }

    public interface DownloadAudioCallback{
        void callback(PiPiResult iResult, File file);
    }
}
