/*
 * Runs one photo from the gallery's print intent through device picking, the settings screen, the
 * printing screen and back. It checks the page written, the printer's log and the results passed
 * between the screens. Robolectric only records the printing activity's start, so the test builds
 * that activity from the captured intent and hands its result back to the settings screen by hand.
 */
package com.android.bluetooth.bpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.broadcom.bt.service.bpp.BluetoothPrinter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PrintPhotoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Resets the printer's static state, which other tests change.
        BluetoothPrinter.reset();
        BppXHTMLMaker.xhtml_template_fullpath = tmp.newFile("printjob.htm").getPath();
    }

    @Test
    public void printsOnePhotoFromTheGallery() throws Exception {
        File photo = Hosts.jpeg(tmp.getRoot(), "beach.jpg", 400, 300);
        BluetoothPrintSettingActivity settings = Robolectric.buildActivity(BluetoothPrintSettingActivity.class,
                Hosts.printIntent(Hosts.serve(photo))).setup().get();
        Hosts.pickPrinter(settings);

        // The label shows the printer's own name, not the name the picker returned.
        assertEquals("Printer: Photo Printer",
                ((TextView) settings.findViewById(R.id.printer_name)).getText().toString());
        assertEquals("na_index-4x6_4x6in",
                ((Spinner) settings.findViewById(R.id.paper_size_spinner)).getSelectedItem());

        // Menu item 2 is Print; it starts the printing screen for a result.
        shadowOf(settings).clickMenuItem(2);
        Intent printing = shadowOf(settings).getNextStartedActivityForResult().intent;
        BluetoothPrintingActivity progress = Robolectric.buildActivity(BluetoothPrintingActivity.class, printing)
                .setup().get();
        // Five seconds of looper time lets the whole job run.
        Hosts.idle(5000);

        String page = Hosts.page();
        assertTrue(page, page.contains("<img class=\"assa\" src=\"image.jpg\" alt=\"beach.jpg\""));
        assertTrue(Hosts.printerGot("fetched image.jpg from " + photo.getPath()));
        assertEquals("Print complete", ShadowToast.getTextOfLatestToast());
        assertTrue(progress.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());

        // Returning RESULT_OK to the settings screen makes it finish too.
        shadowOf(settings).receiveResult(printing, shadowOf(progress).getResultCode(), null);
        assertTrue(settings.isFinishing());
    }
}
