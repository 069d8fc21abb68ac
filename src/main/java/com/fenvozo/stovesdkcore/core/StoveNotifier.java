package com.fenvozo.stovesdkcore.core;

import com.fenvozo.stovesdkcore.models.ReceivePushModel;

/**
 * Hands SDK events to the callbacks that the game registered.
 */
public class StoveNotifier {

    public interface OnReceivePushListener {
        void onReceivePush(ReceivePushModel push);
    }

    private static OnReceivePushListener sReceivePushListener;

    /**
     * The game registers its push callback here; null removes it.
     */
    public static void setOnReceivePushListener(OnReceivePushListener listener) {
        sReceivePushListener = listener;
    }

    public static void notifyReceivePush(ReceivePushModel push) {
        OnReceivePushListener listener = sReceivePushListener;
        if (listener != null) {
            listener.onReceivePush(push);
        }
    }
}
