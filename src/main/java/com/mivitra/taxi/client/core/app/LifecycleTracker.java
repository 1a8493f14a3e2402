package com.mivitra.taxi.client.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the activity in front and tells its listeners when the app comes to the foreground (the
 * first resume after it was hidden) or goes to the background (all of its UI hidden).
 */
public class LifecycleTracker implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onAppEnteredForeground(Intent intent);

        void onAppEnteredBackground();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private Activity current;
    private boolean background = true;

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * The resumed activity, or null when none is in front.
     */
    public Context getContext() {
        return current;
    }

    /**
     * Called by each activity when it resumes, with the intent it was started with.
     */
    public void handleIntent(Intent intent, Activity activity) {
        current = activity;
        if (background) {
            background = false;
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onAppEnteredForeground(intent);
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_UI_HIDDEN && !background) {
            background = true;
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onAppEnteredBackground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
