package com.zenvaria.app;

import com.squareup.otto.Bus;

/**
 * The one Otto bus of the app. Posts and registrations must happen on the main thread.
 */
public class BUS {

    private static final Bus bus = new Bus();

    private BUS() {
    }

    public static Bus getBus() {
        return bus;
    }
}
