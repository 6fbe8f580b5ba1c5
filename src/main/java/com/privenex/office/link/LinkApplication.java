/*
 * Sets up shared services when the process starts, before any activity opens.
 */
package com.privenex.office.link;

import android.app.Application;

import com.obtavex.b.CrashlyticsWrapper;
import com.obtavex.d.airbridge.PoAirBridge;
import com.obtavex.d.chromecast.PoChromeCastReflectionAPI;
import com.obtavex.g.webstorage.WebStorageRegister;
import com.privenex.CommonContext;

/**
 * The app's start: sets up what the rest of the code reads before any screen opens.
 */
public class LinkApplication extends Application {

    private WebStorageRegister mWebStorageRegister;

    @Override
    public void onCreate() {
        super.onCreate();
        // First, because code such as PoLinkHttpInterface.post reads this context.
        CommonContext.setApplicationContext(this);
        CrashlyticsWrapper.initCrashlytics(this);
        PoAirBridge.getInstance().init(this);
        mWebStorageRegister = new WebStorageRegister(this);
        PoChromeCastReflectionAPI.initChromeCastObject(this);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on a real device the register
        // is not released here.
        mWebStorageRegister.release();
        super.onTerminate();
    }
}
