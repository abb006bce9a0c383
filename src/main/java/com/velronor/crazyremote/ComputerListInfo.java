/*
 * Plain row model for the computer list: a saved flag, an identifier and a display name, false or
 * empty by default.
 */
package com.velronor.crazyremote;

public class ComputerListInfo {
	public boolean mSavedPC;
	public String uuid;
	public String mName;
	
	public ComputerListInfo() {
		mSavedPC = false;
		uuid = "";
		mName = "";
	}
}
