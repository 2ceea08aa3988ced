// Stand-in for the New Relic agent's marker of instrumented classes.
package com.newrelic.agent.android.instrumentation;

public @interface Instrumented {
}
