/*
 * Test helpers that play the phone's side for the app: a content provider that turns media URIs
 * into file paths, a JPEG writer, the gallery's print intent, the answer to the device picker, and
 * readers for the written page and the printer's log. serve registers the provider and appends to
 * its static path list. The URI it returns carries that list's new size, which query turns back
 * into a list index. idle drives the main looper, so any step that posts work must be followed by
 * it before its effects are checked.
 */
package com.android.bluetooth.bpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * What the phone's other apps do for this one in a run or a test: the media provider, which
 * resolves a photo's content URI to its file, and the Bluetooth device picker's answer.
 */
public class Hosts {
    /**
     * The address that pickPrinter returns as the chosen device.
     */
    public static final String PRINTER_ADDRESS = "00:11:22:33:44:55";

    /** The media provider (authority "media"): row N of a URI ending in N is the Nth photo served. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static and only ever appended to, so the numbering keeps growing across every serve call
         * while the class is loaded.
         */
        static final ArrayList<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            // The last segment is one-based: ".../media/2" reads paths.get(1); a non-numeric
            // segment throws NumberFormatException from parseInt.
            int index = Integer.parseInt(uri.getLastPathSegment()) - 1;
            // An out-of-range number yields a cursor with no rows instead of an exception.
            if (index >= 0 && index < paths.size()) {
                cursor.addRow(new Object[]{paths.get(index)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as JPEG, whatever file it points at.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a plain JPEG of the given size in pixels. */
    public static File jpeg(File dir, String name, int width, int height) throws IOException {
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red follows x and green follows y, each from 0 to 254 since the coordinate stays
                // below the size; blue is fixed. For width 400, x = 200 gives red 127.
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x60);
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Serves a file through the media provider and returns its content URI. */
    public static Uri serve(File photo) {
        // The provider is registered again on each call; the static path list survives that.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.paths.add(photo.getPath());
        // Just after the add, the URI ends in the list's size, so it names the photo just
        // appended.
        return Uri.parse("content://media/external/images/media/" + MediaProvider.paths.size());
    }

    /** The gallery's print intent for one photo. */
    public static Intent printIntent(Uri photo) {
        return new Intent("com.android.bluetooth.bpp.action.PRINT").setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, photo);
    }

    /** Answers the device picker that the activity started with the stand-in printer. */
    public static void pickPrinter(Activity settings) {
        // Takes the picker intent the activity started, so this must follow the activity's setup,
        // and that intent is used up once read.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("android.obex.SelectedDeviceName", "My Bluetooth Printer")
                .putExtra("android.obex.SelectedDeviceAddress", PRINTER_ADDRESS));
        // Runs the work the result posts to the main thread before the caller checks the screen.
        idle(0);
    }

    /** The XHTML page the app last wrote. */
    public static String page() throws IOException {
        // Reads whatever file the static path names at the moment of the call, so a test that
        // repoints the path reads the new file.
        return new String(Files.readAllBytes(new File(BppXHTMLMaker.xhtml_template_fullpath).toPath()));
    }

    /** Whether the stand-in printer logged the message. */
    public static boolean printerGot(String message) {
        // Matches the whole message exactly, and only among logs tagged BluetoothPrinter.
        return ShadowLog.getLogsForTag("BluetoothPrinter").stream().anyMatch(log -> log.msg.equals(message));
    }

    /** Runs the main thread's tasks, including those due within the given time. */
    public static void idle(long millis) {
        // Advances the main looper's clock by the given time, so delayed tasks due by then also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
