/*
 * Edits one stored computer connection entry, either a blank new one or an existing one loaded by
 * uuid from PersistentDataManager, chosen by a boolean intent extra. The form is filled from the
 * entry in initComputerInfoToView. Each toggle of the PIN-code radio button or save-password box
 * runs refreshComputerInfoView, which shows either the PIN field or the address and port fields
 * and enables the password field. Saving runs validateComputerBaseInfo, which copies the form back
 * into the entry only when every check passes, and then writes the entry to storage. The advanced
 * screen and delete both act on the same entry by uuid, and delete is offered only when editing.
 */
package com.velronor.crazyremote.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.crazyremote.CrazyRemoteCommon;
import com.velronor.crazyremote.PersistentDataManager;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremotelite.R;

public class ComputerInfoActivity extends Activity {
	/**
	 * Read from the intent extra and true when the extra is absent; it picks the title, hides the
	 * delete button and makes deleteConnectionOption do nothing.
	 */
	private boolean		mNewInfo				= true;
	/**
	 * Every method after onCreate assumes this is non-null, which onCreate ensures by finishing
	 * early when the lookup fails.
	 */
	private ComputerConnectionInfo mConnectionOption 	= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("[CR]", "> computerinfo activity is created.");

		// make full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView, so this must
		// stay above the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// show content view
		setContentView(R.layout.computerinfo);

		mNewInfo = getIntent().getBooleanExtra(
				CrazyRemoteCommon.mComputerInfoNewKey, true);

		if(mNewInfo == true){
			mConnectionOption = new ComputerConnectionInfo();
		}else{
			String uuid	= getIntent().getStringExtra(CrazyRemoteCommon.mConnectionOptionKey);
			mConnectionOption = PersistentDataManager.getComputerInfo(uuid);
			// The return matters because finish does not stop onCreate, and the view setup below
			// would dereference the null entry.
			if(mConnectionOption == null){
				Toast toast = Toast.makeText(this, "there is no computer info.", Toast.LENGTH_LONG);
				toast.show();
				finish();
				return;
			}
			mConnectionOption.lastsuccess =0;
		}
		
		Button backbutton = (Button) findViewById(R.id.BackButton);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackButton();
			}
		});

		initComputerInfoToView();
	}
	
	public void onBackButton(){
		finish();
	}
			
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("[CR]", "> computerinfo activity is destroyed.");
	}		
	
	protected void showAdvancedOption(){
		// Saves first without closing, so the advanced screen, which receives only the uuid, works
		// on the stored entry; if any field fails validation its toast is shown and the screen is
		// not opened.
		if(saveConnectionOption(false) == false) return;
				
		Intent intent = new Intent(getApplicationContext(), AdvancedOptionActivity.class);
		intent.putExtra(CrazyRemoteCommon.mConnectionOptionKey, mConnectionOption.uuid);
		startActivityForResult(intent, 2);
	}
	
	@Override   
	public void onCreateContextMenu(ContextMenu menu, View v,   
		ContextMenu.ContextMenuInfo menuInfo) {   
        super.onCreateContextMenu(menu, v, menuInfo);
        
        Button deletebutton = (Button)findViewById(R.id.DeleteInfoButton);
        // Only the delete button gets a menu: item id 1 deletes and id 0 declines, which
        // onContextItemSelected relies on.
        if(v == deletebutton){
        	menu.setHeaderTitle(R.string.delete_confirm);
        	menu.add(0,1,0,R.string.delete);
        	menu.add(0,0,0,R.string.no);
        }
	}
	
	@Override   
	public boolean onContextItemSelected(MenuItem item) { 
        if(item.getItemId() != 0){
        	deleteConnectionOption();
        }

		return true;
	}	

	protected void deleteConnectionOption(){
		// A new entry has nothing stored to remove, so nothing is deleted and the screen stays
		// open.
		if(mNewInfo != true){
			PersistentDataManager.deleteComputerInfo(this, mConnectionOption.uuid);
			finish();
		}
	}
	
	/**
	 * Returns true only when validation passed and the entry was written; the Save button passes
	 * true to close the screen afterwards, while showAdvancedOption passes false to keep it open.
	 */
	protected boolean saveConnectionOption(boolean finishable){
		boolean result = false;
		
		if(validateComputerBaseInfo()){
			// Marks the entry as saved rather than a temporary search result; the computer list
			// shows this as mSavedPC.
			mConnectionOption.temporaryInfo = false;
			
			// insert or update
			if(mNewInfo == true && mConnectionOption.uuid == ""){
				PersistentDataManager.insertComputerInfo(this, mConnectionOption);
			}else{
				PersistentDataManager.updateComputerInfo(this, mConnectionOption);
			}
			if(finishable){
				finish();
			}
			result = true;
		}
				
		return result;
	}

	/**
	 * The first failing check shows its toast and returns false before any field is copied, so a
	 * rejected form leaves mConnectionOption unchanged. Character limits are name 1 to 40, PIN 1
	 * to 15 with no spaces, address 1 to 100, port 1 to 10, and password 1 to 20.
	 */
	protected boolean validateComputerBaseInfo(){
		EditText nametext		= (EditText)findViewById(R.id.InfoComputerNameEditText);
		EditText addresstext	= (EditText)findViewById(R.id.InfoAddressEditText);
		EditText porttext		= (EditText)findViewById(R.id.InfoPortEditText);
		RadioButton usepincoderb= (RadioButton)findViewById(R.id.InfoPinCodeRadioButton);
		EditText pincodetext	= (EditText)findViewById(R.id.InfoPincodeEditText);
		CheckBox savepasswordcb = (CheckBox)findViewById(R.id.InfoSavePasswordCheckBox);
		EditText passwordtext	= (EditText)findViewById(R.id.InfoPasswordEditText);

		// computer name must be filled.
		Editable computername = nametext.getText();
		if(computername.length() == 0 || computername.length() > 40){
			Toast toast = Toast.makeText(this, R.string.error_setname, Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
		
		
		// Only the fields of the chosen mode are checked; for example, in PIN mode the text "12
		// 34" passes the length check at 5 but fails on the space, while the hidden address and
		// port are not looked at.
		if(usepincoderb.isChecked()){
			// pin code
			Editable pincode = pincodetext.getText();
			if(pincode.length() == 0 || pincode.length() > 15){
				Toast toast = Toast.makeText(this, R.string.error_setpincode, Toast.LENGTH_LONG);
				toast.show();		
				return false;
			}
			if(pincode.toString().contains(" ")){
				Toast toast = Toast.makeText(this, R.string.error_pincodwithoutblank, Toast.LENGTH_LONG);
				toast.show();		
				return false;
			}		
		}else{
			// ip address
			Editable address = addresstext.getText();
			if(address.length() == 0 || address.length() > 100){
				Toast toast = Toast.makeText(this, R.string.error_setaddress, Toast.LENGTH_LONG);
				toast.show();		
				return false;
			}

			Editable port = porttext.getText();
			if(port.length() == 0 || port.length() > 10){
				Toast toast = Toast.makeText(this, R.string.error_setport, Toast.LENGTH_LONG);
				toast.show();		
				return false;
			}
		}
		
		// password
		if(savepasswordcb.isChecked()){
			Editable password = passwordtext.getText();
			if(password.length() == 0 || password.length() > 20){
				Toast toast = Toast.makeText(this, R.string.error_setpassword, Toast.LENGTH_LONG);
				toast.show();		
				return false;
			}
		}

		// fill success, copy edittexts value into mConnectionOption
		mConnectionOption.computerName = nametext.getText().toString();
		mConnectionOption.ip = addresstext.getText().toString();
		// If the port text does not parse as an int, for example an empty port in PIN mode, the
		// exception is swallowed and the entry keeps its previous port.
		try{
			mConnectionOption.port			= Integer.parseInt(porttext.getText().toString());
		}catch(Exception e){}
		mConnectionOption.usePinCode	= usepincoderb.isChecked();
		mConnectionOption.savePassword	= savepasswordcb.isChecked();
		mConnectionOption.password		= passwordtext.getText().toString();
		mConnectionOption.pinCode		= pincodetext.getText().toString();
		
		return true;
	}
	
	protected void refreshComputerInfoView(){
		View addressitem		= findViewById(R.id.AddressItem);
		View pincodeitem		= findViewById(R.id.PinCodeItem);
		View portitem			= findViewById(R.id.PortItem);
		EditText passwordet		= (EditText)findViewById(R.id.InfoPasswordEditText);
		RadioButton usepincoderb= (RadioButton)findViewById(R.id.InfoPinCodeRadioButton);
		CheckBox savepasswordcheckbox  	= (CheckBox)findViewById(R.id.InfoSavePasswordCheckBox);
		Button deletebutton		= (Button)findViewById(R.id.DeleteInfoButton);
		
		// show delete button only update
		if(mNewInfo==true){
			deletebutton.setVisibility(View.GONE);
		}else{
			deletebutton.setVisibility(View.VISIBLE);
		}
		
		// if checked pincode, hide addressitem and portitem
		// if checked address, hide pinodeitem and show addressitem and portitem
		if(usepincoderb.isChecked()){
			addressitem.setVisibility(View.GONE);
			portitem.setVisibility(View.GONE);
			pincodeitem.setVisibility(View.VISIBLE);
		}else{
			addressitem.setVisibility(View.VISIBLE);
			portitem.setVisibility(View.VISIBLE);
			pincodeitem.setVisibility(View.GONE);			
		}
		
		// Read before setEnabled below changes it: true only on the refresh where the box is
		// checked but the field is still disabled, that is, right after saving was switched on.
		boolean savingturnedon = savepasswordcheckbox.isChecked() && !passwordet.isEnabled();
		passwordet.setEnabled(savepasswordcheckbox.isChecked());
		passwordet.setFocusable(savepasswordcheckbox.isChecked());
		passwordet.setFocusableInTouchMode(savepasswordcheckbox.isChecked());
		// Refills the stored password each time saving is turned on, not on other refreshes. While
		// unchecked, the typed text is kept but cannot be edited.
		if(savingturnedon){
			passwordet.setText(mConnectionOption.password);
		}
	}
	protected void initComputerInfoToView(){
		Button savebutton = (Button)findViewById(R.id.SaveInfoButton);
		savebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveConnectionOption(true);
			}
		});
		Button deletebutton = (Button)findViewById(R.id.DeleteInfoButton);
		deletebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registering on click and then showing the menu at once makes a plain tap open
				// the delete confirmation built in onCreateContextMenu.
				registerForContextMenu(v);
				v.showContextMenu();
			}
		});
		Button advancedbutton = (Button)findViewById(R.id.AdvancedOptionButton);
		advancedbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAdvancedOption();
			}
		});
		// Listeners are attached before the setChecked calls below, so loading a value that
		// differs from the current check state already triggers a refresh.
		RadioButton usepincoderb= (RadioButton)findViewById(R.id.InfoPinCodeRadioButton);
		usepincoderb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshComputerInfoView();
			}			
		});
		CheckBox savepasswordcb = (CheckBox)findViewById(R.id.InfoSavePasswordCheckBox);
		savepasswordcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshComputerInfoView();
			}			
		});
		TextView titleTextView = (TextView)findViewById(R.id.InfoTitleView);
		if(mNewInfo == true){
			titleTextView.setText(R.string.info_newtitle);
		}else{
			titleTextView.setText(R.string.info_edittitle);
		}
		
		EditText nametext = (EditText)findViewById(R.id.InfoComputerNameEditText);
		nametext.setText(mConnectionOption.computerName);
		EditText addresstext	= (EditText)findViewById(R.id.InfoAddressEditText);
		addresstext.setText(mConnectionOption.ip);
		EditText porttext	= (EditText)findViewById(R.id.InfoPortEditText);
		porttext.setText(Integer.toString(mConnectionOption.port));
		RadioButton useiprb	    = (RadioButton)findViewById(R.id.InfoAddressRadioButton);
		// Both radio buttons are set explicitly so exactly one of them matches usePinCode.
		usepincoderb.setChecked(mConnectionOption.usePinCode);
		useiprb.setChecked(!mConnectionOption.usePinCode);
		EditText pincodetext	= (EditText)findViewById(R.id.InfoPincodeEditText);
		pincodetext.setText(mConnectionOption.pinCode);
		savepasswordcb.setChecked(mConnectionOption.savePassword);

		// first focus to Save Button
		savebutton.requestFocus();

		// Runs once more in case neither setChecked changed state and no listener fired; this also
		// applies the delete button visibility.
		refreshComputerInfoView();
	}				
}
