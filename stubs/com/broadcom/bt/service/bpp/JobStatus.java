/*
 * Stand-in for the phone's Bluetooth stack service: a print job's status as the printer reports it.
 */
package com.broadcom.bt.service.bpp;

public class JobStatus {
    public int JobState;
    public int PrinterState;
    public int PrinterStateReason;

    public JobStatus(int jobState, int printerState, int printerStateReason) {
        JobState = jobState;
        PrinterState = printerState;
        PrinterStateReason = printerStateReason;
    }
}
