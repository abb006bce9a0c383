package com.velronor.crazyremote.jni;

/**
 * Filled in by spxrGetRosterInfo with one computer of the relay account. Each text is raw bytes,
 * of which only the first ...length bytes are valid; the addresses read "ip:port".
 */
public class RosterData {
	/**
	 * The arrays have a fixed size: 256 bytes for the name, 64 for the rest. Each length must stay
	 * within its own array.
	 */
	public byte[] computername = new byte[256];
	public int computernamelength = 0;
	public byte[] comuuid = new byte[64];
	public int comuuidlength = 0;
	public byte[] pincode = new byte[64];
	public int pincodelength = 0;
	public byte[] localaddress = new byte[64];
	public int localaddresslength = 0;
	public byte[] remoteaddress = new byte[64];
	public int remoteaddresslength = 0;
	public byte[] ostype = new byte[64];
	public int ostypelength = 0;
}
