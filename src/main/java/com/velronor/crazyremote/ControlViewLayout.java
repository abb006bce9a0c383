/*
 * Builds an on-screen overlay of virtual keys for a remote session and turns touches on those keys
 * into key events for the remote side. Key buttons carry an integer key code as their tag.
 * onTouchEvent hit-tests each new pointer against them, sends key-down for positive codes or runs
 * a local command for non-positive ones, and keeps held buttons in mPressedButtons until no
 * pointer covers them, which triggers key-up. Touches that hit no key are passed to the session's
 * remote screen view. Panel toggle and shortcut buttons use ordinary click listeners, and
 * validateControlState turns the shared visibility flags into view visibility and placement.
 */
package com.velronor.crazyremote;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.activity.SessionActivity.ShortCut;
import com.velronor.crazyremote.jni.CrazyRemoteNative;

import java.util.Vector;

/**
 * RelativeLayout overlay that is also the click listener for the four panel toggle buttons; key
 * buttons do not use it. Its Context must be a SessionActivity, because the constructor casts to
 * that type.
 */
public class ControlViewLayout extends RelativeLayout implements View.OnClickListener {
		
		/**
		 * Toggle codes are the tags of the panel toggle buttons and are matched in onClick. All
		 * are negative, so they can never be confused with a key code sent to the remote side.
		 */
		public static final int ALPHABET_TOGGLE_KEY_CODE = -320;
		public static final int NUMBER_TOGGLE_KEY_CODE = -330;
		public static final int SHORTCUT_TOGGLE_KEY_CODE = -310;
		public static final int SYSTEM_TOGGLE_KEY_CODE = -340;
		
		/**
		 * Command codes tagged on key buttons. checkTouchDownButton sends only tags above zero as
		 * keys, so these values run local actions instead.
		 */
		public static final int HIDE_TOGGLE_KEY_CODE = -200;
		public static final int CLOSE_TOGGLE_KEY_CODE = -300;
		public static final int CHANGE_KEY_CODE = -100;
		
		public static final int BACK_KEY_CODE = -105;
		
		/**
		 * View ids that RelativeLayout rules such as LEFT_OF, RIGHT_OF and ABOVE use to place
		 * siblings against each other. Ids must be distinct within the same parent for those
		 * anchors to resolve.
		 */
		public static final int LEFT_KEY_ID = 1000;
		public static final int RIGHT_KEY_ID = 1001;
		public static final int UP_KEY_ID = 1002;
		public static final int DOWN_KEY_ID = 1003;
		public static final int SPACE_KEY_ID = 1005;
		public static final int ENTER_KEY_ID = 1004;
		
		public static final int CHANGE_KEY_ID = 1006;
		public static final int BACK_KEY_ID = 1013;
		
		public static final int SYSTEM_SHIFT_KEY_ID = 1007;
		public static final int SYSTEM_CTRL_KEY_ID = 1008;
		public static final int SYSTEM_ALT_KEY_ID = 1009;
		public static final int SYSTEM_ESC_KEY_ID = 1010;
		public static final int SYSTEM_TAB_KEY_ID = 1011;
		public static final int SYSTEM_WIN_KEY_ID = 1012;
		
		/**
		 * Ids for the toggle bar. Each toggle is placed LEFT_OF or ABOVE another toggle by one of
		 * these ids.
		 */
		public static final int ALPHABET_TOGGLE_KEY_ID = 1102;
		public static final int SHORTCUT_TOGGLE_KEY_ID = 1101;
		public static final int CLOSE_TOGGLE_KEY_ID = 1100;
		public static final int NUMBER_TOGGLE_KEY_ID = 1103;
		public static final int SYSTEM_TOGGLE_KEY_ID = 1104;
		

		/**
		 * The two values mArrowKeyFlag alternates between; changeArrowKeyFlag switches from one to
		 * the other.
		 */
		public static final int ARROW_KEY_FLAG = 1;
		public static final int WSAD_KEY_FLAG = 2;
		

		/**
		 * Owning activity. It supplies the connection option used for button alpha, the native
		 * reference id passed with every shortcut, and the remote screen view that receives
		 * unconsumed touches.
		 */
		private SessionActivity mSessionActivity = null;
		
		

		/**
		 * Panels created once by the constructor and afterwards only shown or hidden. The
		 * shortcut, alphabet and number tables share the same full-width top slot.
		 */
		private TableLayout mShortCutTableLayout = null;
		private TableLayout mAlphabetTableLayout = null;
		private TableLayout mNumberTableLayout = null;
		private RelativeLayout mArrowControlLayout = null;
		private RelativeLayout mSystemControlLayout = null;
		
		/**
		 * Requested visibility of each panel. validateControlState applies these flags, and
		 * mControlViewHide overrides all of them. The setters keep at most one of the shortcut,
		 * alphabet and number flags true; the system flag is independent.
		 */
		boolean mShortCutVisible = false;
		boolean mArrowVisible = true;
		boolean mSystemKeyVisible = false;
		boolean mNumberVisible = false;
		boolean mAlphabetVisible = false;
		

		private ControlTextButton mSystemKeyEsc = null;
		private ControlTextButton mSystemKeyTab = null;
		private ControlTextButton mSystemKeyWin = null;
		private ControlTextButton mSystemKeyShift = null;
		private ControlTextButton mSystemKeyCtrl = null;
		private ControlTextButton mSystemKeyAlt = null;
		
		
		private ControlTextButton mLeftKey = null;
		private ControlTextButton mRightKey = null;
		private ControlTextButton mUpKey = null;
		private ControlTextButton mDownKey = null;
		
		/**
		 * Shows the name of the direction mode it switches to, and is tagged CHANGE_KEY_CODE.
		 */
		private ControlTextButton mChangebutton = null;
		private ControlTextButton mBackKey = null;
		
		private Button mShortCutToggleButton = null;
		private Button mAlphabetToggleButton = null;
		private Button mNumberToggleButton = null;
		private Button mSystemToggleButton = null;
		
		
		/**
		 * Built as a key button, so it works through the touch path rather than onClick. It stays
		 * visible while the rest of the overlay is hidden, so it can bring the overlay back.
		 */
		private ControlTextButton mHideToggleButton = null;
		/**
		 * When true, every panel and toggle is INVISIBLE whatever its own flag says.
		 */
		private boolean mControlViewHide = false;
		/**
		 * Current direction-key mode. It starts in arrow mode, which matches the codes the
		 * direction keys are created with.
		 */
		private int mArrowKeyFlag = ARROW_KEY_FLAG;
		

		/**
		 * Every button whose background alpha validateAlpha adjusts: shortcut buttons, toggle
		 * buttons and key buttons.
		 */
		private Vector<Button> mAlphaControlButtons = new Vector<Button>();
		/**
		 * Key buttons that touches are hit-tested against, in creation order. findTouchedButton
		 * returns the first visible match.
		 */
		private Vector<ControlTextButton> mControlButtons = new Vector<ControlTextButton>();
		/**
		 * Buttons currently held by some pointer. A button pressed by two fingers is listed twice.
		 * While this list is not empty, command buttons do nothing and ACTION_MOVE is consumed.
		 */
		private Vector<ControlTextButton> mPressedButtons = new Vector<ControlTextButton>();
		

		/**
		 * Adds the hide button and the toggle bar. Creating them after the panels puts them later
		 * in the child order, so they draw above the panels. validateControlState later replaces
		 * the toggles' layout params according to orientation.
		 */
		public void makeControlMenus(){
	    	 int buttonwidth = CrazyRemoteCommon.toCommonSize(70);
	    	 int buttonheight = CrazyRemoteCommon.toCommonSize(50);

	    	 
	    	 // Created through createKeyButton rather than createToggleButton, so its
	    	 // HIDE_TOGGLE_KEY_CODE tag is handled in checkTouchDownButton.
	    	 mHideToggleButton = createKeyButton("▲", HIDE_TOGGLE_KEY_CODE);

	    	 LayoutParams layoutparam = new LayoutParams(buttonwidth, buttonheight);
	    	 layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	 layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	 // A margin of 140 design units equals the arrow panel's right column, which is the
	    	 // 70-unit Down key with the 70-unit Up key above it. The hide button therefore sits
	    	 // right above the Up key.
	    	 layoutparam.bottomMargin = CrazyRemoteCommon.toCommonSize(140);
	    	 addView(mHideToggleButton, layoutparam);
    	 
	    	 mAlphabetToggleButton = createToggleButton("ABC", ALPHABET_TOGGLE_KEY_CODE);
	    	 mAlphabetToggleButton.setId(ALPHABET_TOGGLE_KEY_ID);
	    	 // Toggles are square, using buttonheight for both sides.
	    	 layoutparam = new LayoutParams(buttonheight, buttonheight);
	    	 layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	 layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	 layoutparam.bottomMargin = CrazyRemoteCommon.toCommonSize(5);
	    	 // A 140-unit right margin leaves room for the Down and Enter keys, each 70 units
	    	 // wide, in the arrow panel's bottom-right corner.
	    	 layoutparam.rightMargin = CrazyRemoteCommon.toCommonSize(140);
	    	 addView(mAlphabetToggleButton, layoutparam);
	    	 
	    	 mNumberToggleButton = createToggleButton("123", NUMBER_TOGGLE_KEY_CODE);
	    	 mNumberToggleButton.setId(NUMBER_TOGGLE_KEY_ID);
	    	 layoutparam = new LayoutParams(buttonheight, buttonheight);
	    	 layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	 // The bar is a chain that runs leftwards from ABC: 123 is left of ABC, Alt is left of
	    	 // 123, and SC is left of Alt. Each link depends on the id set just before it.
	    	 layoutparam.addRule(RelativeLayout.LEFT_OF, ALPHABET_TOGGLE_KEY_ID);
	    	 layoutparam.bottomMargin = CrazyRemoteCommon.toCommonSize(5);
	    	 addView(mNumberToggleButton, layoutparam);
	    	 
	    	 mSystemToggleButton = createToggleButton("Alt", SYSTEM_TOGGLE_KEY_CODE);
	    	 mSystemToggleButton.setId(SYSTEM_TOGGLE_KEY_ID);
	    	 layoutparam = new LayoutParams(buttonheight, buttonheight);
	    	 layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	 layoutparam.addRule(RelativeLayout.LEFT_OF, NUMBER_TOGGLE_KEY_ID);
	    	 layoutparam.bottomMargin = CrazyRemoteCommon.toCommonSize(5);
	    	 addView(mSystemToggleButton, layoutparam);
	    	 
	    	 mShortCutToggleButton = createToggleButton("SC", SHORTCUT_TOGGLE_KEY_CODE);
	    	 mShortCutToggleButton.setId(SHORTCUT_TOGGLE_KEY_ID);
	    	 layoutparam = new LayoutParams(buttonheight, buttonheight);
	    	 layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	 layoutparam.addRule(RelativeLayout.LEFT_OF, SYSTEM_TOGGLE_KEY_ID);
	    	 layoutparam.bottomMargin = CrazyRemoteCommon.toCommonSize(5);
	    	 addView(mShortCutToggleButton, layoutparam);
	    	 

		}
		
		
	
		/**
		 * Returns the first shown button in buttonlist whose screen rectangle contains (x, y), or
		 * null if none does. Edges count as inside: a button at screen (100, 200) sized 70 by 50
		 * matches any x from 100 to 170 and any y from 200 to 250. x and y are compared directly
		 * with getLocationOnScreen, so they need to be in that same coordinate space.
		 */
		public  ControlTextButton findTouchedButton(Vector<ControlTextButton> buttonlist,float x,float y ){
			 int buttonLocation[] = new int[2];

			
			
			for(int i = 0; i < buttonlist.size(); i++){
				 ControlTextButton button = buttonlist.get(i);
				 
				 // Hidden panels are INVISIBLE, not GONE, so their keys keep their layout
				 // positions. isShown also returns false when an ancestor is not visible, so this
				 // check is what stops keys on a hidden panel from catching touches.
				 if(button.isShown() == false) continue;
				 button.getLocationOnScreen(buttonLocation);
					 
				 if(buttonLocation[0] <= x && buttonLocation[1] <= y) {
					 if((buttonLocation[0] + button.getWidth()) >= x && (buttonLocation[1] + button.getHeight()) >= y){					
						return button;
					 }
				 }
			}
			
			return null;
		}
		
		/**
		 * GONE takes the whole overlay out of layout and touch dispatch. It leaves mPressedButtons
		 * and the key state untouched.
		 */
		public void closeControlView(){
			this.setVisibility(View.GONE);
		}
		
		/**
		 * Flips the hide state, moves the hide button and then reapplies visibility through
		 * validateControlState. On a touch this runs from checkTouchDownButton before the hide
		 * button is added to mPressedButtons, so the clear inside hideAndClearState does not drop
		 * that press.
		 */
		public void toggleControlView(){
			mControlViewHide = !mControlViewHide;
			if(mControlViewHide){
				// Hiding first drops all held buttons and key state, so a key held when the panels
				// vanish does not stay down.
				hideAndClearState();
				mHideToggleButton.setText("▼");
				// When hidden, the button moves to the top-right corner and shows the arrow that
				// points back down. Its size is the same 70 by 50 as in makeControlMenus.
				RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(CrazyRemoteCommon.toCommonSize(70), CrazyRemoteCommon.toCommonSize(50));
				layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mHideToggleButton.setLayoutParams(layoutparam);
			}
			else{
		    	mHideToggleButton.setText("▲");
		    	
		    	// These params rebuild the exact placement made in makeControlMenus, so showing
		    	// the overlay returns the button to its starting spot.
		    	RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(CrazyRemoteCommon.toCommonSize(70), CrazyRemoteCommon.toCommonSize(50));
				layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	layoutparam.bottomMargin = CrazyRemoteCommon.toCommonSize(140);
		    	mHideToggleButton.setLayoutParams(layoutparam);
			}
	    	validateControlState();
		}
		
		
		/**
		 * Switches between arrow and letter mode and retags the four direction keys. From then on,
		 * key-down and key-up read the new codes from the tags. checkTouchDownButton calls this
		 * only when mPressedButtons is empty, so no direction key is held with its old code when
		 * the tags change.
		 */
		public void changeArrowKeyFlag(){

	    	// Any value other than the two flags would stay as it is, and neither block below
	    	// would run.
	    	if(mArrowKeyFlag == ARROW_KEY_FLAG) mArrowKeyFlag = WSAD_KEY_FLAG;
	    	else if(mArrowKeyFlag == WSAD_KEY_FLAG) mArrowKeyFlag = ARROW_KEY_FLAG;
	    	
	     
	    	// 37 to 40 equal 0x25, 0x27, 0x26 and 0x28, the tags the keys receive in
	    	// makeArrowControls, so arrow mode restores the original codes. The change button now
	    	// offers the other mode.
	    	if(mArrowKeyFlag == ARROW_KEY_FLAG){ 
	    		mChangebutton.setText("WSAD");
	    		mLeftKey.setTag(37);    		
	    		mLeftKey.setText("←");
	    		
	    		mRightKey.setTag(39);
	    		mRightKey.setText("→");
	    		
	    		mUpKey.setTag(38);
	    		mUpKey.setText("↑");
	    		
	    		mDownKey.setTag(40);
	    		mDownKey.setText("↓");    	   		


	    	}
	    	// In letter mode the keys send the same codes the alphabet panel uses for these
	    	// letters: A 65, D 68, W 87 (0x57) and S 83.
	    	if(mArrowKeyFlag == WSAD_KEY_FLAG){ 
	    		mChangebutton.setText("←→↑↓");
	    		mLeftKey.setTag(65);   		
	    		mLeftKey.setText("A");
	    		
	    		mRightKey.setTag(68);
	    		mRightKey.setText("D");
	    		
	    		mUpKey.setTag(87);
	    		mUpKey.setText("W");
	    		
	    		
	    		mDownKey.setTag(83);
	    		mDownKey.setText("S");    
	    			    		
	    	}
		}
		
		/**
		 * Returns true when the point lies inside any held button, using findTouchedButton's
		 * coordinate rule.
		 */
		public boolean checkMoveInPressedButton(float x, float y){
			ControlTextButton button = findTouchedButton(mPressedButtons,x,y );	
			return (button != null);
		}

		
		/**
		 * Releases every held button that no remaining pointer still covers. For each released
		 * button it unpresses it, sends key-up for a positive code and removes it; the result is
		 * true if anything was released. Example: pointer 0 holds Shift and pointer 1 holds A,
		 * then pointer 1 lifts. Shift is still under pointer 0 and is kept, while A is under no
		 * other pointer and gets key-up.
		 */
		public boolean checkTouchUpButton(MotionEvent event){
			boolean bKeyUp = false;
			
	    	int buttonLocation[] = new int[2];
	    	// index of the pointer that triggered this event
	    	int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			
			// mPressedButtons is modified inside this loop. After a remove, the next element
			// shifts into index i, so i steps back to check it too.
			for(int i = 0; i < mPressedButtons.size(); i++){
	    		ControlTextButton button = mPressedButtons.get(i);
	    		// Read once per button, since the pointer loop only compares coordinates against
	    		// it.
	    		button.getLocationOnScreen(buttonLocation);
	    		boolean bFound = false;
	    		for(int pointer=0;pointer< event.getPointerCount(); pointer++){
	    			
	    			// The lifting pointer still appears in the event, so it has to be skipped
	    			// explicitly, or the button under it would never be released.
	    			if(pointer != pointerIndex){
	    				float x = event.getX(pointer);
	    				float y = event.getY(pointer);
	    				
	    	    		// The same inclusive-edge test as findTouchedButton, run for each other
	    	    		// pointer. The first pointer found inside is enough to keep the button.
	    	    		if(buttonLocation[0] <= x && buttonLocation[1] <= y) {
	    	    			if((buttonLocation[0] + button.getWidth()) >= x && (buttonLocation[1] + button.getHeight()) >= y){
	        	    			bFound = true;
	        	    			break;
	    	    			}
	    	    		}
	    			}
	    		}

	    		if( bFound == false ){
	    			// Unboxes the Integer tag. Every key button's tag must be an Integer for this
	    			// cast to succeed.
	    			int keycode = (int)button.getTag();
	    			button.setPressed(false);
	    			// Command buttons with non-positive tags are tracked as pressed too, but they
	    			// send no key-up.
	    			if(keycode > 0)
	    				RemoteKeyStateManager.sendKeyUp(keycode);
	    			
	    			// Vector.remove(Object) removes the first equal entry. For a button held
	    			// twice, the stepped-back index lets the second entry be checked on the next
	    			// pass.
	    			mPressedButtons.remove(button);
	    			i--;
	    			bKeyUp = true;
				
	    		}
	    	}
			
			return bKeyUp;
		}
		
		/**
		 * Hit-tests the point against the key buttons. A positive tag sends key-down. A
		 * non-positive tag runs its command only if nothing else is held, so a command cannot fire
		 * from a second finger: with Shift held, touching the change button does not switch modes.
		 * In every hit case the button is recorded and shown pressed, and the method returns true.
		 */
		public boolean checkTouchDownButton(float x, float y){
			ControlTextButton button = findTouchedButton(mControlButtons, x, y);
			
			if(button != null) {
				int keycode = (int)button.getTag();
				
				if(keycode > 0){
					RemoteKeyStateManager.sendKeyDown(keycode);
				}
				else if(mPressedButtons.size() == 0){
			    	if(keycode == CHANGE_KEY_CODE) changeArrowKeyFlag();
			    	else if(keycode == HIDE_TOGGLE_KEY_CODE) toggleControlView();
			    	else if(keycode == CLOSE_TOGGLE_KEY_CODE) closeControlView();
				}
				
				// Commands are recorded too, so their pressed look is cleared by the normal
				// release path in checkTouchUpButton.
				mPressedButtons.add(button);
				button.setPressed(true);
				
				return true;
			}
			
			// False tells onTouchEvent to forward the event to the remote screen view.
			return false;
		}
		
		/**
		 * Sorts each event by its type and routes it: new pointers go to checkTouchDownButton,
		 * lifted pointers to checkTouchUpButton, and moves are consumed while a key is held.
		 * Anything not consumed goes to the remote screen view. The method always returns true, so
		 * Android keeps sending the rest of the gesture here even when the first touch missed
		 * every key.
		 */
		@Override	 
		public boolean onTouchEvent(MotionEvent event) {
			
			 int  action = event.getAction();
			 int type = action & MotionEvent.ACTION_MASK;
			 // Splits the packed action word. For example, 0x0105 gives type 5
			 // (ACTION_POINTER_DOWN) and pointer index 1.
			 int pointerIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		     boolean bTouchProcessed = false;

			 switch(type)
			 {
			      case MotionEvent.ACTION_DOWN :
			    	  	// ACTION_DOWN is the first pointer, so the no-argument getX and getY read
			    	  	// it.
			    	  	float x = event.getX();
			    	  	float y = event.getY();
			    		if(checkTouchDownButton(x,y)) bTouchProcessed = true;
			    		break;	 
			    	    
			      case MotionEvent.ACTION_CANCEL :
			      case MotionEvent.ACTION_UP :
			    	  	// Releasing first sends key-up for every held positive key and unpresses
			    	  	// the buttons before the list is cleared below.
			    	  	bTouchProcessed = checkTouchUpButton(event);

			    		// On the last finger up or a cancel, any button still tracked is dropped and all key
			    		// state is reset. A key whose up was missed cannot stay held on the remote
			    		// side.
			    		mPressedButtons.clear();
						RemoteKeyStateManager.clearKeyState();			    	  	
			    	  	break;
			    	    
			      case MotionEvent.ACTION_POINTER_DOWN : 	
			    	  	// x and y, declared in the ACTION_DOWN case, are in scope for the whole
			    	  	// switch, and here they take the new pointer's coordinates.
			    	  	x = event.getX(pointerIndex);
			    	  	y = event.getY(pointerIndex);
			    	  	
			    	  	if(checkTouchDownButton(x,y)) bTouchProcessed = true;	    	  	
			    	  	break;
			    	    
			      case MotionEvent.ACTION_POINTER_UP : 
			      	  	bTouchProcessed = checkTouchUpButton(event);
			    	  	break;
			    	    
			      case MotionEvent.ACTION_MOVE: 
			    	  	// While a key is held, moves are kept here, so a finger that slides on a
			    	  	// key does not also drag on the remote screen. With nothing held, moves
			    	  	// are forwarded.
			    	  	if(mPressedButtons.size() > 0) bTouchProcessed = true;			    	  	
			    	  	break;
			} 
			
			// The whole event is forwarded. With one finger on a key and a second finger landing
			// elsewhere, the second finger's ACTION_POINTER_DOWN reaches the screen view with both
			// pointers in it.
			if(bTouchProcessed == false){
				mSessionActivity.getRemoteScreenView().onTouchEvent(event);
			}
			
			 return true; 
		}
		
	
		
		/**
		 * Builds each panel, then the toggle bar and hide button, then applies visibility and
		 * alpha. The order matters: validateControlState uses every panel and toggle, and
		 * validateAlpha must run after all buttons are in mAlphaControlButtons. Children added
		 * later draw above earlier ones.
		 */
		public ControlViewLayout(Context context) {
			super(context);    	 
			mSessionActivity = (SessionActivity)context;
			
			makeWideShortCutMenu();
			makeArrowControls();
			makeSystemControls();
			makeAlphabetControl();
			makeNumberControl();
			makeControlMenus();
			
		
			validateControlState();
			validateAlpha();
		    
		}
		
		/**
		 * The shortcut, alphabet and number panels occupy the same top slot, so showing one turns
		 * the other two off. Passing false turns all three off.
		 */
		public void setShortCutVisible(boolean visible) {
		    mShortCutVisible = visible;
		    mAlphabetVisible = false;
		    mNumberVisible = false;
		    validateControlState();	    
		    
		}
		
		/**
		 * The system panel does not share the top slot, so it can be shown alongside any top
		 * panel.
		 */
		public void setSystemKeyVisible(boolean visible) {		
		    mSystemKeyVisible = visible;
		    validateControlState();		 
		    
		}
		
		public void setAlphabetVisible(boolean visible) {		
		    mAlphabetVisible = visible;
		    mShortCutVisible = false;
		    mNumberVisible = false;
		    validateControlState();		
		    
		}
		
		public void setNumberVisible(boolean visible) {		
		    mNumberVisible = visible;
		    mShortCutVisible = false;
		    mAlphabetVisible = false;
		    validateControlState();		 
		    
		}
		
		/**
		 * Recomputes all visibility, toggle placement and toggle colour from the flags and the
		 * hide state. It keeps no state of its own, so calling it again gives the same result.
		 * Panels become INVISIBLE rather than GONE, which keeps their children's RelativeLayout
		 * anchors measurable.
		 */
		public void validateControlState(){
		    mArrowControlLayout.setVisibility(((mControlViewHide == false) && mArrowVisible) ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
		    mShortCutTableLayout.setVisibility(((mControlViewHide == false) && mShortCutVisible) ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
		    mAlphabetTableLayout.setVisibility(((mControlViewHide == false) && mAlphabetVisible) ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
		    mNumberTableLayout.setVisibility(((mControlViewHide == false) && mNumberVisible) ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
		    mSystemControlLayout.setVisibility(((mControlViewHide == false) && mSystemKeyVisible) ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
		    
		    // The toggles hide together with the panels. The hide button is not handled here, so
		    // it stays visible to show the overlay again.
		    mShortCutToggleButton.setVisibility(mControlViewHide ? View.INVISIBLE : View.VISIBLE);
		    mAlphabetToggleButton.setVisibility(mControlViewHide ? View.INVISIBLE : View.VISIBLE);
		    mNumberToggleButton.setVisibility(mControlViewHide ? View.INVISIBLE : View.VISIBLE);
		    mSystemToggleButton.setVisibility(mControlViewHide ? View.INVISIBLE : View.VISIBLE);
		    
		    int buttonheight = CrazyRemoteCommon.toCommonSize(50);
		   	// Landscape keeps one row of four toggles, starting 140 units from the right. Portrait
		   	// uses two rows: ABC and 123 on the bottom, Alt above ABC, and SC above 123 to the
		   	// left of Alt. Any other orientation value keeps the current params. Neither branch
		   	// sets the 5-unit bottom margin used in makeControlMenus.
		   	switch(getResources().getConfiguration().orientation) {
		    case Configuration.ORIENTATION_LANDSCAPE:
		    	RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(buttonheight, buttonheight);
		    	layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);   
		    	layoutparam.rightMargin = CrazyRemoteCommon.toCommonSize(140);
		    	mAlphabetToggleButton.setLayoutParams(layoutparam);
		    	
		    	layoutparam = new RelativeLayout.LayoutParams(buttonheight, buttonheight);
		    	layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	layoutparam.addRule(RelativeLayout.LEFT_OF, ALPHABET_TOGGLE_KEY_ID);   
		    	mNumberToggleButton.setLayoutParams(layoutparam);    	    	
		    	
		    	layoutparam = new RelativeLayout.LayoutParams(buttonheight, buttonheight);
		    	layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	layoutparam.addRule(RelativeLayout.LEFT_OF, NUMBER_TOGGLE_KEY_ID);    	    	
		    	mSystemToggleButton.setLayoutParams(layoutparam);
		    	
		    	layoutparam = new RelativeLayout.LayoutParams(buttonheight, buttonheight);
		    	layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	layoutparam.addRule(RelativeLayout.LEFT_OF, SYSTEM_TOGGLE_KEY_ID);   
		    	mShortCutToggleButton.setLayoutParams(layoutparam);

		    
		        break;
		    case Configuration.ORIENTATION_PORTRAIT:
		    	layoutparam = new RelativeLayout.LayoutParams(buttonheight, buttonheight);
		    	layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);    
		    	layoutparam.rightMargin = CrazyRemoteCommon.toCommonSize(140);

		    	mAlphabetToggleButton.setLayoutParams(layoutparam);
		    	
		    	layoutparam = new RelativeLayout.LayoutParams(buttonheight, buttonheight);
		    	layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	layoutparam.addRule(RelativeLayout.LEFT_OF, ALPHABET_TOGGLE_KEY_ID);   
		    	mNumberToggleButton.setLayoutParams(layoutparam);
		    	
		  
		    	layoutparam = new RelativeLayout.LayoutParams(buttonheight, buttonheight);
		    	layoutparam.addRule(RelativeLayout.ABOVE, ALPHABET_TOGGLE_KEY_ID);
		    	layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
		    	layoutparam.rightMargin = CrazyRemoteCommon.toCommonSize(140);
		    	mSystemToggleButton.setLayoutParams(layoutparam);
		    	layoutparam = new RelativeLayout.LayoutParams(buttonheight, buttonheight);
		    	layoutparam.addRule(RelativeLayout.ABOVE, NUMBER_TOGGLE_KEY_ID);
		    	layoutparam.addRule(RelativeLayout.LEFT_OF, SYSTEM_TOGGLE_KEY_ID);   
		    	mShortCutToggleButton.setLayoutParams(layoutparam);
		    	
		       
	    	
		        break;
		    }
	   	
		   	
		   	// A red label marks a toggle whose panel is currently switched on.
		   	mShortCutToggleButton.setTextColor(mShortCutVisible?Color.RED:Color.BLACK);
		   	mAlphabetToggleButton.setTextColor(mAlphabetVisible?Color.RED:Color.BLACK);
		   	mNumberToggleButton.setTextColor(mNumberVisible?Color.RED:Color.BLACK);
		   	mSystemToggleButton.setTextColor(mSystemKeyVisible?Color.RED:Color.BLACK);
		}
		
		/**
		 * Converts the controlKeyAlpha percentage to the 0 to 255 range of Drawable.setAlpha and
		 * applies it to every registered button's background. For example, 50 gives 0.5 × 255 =
		 * 127.5, which the int cast truncates to 127, and 100 gives 255. Only inputs from 0 to 100
		 * land inside setAlpha's range.
		 */
		public void validateAlpha(){
			int alpha = (int)(mSessionActivity.getConnectionOption().controlKeyAlpha * 0.01f * 255f);
			
			for(int i = 0; i < mAlphaControlButtons.size(); i++){
				Button button = mAlphaControlButtons.get(i);
				button.getBackground().setAlpha(alpha);
			}
		}
	    	
		/**
		 * Builds the shortcut panel: two rows of seven plain Buttons, each with a click listener
		 * that calls runShortCut with its ShortCut value. These buttons are clickable and are not
		 * added to mControlButtons, so they work as ordinary clicks and never take part in key
		 * hit-testing.
		 */
		public void makeWideShortCutMenu() {
			int buttontextsize = CrazyRemoteCommon.toTextSize(8); 
			mShortCutTableLayout = new TableLayout(mSessionActivity);   
			
			TableRow tablerow = new TableRow(getContext());
			TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tablerow.setLayoutParams(tableRowLayoutParams);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);

			Button button = new Button(mSessionActivity);
			mAlphaControlButtons.add(button);
			// Only the label depends on the server OS. runShortCut chooses the matching action for
			// each OS itself.
			if(SessionActivity.getServerOS() == CrazyRemoteNative.R2_SERVER_WINDOW)
				button.setText("Explorer");
			else
				button.setText("Finder");
			
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));
			
			tablerow.addView(button);		
			// Clickable buttons claim their own touches, so taps on shortcuts do not reach this
			// layout's onTouchEvent.
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.EXPLORER);
				} 
			});	
			
			button = new Button(mSessionActivity);
			mAlphaControlButtons.add(button);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			
			button.setText("Web");
			tablerow.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.WEB_BROWSER);
				} 
			});	


			
			button = new Button(mSessionActivity);   
			mAlphaControlButtons.add(button);		
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));
			
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			if(SessionActivity.getServerOS() == CrazyRemoteNative.R2_SERVER_WINDOW)
				button.setText("Task");
			else
				button.setText("Task");
			
			tablerow.addView(button);			
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.TASK_MANAGER);
				} 
			});		
			
			button = new Button(mSessionActivity);   
			mAlphaControlButtons.add(button);		
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));
	
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setText("Full");
			tablerow.addView(button);			
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.FullScreen);
				} 
			});		
			
			button = new Button(mSessionActivity);   
			mAlphaControlButtons.add(button);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));	
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setText("Quit");
			tablerow.addView(button);			
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.Quit);
				} 
			});
			
			button = new Button(mSessionActivity);  			
			mAlphaControlButtons.add(button); 
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			button.setText("Desk");
			tablerow.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.Desktop);
				} 
			});
			
			button = new Button(mSessionActivity); 
			mAlphaControlButtons.add(button);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			button.setText("Open");
			tablerow.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.Open);
				} 
			});
			
			// The first row is attached only after all seven of its buttons have been added.
			mShortCutTableLayout.addView(tablerow);
			
			// The second row holds the seven editing shortcuts.
			TableRow tablerow2 = new TableRow(getContext());
			tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tablerow.setLayoutParams(tableRowLayoutParams);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);
			
			button = new Button(mSessionActivity);   
			mAlphaControlButtons.add(button);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			button.setText("Copy");
			tablerow2.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.Copy);	
				} 
			});
			
			button = new Button(mSessionActivity); 
			mAlphaControlButtons.add(button);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			button.setText("Paste");
			tablerow2.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.Paste);
				} 
			});
			
			button = new Button(mSessionActivity);   
			mAlphaControlButtons.add(button);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			button.setText("Cut");
			tablerow2.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.Cut);
				} 
			});
			
			button = new Button(mSessionActivity);  
			mAlphaControlButtons.add(button);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			button.setText("All");
			tablerow2.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.SelectAll);
				} 
			});	
			
			button = new Button(mSessionActivity);  
			mAlphaControlButtons.add(button);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			button.setText("Undo");
			tablerow2.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.Undo);
				} 
			});
			
			button = new Button(mSessionActivity); 
			mAlphaControlButtons.add(button);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			button.setText("Redo");
			tablerow2.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.Redo);
				} 
			});
			
			button = new Button(mSessionActivity);   
			mAlphaControlButtons.add(button);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttontextsize);
			button.setWidth(CrazyRemoteCommon.toCommonSize(60)); 
			button.setHeight(CrazyRemoteCommon.toCommonSize(40));		
			button.setText("Save");
			tablerow2.addView(button);
			button.setClickable(true); 
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					runShortCut(ShortCut.Save);
				} 
			});
					
			mShortCutTableLayout.addView(tablerow2);

			
			// Full width and aligned to the top, in the same slot as the alphabet and number
			// panels.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			addView(mShortCutTableLayout, layoutParams);					
			// Stretching all columns makes the seven buttons in each row split the width evenly.
			mShortCutTableLayout.setStretchAllColumns(true);
			
			
		}
	    
		/**
		 * Flips the flag for the panel named by the toggle's tag through its setter, then
		 * reapplies state. Only buttons made by createToggleButton register this listener. A tag
		 * that matches no case changes no flag.
		 */
		@Override
		public void onClick(View v) {
			// Unboxes the tag, so toggle buttons must carry an Integer tag.
			int keycode = (Integer) v.getTag();	    	
			switch (keycode){
			case SHORTCUT_TOGGLE_KEY_CODE:
				setShortCutVisible(!mShortCutVisible);
				break;
			case ALPHABET_TOGGLE_KEY_CODE:
				setAlphabetVisible(!mAlphabetVisible);
				break;
			case NUMBER_TOGGLE_KEY_CODE:
				setNumberVisible(!mNumberVisible);
				break;
			case SYSTEM_TOGGLE_KEY_CODE:
				setSystemKeyVisible(!mSystemKeyVisible);
				break;
			}
			validateControlState();
			
		}
		 
		/**
		 * Makes a panel toggle: a clickable Button tagged with its toggle code, included in alpha
		 * updates but not in touch hit-testing, so its taps go to onClick.
		 */
		public Button createToggleButton(String strtitle, int keycode){
			Button button = new Button(getContext());  
			mAlphaControlButtons.add(button);
	        button.setText(strtitle);
	        // Button.setTextSize(float) uses scaled pixels.
	        button.setTextSize(CrazyRemoteCommon.toTextSize(8));
	        button.setTag(keycode);
	        button.setPadding(0, 0, 0, 0);
	        button.setOnClickListener(this);
	        
	        return button;        
		}
		
		/**
		 * Makes a key button driven by onTouchEvent. setClickable(false) keeps the Button from
		 * claiming the touch as a click, and registration in mControlButtons makes it
		 * hit-testable. This overload sizes its text with toTextSize(9) and keeps the default
		 * padding.
		 */
		public ControlTextButton createKeyButton(String strtitle, int keycode){
			ControlTextButton button = new ControlTextButton(getContext());
			button.setClickable(false);
			
			mAlphaControlButtons.add(button);
			mControlButtons.add(button);
	        button.setText(strtitle);
	        button.setTextSize(CrazyRemoteCommon.toTextSize(9));
	        button.setTag(keycode);
	        return button;        
		}
		    
		/**
		 * Same as the two-argument form, but the caller gives the text size, which is used as is,
		 * and padding is removed to fit longer labels in narrow keys.
		 */
		public ControlTextButton createKeyButton(String strtitle, int textsize, int keycode){
			ControlTextButton button = new ControlTextButton(getContext());
			button.setClickable(false);
			
			mAlphaControlButtons.add(button);
			mControlButtons.add(button);
	        button.setText(strtitle);
	        button.setTextSize(textsize);
	        button.setTag(keycode);
	        button.setPadding(0, 0, 0, 0);
	        return button;        
		}
		
		
		/**
		 * Builds three rows of ten keys. Each tag is the code the key sends, and for letters it
		 * equals the ASCII value of the capital letter, so Q is 0x51 and A is 65.
		 */
		public void makeAlphabetControl(){
			mAlphabetTableLayout = new TableLayout(mSessionActivity);    	
			
			TableRow tablerow = new TableRow(getContext());
			TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tablerow.setLayoutParams(tableRowLayoutParams);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);


			tablerow.addView(createKeyButton("Q", 0x51));
			tablerow.addView(createKeyButton("W", 0x57));
			tablerow.addView(createKeyButton("E", 0x45));
			tablerow.addView(createKeyButton("R", 0x52));
			tablerow.addView(createKeyButton("T", 0x54));
			tablerow.addView(createKeyButton("Y", 0x59));
			tablerow.addView(createKeyButton("U", 0x55));
			tablerow.addView(createKeyButton("I", 0x49));
			tablerow.addView(createKeyButton("O", 0x4f));
			tablerow.addView(createKeyButton("P", 0x50));
			   	   
			// Each row is added with its own params object, which is created again for every row.
			mAlphabetTableLayout.addView(tablerow, tableRowLayoutParams);
			
			tablerow = new TableRow(getContext());
			tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tablerow.setLayoutParams(tableRowLayoutParams);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);

			
			tablerow.addView(createKeyButton("A", 65));
			tablerow.addView(createKeyButton("S", 83));
			tablerow.addView(createKeyButton("D", 68));
			tablerow.addView(createKeyButton("F", 70));
			tablerow.addView(createKeyButton("G", 71));
			tablerow.addView(createKeyButton("H", 72));
			tablerow.addView(createKeyButton("J", 0x4a));
			tablerow.addView(createKeyButton("K", 0x4b));
			tablerow.addView(createKeyButton("L", 0x4c));
			tablerow.addView(createKeyButton(":", 0xba));
			   	   
			mAlphabetTableLayout.addView(tablerow, tableRowLayoutParams);
	  
			tablerow = new TableRow(getContext());
			tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tablerow.setLayoutParams(tableRowLayoutParams);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);
			
			tablerow.addView(createKeyButton("Z", 0x5a));
			tablerow.addView(createKeyButton("X", 0x58));
			tablerow.addView(createKeyButton("C", 0x43));
			tablerow.addView(createKeyButton("V", 0x56));
			tablerow.addView(createKeyButton("B", 0x42));
			tablerow.addView(createKeyButton("N", 0x4e));
			tablerow.addView(createKeyButton("M", 0x4d));
			tablerow.addView(createKeyButton(",", 0xbc));
			tablerow.addView(createKeyButton(".", 0xbe));
			tablerow.addView(createKeyButton("/", 0xbf));
				   	   
			mAlphabetTableLayout.addView(tablerow, tableRowLayoutParams);
			
			// Aligned to the top in the same slot as the shortcut and number panels. Only the
			// setters' mutual exclusion keeps them from showing at once.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			addView(mAlphabetTableLayout, layoutParams);			
			mAlphabetTableLayout.setStretchAllColumns(true);
		}
		
		/**
		 * Builds three rows of ten keys: digits, whose tags are their ASCII values 0x30 to 0x39;
		 * F1 to F10, with consecutive tags 0x70 to 0x79; and a row of editing and lock keys with
		 * smaller labels.
		 */
		public void makeNumberControl(){
			mNumberTableLayout = new TableLayout(mSessionActivity);    	
			
			TableRow tablerow = new TableRow(getContext());
			TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tablerow.setLayoutParams(tableRowLayoutParams);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);

			tablerow.addView(createKeyButton("1", 0x31));
			tablerow.addView(createKeyButton("2", 0x32));
			tablerow.addView(createKeyButton("3", 0x33));
			tablerow.addView(createKeyButton("4", 0x34));
			tablerow.addView(createKeyButton("5", 0x35));
			tablerow.addView(createKeyButton("6", 0x36));
			tablerow.addView(createKeyButton("7", 0x37));
			tablerow.addView(createKeyButton("8", 0x38));
			tablerow.addView(createKeyButton("9", 0x39));
			tablerow.addView(createKeyButton("0", 0x30));
			   	   
			mNumberTableLayout.addView(tablerow, tableRowLayoutParams);
			
			tablerow = new TableRow(getContext());
			tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tablerow.setLayoutParams(tableRowLayoutParams);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);
			
			tablerow.addView(createKeyButton("F1", 0x70));
			tablerow.addView(createKeyButton("F2", 0x71));
			tablerow.addView(createKeyButton("F3", 0x72));
			tablerow.addView(createKeyButton("F4", 0x73));
			tablerow.addView(createKeyButton("F5", 0x74));
			tablerow.addView(createKeyButton("F6", 0x75));
			tablerow.addView(createKeyButton("F7", 0x76));
			tablerow.addView(createKeyButton("F8", 0x77));
			tablerow.addView(createKeyButton("F9", 0x78));
			tablerow.addView(createKeyButton("F10", 0x79));
	
			mNumberTableLayout.addView(tablerow, tableRowLayoutParams);

			tablerow = new TableRow(getContext());
			tableRowLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tablerow.setLayoutParams(tableRowLayoutParams);
			tablerow.setOrientation(LinearLayout.HORIZONTAL);
			
			// Passed straight to setTextSize without toTextSize, unlike the other text sizes here.
			int smalltextsize =7;

			tablerow.addView(createKeyButton("Home", smalltextsize, 0x24));
			tablerow.addView(createKeyButton("End", smalltextsize, 0x23));
			tablerow.addView(createKeyButton("PgUp", smalltextsize, 0x21));	    
			tablerow.addView(createKeyButton("PgDn", smalltextsize, 0x22));
			tablerow.addView(createKeyButton("Ins", smalltextsize, 0x2d));	    	    
			tablerow.addView(createKeyButton("Del", smalltextsize, 0x2e));
			tablerow.addView(createKeyButton("Num", smalltextsize, 0x90));	    
			tablerow.addView(createKeyButton("Psc", smalltextsize, 0x2c));	    	    
			tablerow.addView(createKeyButton("Brk", smalltextsize, 0x13));
			tablerow.addView(createKeyButton("Cap", smalltextsize, 0x14));				
			   	   
			mNumberTableLayout.addView(tablerow, tableRowLayoutParams);
	
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			addView(mNumberTableLayout, layoutParams);
			mNumberTableLayout.setStretchAllColumns(true);				
		}

		
		 
		/**
		 * Builds a two-by-three block of modifier and system keys in the bottom-left corner:
		 * Shift, Ctrl and Alt in the lower row, and Esc, Tab and the Win/Cmd key above them. The
		 * panel fills its parent so its keys can align to the parent's bottom and left edges.
		 */
		public void makeSystemControls(){
			int buttonwidth = CrazyRemoteCommon.toCommonSize(70);
			int buttonheight = CrazyRemoteCommon.toCommonSize(60);
			int buttontextsize = CrazyRemoteCommon.toTextSize(8);
			
			mSystemControlLayout = new RelativeLayout(mSessionActivity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			addView(mSystemControlLayout, layoutParams);

			//ShiftKey
			mSystemKeyShift = createKeyButton("Shift", buttontextsize, 0x10);
			mSystemKeyShift.setId(SYSTEM_SHIFT_KEY_ID);
			LayoutParams layoutparam = new LayoutParams(buttonwidth, buttonheight);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// 10 plus a 60-unit buttonheight gives 70 units, the height of the arrow panel's Left
			// and Right keys. The lower row therefore sits just above them.
			layoutparam.bottomMargin = CrazyRemoteCommon.toCommonSize(10) + buttonheight;
			mSystemControlLayout.addView(mSystemKeyShift, layoutparam);
			
			//CtrlKey
			mSystemKeyCtrl = createKeyButton("Ctrl", buttontextsize, 0x11);
			mSystemKeyCtrl.setId(SYSTEM_CTRL_KEY_ID);
			layoutparam = new LayoutParams(buttonwidth, buttonheight);	    
			layoutparam.addRule(RelativeLayout.RIGHT_OF, SYSTEM_SHIFT_KEY_ID);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			
			layoutparam.bottomMargin = CrazyRemoteCommon.toCommonSize(10) + buttonheight;
			mSystemControlLayout.addView(mSystemKeyCtrl, layoutparam);
			//AltKey
		    


		    
		    if(SessionActivity.getServerOS() == CrazyRemoteNative.R2_SERVER_WINDOW){
		    	// The label depends on the server OS, but both branches send the same 0x12 code.
		    	// The Win/Cmd key below works the same way with 0x5b.
		    	mSystemKeyAlt = createKeyButton("Alt", buttontextsize, 0x12);
		    }
		    else{
		    	mSystemKeyAlt = createKeyButton("Opt", buttontextsize, 0x12);			
		   	}
		    mSystemKeyAlt.setId(SYSTEM_ALT_KEY_ID);
		    layoutparam = new LayoutParams(buttonwidth, buttonheight);
		    layoutparam.addRule(RelativeLayout.RIGHT_OF, SYSTEM_CTRL_KEY_ID);
		    layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutparam.bottomMargin = CrazyRemoteCommon.toCommonSize(10) + buttonheight;	    
		    mSystemControlLayout.addView(mSystemKeyAlt, layoutparam);	
		    


		    
		    //EscKey
		    mSystemKeyEsc = createKeyButton("Esc", buttontextsize, 0x1b);
		    mSystemKeyEsc.setId(SYSTEM_ESC_KEY_ID);
		    layoutparam = new LayoutParams(buttonwidth, buttonheight);		    
		    layoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		    // The upper row carries no bottom margin. Its ABOVE rules stack each key on the
		    // matching lower-row key instead.
		    layoutparam.addRule(RelativeLayout.ABOVE, SYSTEM_SHIFT_KEY_ID);
		    mSystemControlLayout.addView(mSystemKeyEsc, layoutparam);
		    
		    //TabKey
		    mSystemKeyTab = createKeyButton("Tab", buttontextsize, 0x09);
		    mSystemKeyTab.setId(SYSTEM_TAB_KEY_ID);
		    layoutparam = new LayoutParams(buttonwidth, buttonheight);		    
		    layoutparam.addRule(RelativeLayout.RIGHT_OF, SYSTEM_ESC_KEY_ID);
		    layoutparam.addRule(RelativeLayout.ABOVE, SYSTEM_CTRL_KEY_ID);
		    mSystemControlLayout.addView(mSystemKeyTab, layoutparam);

		    //Win\Cmd Key
		    
		    if(SessionActivity.getServerOS() == CrazyRemoteNative.R2_SERVER_WINDOW){
				mSystemKeyWin = createKeyButton("[WIN]", buttontextsize, 0x5b);
			}
			else{
				mSystemKeyWin = createKeyButton("[Cmd]", buttontextsize, 0x5b);
			}
			mSystemKeyWin.setId(SYSTEM_WIN_KEY_ID);
			layoutparam = new LayoutParams(buttonwidth, buttonheight);
			layoutparam.addRule(RelativeLayout.RIGHT_OF, SYSTEM_TAB_KEY_ID);
			layoutparam.addRule(RelativeLayout.ABOVE, SYSTEM_ALT_KEY_ID);
			mSystemControlLayout.addView(mSystemKeyWin, layoutparam);

			
	    }
	    
		/**
		 * Builds the square keys of the arrow panel. The bottom-left row holds Left, Right and
		 * Space. Down sits in the bottom-right corner with Enter to its left and Up above it, Back
		 * sits above Enter, and the change button sits above Back. All keys are 70 by 70 design
		 * units, except the change button, which is 50 high.
		 */
		public void makeArrowControls(){
			int buttonwidth = CrazyRemoteCommon.toCommonSize(70);
			int buttonheight = CrazyRemoteCommon.toCommonSize(50);
			int buttontextsize = CrazyRemoteCommon.toTextSize(8);
			
			mArrowControlLayout = new RelativeLayout(mSessionActivity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			addView(mArrowControlLayout, layoutParams);
			
			// The direction keys are fields because changeArrowKeyFlag retags and relabels them.
			// Space and Enter stay locals because their codes never change.
			mLeftKey = createKeyButton("←", CrazyRemoteCommon.toTextSize(10), 0x25);
			mLeftKey.setId(LEFT_KEY_ID);
			LayoutParams layoutparam = new LayoutParams(buttonwidth, buttonwidth);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mArrowControlLayout.addView(mLeftKey, layoutparam);
			
			mRightKey = createKeyButton("→", CrazyRemoteCommon.toTextSize(10), 0x27);
			mRightKey.setId(RIGHT_KEY_ID);
			layoutparam = new LayoutParams(buttonwidth, buttonwidth);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutparam.addRule(RelativeLayout.RIGHT_OF, LEFT_KEY_ID);
			mArrowControlLayout.addView(mRightKey, layoutparam);    
			
			
		    ControlTextButton spacekey = createKeyButton("Space", buttontextsize, 0x20);
		    spacekey.setId(SPACE_KEY_ID);
			layoutparam = new LayoutParams(buttonwidth, buttonwidth);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutparam.addRule(RelativeLayout.RIGHT_OF, RIGHT_KEY_ID);
			mArrowControlLayout.addView(spacekey, layoutparam);
			
			mDownKey = createKeyButton("↓", CrazyRemoteCommon.toTextSize(10), 0x28);
			mDownKey.setId(DOWN_KEY_ID);
			layoutparam = new LayoutParams(buttonwidth, buttonwidth);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mArrowControlLayout.addView(mDownKey, layoutparam);    
			
			mUpKey = createKeyButton("↑", CrazyRemoteCommon.toTextSize(10), 0x26);
			mUpKey.setId(UP_KEY_ID);
			layoutparam = new LayoutParams(buttonwidth, buttonwidth);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutparam.addRule(RelativeLayout.ABOVE, DOWN_KEY_ID);
			mArrowControlLayout.addView(mUpKey, layoutparam);

			ControlTextButton enterkey = createKeyButton("Enter", buttontextsize, 0x0d);
			enterkey.setId(ENTER_KEY_ID);
			layoutparam = new LayoutParams(buttonwidth, buttonwidth);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutparam.addRule(RelativeLayout.LEFT_OF, DOWN_KEY_ID);
			mArrowControlLayout.addView(enterkey, layoutparam);
			
		    mBackKey = createKeyButton("Back", buttontextsize, 0x08);
		    mBackKey.setId(BACK_KEY_ID);
			layoutparam = new LayoutParams(buttonwidth, buttonwidth);
			layoutparam.addRule(RelativeLayout.ABOVE, ENTER_KEY_ID);
			layoutparam.addRule(RelativeLayout.LEFT_OF, UP_KEY_ID);
			mArrowControlLayout.addView(mBackKey, layoutparam);
			
			// CHANGE_KEY_CODE is negative, so touching this button switches modes through
			// checkTouchDownButton instead of sending a key.
			mChangebutton = createKeyButton("WSAD", buttontextsize, CHANGE_KEY_CODE);
			mChangebutton.setId(CHANGE_KEY_ID);
			layoutparam = new LayoutParams(buttonwidth, buttonheight);
			layoutparam.addRule(RelativeLayout.ABOVE, BACK_KEY_ID);
			layoutparam.addRule(RelativeLayout.LEFT_OF, UP_KEY_ID);
			mArrowControlLayout.addView(mChangebutton, layoutparam);
	    }
		
		/**
		 * Sends the action for a shortcut to the remote side through the native layer, always with
		 * the session's native reference id. The branch depends on the server OS: R2_SERVER_WINDOW
		 * uses program launches and combinations with 0x11, while other servers use presets and
		 * combinations with 0x5b.
		 */
		public void  runShortCut(ShortCut cutID){
			if(SessionActivity.getServerOS() == CrazyRemoteNative.R2_SERVER_WINDOW){
				switch(cutID){
				case EXPLORER:
					// Launches by executable name through r2SendRunProgram. WEB_BROWSER uses a
					// named preset instead.
					CrazyRemoteNative.r2SendRunProgram(mSessionActivity.getNativeRefID(), "explorer.exe");	
					break;
				case WEB_BROWSER:
					CrazyRemoteNative.r2SendRunPreset(mSessionActivity.getNativeRefID(), "browser");	
					break;
				case TASK_MANAGER:
					CrazyRemoteNative.r2SendRunProgram(mSessionActivity.getNativeRefID(), "taskmgr.exe");
					break;
				// Each r2SendKeyType2 call passes two key codes, the modifier first.
				case FullScreen:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x12, // ALT
							0x0d //ENTER
							); 	
					break;
				case Quit:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x12, // ALT
							0x73  // F4
							);
					break;
				case Desktop:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN KEY
							0x4d  // M 
							); 		
					break;
					
				case Copy:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x11, // Ctrl
							0x43  // C
							); 	
					break;	
				case Paste:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x11, // Ctrl
							0x56  // V
							); 	
					break;	
				case Cut:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x11, // Ctrl
							0x58  // X
							); 	
					break;	
				case SelectAll:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x11, // Ctrl
							0x41  // A
							); 	
					break;	
				case Undo:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x11, // Ctrl
							0x5A  // Z
							); 	
					break;	
				case Redo:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x11, // Ctrl
							0x59  // Y
							); 	
					break;	
				case Open:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x11, // Ctrl
							0x4F  // O
							); 	
					break;	
				case Save:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x11, // Ctrl
							0x53  // S
							); 	
					break;	
				}
			}
			else{
				// Other servers use presets for the three launch shortcuts, 0x5b in place of 0x11
				// as the modifier for the editing shortcuts, and one single-key shortcut.
				switch(cutID){
				case EXPLORER:
					CrazyRemoteNative.r2SendRunPreset(mSessionActivity.getNativeRefID(), "finder");	
					break;
				case WEB_BROWSER:
					CrazyRemoteNative.r2SendRunPreset(mSessionActivity.getNativeRefID(), "browser");	
					break;
				case TASK_MANAGER:
					CrazyRemoteNative.r2SendRunPreset(mSessionActivity.getNativeRefID(), "taskmanager");
					break;
	
				case Quit:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN KEY
							0x51 // Q
							); 
					break;
				case Desktop:
					// r2SendKeyType sends a single key code with no modifier.
					CrazyRemoteNative.r2SendKeyType(
							mSessionActivity.getNativeRefID(), 
							0x7a // F11
							); 		
					break;
					
				case Copy:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN
							0x43  // C
							); 	
					break;	
				case Paste:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN
							0x56  // V
							); 	
					break;	
				case Cut:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN
							0x58  // X
							); 	
					break;	
				case SelectAll:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN
							0x41  // A
							); 	
					break;	
				case Undo:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN
							0x5A  // Z
							); 	
					break;	
				case Redo:
					// Redo here takes two modifiers, so it uses the three-code r2SendKeyType3.
					CrazyRemoteNative.r2SendKeyType3(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN
							0x10, // Shift	
							0x5A  // Z
							); 	
					break;	
				case Open:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN
							0x4F  // O
							); 	
					break;	
				case Save:
					CrazyRemoteNative.r2SendKeyType2(
							mSessionActivity.getNativeRefID(), 
							0x5b, // WIN
							0x53  // S
							); 	
					break;	
				}
			}
		}
		
		/**
		 * Drops every tracked button and resets the remote key state. It sends no separate key-up
		 * per button and does not change their pressed look.
		 */
		public void hideAndClearState(){
			mPressedButtons.clear();
			RemoteKeyStateManager.clearKeyState();
		}


	}
