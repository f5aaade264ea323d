/*
 * Single callback, taking no arguments, for a restart notification.
 */
package com.rendatix.tsdk2;

public interface OnRestartListener {
    void onRestart();
}
