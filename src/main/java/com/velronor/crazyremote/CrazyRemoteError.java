/*
 * Three outcome values for a connection attempt: Success, AreadyConnected and ConnectionError.
 */
package com.velronor.crazyremote;

public enum CrazyRemoteError {
	Success,
	AreadyConnected,
	ConnectionError
}
