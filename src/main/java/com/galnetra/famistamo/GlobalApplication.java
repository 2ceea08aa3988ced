/*
 * Starts the Adjust SDK when the process starts and offers one listener that receives either the
 * first attribution or a timeout. A main-thread handler posts a 10 second timeout. An attribution
 * that arrives first is passed on and clears that handler's pending callbacks, while a timeout
 * that fires first blocks later attributions. Lifecycle callbacks forward every activity resume
 * and pause to Adjust.
 */
package com.galnetra.famistamo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.OnAttributionChangedListener;

public class GlobalApplication extends Application {

    /**
     * The id and four key parts are passed to setAppSecret together, in this order.
     */
    private static final Long secretId = 2L;
    private static final Long secretKey1 = 768017016L;
    private static final Long secretKey2 = 63389366L;
    private static final Long secretKey3 = 1097684152L;
    private static final Long secretKey4 = 1474415987L;

    public interface AttributionListener {
        void onAttribution(com.adjust.sdk.AdjustAttribution attribution);
        void onTimeout();
    }

    private AttributionListener attributionListener = null;
    /**
     * Set only by the timeout runnable; once it is true, onAttributionChanged stops forwarding.
     */
    private boolean timeoutFired = false;
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        com.adjust.sdk.AdjustConfig config = new com.adjust.sdk.AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production");
        config.setAppSecret(secretId, secretKey1, secretKey2, secretKey3, secretKey4);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener(){
            @Override
            public void onAttributionChanged(com.adjust.sdk.AdjustAttribution attribution) {
                if (attributionListener != null && !timeoutFired) {
                    attributionListener.onAttribution(attribution);
                    // Removing all callbacks with a null token cancels the pending timeout, so
                    // onTimeout never follows a delivered attribution.
                    mainHandler.removeCallbacksAndMessages(null);
                }
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When no listener is set at 10000 ms, the runnable does nothing and leaves
                // timeoutFired false, so a later attribution can still be delivered once a
                // listener is set.
                if (attributionListener != null) {
                    timeoutFired = true;
                    attributionListener.onTimeout();
                }
            }
        }, 10000L);
        com.adjust.sdk.Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new GlobalApplication.AdjustLifecycleCallbacks());
    }

    public void setAttributionListener(AttributionListener listener) {
        this.attributionListener = listener;
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            com.adjust.sdk.Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            com.adjust.sdk.Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }
}
