package cn.com.peltevel.opensource.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the database layer (a copy of LitePal's base application).
 */
public class LitePalApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
