/*
 * Edits one computer's saved connection options. onCreate looks the record up by the uuid in the
 * intent and, if it exists, copies its fields into the radios, check boxes and option buttons
 * through setConnectionOptionToView. Each option button carries a CONTEXTMENU_* tag. Clicking a
 * button opens a context menu whose items use that tag as their group id, and
 * onContextItemSelected stores the chosen item in mConnectionInfo and redraws the views. The views
 * are read back and the record is saved only in onDestroy, so leaving the screen is what commits
 * the changes.
 */
package com.velronor.crazyremote.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import com.velronor.crazyremote.CrazyRemoteCommon;
import com.velronor.crazyremote.PersistentDataManager;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremotelite.R;

public class AdvancedOptionActivity extends Activity
{
	/**
	 * The record being edited; it stays null when the uuid has no saved record, and onDestroy then
	 * skips saving.
	 */
	private ComputerConnectionInfo	mConnectionInfo = null;
	
	/**
	 * Each constant serves as both a button tag and a context-menu group id, which ties
	 * onCreateContextMenu and onContextItemSelected to the right field.
	 */
	private final static int CONTEXTMENU_RESOLUTION = 1;
	private final static int CONTEXTMENU_WIFIQUALITY = 2;
	private final static int CONTEXTMENU_NONWIFIQUALITY = 3;
	private final static int CONTEXTMENU_WHEELSPEED = 4;
	private final static int CONTEXTMENU_CONTROLALPHA = 5;
	private final static int CONTEXTMENU_KEYBOARDALPHA = 6;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		Log.i("[CR]", "> advanced option activity is created.");
		
		// Full screen without a title bar; requestWindowFeature is called before setContentView,
		// as Android requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String uuid = getIntent().getStringExtra(CrazyRemoteCommon.mConnectionOptionKey);
	
		mConnectionInfo = PersistentDataManager.getComputerInfo(uuid);
		
		// With no record, a toast is shown and the activity finishes without inflating the layout,
		// so none of the view code below runs.
		if(mConnectionInfo == null)
		{
			Toast toast = Toast.makeText(this, "there is no computer info.", Toast.LENGTH_LONG);
			toast.show();
			finish();
		}
		else
		{
			setContentView(R.layout.advancedoption);
			
			setConnectionOptionToView();
			
			Button backbutton = (Button)findViewById(R.id.BackButton);
			
			backbutton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{						
					onBackButton();
				}
			});
		}
	}
	
	/**
	 * Only finishes the activity; saving happens in onDestroy.
	 */
	public void onBackButton()
	{			
    	finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{		
		super.onDestroy();
		
		// Reads the views back into the record and persists it; this is skipped when onCreate
		// found no record, because the layout was never inflated in that case.
		if(mConnectionInfo != null)
		{
			setViewToConnectionOption();
			
			PersistentDataManager.updateComputerInfo(this, mConnectionInfo);
		}

		Log.i("[CR]", "> advanced option activity is destroyed.");
	}	
	
	/**
	 * Copies every radio and check box state into mConnectionInfo; option-button values are not
	 * read here because onContextItemSelected writes them straight into the record.
	 */
	public void setViewToConnectionOption()
	{
		RadioButton	workRadioButton = (RadioButton)findViewById(R.id.InfoScreenModeWork);
		RadioButton	entertainmentRadioButton = (RadioButton)findViewById(R.id.InfoScreenModeEntertainment);		
		CheckBox		relativemousecheckbox = (CheckBox)findViewById(R.id.InfoRelativeMouseCheckBox);
		CheckBox		useaudiocheckbox = (CheckBox)findViewById(R.id.InfoUseAudioCheckBox);
		CheckBox		overlaycheckbox = (CheckBox)findViewById(R.id.InfoOverlayCheckBox);
		CheckBox		crdrivercheckbox = (CheckBox)findViewById(R.id.InfoCRDriverCheckBox);
		CheckBox		crkeyboardcheckbox = (CheckBox)findViewById(R.id.InfoCRKeyboardCheckBox);
		CheckBox		rotationlockcheckbox = (CheckBox)findViewById(R.id.InfoRotationLockCheckBox);
		CheckBox		ignoreaspectcheckbox = (CheckBox)findViewById(R.id.InfoIgnoreAspectCheckBox);
		CheckBox		dualsplitcheckbox = (CheckBox)findViewById(R.id.InfoDualSplitCheckBox);

		// If neither radio is checked, screenMode keeps its previous value.
		if(workRadioButton.isChecked() == true)
		{
			mConnectionInfo.screenMode = CrazyRemoteCommon.ScreenMode.WORK.ordinal();
		}
		else 
		if(entertainmentRadioButton.isChecked() == true)
		{
			mConnectionInfo.screenMode = CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL.ordinal();
		}					
		
		mConnectionInfo.mouseRelativeMode = relativemousecheckbox.isChecked();		
		mConnectionInfo.useAudio = useaudiocheckbox.isChecked();				
		mConnectionInfo.overlayOccupation = overlaycheckbox.isChecked();
		mConnectionInfo.supportDriver = crdrivercheckbox.isChecked();
		mConnectionInfo.customKeyboard = crkeyboardcheckbox.isChecked();
		mConnectionInfo.rotationLock = rotationlockcheckbox.isChecked();
		mConnectionInfo.ignoreComputerAspect = ignoreaspectcheckbox.isChecked(); 
		mConnectionInfo.dualsplit = dualsplitcheckbox.isChecked();
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem aItem)
	{    	    	    
    	boolean bResult = false;		
		
		// Keeps the check boxes and radios as set, since each case below redraws every view.
		setViewToConnectionOption();
		// The group id is the tag of the button that opened the menu, as set up in
		// onCreateContextMenu.
		int		groupID = aItem.getGroupId();
		
		switch(groupID)
		{
			case CONTEXTMENU_RESOLUTION:
			{
				// Resolution is parsed from the item title, not its id: "1024x768" gives width
				// 1024 from the text before 'x' and height 768 from the text after it, while "Max"
				// in any case gives 0x0, which setConnectionOptionToView shows as Max.
				String	resolution = aItem.getTitle().toString();
				
				if(resolution.equalsIgnoreCase("max") == true)
				{
					mConnectionInfo.resolutionWidth = 0;
					mConnectionInfo.resolutionHeight = 0;
				}
				else
				{
					mConnectionInfo.resolutionWidth = Integer.parseInt(resolution.substring(0, resolution.indexOf("x")));
					mConnectionInfo.resolutionHeight = Integer.parseInt(resolution.substring(resolution.indexOf("x")+1));
				}
				
				setConnectionOptionToView();				
	        	bResult = true;
			}
			break;
	
			case CONTEXTMENU_WIFIQUALITY:
			{
				// Quality menu item ids are the QUALITY_* constants themselves, so the id is
				// stored directly.
				mConnectionInfo.quality = aItem.getItemId();
				setConnectionOptionToView();
				bResult = true;
			}
			break;
			
			case CONTEXTMENU_NONWIFIQUALITY:
			{
				// Same scheme as the Wi-Fi quality, stored in the separate non-Wi-Fi field.
				mConnectionInfo.quality_3g = aItem.getItemId();
				setConnectionOptionToView();
				bResult = true;
			}
			break;
			
			case CONTEXTMENU_WHEELSPEED:
			{
				// Item ids are the WHEEL_* constants.
				mConnectionInfo.wheelSpeed = aItem.getItemId();
				setConnectionOptionToView();
				bResult = true;
			}
			break;
			
			
			case CONTEXTMENU_CONTROLALPHA:
			{
				// The item id is the percentage shown in the title, from 1 to 100.
				mConnectionInfo.controlKeyAlpha = aItem.getItemId();
				setConnectionOptionToView();
				bResult = true;
			}
			break;
			
			
			case CONTEXTMENU_KEYBOARDALPHA:
			{
				// Same percentages as the control alpha menu, stored for the keyboard.
				mConnectionInfo.keyboardAlpha = aItem.getItemId();
				setConnectionOptionToView();
				bResult = true;
			}
			break;			
		}
	   	
	   	// Stays false for an unmatched group, so such items fall through to the default handling.
	   	return bResult;
	}
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	  super.onCreateContextMenu(menu, v, menuInfo);

	  // setConnectionOptionToView sets the tag as an Integer; the unboxing relies on every view
	  // registered for a context menu having one.
	  int	groupID = (Integer)v.getTag();
	  
	  switch(groupID)
	  {
		case CONTEXTMENU_RESOLUTION:
		{
			// The titles double as the stored values and are parsed in onContextItemSelected.
			menu.setHeaderTitle(R.string.info_resolution);
			
			menu.add(groupID, 0, 0, "640x480");
			menu.add(groupID, 1, 0, "800x600");
			menu.add(groupID, 2, 0, "1024x768");
			menu.add(groupID, 3, 0, "1280x800");
			menu.add(groupID, 3, 0, "1366x768");
			menu.add(groupID, 4, 0, "1680x1050");
			menu.add(groupID, 5, 0, "1920x1080");
			menu.add(groupID, 6, 0, "Max");
		}
		break;
	  
		case CONTEXTMENU_WIFIQUALITY:
		{
			menu.setHeaderTitle(R.string.info_wifiquality);
				
			// The item id carries the QUALITY_* value back to onContextItemSelected.
			menu.add(groupID, ComputerConnectionInfo.QUALITY_HIGH, 0, "High");
			menu.add(groupID, ComputerConnectionInfo.QUALITY_MID, 0, "Mid");
			menu.add(groupID, ComputerConnectionInfo.QUALITY_LOW, 0, "Low");						
		}
		break;
		
		case CONTEXTMENU_NONWIFIQUALITY:
		{
			menu.setHeaderTitle(R.string.info_nonwifiquality);
				
			menu.add(groupID, ComputerConnectionInfo.QUALITY_HIGH, 0, "High");
			menu.add(groupID, ComputerConnectionInfo.QUALITY_MID, 0, "Mid");
			menu.add(groupID, ComputerConnectionInfo.QUALITY_LOW, 0, "Low");						
		}
		break;
		
		case CONTEXTMENU_WHEELSPEED:
		{
			menu.setHeaderTitle(R.string.info_mousewheel);
				
			menu.add(groupID, ComputerConnectionInfo.WHEEL_SLOWEST, 0, "Slowest");
			menu.add(groupID, ComputerConnectionInfo.WHEEL_SLOW, 0, "Slow");
			menu.add(groupID, ComputerConnectionInfo.WHEEL_NORMAL, 0, "Normal");	
			menu.add(groupID, ComputerConnectionInfo.WHEEL_FAST, 0, "Fast");
			menu.add(groupID, ComputerConnectionInfo.WHEEL_FASTEST, 0, "Fastest");			
		}		
		break;
		
		case CONTEXTMENU_CONTROLALPHA:
		{
			menu.setHeaderTitle(R.string.info_controlalpha);
				
			// The item id equals the percentage, so onContextItemSelected can store it as is.
			menu.add(groupID, 1, 0, "1%");
			menu.add(groupID, 5, 0, "5%");
			menu.add(groupID, 10, 0, "10%");	
			menu.add(groupID, 20, 0, "20%");
			menu.add(groupID, 30, 0, "30%");
			menu.add(groupID, 40, 0, "40%");
			menu.add(groupID, 50, 0, "50%");
			menu.add(groupID, 60, 0, "60%");		
			menu.add(groupID, 70, 0, "70%");
			menu.add(groupID, 80, 0, "80%");
			menu.add(groupID, 90, 0, "90%");			
			menu.add(groupID, 100, 0, "100%");			
		}		
		break;
		
		case CONTEXTMENU_KEYBOARDALPHA:
		{
			menu.setHeaderTitle(R.string.info_keyalpha);
				
			menu.add(groupID, 1, 0, "1%");
			menu.add(groupID, 5, 0, "5%");
			menu.add(groupID, 10, 0, "10%");	
			menu.add(groupID, 20, 0, "20%");
			menu.add(groupID, 30, 0, "30%");
			menu.add(groupID, 40, 0, "40%");
			menu.add(groupID, 50, 0, "50%");
			menu.add(groupID, 60, 0, "60%");		
			menu.add(groupID, 70, 0, "70%");
			menu.add(groupID, 80, 0, "80%");
			menu.add(groupID, 90, 0, "90%");			
			menu.add(groupID, 100, 0, "100%");			
		}		
		break;				
	  }
	}	
	
	/**
	 * Pushes every field of mConnectionInfo into the views and registers each option button for
	 * its context menu again; it runs on create and after every menu choice.
	 */
	public void setConnectionOptionToView()
	{
		RadioButton	workRadioButton = (RadioButton)findViewById(R.id.InfoScreenModeWork);
		RadioButton	entertainmentRadioButton = (RadioButton)findViewById(R.id.InfoScreenModeEntertainment);		
		Button	resolutionButton = (Button)findViewById(R.id.InfoResolutionButton);
		Button	wifiqualitybutton = (Button)findViewById(R.id.InfoWiFiQualityButton);
		Button	nonwifiqualitybutton = (Button)findViewById(R.id.InfoNonWiFiQualityButton);
		Button	mousewheelbutton = (Button)findViewById(R.id.InfoMouseWheelButton);
		Button	controlalphabutton = (Button)findViewById(R.id.InfoControlAlphaButton);
		Button	keyboardalphabutton = (Button)findViewById(R.id.InfoKeyAlphaButton);
		CheckBox		relativemousecheckbox = (CheckBox)findViewById(R.id.InfoRelativeMouseCheckBox);
		CheckBox		useaudiocheckbox = (CheckBox)findViewById(R.id.InfoUseAudioCheckBox);
		CheckBox		overlaycheckbox = (CheckBox)findViewById(R.id.InfoOverlayCheckBox);
		CheckBox		crdrivercheckbox = (CheckBox)findViewById(R.id.InfoCRDriverCheckBox);
		CheckBox		crkeyboardcheckbox = (CheckBox)findViewById(R.id.InfoCRKeyboardCheckBox);
		CheckBox		rotationlockcheckbox = (CheckBox)findViewById(R.id.InfoRotationLockCheckBox);
		CheckBox		ignoreaspectcheckbox = (CheckBox)findViewById(R.id.InfoIgnoreAspectCheckBox);
		CheckBox		dualsplitcheckbox = (CheckBox)findViewById(R.id.InfoDualSplitCheckBox);
				
		// Both radios are set from one value, so at most one is checked; a screenMode that matches
		// neither leaves both unchecked.
		workRadioButton.setChecked(mConnectionInfo.screenMode == CrazyRemoteCommon.ScreenMode.WORK.ordinal());
		entertainmentRadioButton.setChecked(mConnectionInfo.screenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL.ordinal());
		
		// 0x0 is the stored form of Max.
		if(mConnectionInfo.resolutionWidth == 0 && mConnectionInfo.resolutionHeight == 0)
		{
			resolutionButton.setText("Max");
		}
		else
		{
			resolutionButton.setText(mConnectionInfo.resolutionWidth + "x" + mConnectionInfo.resolutionHeight);
		}
		
		resolutionButton.setTag(CONTEXTMENU_RESOLUTION);
		registerForContextMenu(resolutionButton);		
		
		resolutionButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{					
				// A plain tap opens the context menu registered above, so a tap and a long press
				// behave the same.
				v.showContextMenu();						
			}
		});		
		
		// A quality outside the three constants leaves the button text as it was.
		if(mConnectionInfo.quality == ComputerConnectionInfo.QUALITY_HIGH)
		{
			wifiqualitybutton.setText("High");
		}
		else
		if(mConnectionInfo.quality == ComputerConnectionInfo.QUALITY_MID)
		{
			wifiqualitybutton.setText("Mid");
		}
		else
		if(mConnectionInfo.quality == ComputerConnectionInfo.QUALITY_LOW)
		{
			wifiqualitybutton.setText("Low");
		}
		
		// With this tag, the menu that is built and the field that is written both match this
		// button.
		wifiqualitybutton.setTag(CONTEXTMENU_WIFIQUALITY);
		registerForContextMenu(wifiqualitybutton);		
		
		wifiqualitybutton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{					
				v.showContextMenu();						
			}
		});

		// Same mapping, applied to the non-Wi-Fi quality.
		if(mConnectionInfo.quality_3g == ComputerConnectionInfo.QUALITY_HIGH)
		{
			nonwifiqualitybutton.setText("High");
		}
		else
		if(mConnectionInfo.quality_3g == ComputerConnectionInfo.QUALITY_MID)
		{
			nonwifiqualitybutton.setText("Mid");
		}
		else
		if(mConnectionInfo.quality_3g == ComputerConnectionInfo.QUALITY_LOW)
		{
			nonwifiqualitybutton.setText("Low");
		}
		
		nonwifiqualitybutton.setTag(CONTEXTMENU_NONWIFIQUALITY);
		registerForContextMenu(nonwifiqualitybutton);		
		
		nonwifiqualitybutton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{					
				v.showContextMenu();						
			}
		});
		
		
		// Unlike the quality buttons, an unrecognised wheel speed shows Unknown.
		switch(mConnectionInfo.wheelSpeed)
		{
		case ComputerConnectionInfo.WHEEL_SLOWEST:
			{
				mousewheelbutton.setText("Slowest");
			}
			break;
	
		case ComputerConnectionInfo.WHEEL_SLOW:
			{
				mousewheelbutton.setText("Slow");
			}
			break;
		
		case ComputerConnectionInfo.WHEEL_NORMAL:
			{
				mousewheelbutton.setText("Normal");
			}
			break;
		
		case ComputerConnectionInfo.WHEEL_FAST:
			{
				mousewheelbutton.setText("Fast");
			}
			break;
			
		case ComputerConnectionInfo.WHEEL_FASTEST:
			{
				mousewheelbutton.setText("Fastest");
			}
			break;
			
		default:
			{
				mousewheelbutton.setText("Unknown");
			}
			break;		
		}
		
		mousewheelbutton.setTag(CONTEXTMENU_WHEELSPEED);
		registerForContextMenu(mousewheelbutton);		
		
		mousewheelbutton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{					
				v.showContextMenu();						
			}
		});		
		
		
		// Shown as the bare number, without the percent sign used in the menu.
		controlalphabutton.setText(Integer.toString(mConnectionInfo.controlKeyAlpha));
		controlalphabutton.setTag(CONTEXTMENU_CONTROLALPHA);
		registerForContextMenu(controlalphabutton);		
		
		controlalphabutton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{					
				v.showContextMenu();						
			}
		});		
		
		keyboardalphabutton.setText(Integer.toString(mConnectionInfo.keyboardAlpha));
		keyboardalphabutton.setTag(CONTEXTMENU_KEYBOARDALPHA);
		registerForContextMenu(keyboardalphabutton);		
		
		keyboardalphabutton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{					
				v.showContextMenu();						
			}
		});				
		
		// Each check box maps one to one onto a boolean field, mirrored in
		// setViewToConnectionOption.
		relativemousecheckbox.setChecked(mConnectionInfo.mouseRelativeMode);		
		useaudiocheckbox.setChecked(mConnectionInfo.useAudio);
		overlaycheckbox.setChecked(mConnectionInfo.overlayOccupation);
		crdrivercheckbox.setChecked(mConnectionInfo.supportDriver);
		crkeyboardcheckbox.setChecked(mConnectionInfo.customKeyboard);
		rotationlockcheckbox.setChecked(mConnectionInfo.rotationLock);
		ignoreaspectcheckbox.setChecked(mConnectionInfo.ignoreComputerAspect);
		dualsplitcheckbox.setChecked(mConnectionInfo.dualsplit);		
	}
}
