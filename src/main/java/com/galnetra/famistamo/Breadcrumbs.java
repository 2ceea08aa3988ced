package com.galnetra.famistamo;

import com.newrelic.agent.android.NewRelic;

public class Breadcrumbs {
    /**
     * Leave a New Relic breadcrumb for crash tracing.
     *
     * @param message text of the breadcrumb.
     */
    public static void recordBreadcrumb(String message) {
        NewRelic.recordBreadcrumb(message);
    }

    /***
     * Tagged log hook; does nothing.
     * @param tag
     * @param message
     */
    public static void logMessage(String tag, String message) {
    }
}
