/*
 * Stand-in for the phone's Bluetooth stack service and the printer behind it (a device, which is
 * not rebuilt here). A proxy answers on the main thread as a printer would. What the printer
 * reports is public static state that a run or a test may set; each call is logged so a run shows
 * what the printer got.
 */
package com.broadcom.bt.service.bpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.broadcom.bt.service.framework.IBluetoothProxyCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluetoothPrinter {
    private static final String TAG = "BluetoothPrinter";
    /** Time between two progress reports of a print task, in ms. */
    private static final int STEP_MS = 100;
    private static final int PROGRESS_STEPS = 4;

    /** Document formats, with their keywords. */
    public static final Bpp.Keywords PRINT_FORMAT = new Bpp.Keywords(new int[]{0, 6, 24},
            new String[]{"xhtml-print", "text", "jpeg"});

    /** The printer's attributes; null: it answers without attributes. */
    public static BppAttributes attributes;
    public static int services;
    public static int bppFeatures;
    /** The realm the printer asks to authenticate for; null: it does not ask. */
    public static String authenticationRealm;
    /** The status the printer reports for each job. */
    public static JobStatus jobStatus;

    static {
        reset();
    }

    /** Sets the default printer: a photo printer that answers and offers several copies and sizes. */
    public static void reset() {
        attributes = new BppAttributes();
        attributes.PrinterName = "Photo Printer";
        attributes.MaxCopies = 10;
        attributes.MaxPages = 4;
        attributes.ColorSupported = true;
        attributes.SupportedMediaSizes = new String[]{"na_index-4x6_4x6in", "na_5x7_5x7in", "iso_a4_210x297mm"};
        services = 4096;
        bppFeatures = 1;
        authenticationRealm = null;
        jobStatus = new JobStatus(4, 1, 1);
    }

    private static long sTaskCount = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IPrinterEventHandler mEventHandler;

    /** Hands a new proxy to the callback later, on the main thread. */
    public static boolean getProxy(Context context, final IBluetoothProxyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onProxyAvailable(new BluetoothPrinter());
            }
        });
        return true;
    }

    public void registerPrinterEventHandler(IPrinterEventHandler handler) {
        mEventHandler = handler;
    }

    public void getPrinterCapabilities(String address, int serviceMask) {
        Log.i(TAG, "getPrinterCapabilities(" + address + ", " + serviceMask + ")");
        final IPrinterEventHandler handler = mEventHandler;
        final String realm = authenticationRealm;
        final BppAttributes ba = attributes;
        final int answeredServices = services;
        final int answeredFeatures = bppFeatures;
        mHandler.post(new Runnable() {
            public void run() {
                if (realm != null) {
                    handler.onAuthorizePrinter(0, realm.length(), 0, true);
                }
                handler.onGetPrinterCapabilities(answeredServices, answeredFeatures, 0, 0, null, ba);
            }
        });
    }

    /**
     * The printer reads the document, fetches each object it references through the resolver and
     * reports the task: open, progress over the bytes taken, the job status, closed.
     */
    public void printObject(String address, int serviceMask, int format, String mimeType, String path,
                            int handle, String jobName, BppParameters params, BppObjectResolver resolver,
                            final IPrintTaskEventHandler handler) {
        Log.i(TAG, "printObject(" + address + ", " + mimeType + ", " + path + ")");
        final long taskId = ++sTaskCount;
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + path + ": " + e);
            post(0, new Runnable() {
                public void run() {
                    handler.onPrinterTaskClosed(taskId, 2);
                }
            });
            return;
        }
        String document = new String(bytes, StandardCharsets.UTF_8);
        Log.i(TAG, "document " + path + ":\n" + document);
        long taken = bytes.length;
        Matcher src = Pattern.compile("src=\"([^\"]*)\"").matcher(document);
        while (src.find()) {
            String file = resolver == null ? null : resolver.getFilePath(src.group(1));
            if (file != null && new File(file).canRead()) {
                taken += new File(file).length();
                Log.i(TAG, "fetched " + src.group(1) + " from " + file);
            } else {
                Log.w(TAG, "cannot fetch " + src.group(1) + ", left out");
            }
        }
        final int total = (int) taken;
        final JobStatus status = jobStatus;
        post(0, new Runnable() {
            public void run() {
                handler.onPrinterTaskOpen(taskId, 1);
            }
        });
        for (int step = 1; step <= PROGRESS_STEPS; step++) {
            final int processed = (int) ((long) total * step / PROGRESS_STEPS);
            post(step * STEP_MS, new Runnable() {
                public void run() {
                    handler.onPrinterProgress(taskId, total, processed);
                }
            });
        }
        post((PROGRESS_STEPS + 1) * STEP_MS, new Runnable() {
            public void run() {
                handler.onPrinterJobStatus(taskId, status);
            }
        });
        post((PROGRESS_STEPS + 2) * STEP_MS, new Runnable() {
            public void run() {
                handler.onPrinterTaskClosed(taskId, 0);
            }
        });
    }

    public void abortPrinting() {
        Log.i(TAG, "abortPrinting");
        mHandler.removeCallbacksAndMessages(null);
    }

    public void finish() {
        Log.i(TAG, "finish");
        mHandler.removeCallbacksAndMessages(null);
    }

    public void obexAuthenticationResponse(String password, String userName) {
        Log.i(TAG, "obexAuthenticationResponse(" + password + ", " + userName + ")");
    }

    private void post(int delayMs, Runnable report) {
        mHandler.postDelayed(report, delayMs);
    }
}
