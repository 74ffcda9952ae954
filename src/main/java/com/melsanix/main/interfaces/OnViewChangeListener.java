package com.melsanix.main.interfaces;

/**
 * view改变的监听事件
 */
public interface OnViewChangeListener {
    /**
     * Called with the index of the screen now shown.
     */
    void OnViewChange(int position);
}
