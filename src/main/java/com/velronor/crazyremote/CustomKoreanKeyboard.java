/*
 * Builds an on-screen keyboard overlay with a portrait and a landscape set of keys, each split
 * into an alphabet layer and a number/function layer, and turns key presses into listener
 * callbacks. initKeyboard must run first. It picks the modifier labels, builds all four layers
 * through the make methods and the two button factories, shows the alphabet layer and the
 * container that matches the current orientation, and applies the configured transparency. Each
 * button carries its key code in its tag and is handed this view through setCustomKoreanKeyboard.
 * onKeyboardDown and onKeyboardUp then switch layers, close the keyboard, ask for the soft
 * keyboard, or forward the code to the CustomKeyboardListener. Modifier buttons are kept in fields
 * so setCurrentKeyState can mirror modifier state onto every copy, and every button is kept in
 * mButtonList so validateAlpha can reach it.
 */
package com.velronor.crazyremote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.jni.CrazyRemoteNative;

import java.util.Vector;

/**
 * The view itself is a RelativeLayout holding the portrait and landscape containers as stacked
 * children; after validateOrientation only one of them is VISIBLE.
 */
public class CustomKoreanKeyboard extends RelativeLayout {
	/**
	 * Negative codes mark keys the keyboard handles itself. Every other button in this class is
	 * created with a positive code, so these values can never collide with a forwarded key.
	 */
	public final static int KEY_123 = -1;
	public final static int KEY_ABC = -2;
	public final static int KEY_ARROW = -3;
	public final static int KEY_CLOSE = -4;
	public final static int KEY_SOFTKEYBOARD = -5;

	/**
	 * Opaque red text colour that each modifier button shows while its pressed state is set;
	 * otherwise the text is opaque black.
	 */
	private final static int mSpecialKeyColor = Color.rgb(0xFF, 0x00, 0x00);

	/**
	 * Starting background alpha, 220 of 255, given to each new button; validateAlpha later
	 * replaces it with the value from the connection options.
	 */
	private int mAlphaValue = 220;

	/**
	 * Portrait layers. Both sit in mPortraitLayout, and changeKeyboardLayout keeps one VISIBLE and
	 * the other INVISIBLE.
	 */
	private LinearLayout mPortraitAlphabetLayout = null;
	private LinearLayout mPortraitFunctionLayout = null;
	/**
	 * Modifier buttons exist in both layers of both orientations. The plain name is the copy on
	 * the alphabet layer and the 2 suffix is the copy on the function layer. setCurrentKeyState
	 * writes all of them, so each copy shows the same state whichever layer is visible.
	 */
	private CustomKeyboardButton mPortraitShiftKey = null;
	private CustomKeyboardButton mPortraitShiftKey2 = null;
	private CustomKeyboardButton mPortraitAltKey = null;
	private CustomKeyboardButton mPortraitAltKey2 = null;
	private CustomKeyboardButton mPortraitCtrlKey = null;
	private CustomKeyboardButton mPortraitCtrlKey2 = null;
	private CustomKeyboardButton mPortraitWinKey = null;
	private CustomKeyboardButton mPortraitWinKey2 = null;

	/**
	 * Landscape counterparts of the portrait fields above, following the same plain/2 naming for
	 * alphabet and function layers.
	 */
	private LinearLayout mLandscapeAlphabetLayout = null;
	private LinearLayout mLandscapeFunctionLayout = null;
	private CustomKeyboardButton mLandShiftKey = null;
	private CustomKeyboardButton mLandShiftKey2 = null;
	private CustomKeyboardButton mLandAltKey = null;
	private CustomKeyboardButton mLandAltKey2 = null;
	private CustomKeyboardButton mLandCtrlKey = null;
	private CustomKeyboardButton mLandCtrlKey2 = null;
	private CustomKeyboardButton mLandWinKey = null;
	private CustomKeyboardButton mLandWinKey2 = null;

	/**
	 * Orientation containers added directly to this view; validateOrientation shows one and sets
	 * the other to GONE.
	 */
	private RelativeLayout mLandscapeLayout = null;
	private RelativeLayout mPortraitLayout = null;
	/**
	 * May be null; every callback site checks for null, so keys do nothing until initKeyboard
	 * supplies a listener.
	 */
	private CustomKeyboardListener mCustomKeyboardListener = null;

	/**
	 * Labels for the key codes 91 and 18. They are read only when the buttons are created, so they
	 * must be set before the layouts are built; changing them afterwards does not relabel existing
	 * buttons.
	 */
	private String mWindowKeyDisplay = "Win";
	private String mAltKeyDisplay = "Alt";

	/**
	 * Every button made by either factory, across both orientations and both layers, in creation
	 * order. Buttons are only added, never removed, and validateAlpha iterates the whole list.
	 */
	private Vector<CustomKeyboardButton> mButtonList = new Vector<CustomKeyboardButton>();

	/**
	 * Set only by the Context-only constructor; validateAlpha dereferences it.
	 */
	private SessionActivity mSessionActivity = null;

	/**
	 * Layout-inflation constructor; it leaves mSessionActivity null, so validateAlpha cannot run
	 * on a keyboard made this way.
	 */
	public CustomKoreanKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The context is cast to SessionActivity, so passing any other Context throws
	 * ClassCastException. This is the only constructor that records the activity that initKeyboard
	 * needs through validateAlpha.
	 */
	public CustomKoreanKeyboard(Context context) {
		super(context);
		mSessionActivity = (SessionActivity) context;
	}

	/**
	 * Leaves mSessionActivity null, like the three-argument constructor.
	 */
	public CustomKoreanKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Consumes every touch that reaches the container itself, such as taps in the padding or
	 * between keys. Such touches then stop here and are not offered to the parent or to views
	 * layered beneath the keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Press half of a key. Layer-switch, close and soft-keyboard codes are ignored here because
	 * they act on release. Every other code goes straight to the listener, if one is set.
	 */
	public void onKeyboardDown(View button, int keyCode) {
		// The four control codes fall through to a shared break, so pressing them has no effect
		// until release.
		switch (keyCode) {
		case KEY_123:
		case KEY_ABC:
		case KEY_CLOSE:
		case KEY_SOFTKEYBOARD:
			break;
		default:
			if (mCustomKeyboardListener != null) {
				mCustomKeyboardListener.onCustomKeyboardDown(button, keyCode);
			}
			break;
		}
	}

	/**
	 * Release half of a key, the counterpart of onKeyboardDown. For example, tapping the "123" key
	 * is ignored on press, and on release it calls changeKeyboardLayout(KEY_123), which makes the
	 * function layers visible. A normal key such as Space gives onCustomKeyboardDown and then
	 * onCustomKeyboardUp with code 32.
	 */
	public void onKeyboardUp(View button, int keyCode) {
		switch (keyCode) {
		case KEY_123:
		case KEY_ABC:
			// KEY_123 and KEY_ABC are passed on as they are; changeKeyboardLayout switches on the
			// same constants.
			changeKeyboardLayout(keyCode);
			break;
		case KEY_CLOSE:
			if (mCustomKeyboardListener != null) {
				mCustomKeyboardListener.onHideCustomKeyboard();
			}
			break;
		case KEY_SOFTKEYBOARD:
			if (mCustomKeyboardListener != null) {
				mCustomKeyboardListener.onRequestSoftKeyboard();
			}
			break;
		default:
			if (mCustomKeyboardListener != null) {
				mCustomKeyboardListener.onCustomKeyboardUp(button, keyCode);
			}
			break;
		}

	}

	/**
	 * Switches the portrait and landscape layers together, so the same layer stays in front after
	 * a rotation. Codes other than KEY_ABC and KEY_123 change nothing. The four layer fields are
	 * null until initPortraitLayout and initLandscapeLayout have run, so this may be called only
	 * after them.
	 */
	public void changeKeyboardLayout(int keylayout) {
		switch (keylayout) {
		// Alphabet layer in front; the function layer becomes INVISIBLE rather than GONE, so it
		// still counts toward the container's measured height.
		case KEY_ABC:
			mPortraitAlphabetLayout.setVisibility(View.VISIBLE);
			mPortraitFunctionLayout.setVisibility(View.INVISIBLE);

            mLandscapeAlphabetLayout.setVisibility(View.VISIBLE);
            mLandscapeFunctionLayout.setVisibility(View.INVISIBLE);
			break;
		// Function layer in front, the mirror image of the KEY_ABC case.
		case KEY_123:
			mPortraitAlphabetLayout.setVisibility(View.INVISIBLE);
			mPortraitFunctionLayout.setVisibility(View.VISIBLE);

            mLandscapeAlphabetLayout.setVisibility(View.INVISIBLE);
            mLandscapeFunctionLayout.setVisibility(View.VISIBLE);
			break;
		}
    }

    /**
     * Sets the pressed flag on all sixteen modifier buttons, so the pressed entry of their
     * ColorStateList turns the text red while a modifier is active. Hidden copies are updated too,
     * so switching layer or orientation shows the same state. Every modifier field is assigned
     * only while the layouts are built, so this must follow initKeyboard.
     */
    public void setCurrentKeyState(boolean shift, boolean alt, boolean ctrl, boolean wins) {
        this.mLandShiftKey.setPressed(shift);
        this.mLandShiftKey2.setPressed(shift);
        this.mLandAltKey.setPressed(alt);
        this.mLandAltKey2.setPressed(alt);
        this.mLandCtrlKey.setPressed(ctrl);
        this.mLandCtrlKey2.setPressed(ctrl);
        this.mLandWinKey.setPressed(wins);
        this.mLandWinKey2.setPressed(wins);

        this.mPortraitShiftKey.setPressed(shift);
        this.mPortraitShiftKey2.setPressed(shift);
        this.mPortraitAltKey.setPressed(alt);
        this.mPortraitAltKey2.setPressed(alt);
        this.mPortraitCtrlKey.setPressed(ctrl);
        this.mPortraitCtrlKey2.setPressed(ctrl);
        this.mPortraitWinKey.setPressed(wins);
        this.mPortraitWinKey2.setPressed(wins);
    }

    /**
     * Set-up entry point. The order matters: labels first, then building, then visibility, then
     * alpha. The listener is stored first so that callbacks from any button have a target.
     */
    public void initKeyboard(CustomKeyboardListener listener) {
		mCustomKeyboardListener = listener;

		// A Mac server only changes the text on the key codes 91 and 18 to Cmd and Opt; the codes
		// sent stay the same. Any other server OS value keeps Win and Alt.
		if (SessionActivity.getServerOS() == CrazyRemoteNative.R2_SERVER_MAC) {
			mWindowKeyDisplay = "Cmd";
			mAltKeyDisplay = "Opt";
		} else {
			mWindowKeyDisplay = "Win";
			mAltKeyDisplay = "Alt";
		}

		// Fully transparent background, so only the keys themselves are drawn over whatever lies
		// behind the keyboard.
		setBackgroundColor(Color.parseColor("#00000000"));
		setPadding(5,5,5,5);

		// Both orientations are built every time, so rotating needs no rebuild, only
		// validateOrientation.
		initPortraitLayout();
		initLandscapeLayout();

		// Both containers start hidden, so nothing shows if the configuration orientation is
		// neither portrait nor landscape.
		mLandscapeLayout.setVisibility(View.INVISIBLE);
		mPortraitLayout.setVisibility(View.INVISIBLE);

		// Starts on the alphabet layer in both orientations.
		changeKeyboardLayout(KEY_ABC);

		// Shows the container for the current orientation and sets the other to GONE.
		validateOrientation();
		// Runs last, because it must reach every button the builders have added to mButtonList.
		validateAlpha();
	}

	/**
	 * Treats keyboardAlpha as a percentage and scales it to the 0 to 255 drawable range. For
	 * example, 50 gives 50 × 0.01 × 255 ≈ 127.5, which the int cast truncates to 127, and 0 gives
	 * 0. The value is not clamped, so the option has to stay between 0 and 100 to stay in range.
	 * Hidden buttons are updated as well, so rotating or switching layers shows the same
	 * transparency.
	 */
	public void validateAlpha() {
		int alpha = (int) (mSessionActivity.getConnectionOption().keyboardAlpha * 0.01f * 255);
		for (int i = 0; i < mButtonList.size(); i++) {
			CustomKeyboardButton button = mButtonList.get(i);
			Drawable drawable = button.getBackground();
			// Sets the alpha on each button's background drawable; the button text is not
			// affected.
			drawable.setAlpha(alpha);
		}
	}

	/**
	 * Reads the configuration each time it is called, so a rotation is reflected only when this is
	 * called again. The hidden container is set to GONE rather than INVISIBLE, so it takes no
	 * space in this view. Other orientation values leave both containers as they were.
	 */
	public void validateOrientation() {
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mPortraitLayout.setVisibility(View.VISIBLE);
			mLandscapeLayout.setVisibility(View.GONE);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mPortraitLayout.setVisibility(View.GONE);
			mLandscapeLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Builds the portrait container with both layers stacked in the same RelativeLayout without
	 * positioning rules, so they overlap. Both start INVISIBLE, and INVISIBLE children are still
	 * measured, so the container keeps the height of the taller layer whichever layer is shown.
	 */
	public void initPortraitLayout() {
		mPortraitLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPortraitAlphabetLayout = makePortraitAlphabetKeyboard();
		mPortraitFunctionLayout = makePortraitFunctionKeyboard();
		mPortraitAlphabetLayout.setVisibility(View.INVISIBLE);
		mPortraitFunctionLayout.setVisibility(View.INVISIBLE);
		mPortraitLayout.addView(mPortraitAlphabetLayout);
		mPortraitLayout.addView(mPortraitFunctionLayout);
		// Full width with wrap-content height, so the keyboard is only as tall as its rows.
		this.addView(mPortraitLayout, params);
	}

	/**
	 * Same construction as initPortraitLayout, using the landscape builders.
	 */
	public void initLandscapeLayout() {
		mLandscapeLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLandscapeAlphabetLayout = makeLandscapeAlphabetKeyboard();
		mLandscapeFunctionLayout = makeLandscapeFunctionKeyboard();
		mLandscapeAlphabetLayout.setVisibility(View.INVISIBLE);
		mLandscapeFunctionLayout.setVisibility(View.INVISIBLE);
		mLandscapeLayout.addView(mLandscapeAlphabetLayout);
		mLandscapeLayout.addView(mLandscapeFunctionLayout);
		this.addView(mLandscapeLayout, params);
	}

	/**
	 * Returns a vertical LinearLayout of four rows. Each row has its own TableLayout, so column
	 * widths are not aligned across rows and each row can size its keys independently. The widths
	 * passed to addView are starting sizes, and setStretchAllColumns shares any leftover width
	 * among that row's columns.
	 */
	public LinearLayout makeLandscapeAlphabetKeyboard() {
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setPadding(0, 0, 0, 0);
		mainLayout.setBackgroundColor(0x00000000);

		{ // 첫째줄
			TableLayout keyQWERTable = new TableLayout(getContext());
			keyQWERTable.setBackgroundColor(0x00000000);
			keyQWERTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			{ // QWER~
				TableRow tableRow = new TableRow(getContext());
				TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tableRow.setLayoutParams(tableRowLayoutParams);
				tableRow.setOrientation(LinearLayout.HORIZONTAL);

				// Sizes go through CrazyRemoteCommon.toCommonSize. The Esc key starts wider than
				// the letter keys, 80 against 55.
				int width = CrazyRemoteCommon.toCommonSize(55);
				int height = CrazyRemoteCommon.toCommonSize(60);
				int escwidth = CrazyRemoteCommon.toCommonSize(80);
				
				// The label is only what is drawn on the key; the number is the code the listener
				// receives.
				tableRow.addView(createKeyButton("Esc", 27), escwidth, height);
				tableRow.addView(createKeyButton("Q\u3142", 81), width, height);
				tableRow.addView(createKeyButton("W\u3148", 87), width, height);
				tableRow.addView(createKeyButton("E\u3137", 69), width, height);
				tableRow.addView(createKeyButton("R\u3131", 82), width, height);
				tableRow.addView(createKeyButton("T\u3145", 84), width, height);
				tableRow.addView(createKeyButton("Y\u315b", 89), width, height);
                tableRow.addView(createKeyButton("U\u3155", 85), width, height);
                tableRow.addView(createKeyButton("I\u3151", 73), width, height);
				tableRow.addView(createKeyButton("O\u3150", 79), width, height);
				tableRow.addView(createKeyButton("P\u3154", 80), width, height);
				tableRow.addView(createKeyButton("[ {", 219), width, height);
                tableRow.addView(createKeyButton("] }", 221), width, height);

                // Stretching is set on the table before the row is added; together they make the
                // row fill the screen width.
                keyQWERTable.setStretchAllColumns(true);
				keyQWERTable.addView(tableRow);
			}
			mainLayout.addView(keyQWERTable);
		}

		{ // 둘째줄
			// Second row, built like the first, with a wider Tab key in place of Esc.
			TableLayout keyQWERTable = new TableLayout(getContext());
			keyQWERTable.setBackgroundColor(0x00000000);
			keyQWERTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keyQWERTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				
                int width = CrazyRemoteCommon.toCommonSize(55);
                int height = CrazyRemoteCommon.toCommonSize(60);
                int tabwidth = CrazyRemoteCommon.toCommonSize(90);
                
                tableRow.addView(createKeyButton("Tab", 9), tabwidth, height);
                tableRow.addView(createKeyButton("A\u3141", 65), width, height);
				tableRow.addView(createKeyButton("S\u3134", 83), width, height);
				tableRow.addView(createKeyButton("D\u3147", 68), width, height);
				tableRow.addView(createKeyButton("F\u3139", 70), width, height);
				tableRow.addView(createKeyButton("G\u314e", 71), width, height);
				tableRow.addView(createKeyButton("H\u3157", 72), width, height);
				tableRow.addView(createKeyButton("J\u3153", 74), width, height);
                tableRow.addView(createKeyButton("K\u314f", 75), width, height);
                tableRow.addView(createKeyButton("L\u3163", 76), width, height);
				tableRow.addView(createKeyButton("; :", 186), width, height);
				tableRow.addView(createKeyButton("' \"", 222), width, height);
                tableRow.addView(createKeyButton("\\ |", 220), width, height);
                
                keyQWERTable.setStretchAllColumns(true);
				keyQWERTable.addView(tableRow);
			}
			mainLayout.addView(keyQWERTable);
		}

		{ // 셋째줄
			// Third row: Shift and Enter share the 100-unit width and bracket the letter keys.
			TableLayout keyQWERTable = new TableLayout(getContext());
			keyQWERTable.setBackgroundColor(0x00000000);
			keyQWERTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keyQWERTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				
                int width = CrazyRemoteCommon.toCommonSize(55);
                int height = CrazyRemoteCommon.toCommonSize(60);
                int shiftwidth = CrazyRemoteCommon.toCommonSize(100);
                
                // The assignment inside addView both adds the button and keeps it in the field
                // that setCurrentKeyState updates.
                tableRow.addView(mLandShiftKey = createKeyButton("Shift", 16), shiftwidth, height);
				// ColorStateList takes the first state set that matches, so the pressed entry must
				// come before the empty set, which matches every state. In the other order the
				// text would always be black.
				mLandShiftKey.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
                tableRow.addView(createKeyButton("Z\u314b", 90), width, height);
                tableRow.addView(createKeyButton("X\u314c", 88), width, height);
				tableRow.addView(createKeyButton("C\u314a", 67), width, height);
				tableRow.addView(createKeyButton("V\u314d", 86), width, height);
				tableRow.addView(createKeyButton("B\u3160", 66), width, height);
				tableRow.addView(createKeyButton("N\u315c", 78), width, height);
				tableRow.addView(createKeyButton("M\u3161", 77), width, height);
                tableRow.addView(createKeyButton(", <", 188), width, height);
                tableRow.addView(createKeyButton(". >", 190), width, height);
                tableRow.addView(createKeyButton("/ ?", 191), width, height);
                // Enter reuses shiftwidth so the row is balanced at both ends.
                tableRow.addView(createKeyButton("Enter", 13), shiftwidth, height);
                
                keyQWERTable.setStretchAllColumns(true);
				keyQWERTable.addView(tableRow);
			}
			mainLayout.addView(keyQWERTable);
		}


		{ // 넷째줄
			// Bottom row: layer switch, modifiers, Space, editing keys and the two control keys.
			TableLayout keySpaceTable = new TableLayout(getContext());
			keySpaceTable.setBackgroundColor(0x00000000);
			keySpaceTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keySpaceTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);

				// Most bottom-row keys start at 70 units; Space gets 130.
				int keywidth = CrazyRemoteCommon.toCommonSize(70);
				int height = CrazyRemoteCommon.toCommonSize(60);
				// Red text marks keys handled by the keyboard itself. KEY_123 is never forwarded
				// to the listener.
				tableRow.addView(createKeyButton("123", KEY_123, 0xFFFF0000), keywidth, height);
				tableRow.addView(mLandCtrlKey = createKeyButton("Ctrl", 17), keywidth, height);
				mLandCtrlKey.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
                // mAltKeyDisplay already holds Opt or Alt here, because initKeyboard sets it
                // before building.
                tableRow.addView(mLandAltKey = createKeyButton(mAltKeyDisplay, 18), keywidth, height);
				mLandAltKey.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
				// The Win/Cmd label comes from mWindowKeyDisplay.
				tableRow.addView(mLandWinKey = createKeyButton(mWindowKeyDisplay, 91), keywidth, height);
				mLandWinKey.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
                int width = CrazyRemoteCommon.toCommonSize(130);
                tableRow.addView(createKeyButton("Space", 32), width, height);
				tableRow.addView(createKeyButton("\ud55c\uc601", 21), keywidth, height);
				tableRow.addView(createKeyButton("Caps", 20), keywidth, height);
                tableRow.addView(createKeyButton("<--", 8), keywidth, height);
                // [K] requests the soft keyboard and X hides this keyboard, both on release
                // through onKeyboardUp.
                tableRow.addView(createKeyButton("[K]", KEY_SOFTKEYBOARD, 0xFFFF0000), keywidth, height);
				tableRow.addView(createKeyButton("X", KEY_CLOSE, 0xFFFF0000), keywidth, height);

                keySpaceTable.setStretchAllColumns(true);
				keySpaceTable.addView(tableRow);
			}
			mainLayout.addView(keySpaceTable);
		}

		return mainLayout;
	}

	/**
	 * Landscape number/function layer. Its bottom row matches the alphabet layer's bottom row,
	 * except that ABC replaces 123 and the modifier buttons go into the 2-suffixed fields, so the
	 * shared keys stay in the same place when switching layers.
	 */
	public LinearLayout makeLandscapeFunctionKeyboard() {
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setPadding(0, 0, 0, 0);
		mainLayout.setBackgroundColor(0x00000000);

		{
			TableLayout key1234Table = new TableLayout(getContext());
			key1234Table.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			key1234Table.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				tableRow.setPadding(0, 0, 0, 0);

				int width = CrazyRemoteCommon.toCommonSize(55);
				int height = CrazyRemoteCommon.toCommonSize(60);

                // The backtick key is given the 80-unit width that Esc has on the alphabet layer,
                // keeping the left edge consistent.
                tableRow.addView(createKeyButton("` ~", 192), CrazyRemoteCommon.toCommonSize(80), height);
				tableRow.addView(createKeyButton("1 !", 49), width, height);
				tableRow.addView(createKeyButton("2 @", 50), width, height);
				tableRow.addView(createKeyButton("3 #", 51), width, height);
				tableRow.addView(createKeyButton("4 $", 52), width, height);
				tableRow.addView(createKeyButton("5 %", 53), width, height);
				tableRow.addView(createKeyButton("6 ^", 54), width, height);
                tableRow.addView(createKeyButton("7 &", 55), width, height);
                tableRow.addView(createKeyButton("8 *", 56), width, height);
                tableRow.addView(createKeyButton("9 (", 57), width, height);
                tableRow.addView(createKeyButton("0 )", 48), width, height);
                tableRow.addView(createKeyButton("- _", 189), width, height);
				tableRow.addView(createKeyButton("= +", 187), width, height);
				key1234Table.setStretchAllColumns(true);
				key1234Table.addView(tableRow);
			}
			mainLayout.addView(key1234Table);
		}
		{
			TableLayout keyFuncTable = new TableLayout(getContext());
			keyFuncTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keyFuncTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);

				int width = CrazyRemoteCommon.toCommonSize(55);
				int height = CrazyRemoteCommon.toCommonSize(60);
				
                // The F-key row starts with a wider Tab, matching the alphabet layer's second row.
                tableRow.addView(createKeyButton("Tab", 9), CrazyRemoteCommon.toCommonSize(90), height);
                tableRow.addView(createKeyButton("F1", 112), width, height);
                tableRow.addView(createKeyButton("F2", 113), width, height);
                tableRow.addView(createKeyButton("F3", 114), width, height);
                tableRow.addView(createKeyButton("F4", 115), width, height);
                tableRow.addView(createKeyButton("F5", 116), width, height);
                tableRow.addView(createKeyButton("F6", 117), width, height);
                tableRow.addView(createKeyButton("F7", 118), width, height);
                tableRow.addView(createKeyButton("F8", 119), width, height);
				tableRow.addView(createKeyButton("F9", 120), width, height);
                tableRow.addView(createKeyButton("F10", 121), width, height);
				tableRow.addView(createKeyButton("F11", 122), width, height);
				tableRow.addView(createKeyButton("F12", 123), width, height);

				keyFuncTable.setStretchAllColumns(true);
				keyFuncTable.addView(tableRow);
			}
			mainLayout.addView(keyFuncTable);
		}
		{
			TableLayout keySpecialTable = new TableLayout(getContext());
			keySpecialTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keySpecialTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				
                int width = CrazyRemoteCommon.toCommonSize(55);
                int height = CrazyRemoteCommon.toCommonSize(60);

                // A second Shift copy, so Shift can be used while the function layer is visible;
                // setCurrentKeyState keeps it in step with mLandShiftKey.
                tableRow.addView(mLandShiftKey2 = createKeyButton("Shift", 16), CrazyRemoteCommon.toCommonSize(100), height);
                mLandShiftKey2.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
				tableRow.addView(createKeyButton("Home", 36), width, height);
                tableRow.addView(createKeyButton("End", 35), width, height);
				tableRow.addView(createKeyButton("PgUp", 33), width, height);
				tableRow.addView(createKeyButton("PgDn", 34), width, height);
				tableRow.addView(createKeyButton("Ins", 45), width, height);
				tableRow.addView(createKeyButton("Del", 46), width, height);
                tableRow.addView(createKeyButton("NLock", 144), width, height);
				tableRow.addView(createKeyButton("PrtSc", 44), width, height);
				tableRow.addView(createKeyButton("Brk", 19), width, height);
				// Enter here starts at 60 units; stretching decides its final width.
				tableRow.addView(createKeyButton("Enter", 13), CrazyRemoteCommon.toCommonSize(60), height);
				
                keySpecialTable.setStretchAllColumns(true);
				keySpecialTable.addView(tableRow);
			}
			mainLayout.addView(keySpecialTable);
		}
		{
			TableLayout keySpaceTable = new TableLayout(getContext());
			keySpaceTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keySpaceTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);

				int height = CrazyRemoteCommon.toCommonSize(60);
				// ABC switches back to the alphabet layer on release and is never forwarded.
				tableRow.addView(createKeyButton("ABC", KEY_ABC, 0xFFFF0000), CrazyRemoteCommon.toCommonSize(70), height);
				tableRow.addView(mLandCtrlKey2 = createKeyButton("Ctrl", 17), CrazyRemoteCommon.toCommonSize(70), height);
				mLandCtrlKey2.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
				tableRow.addView(mLandAltKey2 = createKeyButton(mAltKeyDisplay, 18), CrazyRemoteCommon.toCommonSize(70), height);
				mLandAltKey2.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
				tableRow.addView(mLandWinKey2 = createKeyButton(mWindowKeyDisplay, 91), CrazyRemoteCommon.toCommonSize(70), height);
				mLandWinKey2.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
				tableRow.addView(createKeyButton("Space", 32), CrazyRemoteCommon.toCommonSize(130), height);
				tableRow.addView(createKeyButton("\ud55c\uc601", 21), CrazyRemoteCommon.toCommonSize(70), height);
                tableRow.addView(createKeyButton("Caps", 20), CrazyRemoteCommon.toCommonSize(70), height);
				tableRow.addView(createKeyButton("<--", 8), CrazyRemoteCommon.toCommonSize(70), height);
				tableRow.addView(createKeyButton("[K]", KEY_SOFTKEYBOARD, 0xFFFF0000), CrazyRemoteCommon.toCommonSize(70), height);
				tableRow.addView(createKeyButton("X", KEY_CLOSE, 0xFFFF0000), CrazyRemoteCommon.toCommonSize(70), height);

				keySpaceTable.setStretchAllColumns(true);
				keySpaceTable.addView(tableRow);
			}
			mainLayout.addView(keySpaceTable);
		}
		return mainLayout;
	}

	/**
	 * Portrait alphabet layer. It uses createKeyButton2 for a smaller text size and 40-unit keys,
	 * and spreads the keys over five rows instead of four. Punctuation, Tab, Caps and backspace
	 * move to the top row so the letter rows fit the narrower screen.
	 */
	public LinearLayout makePortraitAlphabetKeyboard() {
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setPadding(0, 0, 0, 0);
		mainLayout.setBackgroundColor(0x00000000);

		// 첫째줄
		{
			TableLayout keySpeTable = new TableLayout(getContext());
			keySpeTable.setBackgroundColor(0x00000000);
			keySpeTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			// Unlike the other rows, this row is built directly in the outer block; the
			// construction is the same.
			TableRow tableRow = new TableRow(getContext());
			TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tableRow.setLayoutParams(tableRowLayoutParams);
			tableRow.setOrientation(LinearLayout.HORIZONTAL);
			
            int width = CrazyRemoteCommon.toCommonSize(40);
            int height = CrazyRemoteCommon.toCommonSize(60);
			
			tableRow.setPadding(0, 0, 0, 0);

			tableRow.addView(createKeyButton2("Esc", 27), width, height);
			tableRow.addView(createKeyButton2("Tab", 9), width, height);
			tableRow.addView(createKeyButton2("[ {", 219), width, height);
            tableRow.addView(createKeyButton2("] }", 221), width, height);
            tableRow.addView(createKeyButton2("' \"", 222), width, height);
            tableRow.addView(createKeyButton2("\\ |", 220), width, height);
            tableRow.addView(createKeyButton2("/ ?", 191), width, height);
			tableRow.addView(createKeyButton2("Caps", 20), width, height);
            tableRow.addView(createKeyButton2("<--", 8), width, height);

			keySpeTable.setStretchAllColumns(true);
			keySpeTable.addView(tableRow);

			mainLayout.addView(keySpeTable);
		}

		{
			TableLayout keyQWERTable = new TableLayout(getContext());
			keyQWERTable.setBackgroundColor(0x00000000);
			keyQWERTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			{
				TableRow tableRow = new TableRow(getContext());
				TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tableRow.setLayoutParams(tableRowLayoutParams);
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				
                int width = CrazyRemoteCommon.toCommonSize(40);
                int height = CrazyRemoteCommon.toCommonSize(60);
				
                tableRow.addView(createKeyButton2("Q\u3142", 81), width, height);
                tableRow.addView(createKeyButton2("W\u3148", 87), width, height);
				tableRow.addView(createKeyButton2("E\u3137", 69), width, height);
				tableRow.addView(createKeyButton2("R\u3131", 82), width, height);
				tableRow.addView(createKeyButton2("T\u3145", 84), width, height);
				tableRow.addView(createKeyButton2("Y\u315b", 89), width, height);
                tableRow.addView(createKeyButton2("U\u3155", 85), width, height);
                tableRow.addView(createKeyButton2("I\u3151", 73), width, height);
                tableRow.addView(createKeyButton2("O\u3150", 79), width, height);
                tableRow.addView(createKeyButton2("P\u3154", 80), width, height);
				
                keyQWERTable.setStretchAllColumns(true);
				keyQWERTable.addView(tableRow);
			}
			mainLayout.addView(keyQWERTable);
		}

		{
            TableLayout keyASDFTable = new TableLayout(getContext());
			keyASDFTable.setBackgroundColor(0x00000000);
            keyASDFTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keyASDFTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				
                int width = CrazyRemoteCommon.toCommonSize(40);
                int height = CrazyRemoteCommon.toCommonSize(60);

                tableRow.addView(createKeyButton2("A\u3141", 65), width, height);
				tableRow.addView(createKeyButton2("S\u3134", 83), width, height);
				tableRow.addView(createKeyButton2("D\u3147", 68), width, height);
				tableRow.addView(createKeyButton2("F\u3139", 70), width, height);
				tableRow.addView(createKeyButton2("G\u314e", 71), width, height);
				tableRow.addView(createKeyButton2("H\u3157", 72), width, height);
				tableRow.addView(createKeyButton2("J\u3153", 74), width, height);
                tableRow.addView(createKeyButton2("K\u314f", 75), width, height);
                tableRow.addView(createKeyButton2("L\u3163", 76), width, height);
				tableRow.addView(createKeyButton2("; :", 186), width, height);

                keyASDFTable.setStretchAllColumns(true);
				keyASDFTable.addView(tableRow);
			}
            mainLayout.addView(keyASDFTable);
		}

		{ // 넷째줄
            TableLayout keyZXCVTable = new TableLayout(getContext());
			keyZXCVTable.setBackgroundColor(0x00000000);
            keyZXCVTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keyZXCVTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				
                int width = CrazyRemoteCommon.toCommonSize(40);
                int height = CrazyRemoteCommon.toCommonSize(60);

                tableRow.addView(createKeyButton2("Z\u314b", 90), width, height);
                tableRow.addView(createKeyButton2("X\u314c", 88), width, height);
				tableRow.addView(createKeyButton2("C\u314a", 67), width, height);
				tableRow.addView(createKeyButton2("V\u314d", 86), width, height);
				tableRow.addView(createKeyButton2("B\u3160", 66), width, height);
				tableRow.addView(createKeyButton2("N\u315c", 78), width, height);
				tableRow.addView(createKeyButton2("M\u3161", 77), width, height);
                tableRow.addView(createKeyButton2(", <", 188), width, height);
                tableRow.addView(createKeyButton2(". >", 190), width, height);
                // Enter starts wider, at 55 units, than the 40-unit letter keys beside it.
                tableRow.addView(createKeyButton2("Enter", 13), CrazyRemoteCommon.toCommonSize(55), height);
                keyZXCVTable.setStretchAllColumns(true);
				keyZXCVTable.addView(tableRow);
			}
            mainLayout.addView(keyZXCVTable);
		}


		{ // 다섯째줄
            TableLayout keySpaceTable = new TableLayout(getContext());
			keySpaceTable.setBackgroundColor(0x00000000);
            keySpaceTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keySpaceTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);

                int width = CrazyRemoteCommon.toCommonSize(40);
                int height = CrazyRemoteCommon.toCommonSize(60);

				// Bottom row: 123, the four modifiers, Space and the control keys, all kept in the
				// portrait modifier fields used by setCurrentKeyState.
				tableRow.addView(createKeyButton2("123", KEY_123, 0xFFFF0000), width, height);
                tableRow.addView(mPortraitShiftKey = createKeyButton2("Shift", 16), width, height);
				mPortraitShiftKey.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
				tableRow.addView(mPortraitCtrlKey = createKeyButton2("Ctrl", 17), width, height);
				mPortraitCtrlKey.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
                tableRow.addView(mPortraitAltKey = createKeyButton2(mAltKeyDisplay, 18), width, height);
				mPortraitAltKey.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
				tableRow.addView(mPortraitWinKey = createKeyButton2(mWindowKeyDisplay, 91), width, height);
				mPortraitWinKey.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
                // Space starts at 80 units, twice the normal portrait key width.
                tableRow.addView(createKeyButton2("Space", 32), CrazyRemoteCommon.toCommonSize(80), height);
				tableRow.addView(createKeyButton2("\ud55c\uc601", 21), width, height);
				tableRow.addView(createKeyButton2("[K]", KEY_SOFTKEYBOARD, 0xFFFF0000), width, height);
				tableRow.addView(createKeyButton2("X", KEY_CLOSE, 0xFFFF0000), width, height);
                keySpaceTable.setStretchAllColumns(true);
				keySpaceTable.addView(tableRow);
			}
            mainLayout.addView(keySpaceTable);
		}
		return mainLayout;
    }

    /**
     * Portrait number/function layer. Its top row keeps Esc, Tab, Caps and backspace in the same
     * places as the alphabet layer's top row, and its bottom row mirrors the alphabet bottom row
     * with ABC in place of 123.
     */
    public LinearLayout makePortraitFunctionKeyboard() {
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setPadding(0, 0, 0, 0);
		mainLayout.setBackgroundColor(0x00000000);

		// 첫째줄
		{
			TableLayout keySpeTable = new TableLayout(getContext());
			keySpeTable.setBackgroundColor(0x00000000);
			keySpeTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			TableRow tableRow = new TableRow(getContext());
			TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tableRow.setLayoutParams(tableRowLayoutParams);
			tableRow.setOrientation(LinearLayout.HORIZONTAL);
			
            int width = CrazyRemoteCommon.toCommonSize(40);
            int height = CrazyRemoteCommon.toCommonSize(60);
            
			tableRow.addView(createKeyButton2("Esc", 27), width, height);
			tableRow.addView(createKeyButton2("Tab", 9), width, height);
			tableRow.addView(createKeyButton2("` ~", 192), width, height);
            tableRow.addView(createKeyButton2("- _", 189), width, height);
            tableRow.addView(createKeyButton2("= +", 187), width, height);
			// F11 and F12 sit on the top row because the F-key row below holds only F1 to F10.
			tableRow.addView(createKeyButton2("F11", 122), width, height);
			tableRow.addView(createKeyButton2("F12", 123), width, height);
			tableRow.addView(createKeyButton2("Caps", 20), width, height);
            tableRow.addView(createKeyButton2("<--", 8), width, height);

			keySpeTable.setStretchAllColumns(true);
			keySpeTable.addView(tableRow);
			mainLayout.addView(keySpeTable);
		}

		{
			TableLayout key1234Table = new TableLayout(getContext());
			key1234Table.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			key1234Table.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				tableRow.setPadding(0, 0, 0, 0);

                int width = CrazyRemoteCommon.toCommonSize(40);
                int height = CrazyRemoteCommon.toCommonSize(60);

				tableRow.addView(createKeyButton2("1 !", 49), width, height);
				tableRow.addView(createKeyButton2("2 @", 50), width, height);
				tableRow.addView(createKeyButton2("3 #", 51), width, height);
				tableRow.addView(createKeyButton2("4 $", 52), width, height);
				tableRow.addView(createKeyButton2("5 %", 53), width, height);
				tableRow.addView(createKeyButton2("6 ^", 54), width, height);
				tableRow.addView(createKeyButton2("7 &", 55), width, height);
                tableRow.addView(createKeyButton2("8 *", 56), width, height);
                tableRow.addView(createKeyButton2("9 (", 57), width, height);
                tableRow.addView(createKeyButton2("0 )", 48), width, height);

				key1234Table.setStretchAllColumns(true);
				key1234Table.addView(tableRow);
			}
			mainLayout.addView(key1234Table);
		}
		{
			TableLayout keyFuncTable = new TableLayout(getContext());
			keyFuncTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keyFuncTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);

                int width = CrazyRemoteCommon.toCommonSize(40);
                int height = CrazyRemoteCommon.toCommonSize(60);

                tableRow.addView(createKeyButton2("F1", 112), width, height);
                tableRow.addView(createKeyButton2("F2", 113), width, height);
                tableRow.addView(createKeyButton2("F3", 114), width, height);
                tableRow.addView(createKeyButton2("F4", 115), width, height);
                tableRow.addView(createKeyButton2("F5", 116), width, height);
                tableRow.addView(createKeyButton2("F6", 117), width, height);
                tableRow.addView(createKeyButton2("F7", 118), width, height);
                tableRow.addView(createKeyButton2("F8", 119), width, height);
                tableRow.addView(createKeyButton2("F9", 120), width, height);
                tableRow.addView(createKeyButton2("F10", 121), width, height);
				
                keyFuncTable.setStretchAllColumns(true);
				keyFuncTable.addView(tableRow);
			}
			mainLayout.addView(keyFuncTable);
		}
		{
			TableLayout keySpecialTable = new TableLayout(getContext());
			keySpecialTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keySpecialTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				
                int width = CrazyRemoteCommon.toCommonSize(40);
                int height = CrazyRemoteCommon.toCommonSize(60);

                tableRow.addView(createKeyButton2("Home", 36), width, height);
                tableRow.addView(createKeyButton2("End", 35), width, height);
				tableRow.addView(createKeyButton2("PgUp", 33), width, height);
				tableRow.addView(createKeyButton2("PgDn", 34), width, height);
				tableRow.addView(createKeyButton2("Ins", 45), width, height);
				tableRow.addView(createKeyButton2("Del", 46), width, height);
                tableRow.addView(createKeyButton2("NLock", 144), width, height);
				tableRow.addView(createKeyButton2("PrtSc", 44), width, height);
				// This special-key row has no Enter, unlike its landscape counterpart.
				tableRow.addView(createKeyButton2("Brk", 19), width, height);
				
                keySpecialTable.setStretchAllColumns(true);
				keySpecialTable.addView(tableRow);
			}
			mainLayout.addView(keySpecialTable);
		}
		{
			TableLayout keySpaceTable = new TableLayout(getContext());
			keySpaceTable.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			keySpaceTable.setPadding(0, 0, 0, 0);
			{
				TableRow tableRow = new TableRow(getContext());
				tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tableRow.setOrientation(LinearLayout.HORIZONTAL);

                int width = CrazyRemoteCommon.toCommonSize(40);
                int height = CrazyRemoteCommon.toCommonSize(60);

				// ABC returns to the alphabet layer in both orientations through
				// changeKeyboardLayout.
				tableRow.addView(createKeyButton2("ABC", KEY_ABC, 0xFFFF0000), width, height);
                tableRow.addView(mPortraitShiftKey2 = createKeyButton2("Shift", 16), width, height);
				mPortraitShiftKey2.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
				tableRow.addView(mPortraitCtrlKey2 = createKeyButton2("Ctrl", 17), width, height);
				mPortraitCtrlKey2.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
                tableRow.addView(mPortraitAltKey2 = createKeyButton2(mAltKeyDisplay, 18), width, height);
				mPortraitAltKey2.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
				tableRow.addView(mPortraitWinKey2 = createKeyButton2(mWindowKeyDisplay, 91), width, height);
				mPortraitWinKey2.setTextColor(new ColorStateList(
										new int[][]{
											new int[]{android.R.attr.state_pressed}, // pressed
											new int[]{}
										},
										new int[] {
											mSpecialKeyColor,
											0xFF000000
										}
										));
                tableRow.addView(createKeyButton2("Space", 32), CrazyRemoteCommon.toCommonSize(80), height);
				tableRow.addView(createKeyButton2("\ud55c\uc601", 21), width, height);
				tableRow.addView(createKeyButton2("[K]", KEY_SOFTKEYBOARD, 0xFFFF0000), width, height);
				tableRow.addView(createKeyButton2("X", KEY_CLOSE, 0xFFFF0000), width, height);
                keySpaceTable.setStretchAllColumns(true);
				keySpaceTable.addView(tableRow);
			}
            mainLayout.addView(keySpaceTable);
		}
		return mainLayout;
	}

	/**
	 * Default colour overload. It passes opaque white, which the three-argument factory treats as
	 * "leave the button's own text colour".
	 */
	public CustomKeyboardButton createKeyButton(String display, int keyCode) {
		return createKeyButton(display, keyCode, 0xFFFFFFFF);
	}

	/**
	 * Factory for every landscape key. It creates the button, registers it in mButtonList, links
	 * it back to this view, and stores the key code.
	 */
	public CustomKeyboardButton createKeyButton(String display, int keyCode, int textColor) {
		CustomKeyboardButton button = new CustomKeyboardButton(getContext());
		// Registered before anything else, so validateAlpha later reaches every key, including the
		// hidden ones.
		mButtonList.add(button);
		// Gives the button this keyboard, the object whose onKeyboardDown and onKeyboardUp handle
		// its key code.
		button.setCustomKoreanKeyboard(this);
		// Initial transparency; validateAlpha overwrites it at the end of initKeyboard.
		button.getBackground().setAlpha(mAlphaValue);

		button.setText(display);
        // Opaque white acts as the "no colour" marker. Passing 0xFFFFFFFF explicitly therefore
        // cannot make a key's text white; it keeps the default. Red 0xFFFF0000 is applied.
        if (textColor != 0xFFFFFFFF) { button.setTextColor(textColor); }
		// Landscape keys use text size 10 through CrazyRemoteCommon.toTextSize.
		button.setTextSize(CrazyRemoteCommon.toTextSize(10));

		button.setFocusableInTouchMode(true);
		// The key code is boxed into the tag; in this class the tag is the only place the code is
		// kept on the button.
		button.setTag(Integer.valueOf(keyCode));

		// Zero padding leaves the whole key area for the label, which matters for long labels such
		// as NLock on small keys.
		button.setPadding(0, 0, 0, 0);

		return button;
	}

	/**
	 * Default colour overload for portrait keys, using the same white marker as createKeyButton.
	 */
	public CustomKeyboardButton createKeyButton2(String display, int keyCode) {
		return createKeyButton2(display, keyCode, 0xFFFFFFFF);
	}

	/**
	 * Same steps as createKeyButton; only the text size differs, so any change to button setup has
	 * to be made in both factories.
	 */
	public CustomKeyboardButton createKeyButton2(String display, int keyCode, int textColor) {
		CustomKeyboardButton button = new CustomKeyboardButton(getContext());
		mButtonList.add(button);
		button.setCustomKoreanKeyboard(this);
		button.getBackground().setAlpha(mAlphaValue);

		button.setText(display);
        if (textColor != 0xFFFFFFFF) { button.setTextColor(textColor); }
		// Portrait keys use text size 9, one step smaller than landscape, to fit the narrower
		// 40-unit keys.
		button.setTextSize(CrazyRemoteCommon.toTextSize(9));

		button.setFocusableInTouchMode(true);
		button.setTag(Integer.valueOf(keyCode));

		button.setPadding(0, 0, 0, 0);

		return button;
	}
}
