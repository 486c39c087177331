/*
 * Stand-in for the phone's Bluetooth stack service: the printer's answers to a session.
 */
package com.broadcom.bt.service.bpp;

public interface IPrinterEventHandler {
    void onAuthorizePrinter(int realmIndex, int realmLength, int realmCharSet, boolean required);

    void onGetPrinterCapabilities(int services, int bppFeatures, int oppFeatures, int bipFeatures,
                                  BipCapabilities bc, BppAttributes ba);

    void onPrinterSessionOpen();
}
