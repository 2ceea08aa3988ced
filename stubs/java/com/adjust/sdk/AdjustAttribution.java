// Stand-in for the Adjust attribution SDK: the attribution that the service reports.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String trackerName;
}
