/*
 * Holds one Otto bus for the process; its default constructor ties posting and registering to the
 * main thread.
 */
package com.sellerex.lectures_bayanat.eventbus;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
