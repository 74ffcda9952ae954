package com.melsanix.main.interfaces;

/**
 * Network回調接口
 */
public interface NetworkStatusCallback {
}
