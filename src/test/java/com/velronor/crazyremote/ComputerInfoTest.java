/*
 * Runs the add, validate, edit, delete and advanced-option flows through the real screens, always
 * starting from the title screen. Each test drives the UI with the TestApp helpers. It then
 * reloads the list from storage with PersistentDataManager, so the checks see what was written
 * rather than in-memory objects. One test also reads the SQLite table directly to see the stored
 * password column.
 */
package com.velronor.crazyremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velronor.crazyremote.activity.AdvancedOptionActivity;
import com.velronor.crazyremote.activity.ComputerInfoActivity;
import com.velronor.crazyremote.activity.ComputerManageActivity;
import com.velronor.crazyremote.activity.MainTitleActivity;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremotelite.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ComputerInfoTest extends TestApp {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the app with the given computers saved and opens the computer list. */
	private ComputerManageActivity openList(String... saved) {
		// The computers are inserted after launch, so the list screen opened next shows them; they
		// differ only in name.
		MainTitleActivity main = TestApp.launch();
		for (String name : saved) {
			ComputerConnectionInfo info = new ComputerConnectionInfo("192.0.2.10", 37125, "pw");
			info.computerName = name;
			PersistentDataManager.insertComputerInfo(context, info);
		}
		TestApp.click(main, R.id.ComputerListButton);
		return TestApp.next(main, ComputerManageActivity.class).get();
	}

	private ActivityController<ComputerInfoActivity> editFirstRow(ComputerManageActivity list) {
		// Row 0 of the stored list; in these tests it is the only computer saved.
		Sessions.pressRowButton(list, PersistentDataManager.getComputerInfo(0).uuid, R.id.ComputerItemEditButton);
		return TestApp.next(list, ComputerInfoActivity.class);
	}

	@Test
	public void addComputerStoresItWithTheEncryptedPassword() {
		ComputerManageActivity list = openList();
		TestApp.click(list, R.id.ComputerAddButton);
		ComputerInfoActivity info = TestApp.next(list, ComputerInfoActivity.class).get();

		TestApp.click(info, R.id.SaveInfoButton);
		// An empty name is the first check to fail, and the count of 0 shows nothing was stored.
		assertEquals(context.getString(R.string.error_setname), TestApp.latestToast());
		assertEquals(0, PersistentDataManager.getComputerCount());

		TestApp.setText(info, R.id.InfoComputerNameEditText, "Office");
		TestApp.click(info, R.id.InfoAddressRadioButton);
		TestApp.setText(info, R.id.InfoAddressEditText, "192.0.2.10");
		TestApp.setText(info, R.id.InfoPortEditText, "37200");
		// The box starts unchecked, so one click turns password saving on; this is what makes the
		// password field required in the next test.
		TestApp.click(info, R.id.InfoSavePasswordCheckBox);
		TestApp.setText(info, R.id.InfoPasswordEditText, "secret");
		// Switching the mode keeps the typed password.
		TestApp.click(info, R.id.InfoPinCodeRadioButton);
		TestApp.click(info, R.id.InfoAddressRadioButton);
		TestApp.click(info, R.id.SaveInfoButton);
		assertTrue(info.isFinishing());

		// The raw column is read so the test can confirm the stored value differs from the typed
		// text, while the reload below must decode it back to "secret".
		SQLiteDatabase db = context.openOrCreateDatabase("crazyremote.db", 0, null);
		Cursor row = db.rawQuery("select name, password from computer_list_tbl", null);
		assertTrue(row.moveToFirst());
		assertEquals("Office", row.getString(0));
		assertNotEquals("secret", row.getString(1));
		row.close();
		db.close();

		PersistentDataManager.loadComputerList(context);
		ComputerConnectionInfo saved = PersistentDataManager.getComputerInfo(0);
		assertEquals("secret", saved.password);
		// Address mode was chosen last, so the PIN code mode is off in the saved record.
		assertFalse(saved.usePinCode);
		assertEquals(37200, saved.port);
	}

	@Test
	public void invalidEntriesShowTheirMessageAndSaveNothing() {
		ComputerManageActivity list = openList();
		TestApp.click(list, R.id.ComputerAddButton);
		ComputerInfoActivity info = TestApp.next(list, ComputerInfoActivity.class).get();
		TestApp.setText(info, R.id.InfoComputerNameEditText, "Office");

		// With only a name filled in, the first error is about the PIN code, so a new computer
		// starts in PIN code mode.
		TestApp.click(info, R.id.SaveInfoButton);
		assertEquals(context.getString(R.string.error_setpincode), TestApp.latestToast());
		// A blank inside the PIN code is refused with its own message.
		TestApp.setText(info, R.id.InfoPincodeEditText, "12 34");
		TestApp.click(info, R.id.SaveInfoButton);
		assertEquals(context.getString(R.string.error_pincodwithoutblank), TestApp.latestToast());

		TestApp.click(info, R.id.InfoAddressRadioButton);
		TestApp.click(info, R.id.SaveInfoButton);
		assertEquals(context.getString(R.string.error_setaddress), TestApp.latestToast());
		TestApp.setText(info, R.id.InfoAddressEditText, "192.0.2.10");
		// The port is cleared explicitly, so a prefilled value cannot satisfy the check.
		TestApp.setText(info, R.id.InfoPortEditText, "");
		TestApp.click(info, R.id.SaveInfoButton);
		assertEquals(context.getString(R.string.error_setport), TestApp.latestToast());

		TestApp.setText(info, R.id.InfoPortEditText, "37125");
		TestApp.click(info, R.id.InfoSavePasswordCheckBox);
		TestApp.click(info, R.id.SaveInfoButton);
		assertEquals(context.getString(R.string.error_setpassword), TestApp.latestToast());
		// After every refused save the screen stays open and the stored count is still 0.
		assertFalse(info.isFinishing());
		assertEquals(0, PersistentDataManager.getComputerCount());
	}

	@Test
	public void editThenDeleteAComputer() {
		ComputerManageActivity list = openList("Office");

		ActivityController<ComputerInfoActivity> edit = editFirstRow(list);
		assertEquals(context.getString(R.string.info_edittitle),
				((TextView) edit.get().findViewById(R.id.InfoTitleView)).getText().toString());
		TestApp.setText(edit.get(), R.id.InfoComputerNameEditText, "Renamed");
		TestApp.click(edit.get(), R.id.SaveInfoButton);
		// Going back returns to the list, whose adapter then shows the new name.
		TestApp.back(edit, list);
		ListView listView = (ListView) list.findViewById(R.id.ComputerListView);
		assertEquals("Renamed", ((ComputerListInfo) listView.getAdapter().getItem(0)).mName);

		edit = editFirstRow(list);
		TestApp.click(edit.get(), R.id.DeleteInfoButton);
		// Deleting has to be confirmed by the context menu item labelled with the delete string;
		// the editor then finishes, and both the adapter and storage end up empty.
		TestApp.chooseContextItem(context.getString(R.string.delete));
		assertTrue(edit.get().isFinishing());
		TestApp.back(edit, list);
		assertEquals(0, listView.getAdapter().getCount());
		PersistentDataManager.loadComputerList(context);
		assertEquals(0, PersistentDataManager.getComputerCount());
	}

	@Test
	public void advancedOptionsAreSavedAndReadBack() {
		ComputerManageActivity list = openList("Office");
		ComputerInfoActivity info = editFirstRow(list).get();
		TestApp.click(info, R.id.AdvancedOptionButton);
		ActivityController<AdvancedOptionActivity> options = TestApp.next(info, AdvancedOptionActivity.class);
		AdvancedOptionActivity screen = options.get();

		// A check box changed before a menu choice keeps its new state.
		TestApp.click(screen, R.id.InfoUseAudioCheckBox);
		// The entertainment choice on this screen is stored as the ENTERTAINMENT_FULL ordinal, as
		// checked at the end.
		TestApp.click(screen, R.id.InfoScreenModeEntertainment);
		TestApp.click(screen, R.id.InfoResolutionButton);
		// The button label follows each choice, and the later 1280x800 choice replaces Max.
		TestApp.chooseContextItem("Max");
		assertEquals("Max", ((Button) screen.findViewById(R.id.InfoResolutionButton)).getText().toString());
		TestApp.click(screen, R.id.InfoResolutionButton);
		TestApp.chooseContextItem("1280x800");
		TestApp.click(screen, R.id.InfoWiFiQualityButton);
		// This button sets the Wi-Fi quality field, not quality_3g.
		TestApp.chooseContextItem("Low");
		TestApp.click(screen, R.id.InfoMouseWheelButton);
		TestApp.chooseContextItem("Fastest");
		TestApp.click(screen, R.id.InfoControlAlphaButton);
		TestApp.chooseContextItem("30%");
		// There is no save button on this screen; leaving it is what stores the choices read back
		// below.
		TestApp.back(options, info);

		PersistentDataManager.loadComputerList(context);
		ComputerConnectionInfo saved = PersistentDataManager.getComputerInfo(0);
		assertEquals(1280, saved.resolutionWidth);
		assertEquals(800, saved.resolutionHeight);
		assertEquals(ComputerConnectionInfo.QUALITY_LOW, saved.quality);
		assertEquals(ComputerConnectionInfo.WHEEL_FASTEST, saved.wheelSpeed);
		assertEquals(30, saved.controlKeyAlpha);
		// A single click leaves audio off, so it was on for this computer before.
		assertFalse(saved.useAudio);
		assertEquals(CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL.ordinal(), saved.screenMode);
	}
}
