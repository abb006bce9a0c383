/*
 * Decides how a connection to a computer starts, then opens ConnectingActivity. startConnection
 * checks Wi‑Fi first, then mobile data, records the local interface address in the shared static
 * mInterfaceAddress, and may stop lite builds with an error dialog. A mobile-only link first asks
 * the user to confirm; both paths then meet in checkConnectionPassword, which uses the saved
 * password or prompts for one. The chosen password is left in info.connectPassword, and only the
 * uuid travels in the Intent extra.
 */
package com.velronor.crazyremote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.crazyremote.activity.ConnectingActivity;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremotelite.R;

public class ConnectingManager {
	/**
	 * Set by startConnection before any dialog appears: the Wi‑Fi address, or the mobile interface
	 * address, which stays empty when the interface name or its address can't be found.
	 */
	public static String mInterfaceAddress = "";

	static private void checkConnectionPassword(final Activity activity, final ComputerConnectionInfo info) {
		// A saved password is copied into connectPassword and used without prompting; otherwise
		// the password dialog supplies it.
		if (info.savePassword) {
			info.connectPassword = info.password;	
			showConnectingActivity(activity, info);
		} else {
			onShowConfirmPassword(activity, info);
		}
	}

	static private void showConnectingActivity(Activity activity, ComputerConnectionInfo info) {
		Intent intent = new Intent(activity.getApplicationContext(), ConnectingActivity.class);
		intent.putExtra(CrazyRemoteCommon.mConnectionOptionKey, info.uuid);
		// Request code 0 equals CrazyRemoteCommon.ACTIVITY_SESSION_RESULT.
		activity.startActivityForResult(intent, 0);
	}

	static public void startConnection(final Activity activity, final ComputerConnectionInfo info) {
		boolean hasWiFi = AndroidSystemStatus.isWiFiAvailable(activity);

		// Neither Wi‑Fi nor mobile data: only an error dialog is shown and info is left unchanged.
		if (hasWiFi == false && AndroidSystemStatus.isMobileAvailable(activity) == false) {
			CrazyRemoteCommon.showErrorDialog(activity, "Info", activity.getString(R.string.error_networkisnone), false);
		} else {
			if (hasWiFi == false) {
				// Mobile-only case: status_3g is set before the lite check, so it stays true even
				// when a lite build stops here.
				info.status_3g = true;
				if (CrazyRemoteCommon.isLiteVersion()) {
					CrazyRemoteCommon.showErrorDialog(activity, "Info", activity.getString(R.string.trial_onlylocal), false);
				} else {
					// Reset first so an address from an earlier Wi‑Fi connection doesn't remain
					// when the mobile interface name can't be read.
					mInterfaceAddress = "";

					String mobileInterfaceName = AndroidSystemStatus.getMobileLinkedInterfaceName(activity);
					if (mobileInterfaceName != "")
						mInterfaceAddress = AndroidSystemStatus.GetLocalIpAddress(mobileInterfaceName);
					Log.i(CrazyRemoteCommon.LogTag, "> # mobile interface = " + mobileInterfaceName + " [" + mInterfaceAddress + "]#");

					onShowConfirm3GUse(activity, info);
				}
			} else {
				info.status_3g = false;
				// On Wi‑Fi, lite builds proceed only when CrazyRemoteUtil.isSameNetwork accepts
				// the target ip.
				if (CrazyRemoteCommon.isLiteVersion() && CrazyRemoteUtil.isSameNetwork(info.ip) == false) {
					CrazyRemoteCommon.showErrorDialog(activity, "Info", activity.getString(R.string.trial_onlylocal), false);
				} else {
					mInterfaceAddress = AndroidSystemStatus.getWiFiAddress(activity);
					Log.i(CrazyRemoteCommon.LogTag, "> # wifi ip = [" + mInterfaceAddress + "]#");
					
					checkConnectionPassword(activity, info);
				}
			}
		}
	}	

	static private void onShowConfirmPassword(Activity context, final ComputerConnectionInfo info) {
		final Activity gActivity = context;
		final ComputerConnectionInfo gInfo = info;
		final Dialog dialog = new Dialog(context);

		dialog.setTitle("Password");
		dialog.setContentView(R.layout.confirmpassword);
		
		// cancel
		Button cancelButton = (Button) dialog.findViewById(R.id.ConfirmCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
	 			@Override
				public void onClick(View v) {
	 				dialog.cancel();
				}
		 	}
		);
		
		// Save Password
		final CheckBox savePasswordcheckbox = (CheckBox)(dialog.findViewById(R.id.ConfirmPasswordSavePassword));
		
		// OK
		final Button okButton = (Button)( dialog.findViewById(R.id.ConfirmOKButton) );
		
		final EditText passwordEdit = (EditText)(dialog.findViewById(R.id.PasswordEditText));
		// Enter key-down in the password field clicks OK; returning false still lets the field
		// handle the key itself.
		passwordEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
					okButton.performClick();
				}
				return false;
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
	 			@Override
				public void onClick(View v) {
	 				String password = passwordEdit.getText().toString();
					// An empty password keeps the dialog open and shows a toast; a non-empty one
					// closes it and continues.
					if (password.length() == 0) {
						Toast toast = Toast.makeText(gActivity, R.string.confirm_password, Toast.LENGTH_LONG);
						toast.show();
					} else {
						dialog.cancel();
						
						// Only a checked box marks the password as saved and stores it; unchecked
						// leaves earlier saved values untouched, while connectPassword is set for
						// this attempt either way.
						if (savePasswordcheckbox.isChecked()) {
							gInfo.savePassword = true;
							gInfo.password = password;
						}
						
						gInfo.connectPassword = password;
						showConnectingActivity(gActivity, gInfo);
					}
				}
		 	}
		);

		dialog.show();
		passwordEdit.requestFocus();
	}

	static private void onShowConfirm3GUse(Activity context, final ComputerConnectionInfo info) {
		final Activity gActivity = context;
		final ComputerConnectionInfo gInfo = info;
		final Dialog dialog = new Dialog(context);

		dialog.setTitle(R.string.confirm);
		dialog.setContentView(R.layout.confirmdialog);
		
		TextView text = (TextView)(dialog.findViewById(R.id.ConfirmDialogText));
		text.setText(R.string.confirm_3g_message);
	
		Button cancelButton = (Button) dialog.findViewById(R.id.ConfirmCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
	 			@Override
				public void onClick(View v) {
	 				dialog.cancel();
				}
		 	}
		);

		Button okButton = (Button) dialog.findViewById(R.id.ConfirmOKButton);
		okButton.setOnClickListener(new View.OnClickListener() {
	 			@Override
				public void onClick(View v) {
					// Confirming mobile use continues into the same password step as the Wi‑Fi
					// path; Cancel ends the flow without starting anything.
					dialog.cancel();
					
					checkConnectionPassword(gActivity, gInfo);					
				}
		 	}
		);
		dialog.show();
	}
}
