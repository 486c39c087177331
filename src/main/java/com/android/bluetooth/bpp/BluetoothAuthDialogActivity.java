/*
 * Shows a username and password dialog for OBEX authentication during Bluetooth printing and
 * passes what the user types to the BluetoothPrinter proxy. onCreate asks for the proxy, which
 * arrives later through a callback. It then reads the realm extras from the launching intent and
 * builds the alert from an inflated layout, with OK and Cancel both routed to onClick. Because the
 * proxy field may still be null when a button is pressed, onClick checks it before each call. Both
 * buttons call finish on the proxy when it is present and then close the activity.
 */
package com.android.bluetooth.bpp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.app.AlertActivity;
import com.android.internal.app.AlertController;
import com.broadcom.bt.service.bpp.BluetoothPrinter;
import com.broadcom.bt.service.framework.IBluetoothProxyCallback;

public class BluetoothAuthDialogActivity extends AlertActivity implements
		DialogInterface.OnClickListener {
	private ImageView mTitleIcon;
	private TextView mTitleView;

	private TextView mUsernameView;
	private TextView mPasswordView;

	private AlertController.AlertParams mPara;

	private View mView;

	private EditText mUsernameEdit;

	private EditText mPasswordEdit;
	private int realmIndex;
    private int realmLength;
    private int realmCharSet;
	private boolean required;
	private String UserName = null;
    private String Password = null;
	private BluetoothPrinter m_BluetoothPrinter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BluetoothAuthDialogActivity", "onCreate");
		Intent intent = getIntent();

		// The proxy is delivered asynchronously, possibly after the dialog is already showing. A
		// null proxy closes the activity at once.
		BluetoothPrinter.getProxy(this, new IBluetoothProxyCallback() {
            public void onProxyAvailable(Object obj) {
                m_BluetoothPrinter = (BluetoothPrinter)obj;

                if(m_BluetoothPrinter == null){
                    Log("BluetoothAuthDialogActivity", "Failed to acquire BluetoothPrinter proxy!/ m_BluetoothPrinter [" + m_BluetoothPrinter + "]");
                    finish();
                }
            }
        });

		// Each of these extras falls back to 0 or false when the launching intent does not carry
		// it.
		realmIndex = intent.getIntExtra("auth_realmIndex", 0x00);
        realmLength = intent.getIntExtra("auth_realmLength", 0x00);
        realmCharSet = intent.getIntExtra("auth_realmCharSet", 0x00);
        required = intent.getBooleanExtra("auth_required", false);

		// The alert parameters must be filled in before setupAlert, because setupAlert builds the
		// dialog from them.
		mPara = mAlertParams;
		mPara.mView = createDialog();

		mPara.mPositiveButtonText = getString(R.string.printer_autho_ok);
		mPara.mPositiveButtonListener = this;

		mPara.mNegativeButtonText = getString(R.string.printer_autho_cancel);
		mPara.mNegativeButtonListener = this;

		setupAlert();
	}

	/**
	 * Inflates the dialog body and sets fixed labels. It also keeps references to the two EditText
	 * fields that onClick reads when OK is pressed.
	 */
	private View createDialog() {
		Log("BluetoothAuthDialogActivity", "createDialog ");
		mView = getLayoutInflater().inflate(R.layout.printer_auth_dialog, null);

		mUsernameView = (TextView) mView.findViewById(R.id.authUsername);
		mUsernameView.setText("Username");

		mPasswordView = (TextView) mView.findViewById(R.id.authPassword);
		mPasswordView.setText("Password");

		mTitleView = (TextView) mView.findViewById(R.id.authPopupTitle);
		mTitleView.setText("Set title");

		mTitleIcon = (ImageView) mView.findViewById(R.id.authPopupIcon);
		mTitleIcon.setBackgroundResource(R.drawable.icon);

		mUsernameEdit = (EditText) mView.findViewById(R.id.authEditUsername);

		mPasswordEdit = (EditText) mView.findViewById(R.id.authEditPassword);

		return mView;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The fields are read at click time. An empty field yields an empty string, not null.
			UserName = mUsernameEdit.getText().toString();
	        Password = mPasswordEdit.getText().toString();
	        Log.d("BluetoothAuthDialogActivity", "onClickUserName");
			if(m_BluetoothPrinter != null)
            {
                // The password is passed first and the username second.
                m_BluetoothPrinter.obexAuthenticationResponse(Password, UserName);
            }
			Toast.makeText(this, "Input UserName: " + UserName, Toast.LENGTH_SHORT).show();
			if(m_BluetoothPrinter != null)
            {
                m_BluetoothPrinter.finish();
            }
			finish();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();
			if(m_BluetoothPrinter != null)
            {
                m_BluetoothPrinter.finish();
            }
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * This method named Log does not clash with android.util.Log. Calls such as Log.d still
	 * resolve to the class, while Log(tag, message) calls this info-level wrapper.
	 */
	private void Log(String tag, String message) {
		Log.i(tag, message);
	}
}
