/*
 * Covers the settings screen beyond a single gallery photo: the multi-photo file picker, DRM
 * files, how printer capabilities shape the lists and the copies field, a printer that gives no
 * answer, the preview screen, the authentication dialog and Bluetooth turning off. Tests set
 * BluetoothPrinter's static attributes before calling open, so the screen sees them when it is
 * built and the printer is picked. print clicks menu item 2 and returns the intent for the
 * printing screen, whose BppParameters extra holds the chosen settings.
 */
package com.android.bluetooth.bpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.broadcom.bt.service.bpp.BluetoothPrinter;
import com.broadcom.bt.service.bpp.BppParameters;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The settings screen: several photos, DRM, capabilities, preview, authentication, Bluetooth off. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File photo;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the printer's default state, since tests below change its static
        // fields or set them to null.
        BluetoothPrinter.reset();
        BppXHTMLMaker.xhtml_template_fullpath = tmp.newFile("printjob.htm").getPath();
        photo = Hosts.jpeg(tmp.getRoot(), "photo.jpg", 300, 200);
    }

    /**
     * Serving the file and answering the picker are both needed before the screen shows a
     * printer's settings.
     */
    private BluetoothPrintSettingActivity open(File file) {
        BluetoothPrintSettingActivity settings = Robolectric.buildActivity(BluetoothPrintSettingActivity.class,
                Hosts.printIntent(Hosts.serve(file))).setup().get();
        Hosts.pickPrinter(settings);
        return settings;
    }

    /**
     * Only the printing screen's intent is returned; that screen itself is never built here.
     */
    private static Intent print(Activity settings) {
        shadowOf(settings).clickMenuItem(2);
        return shadowOf(settings).getNextStartedActivityForResult().intent;
    }

    private static BppParameters parameters(Intent printing) {
        return printing.getParcelableExtra("BppParameters");
    }

    /**
     * Joins the adapter's items with commas and no spaces, so four items read like "1,2,4,6".
     */
    private static String items(Activity activity, int list) {
        AdapterView<?> view = activity.findViewById(list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < view.getCount(); i++) {
            text.append(i == 0 ? "" : ",").append(view.getItemAtPosition(i));
        }
        return text.toString();
    }

    /**
     * Sends the system's Bluetooth state broadcast, then runs the main looper so the screens'
     * receivers see it before the caller checks.
     */
    private static void bluetooth(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        Hosts.idle(0);
    }

    @Test
    public void severalPhotosComeFromTheFilePicker() throws Exception {
        // The multiple-print action with selection mode set makes the screen open a file picker
        // first, instead of taking a photo from the intent.
        Intent multiple = new Intent("com.android.bluetooth.bpp.action.PRINT_MULTIPLE").setType("image/jpeg")
                .putExtra("android.printer.selectionmode", true);
        BluetoothPrintSettingActivity settings =
                Robolectric.buildActivity(BluetoothPrintSettingActivity.class, multiple).setup().get();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.sec.android.app.myfiles.PICK_DATA_MULTIPLE", picker.getAction());
        assertEquals("image/jpeg", picker.getType());
        // The picker is limited to 16 files.
        assertEquals(16, picker.getIntExtra("MAX_FILE_NUMBER", 0));

        File other = Hosts.jpeg(tmp.getRoot(), "other.jpg", 200, 300);
        // The middle path is a .dcf file that is never created; it is dropped from imageInfo, and
        // the other two keep their order.
        String[] files = {photo.getPath(), new File(tmp.getRoot(), "locked.dcf").getPath(), other.getPath()};
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("FILE", files));
        Hosts.pickPrinter(settings);
        assertArrayEquals(new String[]{photo.getPath(), other.getPath()},
                print(settings).getStringArrayExtra("imageInfo"));

        // When the only picked file is the .dcf one, nothing is left to print and the screen
        // finishes.
        BluetoothPrintSettingActivity onlyDrm =
                Robolectric.buildActivity(BluetoothPrintSettingActivity.class, multiple).setup().get();
        shadowOf(onlyDrm).receiveResult(shadowOf(onlyDrm).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("FILE", new String[]{files[1]}));
        assertTrue(onlyDrm.isFinishing());

        // Cancelling the file picker closes the screen too.
        BluetoothPrintSettingActivity cancelled =
                Robolectric.buildActivity(BluetoothPrintSettingActivity.class, multiple).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void drmPhotoIsNotPrinted() throws Exception {
        // An empty .dcf file served as the gallery photo closes the screen without starting any
        // activity for a result, so no device picker appears.
        File locked = tmp.newFile("locked.dcf");
        BluetoothPrintSettingActivity settings = Robolectric.buildActivity(BluetoothPrintSettingActivity.class,
                Hosts.printIntent(Hosts.serve(locked))).setup().get();
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }

    @Test
    public void capabilitiesShapeTheSettings() {
        // MaxPages 6 yields the pages-per-sheet choices 1,2,4,6, and MaxCopies 5 makes 1 to 5 the
        // accepted range of copies.
        BluetoothPrinter.attributes.MaxPages = 6;
        BluetoothPrinter.attributes.MaxCopies = 5;
        BluetoothPrinter.attributes.SupportedMediaSizes =
                new String[]{"iso_a4_210x297mm", "custom_postcard", "na_index-4x6_4x6in"};
        BluetoothPrintSettingActivity settings = open(photo);

        assertEquals("1,2,4,6", items(settings, R.id.page_per_sheet_spinner));
        // custom_postcard is left out of the paper list; the two known sizes stay, and 4x6 is
        // selected.
        assertEquals("iso_a4_210x297mm,na_index-4x6_4x6in", items(settings, R.id.paper_size_spinner));
        assertEquals("na_index-4x6_4x6in",
                ((Spinner) settings.findViewById(R.id.paper_size_spinner)).getSelectedItem());
        // The frame box is disabled here with MaxPages 6, but it is enabled in the next test with
        // MaxPages 1.
        assertFalse(settings.findViewById(R.id.set_frame_checkbox).isEnabled());

        EditText copies = settings.findViewById(R.id.number_of_copies_edittext);
        copies.setText("3");
        // Clearing the field shows the range toast, and the earlier 3 is what reaches the
        // parameters later.
        copies.setText("");
        assertEquals("Wrong Input, Enter 1~5", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so that the next check proves 7 raises a toast of its own.
        ShadowToast.reset();
        copies.setText("7");
        assertEquals("Wrong Input, Enter 1~5", ShadowToast.getTextOfLatestToast());

        ((Spinner) settings.findViewById(R.id.page_per_sheet_spinner)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.print_quality_spinner)).setSelection(2);
        BppParameters chosen = parameters(print(settings));
        assertEquals(3, chosen.Copies);
        // Position 3 of the list 1,2,4,6 is 6 pages per side.
        assertEquals(6, chosen.PagesPerSide);
        assertEquals("na_index-4x6_4x6in", chosen.MediaSize);
        // Quality position 2 gives 64, the same as BppConstantHelper.getQuality(2).
        assertEquals(64, chosen.Quality);
    }

    @Test
    public void singlePagePrinterLocksItsLists() {
        BluetoothPrinter.attributes.MaxPages = 1;
        BluetoothPrinter.attributes.MaxCopies = 1;
        BluetoothPrinter.attributes.SupportedMediaSizes = new String[]{"custom_postcard"};
        BluetoothPrintSettingActivity settings = open(photo);

        // With one page and one copy allowed, the pages list and the copies field are disabled.
        assertFalse(settings.findViewById(R.id.page_per_sheet_spinner).isEnabled());
        assertFalse(settings.findViewById(R.id.number_of_copies_edittext).isEnabled());
        assertTrue(settings.findViewById(R.id.set_frame_checkbox).isEnabled());
        // When no offered size is known, the list holds only Default, yet the parameters below
        // still carry the 4x6 size.
        assertEquals("Default", items(settings, R.id.paper_size_spinner));
        BppParameters chosen = parameters(print(settings));
        assertEquals(1, chosen.Copies);
        assertEquals(1, chosen.PagesPerSide);
        assertEquals("na_index-4x6_4x6in", chosen.MediaSize);
    }

    @Test
    public void printerWithoutAnswerClosesOrWarns() {
        // A printer with no attributes at all makes the screen show a toast and close.
        BluetoothPrinter.attributes = null;
        BluetoothPrintSettingActivity silent = open(photo);
        assertEquals("Could not get the printer's capabilities", ShadowToast.getTextOfLatestToast());
        assertTrue(silent.isFinishing());

        // reset brings the attributes back; with services and bppFeatures at 0 the screen stays
        // open behind a "not responding" dialog instead.
        BluetoothPrinter.reset();
        BluetoothPrinter.services = 0;
        BluetoothPrinter.bppFeatures = 0;
        BluetoothPrintSettingActivity idle = open(photo);
        assertEquals("Printer Not responding..",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(idle.isFinishing());
    }

    @Test
    public void previewShowsThePhotoAndCanPrint() throws Exception {
        // MaxPages 1 enables the frame box, so the click below turns framing on for the preview.
        BluetoothPrinter.attributes.MaxPages = 1;
        BluetoothPrintSettingActivity settings = open(photo);
        settings.findViewById(R.id.set_frame_checkbox).performClick();
        // Menu item 1 opens the preview for a result, carrying the same photo paths.
        shadowOf(settings).clickMenuItem(1);
        Intent show = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothPreviewActivity.class.getName(), show.getComponent().getClassName());
        assertArrayEquals(new String[]{photo.getPath()}, show.getStringArrayExtra("imageInfo"));

        BluetoothPreviewActivity framed = Robolectric.buildActivity(BluetoothPreviewActivity.class, show)
                .setup().get();
        assertNotNull(((ImageView) framed.findViewById(R.id.image)).getDrawable());
        assertEquals(View.VISIBLE, framed.findViewById(R.id.frame_down).getVisibility());
        // Menu item 1 of the preview returns RESULT_OK, and passing that result back makes the
        // settings screen start the printing screen.
        shadowOf(framed).clickMenuItem(1);
        assertEquals(Activity.RESULT_OK, shadowOf(framed).getResultCode());
        shadowOf(settings).receiveResult(show, Activity.RESULT_OK, null);
        assertEquals(BluetoothPrintingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // putExtra changes show itself, so this preview is built with framing off and hides
        // frame_down.
        BluetoothPreviewActivity plain = Robolectric.buildActivity(BluetoothPreviewActivity.class,
                show.putExtra("useroption_frame", false)).setup().get();
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.frame_down).getVisibility());
        // A photo of exactly 750x450 needs no scaling: the bitmap shown is the one decoded.
        File exact = Hosts.jpeg(tmp.getRoot(), "exact.jpg", 750, 450);
        // A copy of show is used, so this preview gets the other photo without changing show any
        // further.
        BluetoothPreviewActivity unscaled = Robolectric.buildActivity(BluetoothPreviewActivity.class,
                new Intent(show).putExtra("imageInfo", new String[]{exact.getPath()})).setup().get();
        ImageView shown = unscaled.findViewById(R.id.image);
        assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
        // Bluetooth turning off cancels and closes the open preview.
        bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());
        assertTrue(plain.isFinishing());
        shadowOf(settings).receiveResult(show, Activity.RESULT_CANCELED, null);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void printerAsksForAuthentication() {
        // With a realm set, opening the screen starts the authentication dialog activity.
        BluetoothPrinter.authenticationRealm = "office";
        BluetoothPrintSettingActivity settings = open(photo);
        Intent ask = shadowOf(settings).getNextStartedActivity();
        assertEquals(BluetoothAuthDialogActivity.class.getName(), ask.getComponent().getClassName());
        // The realm's length is passed on, 6 for "office".
        assertEquals(6, ask.getIntExtra("auth_realmLength", 0));
        assertTrue(ask.getBooleanExtra("auth_required", false));

        // The negative button closes the dialog without sending any response to the printer.
        assertTrue(answer(ask, "alice", "secret", android.R.id.button2).isFinishing());
        assertTrue(ShadowLog.getLogsForTag("BluetoothPrinter").stream()
                .noneMatch(log -> log.msg.startsWith("obexAuthenticationResponse")));
        assertTrue(answer(ask, "alice", "secret", android.R.id.button1).isFinishing());
        // The positive button sends the password first and then the user, as logged.
        assertTrue(Hosts.printerGot("obexAuthenticationResponse(secret, alice)"));
        answer(ask, "", "", android.R.id.button1);
        // Empty fields are still sent, as two empty strings.
        assertTrue(Hosts.printerGot("obexAuthenticationResponse(, )"));
    }

    /**
     * Builds the dialog from the captured intent, runs its posted setup, fills both fields, clicks
     * the given button, then runs the looper again so the click's effects land before the caller
     * checks.
     */
    private static Activity answer(Intent ask, String user, String password, int button) {
        Activity dialog = Robolectric.buildActivity(BluetoothAuthDialogActivity.class, ask).setup().get();
        Hosts.idle(0);
        ((TextView) dialog.findViewById(R.id.authEditUsername)).setText(user);
        ((TextView) dialog.findViewById(R.id.authEditPassword)).setText(password);
        dialog.findViewById(button).performClick();
        Hosts.idle(0);
        return dialog;
    }

    @Test
    public void bluetoothTurningOffClosesTheScreens() {
        BluetoothPrintSettingActivity settings = open(photo);
        Intent printing = print(settings);
        BluetoothPrintingActivity progress = Robolectric.buildActivity(BluetoothPrintingActivity.class, printing)
                .setup().get();
        // 150ms lets the printing job begin, so the abort below has a job to stop.
        Hosts.idle(150);

        // A state of ON closes nothing; only the turning-off state below does.
        bluetooth(BluetoothAdapter.STATE_ON);
        assertFalse(settings.isFinishing());
        assertFalse(progress.isFinishing());

        bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        assertTrue(settings.isFinishing());
        assertTrue(progress.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
        // The running job is aborted at the printer as the screens close.
        assertTrue(Hosts.printerGot("abortPrinting"));
    }
}
