/*
 * Displays a scaled preview of the first image named in the launching intent, optionally framed,
 * and tells the caller whether to go ahead with printing. Choosing the Print menu item returns
 * RESULT_OK. A Bluetooth adapter that starts turning off, seen by the state-change receiver,
 * returns RESULT_CANCELED. onCreate reads the frame flag and the image path array and sets the
 * background and the lower frame view to match. It then calls showImage, which hands the first
 * path to previewImage to decode, scale and display.
 */
package com.android.bluetooth.bpp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class BluetoothPreviewActivity extends Activity {
	private boolean bFrame = false;
	private String[] sImgPath = null;
	private String paperSize = null;
	private Intent previewIntent;

	/**
	 * Only STATE_TURNING_OFF ends the activity. A missing state extra defaults to ERROR, which
	 * matches no state and is ignored.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				if (BluetoothAdapter.STATE_TURNING_OFF == state) {

					Log("BluetoothPreview",
							"BluetoothPreviewActivity::BroadcastReceiver");
					finishActivityonReceiver();

				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log("BluetoothPreview", "onCreate BluetoothPrintPreviewActivity");
		super.onCreate(savedInstanceState);

		registerReceiver(mIntentReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));
		setContentView(R.layout.preview_view);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative);
		ImageView img = (ImageView) findViewById(R.id.frame_down);

		// GET the Intent to Get the Image Path and frame On/Off

		previewIntent = getIntent();
		// The imageInfo array must hold at least one path, because element 0 is read directly
		// below and again in showImage.
		bFrame = previewIntent.getBooleanExtra("useroption_frame", false);
		sImgPath = previewIntent.getStringArrayExtra("imageInfo");

		Log.d("BluetoothPreview", "previewIntent.bFrame:: " + bFrame);
		Log.d("BluetoothPreview", "previewIntent.sImgPath:: " + sImgPath[0]);

		// Both branches display the same image. Only the background and the visibility of the
		// lower frame view differ.
		if (bFrame) {

			rl.setBackgroundResource(R.drawable.bluetooth_bg_up);
			img.setVisibility(View.VISIBLE);
			showImage();
		} else {

			rl.setBackgroundColor(Color.WHITE);
			img.setVisibility(View.INVISIBLE);
			showImage();
		}

	}

	private void showImage() {
		Log("BluetoothPreview", "showImage");

		Log("BluetoothPreview", "sImgPath" + sImgPath[0]);
		previewImage(sImgPath[0]);
	}

	private void previewImage(String sImgPath) {

		Log("BluetoothPreview", "previewImage for Image :: " + sImgPath);
		Bitmap bm = BitmapFactory.decodeFile(sImgPath);
		Matrix m = new Matrix();
		// The image is stretched to a fixed 750x450 whatever its shape. For example, 1500x900
		// gives 0.5 on both axes, but 1000x1000 gives 0.75 wide by 0.45 high, which distorts it.
		float heightScale = 450.0f / bm.getHeight();
		float widthScale = 750.0f / bm.getWidth();
		m.setScale(widthScale, heightScale);
		Bitmap sImgBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), m, true);
		// A 750x450 photo needs no scaling, and createBitmap then returns bm itself.
		if (sImgBmp != bm) {
			bm.recycle();
		}
		ImageView imageView = (ImageView) findViewById(R.id.image);
		// The padding is in pixels and leaves 24 at the top and 80 at the bottom of the preview.
		imageView.setPadding(1, 24, 1, 80);
		imageView.setImageBitmap(sImgBmp);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 1 must match case 1 in onOptionsItemSelected, which treats it as the print
		// command.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.print);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			Log.d("BluetoothPreview", "BPP printer setting- print!");
			exitFromThisActivity();
			break;

		}
		// Returns true for every item, marking it as handled even when its id is not 1.
		return true;

	}

	@Override
	protected void onResume() {
		Log("BluetoothPreview", "onResume");
		super.onResume();
		registerReceiver(mIntentReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log("BluetoothPreview", "onPause");
		// Unregistering here pairs with the registration in onResume.
		unregisterReceiver(mIntentReceiver);

	}

	private void exitFromThisActivity() {

		Log("BluetoothPreview", "exitFromThisActivity!- preview");
		// No result data is sent, so the caller tells printing apart from cancelling by the result
		// code alone.
		setResult(Activity.RESULT_OK, null);
		finish();

	}

	private void finishActivityonReceiver() {
		Log("BluetoothPreview", "finishActivityonReceiver");
		setResult(Activity.RESULT_CANCELED, null);
		finish();

	}

	private void Log(String tag, String message) {
		Log.i(tag, message);
	}

}
