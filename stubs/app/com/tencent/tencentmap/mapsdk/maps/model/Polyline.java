// Stand-in for the Tencent map SDK's Polyline (not served): a line on QUpMap that can be removed.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Polyline {

    private final Runnable remover;

    public Polyline(Runnable remover) {
        this.remover = remover;
    }

    public void remove() {
        remover.run();
    }
}
