/*
 * Sets up process-wide state when the app starts. onCreate builds the Dagger object graph, injects
 * this instance, and hooks the injected LifecycleTracker into component callbacks and into its own
 * listener list. It then turns on vector drawable support and initializes the Facebook SDK and
 * logging. The object graph and the analytics Tracker are each created lazily on first request and
 * cached in a field, so later calls return the same instance.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.xcar.R;

import dagger.ObjectGraph;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import unnamed.Logger;

public class PsgApplication extends MultiDexApplication implements LifecycleTracker.Listener {

    @Inject
    LifecycleTracker lifecycleTracker;
    private ObjectGraph appGraph;
    private Tracker tracker;

    public Tracker getTracker() {
        if (tracker == null) {
            // Built from the global_tracker XML config on the first call, and advertising ID
            // collection is switched on once here.
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must come before registerLifecycle, because lifecycleTracker stays null until
        // the graph fills it.
        getAppGraph().inject(this);
        registerLifecycle();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        Logger.init(Log.INFO, false);
    }

    protected List<AppModule> createModules() {
        // Protected so a subclass can return a different module list; getAppGraph passes this list
        // as an array to ObjectGraph.create.
        return Collections.singletonList(new AppModule(this));
    }

    /**
     * Build the tree of modules that know how to inject members
     */
    public ObjectGraph getAppGraph() {
        if (appGraph == null) {
            appGraph = ObjectGraph.create(createModules().toArray());
        }
        return appGraph;
    }

    /**
     * Register the lifecycle tracker with application component callbacks and this instance
     */
    private void registerLifecycle() {
        registerComponentCallbacks(lifecycleTracker);
        lifecycleTracker.registerListener(this);
    }

    public Context getContext() {
        return lifecycleTracker.getContext();
    }

    @Override public void onAppEnteredForeground(Intent intent) {
    }

    @Override public void onAppEnteredBackground() {
    }

}
