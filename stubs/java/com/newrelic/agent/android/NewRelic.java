// Stand-in for the New Relic monitoring agent (not served by the registries here): keeps breadcrumbs in memory.
package com.newrelic.agent.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NewRelic {
    /** Every breadcrumb recorded, oldest first. */
    public static final List<String> breadcrumbs = new CopyOnWriteArrayList<>();

    public static boolean recordBreadcrumb(String name) {
        breadcrumbs.add(name);
        return true;
    }
}
