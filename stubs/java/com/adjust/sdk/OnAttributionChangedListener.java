// Stand-in for the Adjust attribution SDK (an ad attribution service; not served here).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
