/*
 * Hands soft keyboard results to the native player: each task carries a reset flag, text and close
 * state, then applies them in one pass.
 */
package com.unity3d.player;

/** Forwards the soft keyboard's text and close state to the native player. */
final class SoftInputTask extends UnityPlayer.c {

    final UnityPlayer player;
    final boolean reset;
    final String text;
    final int closeState;

    SoftInputTask(UnityPlayer player, boolean reset, String text, int closeState) {
        // The superclass is an inner class of UnityPlayer, so it must be bound to this player
        // instance.
        player.super((byte) 0);
        this.reset = reset;
        this.text = text;
        this.closeState = closeState;
        this.player = player;
    }

    @Override
    public final void a() {
        // A reset wins over text, and a null text sends nothing.
        if (reset) {
            UnityPlayer.access$14100(player);
        } else if (text != null) {
            player.nativeSetInputString(text);
        }
        // Runs after any text update; only a value of exactly 1 reports the close.
        if (closeState == 1)
            player.nativeSoftInputClosed();
    }
}
