package com.melsanix.main.interfaces;

/**
 * view改变的监听事件
 */
public interface OnViewChangeListener {
    /**
     * Called with an int that identifies the view. Its meaning is up to the caller.
     */
    void OnViewChange(int view);
}
