/*
 * Keeps the running Application in a static field when the process starts, then runs the one-time
 * app setup with it.
 */
package pipi.weightlimit;

import android.app.Application;

/**
 * 应用 Application, 全局 Context
 */
public class AppContext extends Application {

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PiPiApplication.init(this);
    }
}
