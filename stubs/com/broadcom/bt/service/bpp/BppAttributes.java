/*
 * Stand-in for the phone's Bluetooth stack service: the attributes a printer reports.
 */
package com.broadcom.bt.service.bpp;

public class BppAttributes {
    public int PrinterStatus;
    public int BppStatus;
    public int MaxCopies;
    public int MaxPages;
    public int QueuedJobs;
    public int BtpWidth;
    public int BtpHeight;
    public int NumMediaLoaded;
    public int MediaTypesMask;
    public int CharRepresentations;
    public String Id1284Info;
    public String PrinterName;
    public String PrinterLocation;
    public String Media;
    public int State;
    public int Reason;
    public int SidesMask;
    public int QualityMask;
    public int OrientationMask;
    public boolean ColorSupported;
    public int SupportedDocumentFormats;
    public String[] SupportedMediaSizes;
    public int SupportedImageFormats;
}
