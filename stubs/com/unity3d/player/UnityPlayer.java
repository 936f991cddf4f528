/*
 * Stand-in for the Unity engine's player view: the engine is not rebuilt here. A plain
 * FrameLayout that keeps what the activity and SoftInputTask tell it, so a run can see it.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public boolean paused;
    public boolean quit;
    public boolean windowFocused;
    public InputEvent lastEvent;
    public Configuration lastConfiguration;
    public String inputString = "";
    public boolean softInputClosed;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** A task run on the player's side. */
    abstract class c implements Runnable {
        c(byte b) {
        }

        public abstract void a();

        @Override
        public final void run() {
            a();
        }
    }

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        quit = true;
    }

    public boolean injectEvent(InputEvent event) {
        lastEvent = event;
        return true;
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
    }

    public void configurationChanged(Configuration newConfig) {
        lastConfiguration = newConfig;
    }

    /** The soft keyboard's report: its text, its close state and whether to reset. */
    public void reportSoftInputStr(String text, int closeState, boolean reset) {
        mainHandler.post(new SoftInputTask(this, reset, text, closeState));
    }

    /** The reset: clears the input string. */
    static void access$14100(UnityPlayer player) {
        player.inputString = "";
    }

    void nativeSetInputString(String text) {
        inputString = text;
    }

    void nativeSoftInputClosed() {
        softInputClosed = true;
    }
}
