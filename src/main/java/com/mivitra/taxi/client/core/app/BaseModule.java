package com.mivitra.taxi.client.core.app;

/**
 * Marks the app's own long-lived helpers that the service creates with the application's bus.
 */
public interface BaseModule {
}
