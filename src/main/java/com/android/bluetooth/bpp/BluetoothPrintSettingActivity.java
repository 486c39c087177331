/*
 * Collects print settings for one or more JPEG images and passes them to a printing activity that
 * uses a Bluetooth printer proxy. onCreate resolves the image paths, either from one content Uri
 * or from a multi-file picker result, and drops files that lack print rights. createView then
 * builds the form and opens a device picker. The picked address drives initializePrinter, which
 * gets the proxy and asks for capabilities under a 20-second timeout. Printer callbacks and the
 * timer post Messages to mHandler, which reshapes the controls. A menu choice copies the controls
 * into a shared static BppParameters before preview or print.
 */
package com.android.bluetooth.bpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.drm.mobile2.OMADRMException;
import android.drm.mobile2.OMADRMManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.broadcom.bt.service.bpp.BipCapabilities;
import com.broadcom.bt.service.bpp.BluetoothPrinter;
import com.broadcom.bt.service.bpp.BppAttributes;
import com.broadcom.bt.service.bpp.BppParameters;
import com.broadcom.bt.service.bpp.IPrinterEventHandler;
import com.broadcom.bt.service.framework.IBluetoothProxyCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Several fields are static (MediaSize, Frame, remote_bdaddr, bppP, PrinterName, BppFrom), so
 * their values persist across instances of this activity in the same process.
 */
public class BluetoothPrintSettingActivity extends Activity {

    /**
     * Starts at 1 to match the initial "1" put in the copies field; it changes only when a typed
     * value passes the range check.
     */
    private int Copies = 1;
    // Set from the printer's capabilities; a typed count outside 1..mMaxCopies is not printed.
    private int mMaxCopies = Integer.MAX_VALUE;
    /**
     * Derived from the pages-per-sheet spinner position in savePrinterSettingValues: positions
     * 0..6 give 1, 2, 4, 6, 9, 12 or 16.
     */
    private int PagesPerSide = 1;
    /**
     * Holds the selected paper-size spinner text, or the 4x6 media name when the default label is
     * selected; sent to the printing activity as "useroption_paperSize".
     */
    private static String MediaSize = "";
    /**
     * This value and the next three are fixed job settings passed unchanged into BppParameters; no
     * control on this screen changes them.
     */
    private int MediaType = 25;
    private int Orientation = 0x10;
    private int PageSides = 0x10;
    private int Quality = 0x40;
    /**
     * Starts false; savePrinterSettingValues assigns it before each BppParameters is built.
     */
    private boolean UseRefChannel = false;
    private boolean UsePreciseJob = false;
    /**
     * Copied from the frame checkbox on each menu action and sent to preview and printing as
     * "useroption_frame".
     */
    private static boolean Frame = false; // Default is no frame
    private Intent BPPIntent;

    /**
     * Backing lists for the three spinners; createView seeds them with placeholder entries until
     * capabilities arrive.
     */
    public ArrayList<String> arr_pagePerSheetDropdown = new ArrayList<String>();
    public ArrayList<String> arr_paperSizeDropdown = new ArrayList<String>();
    public ArrayList<String> arr_printqualitydropdown = new ArrayList<String>();

    private ArrayAdapter<String> adapter_pagePerSheetDropdown;
    private ArrayAdapter<String> adapter_paperSizeDropdown;
    private ArrayAdapter<String> adapter_printqualitydropdown;

    /**
     * The picked device address with its colons removed, so six colon-separated byte pairs become
     * one 12-character string; used for the capability request and sent to the printing activity.
     */
    private static String remote_bdaddr = null;
    /**
     * Shown in the header; first set from the picker's selected name, then overwritten by the name
     * the printer reports in its capabilities.
     */
    public static String PrinterName = "My Printer";

    private CheckBox mCheckFrame;

    private EditText mNumberOfCopies;

    private Spinner pagesPerSheetDropdown;
    private Spinner paperSizeDropdown;
    private Spinner printqualitydropdown;
    private TextView mPrinterName;
    /**
     * Only "image/jpeg" leads anywhere in onCreate.
     */
    private String BppgetType = null; // this variable will store intent.gettype

    public Intent m_IntentForSettings;
    private BluetoothPrinter m_BluetoothPrinter;
    /**
     * Set to GETCAPS_SERVICE_MASK_BPP before the capability request; updatePrinterSetting
     * refreshes the controls only while it still holds that value.
     */
    private int user_get_caps_service_mask;
    private String m_szSelectedDeviceAddress;
    private String text_toast;
    public static int BppFrom;

    /**
     * Paths of the images to print. It holds one entry from the content query, or the non-DRM
     * files from the multi-selector, or stays null if the query did not return exactly one row.
     */
    private String[] ImagePath = null;
    private Uri imageUri;
    /**
     * Drives the capability timeout. It is cancelled when capabilities arrive or when
     * stopLoadingPopup runs.
     */
    private Timer printInfotimer = new Timer();

    /**
     * Rebuilt by every savePrinterSettingValues call and put into the printing intent by
     * printRequest.
     */
    private static BppParameters bppP = null;
    // BroadcastReceiver for intent notification
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log("BluetoothPrint", "BluetoothPrintSettingActivity::BroadcastReceiver");
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (BluetoothAdapter.STATE_TURNING_OFF == state) {
                    stopLoadingPopup();
                    finishActivityonReceiver();
                }
            }
        }
    };

    /**
     * Called when the activity is first created. This function will show the
     * view to the user
     *
     * @param savedInstanceState saved state of the activity
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("BluetoothPrint", "onCreate:: bluetoothprintsettingactivity");
        registerReceiver(mIntentReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        BPPIntent = this.getIntent();
        BppgetType = BPPIntent.getType();
        // Only JPEG launches are handled; for any other type, onCreate does nothing after
        // registering the receiver.
        if (BppgetType.equals("image/jpeg")) {
            BppFrom = 1;
            // Two action strings are accepted for the single-image path.
            if (BPPIntent.getAction().equals("com.broadcom.bt.service.bpp.action.PRINT")
                    || BPPIntent.getAction().equals("com.android.bluetooth.bpp.action.PRINT")) {
                imageUri = BPPIntent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                Log("BluetoothPrint", "uri is " + imageUri);
                // Resolves the content Uri to a file path by reading the DATA column.
                Cursor cursor = getApplicationContext().getContentResolver().query(imageUri, new String[]{
                        MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    // A path is taken only when exactly one row matches. Otherwise ImagePath stays
                    // null, CheckFileIsDRM(null) returns true, and the activity finishes.
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        ImagePath = new String[]{
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))};
                        Log.d("BluetoothPrint", "ImagePath[0]: " + ImagePath[0]);
                    }
                    cursor.close();
                }
                if (CheckFileIsDRM(ImagePath != null ? ImagePath[0] : null)) {
                    Log.d("BluetoothPrint", "DRM file could not be printed.");
                    finish();
                } else {
                    createView();
                }
            } else if (BPPIntent.getAction().equals("com.android.bluetooth.bpp.action.PRINT_MULTIPLE")) {
                // The multi-image path runs only when the selection-mode extra is true. It opens
                // an external file selector limited to 16 JPEG files, and the result comes back
                // under REQUEST_CODE_PRINT_MULTISELEC.
                if (BPPIntent.getBooleanExtra("android.printer.selectionmode", false)) {

                    Intent intent = new Intent();
                    intent.setClassName("com.sec.android.app.myfiles", "com.sec.android.app.myfiles.fileselector.MultiSelectorActivity");
                    intent.setAction("com.sec.android.app.myfiles.PICK_DATA_MULTIPLE");

                    intent.putExtra("USE_CURRENT_VIEW", true);
                    intent.putExtra("SHOW_PRINTABLE_FILE", true);
                    intent.putExtra("MAX_FILE_NUMBER", 16);
                    intent.setType("image/jpeg");
                    startActivityForResult(intent, REQUEST_CODE_PRINT_MULTISELEC);
                }
            }
        }
    }

    /**
     * Inflates the settings form and gives each spinner placeholder entries: one page per sheet,
     * the default paper size, and three quality levels. It then opens the device picker.
     * updatePrinterSetting later replaces the placeholders with the printer's values.
     */
    private void createView() {
        Log("BluetoothPrint", "createView ");
        setContentView(R.layout.printer_setting);
        mPrinterName = (TextView) findViewById(R.id.printer_name);
        mCheckFrame = (CheckBox) findViewById(R.id.set_frame_checkbox);
        mNumberOfCopies = (EditText) findViewById(R.id.number_of_copies_edittext);
        pagesPerSheetDropdown = (Spinner) findViewById(R.id.page_per_sheet_spinner);
        paperSizeDropdown = (Spinner) findViewById(R.id.paper_size_spinner);
        printqualitydropdown = (Spinner) findViewById(R.id.print_quality_spinner);

        mPrinterName.setText(getString(R.string.header_title, PrinterName));

        mNumberOfCopies.setText("1");

        arr_pagePerSheetDropdown.add(getString(R.string.pagespersheet_1));

        adapter_pagePerSheetDropdown = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                arr_pagePerSheetDropdown);
        adapter_pagePerSheetDropdown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pagesPerSheetDropdown.setAdapter(adapter_pagePerSheetDropdown);

        arr_paperSizeDropdown.add(getString(R.string.paperSize_Default));

        adapter_paperSizeDropdown = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                arr_paperSizeDropdown);
        adapter_paperSizeDropdown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paperSizeDropdown.setAdapter(adapter_paperSizeDropdown);

        // The order matters. savePrinterSettingValues passes the selected position (0..2) to
        // BppConstantHelper.getQuality, and initDefaults selects position 1.
        arr_printqualitydropdown.add(getString(R.string.printquality_DRAFT));
        arr_printqualitydropdown.add(getString(R.string.printquality_NORMAL));
        arr_printqualitydropdown.add(getString(R.string.printquality_HIGH));

        adapter_printqualitydropdown = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                arr_printqualitydropdown);
        adapter_printqualitydropdown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printqualitydropdown.setAdapter(adapter_printqualitydropdown);

        mCheckFrame.setChecked(false);
        mCheckFrame.setEnabled(true);

        mCheckFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("BluetoothPrint", "mCheckFrame : setOnClickListener!)");
            }
        });

        /**
         * Get a radio picker for Bluetooth device going to send a OBEX message
         * to it
         */
        goBtDevicePicker();

    }

    /**
     * Opens the system Bluetooth device picker without authentication, using the given filter
     * type. The chosen name and address come back in onActivityResult under
     * REQUEST_CODE_BLUETOOTH_DEVICE_PICKER. If no activity handles the intent, the error is only
     * logged and the form stays open.
     */
    private void goBtDevicePicker() {
        Log("BluetoothPrint", "goBtDevicePicker ");
        m_IntentForSettings = new Intent("android.bluetooth.devicepicker.action.LAUNCH");
        m_IntentForSettings.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", false);
        m_IntentForSettings.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 5);
        m_IntentForSettings.putExtra("android.printer.PrinterTest", true);
        try {
            startActivityForResult(m_IntentForSettings, REQUEST_CODE_BLUETOOTH_DEVICE_PICKER);
        } catch (ActivityNotFoundException e) {
            Log.e("BluetoothPrint", e.toString());
        }
    }

    private ProgressDialog getprinterattr = null;

    /**
     * Shows a non-cancelable indeterminate dialog while capabilities are fetched. It also
     * schedules a one-shot task that fires after 20 * 1000 ms = 20 s. The null check means a
     * second call while the dialog is up adds neither a dialog nor a task.
     */
    private void startLoadingPopup() {
        Log("BluetoothPrint", "startLoadingPopup");
        if (getprinterattr == null) {
            getprinterattr = new ProgressDialog(this);
            getprinterattr.setMessage(getString(R.string.print_attribute));
            getprinterattr.setIndeterminate(true);
            getprinterattr.setCancelable(false);
            getprinterattr.show();

            // start timer to break the session
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log("BluetoothPrint", "startLoadingPopup::timer");
                    Bundle toast_attributes = new Bundle();
                    toast_attributes.putString("toastMessage", getString(R.string.GetCapability_Failed_msg));
                    toast_attributes.putInt("toastDuration", Toast.LENGTH_LONG);
                    Message message = new Message();
                    message.what = 201;
                    message.setData(toast_attributes);
                    mHandler.sendMessage(message);
                }
            };
            printInfotimer.schedule(timerTask, 20 * 1000);
        }
    }

    private void stopLoadingPopup() {
        Log("BluetoothPrint", "stop getprinterattr popup");
        if (printInfotimer != null) {
            Log.d("BluetoothPrint", "printInfotimer timer has to be destroyed!!!");
            // Cancelling here stops the 20-second task from closing the screen after the wait has
            // already ended.
            printInfotimer.cancel();
        }
        if (getprinterattr != null) {
            getprinterattr.dismiss();
            // Clearing the reference lets a later startLoadingPopup show a fresh dialog.
            getprinterattr = null;
        }
    }

    /**
     * Gets the printer proxy asynchronously. On success it registers the event handler, then
     * starts the popup and timeout, then requests capabilities for remote_bdaddr. Registering
     * first ensures the capability reply has a handler. A null proxy exits the activity.
     */
    private void initializePrinter() {

        Log("BluetoothPrint", "initializePrinter");

        user_get_caps_service_mask = GETCAPS_SERVICE_MASK_BPP;

        BluetoothPrinter.getProxy(this, new IBluetoothProxyCallback() {

            public void onProxyAvailable(Object proxyObject) {
                m_BluetoothPrinter = (BluetoothPrinter) proxyObject;

                if (m_BluetoothPrinter == null) {
                    Log("BluetoothPrint", "Failed to acquire BluetoothPrinter proxy!/ m_BluetoothPrinter ["
                            + String.valueOf(m_BluetoothPrinter) + "]");
                    exitFromThisActivity();
                } else {
                    m_BluetoothPrinter.registerPrinterEventHandler(mPrinterHandler);

                    /**
                     * Starts the loading popup
                     */
                    startLoadingPopup();

                    /**
                     * Gets printer attributes
                     */
                    m_BluetoothPrinter.getPrinterCapabilities(remote_bdaddr, user_get_caps_service_mask);
                }
            }
        });
    }

    /**
     * Each callback packs its arguments into a Bundle and posts it to mHandler: 199 for
     * capabilities, 200 for an authorization request, 201 for a failure toast. Views are then
     * updated only in handleMessage.
     */
    private IPrinterEventHandler mPrinterHandler = new IPrinterEventHandler() {

        /**
         * Callback for incoming authorize printer request from remote device.
         *
         * @param realmIndex   - index into the auth challenge for the requested realm
         * @param realmLength  - length of the realm in octets.
         * @param realmCharSet - character set of the requested realm.
         * @param required     - indicates authentication is required or optional
         */
        public void onAuthorizePrinter(int realmIndex, final int realmLength, int realmCharSet, boolean required) {

            Log("BluetoothPrint", "onAuthorizePrinter");

            Bundle auth_attributes = new Bundle();
            auth_attributes.putInt("realmIndex", realmIndex);
            auth_attributes.putInt("realmLength", realmLength);
            auth_attributes.putInt("realmCharSet", realmCharSet);
            auth_attributes.putBoolean("required", required);

            Message message = new Message();
            message.what = 200;
            message.setData(auth_attributes);
            mHandler.sendMessage(message);

        }

        /**
         * Get printer capabilities. The last 2 arguments are: BipCapabilities -
         * capabilities object, if any; BppAttributes - BPP printer attributes, if any
         */
        public void onGetPrinterCapabilities(int services, int bppFeatures, int oppFeatures, int bipFeatures,
                                             BipCapabilities bc, BppAttributes ba) {
            Log("BluetoothPrint", "onGetPrinterCapabilities");
            // The timeout is cancelled before anything else, so a late timer cannot close the
            // screen after a reply arrives.
            if (printInfotimer != null) {
                Log.d("BluetoothPrint", "printInfotimer timer has to be destroyed!!!");
                printInfotimer.cancel();
            }
            // A non-null attribute object is parsed first, which updates PrinterName, and is then
            // forwarded as message 199. A null one is reported as failure through message 201,
            // which exits the activity.
            if (ba != null) {
                Log.d("BluetoothPrint", "BppAttributes not null");
                parsePrinterCapabilities(bppFeatures, ba);

                Bundle bt_attributes = new Bundle();
                bt_attributes.putInt("Services", services);
                bt_attributes.putInt("BppFeatures", bppFeatures);
                bt_attributes.putInt("MaxPages", ba.MaxPages);
                bt_attributes.putInt("MaxCopies", ba.MaxCopies);
                bt_attributes.putStringArray("SupportedMediaSizes", ba.SupportedMediaSizes);

                Message message = new Message();
                message.what = 199;
                message.setData(bt_attributes);
                mHandler.sendMessage(message);
            } else {
                Log("BluetoothPrint", "BppAttributes  null");
                Bundle toast_attributes = new Bundle();
                toast_attributes.putString("toastMessage", getString(R.string.GetCapability_Failed_msg));
                toast_attributes.putInt("toastDuration", Toast.LENGTH_LONG);

                Message message = new Message();
                message.what = 201;
                message.setData(toast_attributes);
                mHandler.sendMessage(message);
            }
        }

        public void onPrinterSessionOpen() {
            Log("BluetoothPrint", "onPrinterSessionOpen");
        }
    };

    /**
     * Returns true when the file must not be printed: a null path, or a DRM file whose rights
     * check returns nonzero. On an exception it returns whatever isDrmFile held. If the extension
     * check threw, that is false and the file is allowed; if the rights check threw, it is true
     * and the file is rejected.
     */
    private boolean CheckFileIsDRM(String print_file) {
        OMADRMManager mDrmManager = OMADRMManager.getInstance();
        boolean result = false;
        boolean isDrmFile = false;

        if (print_file == null) {
            result = true;
        } else {
            try {
                // Check whether drm file or not
                isDrmFile = mDrmManager.IsDrmFileByExt(print_file);
                if (isDrmFile) {
                    // Check whether printing is permitted (8 = print permission)
                    if (mDrmManager.hasValidRights(print_file, 8) != 0) {
                        Log.d("BluetoothPrint", "CheckFileIsDRM: this file does not have print right.");
                        result = true;
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = isDrmFile;
            } catch (OMADRMException e) {
                e.printStackTrace();
                result = isDrmFile;
            } catch (IOException e) {
                e.printStackTrace();
                result = isDrmFile;
            }

        }

        return result;
    }

    /**
     * Logs the reported attributes and copies the printer's name into the static PrinterName,
     * which updatePrinterSetting later shows. BppMask is only logged.
     */
    private void parsePrinterCapabilities(int BppMask, BppAttributes bpp) {
        Log("BluetoothPrint", "parsePrinterCapabilities (" + BppMask + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : PrinterStatus (" + bpp.PrinterStatus + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : BppStatus (" + bpp.BppStatus + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : MaxCopies (" + bpp.MaxCopies + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : MaxPages (" + bpp.MaxPages + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : QueuedJobs (" + bpp.QueuedJobs + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : BtpWidth (" + bpp.BtpWidth + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : BtpHeight (" + bpp.BtpHeight + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : NumMediaLoaded (" + bpp.NumMediaLoaded + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : MediaTypesMask (" + bpp.MediaTypesMask + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : CharRepresentations (" + bpp.CharRepresentations + ")");

        Log("BluetoothPrint", "parsePrinterCapabilities : Id1284Info (" + bpp.Id1284Info + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : PrinterName (" + bpp.PrinterName + ")");

        // PRINTER NAME
        PrinterName = bpp.PrinterName;

        Log("BluetoothPrint", "parsePrinterCapabilities : PrinterLocation (" + bpp.PrinterLocation + ")");

        Log("BluetoothPrint", "parsePrinterCapabilities : Media (" + bpp.Media + ")");

        Log("BluetoothPrint", "parsePrinterCapabilities : State (" + bpp.State + ")");

        Log("BluetoothPrint", "parsePrinterCapabilities : Reason (" + bpp.Reason + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : SidesMask (" + bpp.SidesMask + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : QualityMask (" + bpp.QualityMask + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : OrientationMask (" + bpp.OrientationMask + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : ColorSupported (" + bpp.ColorSupported + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : SupportedDocumentFormats (" + bpp.SupportedDocumentFormats
                + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : SupportedMediaSizes (" + bpp.SupportedMediaSizes.length
                + ")");
        Log("BluetoothPrint", "parsePrinterCapabilities : SupportedImageFormats (" + bpp.SupportedImageFormats + ")");

    }

    /**
     * Records the copy limit for savePrinterSettingValues. With a limit of 1 the field is locked,
     * grayed, and left at its initial "1". Otherwise a watcher checks each edit: an empty value, a
     * non-digit value, or a value outside 1..MaxCopies shows a "Wrong Input" toast and leaves
     * Copies unchanged. For example, with MaxCopies 5, typing "7" only toasts, while "3" sets
     * Copies to 3.
     */
    private void handleMenuNoOfCopies(int MaxCopies) {
        mMaxCopies = MaxCopies;
        Log("BluetoothPrint", "handleMenuNoOfCopies :: MaxCopies is " + MaxCopies);
        if (MaxCopies == 1) {
            Log("BluetoothPrint", "handleMenuNoOfCopies :: MaxCopies is 1, so disable the item!");
            mNumberOfCopies.setEnabled(false);
            mNumberOfCopies.setBackgroundColor(Color.GRAY);
            mNumberOfCopies.setInputType(InputType.TYPE_NULL);

        } else {
            mNumberOfCopies.setEnabled(true);
            mNumberOfCopies.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String strCopies = s.toString();
                    if (!TextUtils.isEmpty(strCopies)) {
                        if (TextUtils.isDigitsOnly(strCopies)) {
                            if ((Integer.valueOf(strCopies) >= 1) && (Integer.valueOf(strCopies) <= MaxCopies)) {
                                Copies = Integer.valueOf(strCopies);
                            } else {
                                Toast.makeText(BluetoothPrintSettingActivity.this, "Wrong Input, Enter 1~"
                                        + MaxCopies, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BluetoothPrintSettingActivity.this,
                                    "Wrong Input, Enter 1~" + MaxCopies, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BluetoothPrintSettingActivity.this,
                                "Wrong Input, Enter 1~" + MaxCopies, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }
    }

    /**
     * With maxPages 1 the spinner is disabled and keeps its single "1" placeholder. Otherwise the
     * list is rebuilt from the values 1, 2, 4, 6, 9, 12 and 16 that do not exceed maxPages. For
     * example, maxPages 6 gives 1, 2, 4 and 6 at positions 0..3.
     */
    private void handleMenuPagesPerSheet(int maxPages) {

        Log("BluetoothPrint", "handleMenuPagesPerSheet :: MaxPages is " + maxPages);

        if (maxPages == 1) {
            Log("BluetoothPrint", "handleMenuPagesPerSheet :: MaxCopies is 1, so disable the item!");
            pagesPerSheetDropdown.setEnabled(false);
            pagesPerSheetDropdown.setBackgroundColor(Color.GRAY);

        } else {

            // Entries are inserted in ascending order, so each fixed insert index equals the
            // current list size. The resulting positions line up with the position-to-count switch
            // in savePrinterSettingValues.
            adapter_pagePerSheetDropdown.clear();
            // The loop counts from 0 up to and including maxPages. Counts outside the supported
            // set hit the default branch and are only logged. A maxPages of 0 or less inserts
            // nothing.
            for (int supportedPagesPerSheet = 0; supportedPagesPerSheet <= maxPages; supportedPagesPerSheet++) {
                switch (supportedPagesPerSheet) {
                    case 1:
                        adapter_pagePerSheetDropdown.insert(getString(R.string.pagespersheet_1), 0);
                        break;
                    case 2:
                        adapter_pagePerSheetDropdown.insert(getString(R.string.pagespersheet_2), 1);
                        break;
                    case 4:
                        adapter_pagePerSheetDropdown.insert(getString(R.string.pagespersheet_4), 2);
                        break;
                    case 6:
                        adapter_pagePerSheetDropdown.insert(getString(R.string.pagespersheet_6), 3);
                        break;
                    case 9:
                        adapter_pagePerSheetDropdown.insert(getString(R.string.pagespersheet_9), 4);
                        break;
                    case 12:
                        adapter_pagePerSheetDropdown.insert(getString(R.string.pagespersheet_12), 5);
                        break;
                    case 16:
                        adapter_pagePerSheetDropdown.insert(getString(R.string.pagespersheet_16), 6);
                        break;
                    default:
                        break;
                }
                Log("BluetoothPrint", "handleMenuPagesPerSheet :: supportedPagesPerSheet  is "
                        + supportedPagesPerSheet + "UP");
            }

        }
    }

    /**
     * Keeps only the printer-reported media names that match one of nine known names, in the
     * printer's order; a duplicate in the input appears twice. For example, ["iso_a4_210x297mm",
     * "custom"] yields only the A4 entry. If the array is null, empty, or has no match, the
     * default label is inserted instead.
     */
    private void handleMenuSupportedMediaSizes(String[] SupportedMediaSizes) {

        int index = 0;
        int cnt = 0;

        paperSizeDropdown.setVisibility(View.VISIBLE);

        adapter_paperSizeDropdown.clear();

        if (SupportedMediaSizes != null && SupportedMediaSizes.length > 0) {
            Log("BluetoothPrint", "handleMenuSupportedMediaSizes :: SupportedMediaSizes.lenght  is "
                    + SupportedMediaSizes.length);
            for (index = 0; index < SupportedMediaSizes.length; index++) {
                if (SupportedMediaSizes[index].equals("na_index-3x5_3x5in")) {
                    adapter_paperSizeDropdown.insert(SupportedMediaSizes[index], cnt);
                    cnt++;
                }
                if (SupportedMediaSizes[index].equals("na_5x7_5x7in")) {
                    adapter_paperSizeDropdown.insert(SupportedMediaSizes[index], cnt);
                    cnt++;
                }
                if (SupportedMediaSizes[index].equals("jpn_hagaki_100x148mm")) {
                    adapter_paperSizeDropdown.insert(SupportedMediaSizes[index], cnt);
                    cnt++;
                }
                if (SupportedMediaSizes[index].equals("iso_a8_52x74mm")) {
                    adapter_paperSizeDropdown.insert(SupportedMediaSizes[index], cnt);
                    cnt++;
                }
                if (SupportedMediaSizes[index].equals("na_index-4x6_4x6in")) {
                    adapter_paperSizeDropdown.insert(SupportedMediaSizes[index], cnt);
                    cnt++;
                }
                if (SupportedMediaSizes[index].equals("na_govt-letter_8x10in")) {
                    adapter_paperSizeDropdown.insert(SupportedMediaSizes[index], cnt);
                    cnt++;
                }
                if (SupportedMediaSizes[index].equals("iso_a4_210x297mm")) {
                    adapter_paperSizeDropdown.insert(SupportedMediaSizes[index], cnt);
                    cnt++;
                }
                if (SupportedMediaSizes[index].equals("na_letter_8.5x11in")) {
                    adapter_paperSizeDropdown.insert(SupportedMediaSizes[index], cnt);
                    cnt++;
                }
                if (SupportedMediaSizes[index].equals("na_ledger_11x17in")) {
                    adapter_paperSizeDropdown.insert(SupportedMediaSizes[index], cnt);
                    cnt++;
                }

                Log("BluetoothPrint", "handleMenuSupportedMediaSizes :: SupportedMediaSizes  is "
                        + SupportedMediaSizes[index]);
            }

        }
        // savePrinterSettingValues maps this default label back to the 4x6 media name.
        if (cnt == 0) {
            adapter_paperSizeDropdown.insert(getString(R.string.paperSize_Default), 0);
        }
    }

    /**
     * Passes the realm details to BluetoothAuthDialogActivity with startActivity, so no result
     * comes back to this screen.
     */
    private void handleAuthorizationRequest(int realmIndex, int realmLength, int realmCharSet, boolean required) {

        /* Do for Authorization */
        Intent intent = new Intent();
        intent.setClass(this, BluetoothAuthDialogActivity.class);
        intent.putExtra("auth_realmIndex", realmIndex);
        intent.putExtra("auth_realmLength", realmLength);
        intent.putExtra("auth_realmCharSet", realmCharSet);
        intent.putExtra("auth_required", required);

        startActivity(intent); /* Goto Authentication Screen */
    }

    /**
     * Services and features both zero are treated as no response: an error dialog is shown and the
     * controls keep their placeholders. Otherwise, for a BPP request, it refreshes the header and
     * applies the copies, pages and media limits. The frame checkbox is disabled when more than
     * one page per sheet is possible. Any Throwable is caught and logged.
     */
    private void updatePrinterSetting(int services, int bppFeatures, int maxCopies, int maxPages,
                                      String[] SupportedMediaSizes) {

        Log.d("BluetoothPrint", "in updatePrinterSetting() ");
        try {
            if (services == 0 && bppFeatures == 0) {
                Log.d("BluetoothPrint", "null response from printer");
                text_toast = "Failed to fetch properties from printer";

                AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
                alt_bld.setMessage("Printer Not responding..");
                alt_bld.setTitle("Error");
                AlertDialog alert = alt_bld.create();
                alert.show();
            } else {
                if (user_get_caps_service_mask == GETCAPS_SERVICE_MASK_BPP) {
                    mPrinterName.setText(getString(R.string.header_title, PrinterName));
                    if (maxPages > 1) {
                        mCheckFrame.setEnabled(false);
                    }

                    handleMenuNoOfCopies(maxCopies);
                    handleMenuPagesPerSheet(maxPages);
                    handleMenuSupportedMediaSizes(SupportedMediaSizes);

                    // Set default values, hints and limits for controls
                    initDefaults();

                }
            }
        } catch (Throwable t) {
            Log.e("BluetoothPrint", "Unexpected error in updatePrinterCapabilities()", t);
        }
    }

    // start create option menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // 1st menu : Preview
        menu.add(0, MENU_PREVIEW, 0, R.string.preview);
        // MENU_PREVIEW and MENU_PRINT are the ids that onOptionsItemSelected switches on.
        menu.add(0, MENU_PRINT, 0, R.string.print);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The controls are saved before any item is handled, so bppP is already built when preview
        // or print runs. Preview itself receives only the frame flag and the paths.
        savePrinterSettingValues();

        // Handle item selection
        switch (item.getItemId()) {
            case MENU_PREVIEW:
                Log.d("BluetoothPrint", "BPP printer setting- preview!");

                Intent intent = new Intent();
                intent.setClass(this, BluetoothPreviewActivity.class);

                intent.putExtra("useroption_frame", Frame);
                intent.putExtra("imageInfo", ImagePath);
                // The preview result is handled in onActivityResult: OK prints using the saved
                // bppP, CANCELED exits, and any other code leaves this screen open.
                startActivityForResult(intent, REQUEST_CODE_PRINT_PREVIEW);
                break;

            case MENU_PRINT:
                Log.d("BluetoothPrint", "BPP printer setting- print!");
                printRequest();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sends the parameters from the last savePrinterSettingValues call, along with the stripped
     * address, frame flag, paper size and image paths, to BluetoothPrintingActivity. Any result it
     * returns closes this screen.
     */
    private void printRequest() {
        Log.d("BluetoothPrint", "handlePrintRequest");

        final Intent intent = new Intent();
        intent.setClass(this, BluetoothPrintingActivity.class);

        intent.putExtra("BppParameters", bppP);
        intent.putExtra("bluetoothAddress", remote_bdaddr);

        intent.putExtra("useroption_frame", Frame);
        intent.putExtra("useroption_paperSize", MediaSize);

        intent.putExtra("imageInfo", ImagePath);

        startActivityForResult(intent, REQUEST_CODE_PRINT_BPP);
    }

    /**
     * This function will handle the results from the previous activities and
     * take appropiate action
     *
     * @param requestCode code of the request that was started
     * @param resultCode  result returned by the started activity
     * @param data        result data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request codes are checked in separate if blocks; each result matches only one of
        // them.
        if (requestCode == REQUEST_CODE_PRINT_BPP) {
            if (resultCode == Activity.RESULT_OK) {
                Log("BluetoothPrint", "onActivityResult -REQUEST_CODE_PRINT_BPP");
                exitFromThisActivity();
            } else {
                Log.e("BluetoothPrint", ": " + resultCode);
                exitFromThisActivity();
            }

        }
        if (requestCode == REQUEST_CODE_BLUETOOTH_DEVICE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                PrinterName = data.getStringExtra("android.obex.SelectedDeviceName");
                m_szSelectedDeviceAddress = data.getStringExtra("android.obex.SelectedDeviceAddress");
                Log("BluetoothPrint", "PrinterName  :: " + PrinterName);

                Log("BluetoothPrint", "Bluetooth Address unformatted :: " + m_szSelectedDeviceAddress);

                // Strips the colons from the picked address before the proxy is asked for
                // capabilities.
                remote_bdaddr = m_szSelectedDeviceAddress.replace(":", "");
                Log("BluetoothPrint", "Bluetooth Address formatted :: " + remote_bdaddr);

                initializePrinter();
            } else {
                Log("BluetoothPrint", "User Pressed a BACK?, going to Media Gallery");
                exitFromThisActivity();
            }
        }
        // This result is only logged.
        if (requestCode == REQUEST_CODE_TEST_XHTML_CERT) {
            if (resultCode == Activity.RESULT_OK) {
                Log("BluetoothPrint", "onActivityResult - REQUEST_CODE_TEST_XHTML_CERT");
            } else {
                Log.e("BluetoothPrint", "Get Capabilities Settings error: " + resultCode);
            }
        }

        if (requestCode == REQUEST_CODE_PRINT_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                Log("BluetoothPrint", "onActivityResult - REQUEST_CODE_PRINT_PREVIEW");
                printRequest();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log("BluetoothPrint", "RESULT_CANCELED from Print Preview Screen, finish this activity");
                exitFromThisActivity();

            } else {
                Log("BluetoothPrint", "back from Print Preview Screen");
            }
        }
        if (requestCode == REQUEST_CODE_PRINT_MULTISELEC) {
            if (resultCode == Activity.RESULT_OK) {
                Log("BluetoothPrint", "onActivityResult - REQUEST_CODE_PRINT_MULTISELEC");

                // Non-DRM paths are packed to the front of tmpImagePath at index i - drmFileCount,
                // so their order is kept without gaps. For example, paths [a, b(DRM), c] give tmp
                // [a, c, null], drmFileCount 1, and then ImagePath [a, c].
                String[] paths = data.getStringArrayExtra("FILE");
                String[] tmpImagePath = new String[paths.length];
                int drmFileCount = 0;
                for (int i = 0; i < paths.length; i++) {
                    if (CheckFileIsDRM(paths[i])) {
                        drmFileCount++;
                    } else {
                        tmpImagePath[(i - drmFileCount)] = paths[i];
                    }
                }

                // When every selected file is rejected, the activity finishes; the form is built
                // only when at least one path remains.
                if (drmFileCount == paths.length) {
                    Log("BluetoothPrint", "All files are DRM file. So we can not print.");
                    finish();
                } else {
                    Log("BluetoothPrint", "onActivityResult - print image count: " + (paths.length - drmFileCount));
                    ImagePath = new String[(paths.length - drmFileCount)];
                    for (int i = 0; i < ImagePath.length; i++) {
                        ImagePath[i] = tmpImagePath[i];
                        Log("BluetoothPrint", "onActivityResult - print image count: " + ImagePath[i]);
                    }
                    createView();
                }
            } else {
                Log("BluetoothPrint", "User Pressed CANCEL  from REQUEST_CODE_PRINT_MULTISELEC Screen");
                exitFromThisActivity();
            }
        }
    }

    @Override
    protected void onResume() {

        Log("BluetoothPrint", "onResume :  Bluetooth Address formatted :: " + remote_bdaddr);
        super.onResume();
        // onPause unregisters the receiver, so it is registered again on each resume.
        registerReceiver(mIntentReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log("BluetoothPrint", "onPause");
        unregisterReceiver(mIntentReceiver);
    }

    /**
     * Reads every control into the job fields and builds a new static bppP. It needs createView to
     * have run, because it dereferences the form's views.
     */
    public void savePrinterSettingValues() {

        Log("BluetoothPrint", "savePrinterSettingValues :: ");

        Frame = mCheckFrame.isChecked();

        try {
            // If parsing fails, or the count is outside 1..mMaxCopies, Copies keeps its last value.
            int typedCopies = Integer.parseInt(mNumberOfCopies.getText().toString());
            if (typedCopies >= 1 && typedCopies <= mMaxCopies) {
                Copies = typedCopies;
            }
            Log.d("BluetoothPrint", "BPP printer setting- Copies::" + Copies);
        } catch (Exception e) {
            Log.e("BluetoothPrint", "Unable to parse number of copies", e);
        }

        // This position-to-count mapping mirrors the fixed insert positions used in
        // handleMenuPagesPerSheet.
        switch (pagesPerSheetDropdown.getSelectedItemPosition()) {
            case 0:
                PagesPerSide = 1;
                break;
            case 1:
                PagesPerSide = 2;
                break;
            case 2:
                PagesPerSide = 4;
                break;
            case 3:
                PagesPerSide = 6;
                break;
            case 4:
                PagesPerSide = 9;
                break;
            case 5:
                PagesPerSide = 12;
                break;
            case 6:
                PagesPerSide = 16;
                break;
            default:
                break;
        }

        Log.d("BluetoothPrint", "BPP printer setting- PagesPerSide::" + PagesPerSide);

        // The selected text is either a printer media name kept by handleMenuSupportedMediaSizes
        // or the default label.
        MediaSize = (String) paperSizeDropdown.getSelectedItem();

        if (MediaSize.equals(getString(R.string.paperSize_Default))) {
            MediaSize = "na_index-4x6_4x6in"; // default avaiable settting.
            Log.d("BluetoothPrint", "BPP printer setting- MediaSize::" + MediaSize);
        }

        // Converts the quality spinner position (0..2) into the job's quality value via
        // BppConstantHelper.
        Quality = BppConstantHelper.getQuality(printqualitydropdown.getSelectedItemPosition());
        Log.d("BluetoothPrint", "BPP printer setting- Quality::" + Quality);
        // -1000 marks an invalid quality index
        if (-1000 == Quality) {
            Log.e("BluetoothPrint", "Unable to parse for quality id. Invalid index: "
                    + printqualitydropdown.getSelectedItemPosition());
            // Falls back to 32 so that a valid quality is still sent with the job.
            Quality = 32; // Just to make sure that
            // it doesn't break
        }

        // The reference channel is used in both cases
        if (Frame) {
            UseRefChannel = true;
        } else {
            UseRefChannel = true;
        }

        // The constructor arguments are positional, so this order must match BppParameters'
        // parameter list.
        bppP = new BppParameters(Copies, PagesPerSide, MediaSize, MediaType, Orientation, PageSides, Quality,
                UseRefChannel, UsePreciseJob);

        Log("BluetoothPrint", "Print Job  Start : ******************************************* ");
        Log("BluetoothPrint", "Print Job  : Copies (" + Copies + ")");
        Log("BluetoothPrint", "Print Job  : PagesPerSide (" + PagesPerSide + ")");
        Log("BluetoothPrint", "Print Job  : MediaSize (" + MediaSize + ")");
        Log("BluetoothPrint", "Print Job  : MediaType (" + MediaType + ")");
        Log("BluetoothPrint", "Print Job  : Orientation (" + Orientation + ")");
        Log("BluetoothPrint", "Print Job  : PageSides (" + PageSides + ")");
        Log("BluetoothPrint", "Print Job  : UseRefChannel (" + UseRefChannel + ")");
        Log("BluetoothPrint", "Print Job  : UsePreciseJob (" + UsePreciseJob + ")");
        Log("BluetoothPrint", "Print Job  End  : ******************************************* ");
    }

    /**
     * Selects the 4x6 media entry when the printer offered it; getPosition returns -1 when it is
     * absent, which leaves the first entry selected. It also selects quality position 1, the
     * middle of the three entries.
     */
    private void initDefaults() {

        // Picture defaults
        int defaultPos = adapter_paperSizeDropdown.getPosition("na_index-4x6_4x6in");
        if (defaultPos >= 0) {
            paperSizeDropdown.setSelection(defaultPos);
        }

        printqualitydropdown.setSelection(1);

    }

    /**
     * Menu.FIRST and the next value identify the two option items.
     */
    private final static int MENU_PREVIEW = Menu.FIRST;
    private final static int MENU_PRINT = Menu.FIRST + 1;

    /**
     * These request codes tell the results apart in onActivityResult.
     */
    private final static int REQUEST_CODE_PRINT_BPP = 5;
    private final static int REQUEST_CODE_TEST_XHTML_CERT = 6;
    private final static int REQUEST_CODE_PRINT_PREVIEW = 7;
    private final static int REQUEST_CODE_PRINT_MULTISELEC = 8;
    private final static int REQUEST_CODE_BLUETOOTH_DEVICE_PICKER = 1377;

    /**
     * The service mask passed to getPrinterCapabilities and checked again in updatePrinterSetting.
     */
    private final static int GETCAPS_SERVICE_MASK_BPP = 4096;

    /**
     * Releases the printer proxy if one was obtained, then finishes the activity;
     * finishActivityonReceiver does the same when Bluetooth turns off.
     */
    private void exitFromThisActivity() {
        Log("BluetoothPrint", "exitFromThisActivity!- print setting");

        if (m_BluetoothPrinter != null) {
            m_BluetoothPrinter.finish();
        }

        this.finish();
    }

    private void finishActivityonReceiver() {
        Log("BluetoothPrint", "finishActivityonReceiver");

        if (m_BluetoothPrinter != null) {
            m_BluetoothPrinter.finish();
        }

        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handler's no-argument constructor binds it to the looper of the creating thread, here the
     * activity's, so the view updates in handleMessage run on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message full_msg) {

            Bundle bt_attributes;
            switch (full_msg.what) {
                // Capabilities: the bundle's limits reshape the controls, and the loading popup is
                // dismissed whether or not the bundle was present.
                case 199:
                    bt_attributes = full_msg.peekData();
                    if (bt_attributes != null) {
                        Log("BluetoothPrint", "handleMessage   REDRAW");
                        updatePrinterSetting(bt_attributes.getInt("Services"), bt_attributes.getInt("BppFeatures"),
                                bt_attributes.getInt("MaxCopies"), bt_attributes.getInt("MaxPages"),
                                bt_attributes.getStringArray("SupportedMediaSizes"));
                    } else {
                        Log.e("BluetoothPrint", "empty bundle no atributes returned...!!!");
                    }
                    stopLoadingPopup();
                    break;
                // An authorization request opens the auth screen and leaves the loading popup
                // showing.
                case 200:
                    bt_attributes = full_msg.peekData();
                    if (bt_attributes != null) {
                        Log("BluetoothPrint", "handleMessage   AUTH_REQ");
                        handleAuthorizationRequest(bt_attributes.getInt("realmIndex"),
                                bt_attributes.getInt("realmLength"), bt_attributes.getInt("realmCharSet"),
                                bt_attributes.getBoolean("required"));

                    }
                    break;
                // Failure from the timeout or a null attribute reply: shows the toast, stops the
                // popup, and closes the activity.
                case 201:
                    bt_attributes = full_msg.peekData();
                    if (bt_attributes != null) {
                        Log("BluetoothPrint", "handleMessage   HANDLE_TOAST");
                        Toast.makeText(BluetoothPrintSettingActivity.this, bt_attributes.getString("toastMessage"),
                                bt_attributes.getInt("toastDuration")).show();
                        exitFromThisActivity();
                    } else {
                        Log.e("BluetoothPrint", "empty bundle no atributes returned...!!!");
                    }
                    stopLoadingPopup();

                    exitFromThisActivity();
                    break;
            }
        }
    };

    /**
     * Routes all of this class's short log calls to the info level.
     */
    private void Log(String tag, String msg) {
        Log.i(tag, msg);
    }

}
