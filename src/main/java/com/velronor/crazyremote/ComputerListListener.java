/*
 * Callbacks from the computer list buttons, each given the uuid of the row whose button was
 * pressed.
 */
package com.velronor.crazyremote;

public interface ComputerListListener {
	  public void onConnectComputer(String uuid);
	  public void onEditComputer(String uuid);
}
