/*
 * Drives the printing screen directly with the extras the settings screen sends, then advances the
 * main looper and checks the toast, the printer's log and the activity's result. Each test sets
 * the static printer state first: setUp resets it, and some tests then set a job status. The
 * printing activity reads that state while the looper runs. One landscape and one portrait photo
 * are made for each test.
 */
package com.android.bluetooth.bpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.broadcom.bt.service.bpp.BluetoothPrinter;
import com.broadcom.bt.service.bpp.BppParameters;
import com.broadcom.bt.service.bpp.JobStatus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The printing screen: several photos in turn, and the ways a print job ends. */
@RunWith(RobolectricTestRunner.class)
public class PrintingOutcomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        BluetoothPrinter.reset();
        BluetoothPrintSettingActivity.BppFrom = 1;
        BppXHTMLMaker.xhtml_template_fullpath = tmp.newFile("printjob.htm").getPath();
        first = Hosts.jpeg(tmp.getRoot(), "first.jpg", 300, 200);
        second = Hosts.jpeg(tmp.getRoot(), "second.jpg", 200, 300);
    }

    /**
     * The intent is built by hand, so a test skips the settings screen; the photo paths go into
     * imageInfo in the given order, and the other extras are fixed for 4x6 paper without a frame.
     */
    private BluetoothPrintingActivity print(File... photos) {
        String[] paths = new String[photos.length];
        for (int i = 0; i < photos.length; i++) {
            paths[i] = photos[i].getPath();
        }
        Intent intent = new Intent()
                .putExtra("BppParameters", new BppParameters(1, 1, "na_index-4x6_4x6in", 25, 16, 16, 32, true, false))
                .putExtra("bluetoothAddress", "001122334455")
                .putExtra("useroption_frame", false)
                .putExtra("useroption_paperSize", "na_index-4x6_4x6in")
                .putExtra("imageInfo", paths);
        return Robolectric.buildActivity(BluetoothPrintingActivity.class, intent).setup().get();
    }

    @Test
    public void printsSeveralPhotosInTurnOnOneBar() {
        BluetoothPrintingActivity activity = print(first, second);
        ProgressBar bar = activity.findViewById(R.id.progress_transfer);
        boolean inSecondSlice = false;
        // Up to 40 steps of 100ms, four seconds of looper time, ending early once the activity is
        // finishing.
        for (int step = 0; step < 40 && !activity.isFinishing(); step++) {
            Hosts.idle(100);
            // With two photos the bar runs to 200, each photo filling 100, so a value strictly
            // between 100 and 200 can only show while the second photo is going.
            inSecondSlice |= bar.getProgress() > 100 && bar.getProgress() < 200;
        }
        assertTrue(Hosts.printerGot("fetched image.jpg from " + first.getPath()));
        assertTrue(Hosts.printerGot("fetched image.jpg from " + second.getPath()));
        assertTrue("the bar moves through the second photo", inSecondSlice);
        // After the last photo the bar rests at its maximum of 200.
        assertEquals(200, bar.getProgress());
        assertEquals("Print complete", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void printerErrorAbortsTheJob() {
        // With this status the printer reports an error, which the screen turns into a toast and
        // an abort.
        BluetoothPrinter.jobStatus = new JobStatus(1, 3, 3);
        BluetoothPrintingActivity activity = print(first);
        Hosts.idle(5000);
        assertEquals("Printer error: paper jam", ShadowToast.getTextOfLatestToast());
        assertTrue(Hosts.printerGot("abortPrinting"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void printerReportsTheJobAbortedOrCancelled() {
        String[] toasts = {"Print aborted", "Print cancelled"};
        // States 5 and 6 pick toasts[0] and toasts[1]; the loop builds a fresh activity for each
        // state.
        for (int state = 5; state <= 6; state++) {
            BluetoothPrinter.jobStatus = new JobStatus(state, 1, 1);
            BluetoothPrintingActivity activity = print(first);
            Hosts.idle(5000);
            assertEquals(toasts[state - 5], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void taskClosedWithAnErrorEndsThePrinting() {
        // The page's directory does not exist, so writing the page fails and the job ends before
        // the printer fetches anything.
        BppXHTMLMaker.xhtml_template_fullpath = new File(tmp.getRoot(), "missing/printjob.htm").getPath();
        BluetoothPrintingActivity activity = print(first, second);
        Hosts.idle(5000);
        assertTrue(activity.isFinishing());
        assertFalse(Hosts.printerGot("fetched image.jpg from " + first.getPath()));
        assertNotEquals("Print complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelButtonAbortsTheJob() {
        BluetoothPrintingActivity activity = print(first);
        // 150ms lets the job start before the dialog's negative button is pressed.
        Hosts.idle(150);
        activity.findViewById(android.R.id.button2).performClick();
        Hosts.idle(5000);
        assertTrue(Hosts.printerGot("abortPrinting"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNotEquals("Print complete", ShadowToast.getTextOfLatestToast());
    }
}
