/*
 * App-wide constants and static state, plus helpers used across screens. initCommon must run first
 * with an Activity: it fills mDensity, mSizeAspectValue, mTextSizeAspect and mNumberOfCores, which
 * toCommonSize, toTextSize, dpToPixel and isDualCore read, and until then all four hold 1. The
 * fixed mMarketPlace value drives the is* build checks, which gate lite restrictions and choose
 * where showBuyProVersionDialog sends the user. The two dialog helpers build views from layouts
 * and can finish the calling Activity or open a store page.
 */
package com.velronor.crazyremote;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velronor.crazyremotelite.R;

public class CrazyRemoteCommon {
	public static final String LogTag = "[CR]";
	
	/**
	 * Request codes for startActivityForResult; each has a distinct value, so a returning screen
	 * can be told apart.
	 */
	public static final int ACTIVITY_SESSION_RESULT = 0;
	public static final int ACTIVITY_COMPUTERLIST_RESULT = 1;
	public static final int ACTIVITY_COMPUTERINFO_RESULT = 2;
	public static final int ACTIVITY_COMPUTERSTATUS_RESULT = 3;
	public static final int ACTIVITY_ADVANCEDOPTION_RESULT = 4;
	public static final int ACTIVITY_GOOGLESETTING_RESULT = 5;
	
	public static final String PIN_QUERY_URL1 = "http://www.remote-app.example/crazyremote/module/pincode/pincode.php?command=query";
	public static final String PIN_QUERY_URL2 = "http://pincode.remote-app.example/crazyremote/module/pincode/pincode.php?command=query";

	public static final String TRIAL_VERSION_CHECK_URL = "http://www.remote-app.example/crazyremote/module/trial/trialcheck.php";
	
	public static final String CRAZYREMOTE_VERSION = "2.5.2";
	public static final int CRAZYREMOTE_VERSION_NUMBER = 2440;
	public static final String CRAZYREMOTE_HOMEPAGE = "http://www.vendor-site.example";
	
	public static final int CRAZYREMOTE_TRIAL_DAYS = 7;
	public static final int CRAZYREMOTE_EXPIRE_YEAR = 2030;
	public static final int CRAZYREMOTE_EXPIRE_MONTH = 6;
	public static final int CRAZYREMOTE_EXPIRE_DATE = 15;
	
	public static final String ANDROID_MARKET_PRO_VERSION = "market://details?id=com.velronor.crazyremote";
	
	public static final String mCrazyRemoteDBFile = "crazyremote.db";
	public static final String mCrazyRemoteGlobalOptionFile = "globaloption";
	public static final String mConnectionOptionKey = "com.velronor.crazyremote.connectionoption";
	public static final String mNativeRefIDKey = "com.velronor.crazyremote.nativeRefID";
	public static final String mComputerInfoNewKey = "com.velronor.crazyremote.isnewcomputer";

	public static final boolean DEBUG = false;
	public static final boolean DEBUG_DETAIL = false;
	public static final boolean DEBUG_SHORT = false;
	public static final boolean INFO_SHOW_FPS = false;
	public static final boolean INFO_SHOW_OPENGL_FPS = false;
	
	/**
	 * Fixed at compile time, so every build check below returns a constant: with LiteVersion,
	 * isLiteVersion and isGooglePlay are true and the other checks are false.
	 */
	private static final MarketPlaceLicensing mMarketPlace = MarketPlaceLicensing.LiteVersion;
	private static final String mAppTStoreID = "TSTORE_APP_ID";
	
	public static final int mScreenWidthHint = 0;
	public static final int mScreenHeightHint = 0;
	public static boolean mbServerSupportMP2 = false;

	public static float mSizeAspectValue = 1;
	public static float mDensity = 1;
	public static float mTextSizeAspect = 1;

	public static int mNumberOfCores = 1;
	
	public static void initCommon(Activity activity) {
		int screen_width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int screen_height = activity.getWindowManager().getDefaultDisplay().getHeight();

		// First pass on raw pixels: at least 800x480 in either orientation gives 1.0, exactly
		// 480x320 or 320x480 gives 0.5, anything else 0.25.
		if( (screen_width >= 800 && screen_height >= 480) || (screen_width >= 480 && screen_height >= 800) )
			mSizeAspectValue = 1.0f;
		else if( (screen_width == 480 && screen_height == 320) || (screen_width == 320 && screen_height == 480) )
			mSizeAspectValue = 0.5f;
		else
			mSizeAspectValue = 0.25f;
		
		mDensity = activity.getResources().getDisplayMetrics().density;
		// Dividing pixels by density gives dp, truncated by the int cast; 1080x1920 at density 3.0
		// gives 360x640 dp, which lands in the middle band (size 0.6, text 1.0) despite 1.0 from
		// the pixel pass.
		int dp_width = (int)(screen_width  / mDensity);
		int dp_height = (int)(screen_height / mDensity);
		
		// the dp-based size overrides the pixel-based aspect above
		if ((dp_width >= 1024 && dp_height >= 700) || (dp_width >= 700 && dp_height >= 1024)) {
			// At least 1024x700 dp in either orientation keeps full size and doubles text;
			// 1280x800 dp lands here.
			mSizeAspectValue = 1.0f;
			mTextSizeAspect = 2.0f;
		} else if ((dp_width >= 320 && dp_height >= 500) || (dp_width >= 500 && dp_height >= 320)) {
			mSizeAspectValue = 0.6f;
			mTextSizeAspect = 1.0f;
		} else {
			mSizeAspectValue = 0.25f;
			mTextSizeAspect = 1.0f;
		}
		
		try {
			// availableProcessors reports at least 1; if it throws, the previous count of 1 is
			// kept.
			mNumberOfCores = Runtime.getRuntime().availableProcessors();
		}
		catch(Exception ex) {
			
		}

		Log.i(CrazyRemoteCommon.LogTag, "> CPU Cores "+ mNumberOfCores);
		Log.i(LogTag, "> screen size ( " + screen_width + " x " + screen_height + " )-> dp( " + dp_width + "x" + dp_height + " ), rate=" + mSizeAspectValue);
	}

	public static boolean isLiteVersion() {
		return (mMarketPlace == MarketPlaceLicensing.LiteVersion || mMarketPlace == MarketPlaceLicensing.LiteVersion_TStore);
	}
	public static boolean isNonLicensing() {
		return (mMarketPlace == MarketPlaceLicensing.Common);
	}
	public static boolean isGooglePlay() {
		return (mMarketPlace == MarketPlaceLicensing.LiteVersion || mMarketPlace == MarketPlaceLicensing.Android_Market);
	}

	public static boolean isTStore() {
		return (mMarketPlace == MarketPlaceLicensing.LiteVersion_TStore);
	}

	public static boolean isOlleh() {
		return (mMarketPlace == MarketPlaceLicensing.KT_Olleh);
	}

	public static boolean isUPlus() {
		return (mMarketPlace == MarketPlaceLicensing.OZ_Store);
	}

	/**
	 * Shows a one-button error dialog. When finish is true, closing it by OK, the back key or
	 * dismissal finishes the calling Activity; OK goes through cancel, which reaches both the
	 * cancel and the dismiss listener.
	 */
	public static void showErrorDialog(Activity activity, String title, String message, boolean finish) {
		final boolean gFinish = finish;
		final Activity gActivity = activity;
		final Dialog dialog = new Dialog(activity);

		dialog.setTitle(title);
		dialog.setContentView(R.layout.errordialog);

		TextView content = (TextView) dialog.findViewById(R.id.ErrorDialogText);
		content.setText(message);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (gFinish == true) {
					gActivity.finish();
				}
			}
		});


		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (gFinish == true) {
					gActivity.finish();
				}
			}
		});
		
		Button okButton = (Button) dialog.findViewById(R.id.DialogOKButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}
	
	/**
	 * Two-button dialog in which Cancel only closes. OK closes and opens a store page chosen by
	 * the build checks: the market URI when isGooglePlay, an explicit store activity when
	 * isTStore, and nothing for other builds.
	 */
	public static void showBuyProVersionDialog(Activity activity, String title, String text) {
		final Activity gAcitivity = activity;
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(title);
		dialog.setContentView(R.layout.buyprodialog);

		TextView textView = (TextView) dialog.findViewById(R.id.ConfirmDialogText);
		textView.setText(text);

		Button cancelButton = (Button) dialog.findViewById(R.id.ConfirmCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
	 			@Override
				public void onClick(View v) {
	 				dialog.cancel();
				}
		 	});

		Button okButton = (Button) dialog.findViewById(R.id.ConfirmOKButton);
		okButton.setOnClickListener(new View.OnClickListener()
		{
	 			@Override
				public void onClick(View v) {
	 				dialog.cancel();
					if (CrazyRemoteCommon.isGooglePlay()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(ANDROID_MARKET_PRO_VERSION));
						gAcitivity.startActivity(intent);
					} else if (CrazyRemoteCommon.isTStore()) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setClassName( "com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040" );
						intent.setAction("COLLAB_ACTION");
						// The product reference is passed as the bytes of a string built around
						// mAppTStoreID.
						intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/"+mAppTStoreID+"/0").getBytes());
						intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");    
						gAcitivity.startActivity(intent);
					}
				}
		 	});

		dialog.show();
	}
	
	/**
	 * Scales a base size by density and the screen-size factor, truncating; 100 at density 2.0 and
	 * factor 0.6 gives 120.
	 */
	public static int toCommonSize(int size) {
		return (int) (size * mDensity * mSizeAspectValue);
	}

	/**
	 * Uses only mTextSizeAspect: 14 becomes 28 in the largest dp band and stays 14 otherwise.
	 */
	public static int toTextSize(int sp) {
		return (int) (sp * mTextSizeAspect);
	}

	/**
	 * Converts dp to pixels without the screen-size factor, truncating fractions; 3 dp at density
	 * 1.5 gives 4.
	 */
	public static int dpToPixel(int dp) {
		return (int) (dp * mDensity);
	}

	/**
	 * True only when initCommon counted more than one processor; before initCommon runs it returns
	 * false, because the count starts at 1.
	 */
	public static boolean isDualCore() {
		if (mNumberOfCores > 1) {
			Log.i(CrazyRemoteCommon.LogTag, "> more than Dual-Core Device");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Compares Build.MODEL exactly against a fixed list of model strings, so case or suffix
	 * differences never match.
	 */
	public static boolean isGalaxyNoteII() {
		if (Build.MODEL.equals( "GT-N7100" )
				|| Build.MODEL.equals( "GT-N7105" )
				|| Build.MODEL.equals( "SGH-T889" )
				|| Build.MODEL.equals( "SGH-T889V" )
				|| Build.MODEL.equals( "SHV-E250S" )
				|| Build.MODEL.equals( "SHV-E250K" )
				|| Build.MODEL.equals( "SHV-E250L" )
				|| Build.MODEL.equals( "GT-N7105" ))
			return true;
		
		return false;
	}
	
	public static enum ScreenMode {
		WORK,
		ENTERTAINMENT_FULL,
		ENTERTAINMENT_LOW,
		NOT_YET
	};

	/**
	 * Build channels tested by the is* methods; isNonLicensing accepts only Common.
	 */
	public static enum MarketPlaceLicensing {
		LiteVersion,
		LiteVersion_TStore,
		Common,
		Android_Market,
		KT_Olleh,
		OZ_Store
	};
}
