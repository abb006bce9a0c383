/*
 * Boots the app the way the launcher would: it loads the remote computers from StandIn.SETTINGS,
 * starts the PIN code service and puts the device on Wi-Fi. It then resolves whatever activity the
 * manifest declares as launcher and runs it through its lifecycle. Native graphics mode is used so
 * that drawing the decor view produces real pixels for the PNG.
 */
package com.velronor.crazyremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.PinCodeService;
import standin.RemoteComputer;
import standin.StandIn;

/**
 * Starts the app as Android would: the stand-ins from their settings, then the manifest's
 * launcher. Prints what the screen shows and saves a screenshot to target/appstart.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandIn.loadComputers(StandIn.SETTINGS);
		PinCodeService.start();
		StandIn.putDeviceOnWifi(context);
		for (RemoteComputer computer : StandIn.computers)
			System.out.println("remote computer \"" + computer.name + "\" at " + computer.address + ":" + computer.port);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is looked up by name from the launch intent, so the test follows the manifest;
		// asSubclass throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and makes the window visible, so the
		// views have been laid out before they are read.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View root = activity.getWindow().getDecorView();
		System.out.println("screen of " + launcher.getSimpleName() + ":");
		printTexts(root);

		// The size comes from the layout done during setup; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist.
		FileOutputStream out = new FileOutputStream("target/appstart.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/appstart.png");
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with its whole subtree; buttons are
		// TextViews, so their labels are printed too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println("  [" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
