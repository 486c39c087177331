/*
 * Stand-in for the phone's Bluetooth stack service (not served by any registry): the callback that
 * hands over a service proxy.
 */
package com.broadcom.bt.service.framework;

public interface IBluetoothProxyCallback {
    void onProxyAvailable(Object proxyObject);
}
