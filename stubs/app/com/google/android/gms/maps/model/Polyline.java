// Stand-in for Google Maps' Polyline (play-services-maps 17 needs the map renderer): a line on QUpMap that can be removed.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final Runnable remover;

    public Polyline(Runnable remover) {
        this.remover = remover;
    }

    public void remove() {
        remover.run();
    }
}
