// Stand-in for the Adjust attribution SDK: the app's set-up; it keeps the attribution listener.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }
}
