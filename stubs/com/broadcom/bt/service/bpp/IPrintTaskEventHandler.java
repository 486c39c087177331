/*
 * Stand-in for the phone's Bluetooth stack service: the printer's reports on one print task.
 */
package com.broadcom.bt.service.bpp;

public interface IPrintTaskEventHandler {
    void onPrinterBppDocComplete(long taskId, int success);

    void onPrinterGetObject(long taskId, String imageHandle);

    void onPrinterJobStatus(long taskId, JobStatus status);

    void onPrinterPartialImage(long taskId, String imageFilePath);

    void onPrinterProgress(long taskId, int totalSize, int processedSize);

    void onPrinterTaskClosed(long taskId, int status);

    void onPrinterTaskOpen(long taskId, int channelId);

    void onPrinterThumbnail(long jobid);
}
