package com.privenex.office.link;

import android.app.Application;

import com.obtavex.b.CrashlyticsWrapper;
import com.obtavex.d.airbridge.PoAirBridge;
import com.privenex.CommonContext;

/**
 * The app's start: sets up what the rest of the code reads before any screen opens.
 */
public class LinkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonContext.setApplicationContext(this);
        CrashlyticsWrapper.initCrashlytics(this);
        PoAirBridge.getIntance().init(this);
    }
}
