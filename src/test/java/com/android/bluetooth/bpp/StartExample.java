/*
 * Runs the whole single-photo print by hand on Robolectric and prints to standard output instead
 * of asserting: the screens' views, the toast, each screen's result, the app's log and the XHTML
 * page. It plays the same host steps as the tests through Hosts, in the order the app needs them.
 * That order is: serve the photo, build the settings screen, answer the device picker, click
 * Print, build the printing screen from the captured intent, advance the looper, and hand the
 * result back.
 */
package com.android.bluetooth.bpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app on Robolectric, its host here, and prints one photo on the stand-in printer:
 * mvn -q test -Dtest=StartExample -Dimage=photo.jpg
 * It does only the host's part (media provider, device picker, menu and screen changes) and
 * prints what the screens show, the app's log lines and the XHTML page written.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Sends every log line to standard output as it is written.
        ShadowLog.stream = System.out;
        // Unlike TemporaryFolder, this directory is kept after the run, so the page path printed
        // at the end can still be opened.
        File folder = Files.createTempDirectory("bpp").toFile();
        BppXHTMLMaker.xhtml_template_fullpath = new File(folder, "printjob.htm").getPath();
        String image = System.getProperty("image");
        // A relative -Dimage path is resolved against the working directory; without the property,
        // a 640x480 photo is generated.
        File photo = image != null ? new File(image).getAbsoluteFile() : Hosts.jpeg(folder, "photo.jpg", 640, 480);

        BluetoothPrintSettingActivity settings = Robolectric.buildActivity(BluetoothPrintSettingActivity.class,
                Hosts.printIntent(Hosts.serve(photo))).setup().get();
        Hosts.pickPrinter(settings);
        show("Settings screen", settings.findViewById(android.R.id.content));

        System.out.println("== Menu: Print");
        shadowOf(settings).clickMenuItem(2);
        Intent printing = shadowOf(settings).getNextStartedActivityForResult().intent;
        BluetoothPrintingActivity progress = Robolectric.buildActivity(BluetoothPrintingActivity.class, printing)
                .setup().get();
        show("Printing dialog", progress.getWindow().getDecorView());
        // Only 350ms pass before the second snapshot; the 5000ms below runs the rest of the job.
        Hosts.idle(350);
        show("Printing dialog, the printer taking the page", progress.getWindow().getDecorView());
        Hosts.idle(5000);
        System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("== Printing screen closed: " + progress.isFinishing() + ", result "
                + shadowOf(progress).getResultCode());
        // Handing the result back lets the settings screen close as it would on a device.
        shadowOf(settings).receiveResult(printing, shadowOf(progress).getResultCode(), null);
        System.out.println("== Settings screen closed: " + settings.isFinishing());
        System.out.println("== XHTML page " + BppXHTMLMaker.xhtml_template_fullpath + ":");
        System.out.println(Hosts.page());
    }

    private static void show(String title, View root) {
        System.out.println("== " + title + ":");
        print(root);
    }

    /**
     * Walks the view tree depth first, printing one line for each list, progress bar or visible
     * text view.
     */
    private static void print(View view) {
        // AdapterView is tested before ViewGroup because it is one, so a list prints as a single
        // line rather than through its children.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < list.getCount(); i++) {
                // The selected item is shown in brackets, as in " 1 [2] 4".
                items.append(i == list.getSelectedItemPosition() ? " [" + list.getItemAtPosition(i) + "]"
                        : " " + list.getItemAtPosition(i));
            }
            System.out.println("  list:" + items + (list.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ProgressBar) {
            System.out.println("  progress: " + ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax());
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
