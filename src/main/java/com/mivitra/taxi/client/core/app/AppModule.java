/*
 * The root Dagger 1 module. It provides the application as the Context, plus one process-wide
 * tracker, bus and socket listener, the listener being built from that Context and bus.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;

import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.service.QUpImplement;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The application graph: one bus, one lifecycle tracker and one socket listener for the process.
 */
@Module(injects = {PsgApplication.class, QUPService.class}, library = true)
public class AppModule {
    private final PsgApplication application;

    public AppModule(PsgApplication application) {
        this.application = application;
    }

    @Provides
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    LifecycleTracker provideLifecycleTracker() {
        LifecycleTracker tracker = new LifecycleTracker();
        // The provider runs on first request, so the tracker only sees activity callbacks from the
        // moment something first injects it.
        application.registerActivityLifecycleCallbacks(tracker);
        return tracker;
    }

    @Provides
    @Singleton
    Bus provideBus() {
        // ThreadEnforcer.MAIN makes Otto throw on any post or register made off the main thread,
        // which is why QUPService posts through its main-looper handler.
        return new Bus(ThreadEnforcer.MAIN);
    }

    @Provides
    @Singleton
    QUpListener provideListener(Context context, Bus bus) {
        return new QUpImplement(context, bus);
    }
}
