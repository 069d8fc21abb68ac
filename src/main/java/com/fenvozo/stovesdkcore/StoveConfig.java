package com.fenvozo.stovesdkcore;

public class StoveConfig {
    /**
     * Turns on the SDK's logs and toasts. Off until the game turns it on.
     */
    public static boolean STOVE_FLAG_SHOW_LOG = false;
}
