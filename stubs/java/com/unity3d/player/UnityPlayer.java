// Stand-in for the Unity engine's player view (stubs/: the engine is not rebuilt here): a solid placeholder.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private boolean running;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1f, 0x33, 0x4b));
        setFocusable(true);
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void destroy() {
        running = false;
        removeAllViews();
    }

    /** True between resume() and pause(). */
    public boolean isRunning() {
        return running;
    }
}
