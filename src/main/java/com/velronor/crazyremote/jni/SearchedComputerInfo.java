package com.velronor.crazyremote.jni;

/**
 * Filled in by r2PopComputerInfo with one computer found on the local network. Each text is raw
 * bytes, of which only the first ...length bytes are valid.
 */
public class SearchedComputerInfo {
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
	public byte[] connectedip = new byte[64];
	public int connectediplength = 0;
	public byte[] ip = new byte[64];
	public int iplength = 0;
	public byte[] osname = new byte[64];
	public int osnamelength = 0;
	/**
	 * The port is a plain int, unlike the text fields.
	 */
	public int port = 0;
}
