// Stand-in for Unity's Android player (com.unity3d.player.UnityPlayer), the host view of a Unity build
// that cannot be had here. It follows the player's lifecycle, takes input while running, and keeps the
// messages sent to the Unity side.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {

    /** Every UnitySendMessage call, in order: {game object, method, argument}. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    private boolean paused = true;
    private boolean quit;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        sentMessages.add(new String[]{gameObject, method, argument});
    }

    public View getView() {
        return this;
    }

    public void resume() {
        if (!quit) paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void stop() {
        paused = true;
    }

    public void quit() {
        paused = true;
        quit = true;
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** A running player takes the event; a paused or quit one leaves it. */
    public boolean injectEvent(InputEvent event) {
        return !paused;
    }
}
