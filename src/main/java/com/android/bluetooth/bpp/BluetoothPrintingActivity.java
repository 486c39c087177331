/*
 * Runs a Bluetooth print job for a list of image paths, one image at a time, behind a progress
 * dialog. onCreate reads the printer address, print parameters, frame and paper-size options and
 * the image paths from the launching intent, then asks for a BluetoothPrinter proxy. When the
 * proxy arrives, print() builds an object resolver and an XHTML page for the current image and
 * calls printObject. Printer callbacks reach mPrinterTaskHandler, which packs their values into
 * Bundles and posts them to mHandler. There, progress moves the bar, job and printer states may
 * end the activity, and a task that closes with status 0 schedules the next image one second
 * later. printedImage is the shared cursor: once it equals totalImage, print() fills the bar and
 * exits with RESULT_OK.
 */
package com.android.bluetooth.bpp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.app.AlertActivity;
import com.android.internal.app.AlertController;
import com.broadcom.bt.service.bpp.BluetoothPrinter;
import com.broadcom.bt.service.bpp.BppObjectResolver;
import com.broadcom.bt.service.bpp.BppParameters;
import com.broadcom.bt.service.bpp.IPrintTaskEventHandler;
import com.broadcom.bt.service.bpp.JobStatus;
import com.broadcom.bt.service.framework.IBluetoothProxyCallback;

public class BluetoothPrintingActivity extends AlertActivity implements DialogInterface.OnClickListener{ 
    private ProgressBar mProgressBar=null;
    private TextView text_percentage;
    private BluetoothPrinter m_BluetoothPrinter;
    /**
     * Static and rebuilt by addImageToResolver for every image, so it holds only the mappings for
     * the image sent last.
     */
    private static BppObjectResolver objResolver;
    /**
     * Public static and written from the launching intent in each onCreate, so a newer instance
     * overwrites the value an older one set.
     */
    public static String remote_bdaddr;
    /**
     * Passed unchanged to every printObject call; nothing in this class reassigns it.
     */
    private int print_handle = -1;
     private int copyCounter = 1;
    /**
     * Copied from BppXHTMLMaker when the activity is constructed; print() passes it to printObject
     * as the document path right after createXhtml runs for the current image.
     */
    private String xhtml_template_fullpath = BppXHTMLMaker.xhtml_template_fullpath;
    private View mView;
    private TextView printerName;
    private TextView filePathName;
    /**
     * Highest per-image percentage shown so far. print() sets it to 0 for each image.
     */
    private int mLastProgress;
    private BppParameters bppParameters;
    private int user_get_caps_service_mask;
    /**
     * Public static and overwritten from the intent in each onCreate; print() hands frame and
     * paperSize to createXhtml, and frame also decides which names addImageToResolver maps.
     */
    public static boolean frame = false;
    public static String paperSize = null;
    private String[] ImagePath;
    private int totalImage = 0;
    /**
     * Maximum of the progress bar, recomputed as totalImage * 100 on every progress message.
     */
    private static int totalSize;
    /**
     * Index of the image being sent; its only increment is in the HANDLE_MULTIPRINT case of
     * mHandler.
     */
    private int printedImage = 0;
    private AlertController.AlertParams mPara;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	    Log("BluetoothPrint", "onCreate");
	    // Listens for adapter state changes so the job can be aborted when Bluetooth turns off.
	    registerReceiver(mIntentReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	    Intent nIntent = getIntent();
	    bppParameters = nIntent.getParcelableExtra("BppParameters");
	    remote_bdaddr = nIntent.getStringExtra("bluetoothAddress");
	    frame = nIntent.getBooleanExtra("useroption_frame",false);
	    paperSize = nIntent.getStringExtra("useroption_paperSize");
	    // At least one path is needed: createView reads ImagePath[0] for the first label, and
	    // totalImage is taken from the array length.
	    ImagePath = nIntent.getStringArrayExtra("imageInfo");
	    totalImage = ImagePath.length;
	    mLastProgress = 0;
	    // Starts the proxy request; printing begins in its callback, not here, while the dialog
	    // below is built right away.
	    checkPrinterProxy();
	    mPara = mAlertParams;
	    mPara.mIconId = R.drawable.ic_bt_printer;
	    mPara.mTitle = getString(R.string.progress_title);
	    // createView reads ImagePath, so it has to run after the extras are read above.
	    mPara.mView = createView();
	    mPara.mNegativeButtonText = getString(R.string.progress_cancel);
	    mPara.mNegativeButtonListener=this;
	    setupAlert();
    }
    /**
     * Inflates the progress layout, starts the bar at 0, and fills in the printer name from
     * BluetoothPrintSettingActivity.PrinterName and the first file path.
     */
    private View createView() {
	mView = getLayoutInflater().inflate(R.layout.file_transfer, null);
	mProgressBar = (ProgressBar)mView.findViewById(R.id.progress_transfer);
	mProgressBar.setProgress(0);
	text_percentage=(TextView) mView.findViewById(R.id.progress_percent);
	printerName = (TextView) mView.findViewById(R.id.line1_view);
	printerName.setText(getString(R.string.progress_printername, BluetoothPrintSettingActivity.PrinterName));
	filePathName = (TextView) mView.findViewById(R.id.line2_view);
	filePathName.setText(getString(R.string.progress_file, ImagePath[0]));
	return mView;
    }

    private void checkPrinterProxy(){
	 Log("BluetoothPrint", "getPrinterProxy");
	 user_get_caps_service_mask = 4096;
	 // A null proxy finishes the activity without setting a result. Otherwise print() sends the
	 // first image, since printedImage is still 0.
	 BluetoothPrinter.getProxy(this, new IBluetoothProxyCallback() {
	     public void onProxyAvailable(Object proxyObject) {
		 m_BluetoothPrinter = (BluetoothPrinter) proxyObject;
		 if (m_BluetoothPrinter == null) {
		     Log("BluetoothPrint", "Failed to acquire BluetoothPrinter proxy!" + "/ m_BluetoothPrinter ["+m_BluetoothPrinter+"]");
		     finish();
		     return;
		 }
		 print();
	   }
	 });
    }
    /**
     * Sends one image per call, chosen by printedImage. When the index reaches totalImage, the bar
     * is filled and the activity exits with RESULT_OK.
     */
    private void print(){
	Log("BluetoothPrint", "print");
	if(printedImage < totalImage){
	    Log("BluetoothPrint", "Printing  ::  (" +printedImage+ ")/(" + totalImage + ")");
	    // Order matters: the resolver and the XHTML page for this index must exist before
	    // printObject uses them. mLastProgress is reset so the new image's percentages, which
	    // start near 0, are not dropped because of the previous image's maximum.
	    addImageToResolver(ImagePath[printedImage]);
	    mLastProgress = 0;
	    updateProgressDialog(ImagePath[printedImage]);
	    BppXHTMLMaker maker = new BppXHTMLMaker(this);
	    maker.createXhtml(ImagePath[printedImage], frame, paperSize);
	    // Results come back through mPrinterTaskHandler; print() runs again only after this task
	    // closes with status 0.
	    m_BluetoothPrinter.printObject(remote_bdaddr,
	    	    4096,
		    0,
	    	    "application/vnd.pwg-xhtml-print+xml:1.0",
	    	    xhtml_template_fullpath,
	    	    print_handle,
	    	    null,
	    	    bppParameters,
	    	    objResolver,
	    	    mPrinterTaskHandler
	    );
	}else {
	    Log("BluetoothPrint", "handlePrintRequest:: No more print request/multiple print done ,Bye!");
	    // Fills the bar completely, since handleProgress set its maximum to totalImage * 100.
	    mProgressBar.setProgress(totalImage*100);	   
	    showToast(getString(R.string.PrintComplete),2000);
	    exitFromThisActivity(Activity.RESULT_OK);
	}
    }

    /**
     * Builds a fresh resolver for one image. With the frame option it also maps the decoration
     * image names to files under /system/usr/bluetooth/print. In every case image.jpg maps to
     * filePath, so that same name resolves to a different file for each image.
     */
    private void addImageToResolver(String filePath){
	objResolver = new BppObjectResolver(); 
	if (frame) { 
	    objResolver.addFilePathMap("icon_calendar.jpg", "/system/usr/bluetooth/print/icon_calendar.jpg");
	    objResolver.addFilePathMap("icon_contact.jpg", "/system/usr/bluetooth/print/icon_contact.jpg");
	    objResolver.addFilePathMap("icon_email.jpg", "/system/usr/bluetooth/print/icon_email.jpg");
	    objResolver.addFilePathMap("icon_mms.jpg", "/system/usr/bluetooth/print/icon_mms.jpg");
	    objResolver.addFilePathMap("icon_sms.jpg", "/system/usr/bluetooth/print/icon_sms.jpg");
	    objResolver.addFilePathMap("title.jpg", "/system/usr/bluetooth/print/title.jpg");
	    objResolver.addFilePathMap("round.jpg", "/system/usr/bluetooth/print/round.jpg"); 
	    objResolver.addFilePathMap("icon_man.jpg", "/system/usr/bluetooth/print/icon_man.jpg");
	    objResolver.addFilePathMap("logo.jpg", "/system/usr/bluetooth/print/logo.jpg"); 
	} 
        objResolver.addFilePathMap("image.jpg", filePath);  
        Log.d("BluetoothPrint", "addImageToResolver : filename :: image.jpg\n path ::"+filePath);
    } 
    
    /**
     * Turns a byte count into a position on a bar of totalImage * 100 units, 100 units per image.
     * Only processedBytes is used; totalBytes is just logged. A null bundle is logged and ignored.
     */
    private void handleProgress(Message msg){
	 Bundle resultBundle = msg.peekData();
	 if (resultBundle != null) {
	     Log("BluetoothPrint", "handleMessage   HANDLE_PROGRESS  " + 
		     resultBundle.getInt("processedBytes") + "/" + 
		     resultBundle.getInt("totalBytes"));
	     double processedByte = resultBundle.getInt("processedBytes");
	     totalSize = totalImage*100;
	     mProgressBar.setMax(totalSize);
	     Log.d("BluetoothPrint","processedByte is::"+processedByte);
	     Log.d("BluetoothPrint","BppXHTMLMaker.imageSize is::"+BppXHTMLMaker.imageSize);
	     // Each image takes 100 units of the bar; the sent document is the image plus about 1000 bytes of XHTML
	     int printingProgress = (int)(processedByte * 100 / (BppXHTMLMaker.imageSize+1000));
	     Log.d("BluetoothPrint","((processedByte/(BppXHTMLMaker.imageSize+1000)) * 100) is::"
		     +(processedByte/(BppXHTMLMaker.imageSize+1000)) * 100);
	     Log.d("BluetoothPrint", "printingProgress:"+printingProgress+", mLastProgress:"+mLastProgress);
	     // The bar only moves forward. A value above 100 (more bytes than the estimate) is
	     // dropped, and so is one not above mLastProgress. For example, printedImage 1 and
	     // printingProgress 50 with three images put the bar at 150 of 300.
	     if (printingProgress <= 100 && printingProgress > mLastProgress) {
		 mLastProgress = printingProgress;
		 mProgressBar.setProgress(printedImage*100 + printingProgress);
	     }
	 }
	 else {
	     Log.e("BluetoothPrint", "empty bundle no atributes returned...!!!");
	 }
    }
    
    /**
     * Reads the three status values and runs the three handlers in order, each one regardless of
     * what the one before did; a null bundle is only logged.
     */
    private void handleStatus(Message msg){
	Bundle resultBundle = msg.peekData();
	 if (resultBundle != null) {
	     int JobState = resultBundle.getInt("JobState");
	     int PrinterState = resultBundle.getInt("PrinterState");
	     int PrinterStateReason = resultBundle.getInt("PrinterStateReason");
	     
	     Log("BluetoothPrint", "handleMessage   HANDLE_STATUS" + 
		     "   JobState -> "   + JobState   + 
		     ":: PrinterState ->" + PrinterState +
		     ":: PrinterStateReason ->" + PrinterStateReason);
	     handleJobState        (JobState); 
	     handlePrinterState    (PrinterState);
	     handlePrinterStateReason (PrinterStateReason);
       	 }
	 else {
	     Log.e("BluetoothPrint", "empty bundle no atributes returned...!!!");
	 }
    }
    
    /**
     * Only states 5 (aborted) and 6 (cancelled) act: each shows a toast and exits with RESULT_OK.
     * All other values, including out-of-range ones, are only logged.
     */
    private void handleJobState(int State){
	switch(State){
	case 0 : Log("BluetoothPrint", "handleJobState - > Undefined.  ");
		 break;
	case 1 : Log("BluetoothPrint", "handleJobState - > Job is printing ");
		 break;
	case 2 : Log("BluetoothPrint", "handleJobState - > Job is waiting ");
		 break;
	case 3 : Log("BluetoothPrint", "handleJobState - > Job is stopped ");
		 break;
	case 4 : Log("BluetoothPrint", "handleJobState - > Job is completed ");
		 break;
	case 5 : Log("BluetoothPrint", "handleJobState - > Job is aborted ");
		 showToast(getString(R.string.PrintAborted),2000);
            	 exitFromThisActivity(Activity.RESULT_OK); 
            	 break;
	case 6 : Log("BluetoothPrint", "handleJobState - > Job is cancelled ");
		 showToast(getString(R.string.PrintCancelled),2000);
             	 exitFromThisActivity(Activity.RESULT_OK); 
             	 break;
	case 7 : Log("BluetoothPrint", "handleJobState - > UNKNOWN ");
		 break;
	default:Log("BluetoothPrint", "handleJobState - > default  "); 
		break;	
	}
     }
    
   /**
    * Only logs; no printer state changes the activity.
    */
   private void handlePrinterState(int State){
	       switch(State){
	       case 0 : Log("BluetoothPrint", "handlePrinterState - > Undefined.  ");
	       		break;
	       case 1 : Log("BluetoothPrint", "handlePrinterState - >Printer is idle  ");
			break;
	       case 2 : Log("BluetoothPrint", "handlePrinterState - > Printer is processing task  ");
			break;
	       case 3 : Log("BluetoothPrint", "handlePrinterState - > Printer is stopped  ");
			break;
	       default:Log("BluetoothPrint", "handlePrinterState - > default  ");
	       		break;	
	       }
   }
    
  /**
   * Reasons 2 to 12 each show an error toast, then abort the job with RESULT_CANCELED. Reasons 0,
   * 1 and any other value are only logged and printing goes on.
   */
  private void handlePrinterStateReason(int StateReason){
	  switch(StateReason){
	  case 0 : Log("BluetoothPrint", "PrinterStateReasonValue - > unknown.  ");
		   break;
	  case 1 : Log("BluetoothPrint", "PrinterStateReasonValue - > no reason.  ");
		   break;
	  case 2 : Log("BluetoothPrint", "PrinterStateReasonValue - >  Printer requires attention to continue  ");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_ATTENTION_REQUIRED)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break; 
	  case 3 : Log("BluetoothPrint", "PrinterStateReasonValue - >  Printer has suffered a media blockage ");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_MEDIA_JAM)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  case 4 : Log("BluetoothPrint", "PrinterStateReasonValue - > Printer has been paused ");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_PAUSED)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  case 5 : Log("BluetoothPrint", "PrinterStateReasonValue - >   Printer has an access panel open ");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_DOOR_OPEN)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  case 6 : Log("BluetoothPrint", "PrinterStateReasonValue - >  Printer is running low on print media");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_MEDIA_LOW)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  case 7 : Log("BluetoothPrint", "PrinterStateReasonValue - >  Printer has run out of print media");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_MEDIA_EMPTY)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  case 8 : Log("BluetoothPrint", "PrinterStateReasonValue - >  Printer output tray is almost full ");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_OUTPUT_ALMOST_FULL)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  case 9 : Log("BluetoothPrint", "PrinterStateReasonValue - > Printer output tray is completely full");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_OUTPUT_FULL)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  case 10: Log("BluetoothPrint", "PrinterStateReasonValue - > Printer marker L has triggered  ");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_MARKER_L)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  case 11: Log("BluetoothPrint", "PrinterStateReasonValue - > Printer marker E has triggered  ");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_MARKER_E)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  case 12: Log("BluetoothPrint", "PrinterStateReasonValue - > Printer marker F has triggered  ");
		   showToast(getString(R.string.Error_LABLE,getString(R.string.Error_MARKER_F)),4000);
		   exitFromThisActivity(Activity.RESULT_CANCELED);
		   break;
	  default:Log("BluetoothPrint", "PrinterStateReasonValue - > default.  ");
		   break;
	
	  }
   }
    
    /**
     * A closed task with status 0 is the only path that goes on to the next image. Every other
     * status, including unknown ones, ends the activity with RESULT_OK after any toast.
     */
    private void handleTaskClosed(Message msg){
	 Bundle resultBundle = msg.peekData();
	 if (resultBundle != null) {
	     int  taskState = resultBundle.getInt("TaskClosed");
	     Log("BluetoothPrint", "handleMessage   HANDLE_TASK_CLOSED" + 
		     "   TaskClosed -> "   + taskState);
	     
	     // With two images, the first close moves printedImage from 0 to 1 through
	     // HANDLE_MULTIPRINT and sends image 1. The second close moves it to 2, and print() then
	     // takes its completion branch.
	     switch (taskState) {
	     case 0: Log("BluetoothPrint", "Object push succeeded");
	    	 	  // print() sends only while printedImage < totalImage, so this check holds for
	    	 	  // any task that print() opened.
	    	 	  if(printedImage<=totalImage){
		    		  Log("BluetoothPrint", "taskclosed: printedImage /totalImage "+printedImage+totalImage);
			          mHandler.sendEmptyMessageDelayed(HANDLE_MULTIPRINT,1000);
	    		  }
                  // Returns so the exit after the switch is skipped and the activity stays open
                  // for the next image.
                  return;
	     // Statuses 1, 4, 5, 9 and 10 show the aborted toast; 2, 3, 6, 7, 8 and unknown values
	     // exit without one.
	     case 1: Log("BluetoothPrint", "Object push failed");
	    	 showToast(getString(R.string.PrintAborted),2000);
	             break;
      	     case 2: Log("BluetoothPrint", "Object not found");
              	break;
      	     case 3: Log("BluetoothPrint", "Operation not authorized");
              	break;
             case 4: Log("BluetoothPrint", "Unable to allocate buffer for xhtml conversion");
              showToast(getString(R.string.PrintAborted),2000);
             	break;
             case 5: Log("BluetoothPrint", "SDP error"); 
                 showToast(getString(R.string.PrintAborted),2000);
             	break;
             case 6: Log("BluetoothPrint", "Printer cannot print requested file");
             	break;
             case 7: Log("BluetoothPrint", "Printer referenced object channel error");
             	break;
             case 8: Log("BluetoothPrint", "Printer job failed");
             	break;
             case 9: Log("BluetoothPrint", "unsupported document format");
                 showToast(getString(R.string.PrintAborted),2000);
             	break;
             case 10: Log("BluetoothPrint", "Print Aborted");
                 showToast(getString(R.string.PrintAborted),2000);
             	break;
             default: Log("BluetoothPrint", "default");
             	break;
             }
	     exitFromThisActivity(Activity.RESULT_OK);
      	 }
	 else {
	     Log.e("BluetoothPrint", "empty bundle no atributes returned...!!!");
	 }
    }
    
    /**
     * Shows the path of the image about to be sent in the second line of the dialog.
     */
    private void updateProgressDialog(String path) {
    	 Log.d("BluetoothPrint", "updateProgressDialog...!!!");
    	 filePathName.setText(getString(R.string.progress_file, path));
     }
    @Override
    public void onClick(DialogInterface dialog, int which) {
	    	switch (which) {
	    	case DialogInterface.BUTTON_NEGATIVE:
	    	    Log.d("BluetoothPrint", "select button cancel!!!");
		 	    if (m_BluetoothPrinter != null) {
		 		m_BluetoothPrinter.abortPrinting();
		 		m_BluetoothPrinter.finish();
		 	    }
		 	    setResult(Activity.RESULT_CANCELED, null);
		 	    finish();
		 	    break;
	    	}
     }
  

    /**
     * RESULT_OK only closes the printer session; RESULT_CANCELED aborts the current job first. The
     * status becomes the activity result.
     */
    private void exitFromThisActivity(int status){
   	 Log("BluetoothPrint", "exitFromThisActivity");
   	 if(status == Activity.RESULT_OK){
   	     if (m_BluetoothPrinter != null) {
		   m_BluetoothPrinter.finish();
   	     }
   	 }
   	 else if(status == Activity.RESULT_CANCELED){
   	     if (m_BluetoothPrinter != null) {
		   m_BluetoothPrinter.abortPrinting();
		   m_BluetoothPrinter.finish();
   	     }
   	 }
   	 // Any other status skips both printer calls and only sets the result.
   	 setResult(status, null);
   	 finish(); 
    }
    
    
    /**
     * Receives printer events. Only job status, progress and task-closed events are forwarded.
     * Each packs its values into a Bundle under the keys that handleStatus, handleProgress and
     * handleTaskClosed read, and posts it to mHandler. That way state and UI changes run on the
     * handler's thread, not on whatever thread delivers the callback. The other callbacks only
     * log.
     */
    private IPrintTaskEventHandler mPrinterTaskHandler = new IPrintTaskEventHandler() {
        
	public void onPrinterBppDocComplete(long taskId, int success) {
	    Log("BluetoothPrint", "onPrinterBppDocComplete(" + success	+ ")");
	}
 
	public void onPrinterGetObject(long taskId, String imageHandle) {
	    Log("BluetoothPrint", "onPrinterGetObject (" + imageHandle + ")");
	}

	public void onPrinterJobStatus(long taskId, JobStatus status) {
	    
            Log("BluetoothPrint", "onPrinterJobStatus   JobState(" + status.JobState + ")");
            Log("BluetoothPrint", "onPrinterJobStatus   PrinterState(" + status.PrinterState + ")");
            Log("BluetoothPrint", "onPrinterJobStatus   PrinterStateReason(" + status.PrinterStateReason + ")");
	    Bundle docinfo = new Bundle();
            docinfo.putInt("JobState",status.JobState);
            docinfo.putInt("PrinterState",status.PrinterState);
            docinfo.putInt("PrinterStateReason",status.PrinterStateReason);
            Message m = new Message();
            m.what = HANDLE_STATUS;
            m.setData(docinfo);
            mHandler.sendMessage(m);
	}

	public void onPrinterPartialImage(long taskId, String imageFilePath){
            Log("BluetoothPrint", "onPrinterPartialImage "+imageFilePath);
	}

	public void onPrinterProgress(long taskId, int totalSize, int processedSize){
	    Log("BluetoothPrint", "onPrinterProgress(" + processedSize + " of " + totalSize + ")");
	    Bundle docinfo = new Bundle();
	    docinfo.putInt("totalBytes", totalSize);
	    docinfo.putInt("processedBytes", processedSize);
	    Message m = new Message();
	    m.what = HANDLE_PROGRESS;
	    m.setData(docinfo);
	    mHandler.sendMessage(m);
	}

	public void onPrinterTaskClosed(long taskId, int status){
	    Log("BluetoothPrint", "onPrinterTaskClosed(" + status +")");
	    Bundle docstatus = new Bundle();
	    docstatus.putInt("TaskClosed",status);
	    Message m = new Message();
	    m.what = HANDLE_TASK_CLOSED;
	    m.setData(docstatus);
	    mHandler.sendMessage(m);
	}

	public void onPrinterTaskOpen(long taskId, int channelId) {
	    Log("BluetoothPrint", "onPrinterTaskOpen(" + channelId + ")");
	}

	public void onPrinterThumbnail(long jobid){
	    Log("BluetoothPrint", "onPrinterThumbnail");
	}
    };
  
    /**
     * Message codes passed from mPrinterTaskHandler and print's continuation to mHandler; they
     * only need to differ from each other.
     */
    private static final int HANDLE_PROGRESS     = 200;
    private static final int HANDLE_STATUS       = 201;
    private static final int HANDLE_MULTIPRINT   = 202;
    private static final int HANDLE_TASK_CLOSED  = 203;
    
    /**
     * Turning Bluetooth off aborts the job and exits with RESULT_CANCELED.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
     @Override
     public void onReceive(Context context, Intent intent) {
         final String action = intent.getAction();
         if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
	     Log("BluetoothPrint", "BluetoothPrintingActivity::BroadcastReceiver");
	     // ERROR is the fallback when the extra is missing; only STATE_TURNING_OFF acts, and it
	     // aborts the job.
	     int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
	     if(BluetoothAdapter.STATE_TURNING_OFF == state){
        	 exitFromThisActivity(Activity.RESULT_CANCELED);
             }
         }
     }
    };
   
    /**
     * Handler() binds to the looper of the thread that constructs the activity, so the four
     * message types are handled there one at a time; unknown codes are ignored.
     */
    Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		switch (msg.what) {
			case HANDLE_PROGRESS:
			    handleProgress(msg);
			    break;
			case HANDLE_STATUS:
			    handleStatus(msg);
				break;
			case HANDLE_MULTIPRINT:
			    Log("BluetoothPrint","HANDLE_MULTIPRINT");
			    // Advanced before print() so it sends the next image, or finishes when the closed
			    // task was for the last one.
			    printedImage ++;
			    print();
				break;
			case HANDLE_TASK_CLOSED:
			    handleTaskClosed(msg);
			    break;
		}
         }
    };
 
    private void showToast(String text, int duration){
	    // Toast takes only its two lengths: 2000 ms is the short one, longer durations the long one.
	    Toast.makeText(this, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
 
   @Override
    protected void onResume() {
       Log("BluetoothPrint", "onResume");
       super.onResume();
       registerReceiver(mIntentReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
   }

   @Override
   protected void onPause() {
      super.onPause();
      Log("BluetoothPrint", "onPause");
      unregisterReceiver(mIntentReceiver);
   }
 
   final Runnable doCancel = new Runnable() {
      @Override
      public void run() {
	m_BluetoothPrinter.abortPrinting();
	setResult(Activity.RESULT_CANCELED, null);
	finish();
      }
    };
    
    /**
     * Info-level logging helper. Calls written as Log.d or Log.e go straight to android.util.Log,
     * while Log(tag, msg) resolves to this method.
     */
    private void Log(String tag, String msg){
	Log.i(tag, msg);
    }
}
