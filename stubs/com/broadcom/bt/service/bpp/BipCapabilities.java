/*
 * Stand-in for the phone's Bluetooth stack service: a printer's imaging capabilities, which this
 * app only passes through.
 */
package com.broadcom.bt.service.bpp;

public class BipCapabilities {
}
