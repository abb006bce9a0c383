/*
 * Declares the Java side of the native remote-control library: protocol constants, a few Java
 * helpers, and static native methods that are bound once the class initializes. Most native
 * methods take the long handle returned by r2ConnectRemoteServer, so a connection is created first
 * and then driven through sends, queue pops and getters on that handle. The auto-find, Google
 * relay and CPU-check methods take no handle. The static capability flags and the cached OS value
 * are shared by all connections in the process.
 */
package com.velronor.crazyremote.jni;

import com.velronor.crazyremote.CrazyRemoteUtil;
import com.velronor.crazyremote.entity.VideoDataInfo;

public class CrazyRemoteNative {
	/**
	 * Connection states, where R2_CLOSE is negative; 1 is also the value of R2_ERROR_LOGIN, so a
	 * value must be read as a state or as an error code depending on which call returned it.
	 */
	public final static int R2_TRY                = 0;
	public final static int R2_CONNECTED          = 1;
	public final static int R2_CLOSE              = -1;
	public final static int R2_ERROR_LOGIN        = 0x01;
	public final static int R2_ERROR_HELO         = 0x02;
	public final static int R2_ERROR_CONNECT      = 0x03;
	public final static int R2_ERROR_VERSION      = 0x04;
	public final static int R2_ERROR_PINCODE      = 0x05;
	public final static int R2_ERROR_PARAM        = 0x06;
	public final static int R2_ERROR_MESSAGE      = 0x07;

	public final static int R2_NO_ERROR           = 0x00;

	/**
	 * A second set of error codes whose values overlap the R2_ERROR codes, so the two sets cannot
	 * be told apart by value alone.
	 */
	public final static int SErrorUnknown         = 0x00;
	public final static int SErrorInitalize       = 0x01;
	public final static int SErrorExecuteHelper   = 0x02;
	public final static int SErrorProtocol        = 0x03;
	public final static int SErrorPassword        = 0x04;
	public final static int SErrorPacket          = 0x05;
	public final static int SErrorHeloMessage     = 0x06;
	public final static int SErrorOtherConnection = 0x07;
	
	/**
	 * These are not final, so they are not compile-time constants; reading them from another class
	 * forces this class to initialize and run the library loading in the static block.
	 */
	public static int R2_SERVER_WINDOW      = 0x00;
	public static int R2_SERVER_MAC         = 0x01;
	  
  /**
   * Each value is a single distinct bit, so they can be combined with OR without clashing; they
   * differ from the ordinals of ScreenTouchEvent.MouseButton.
   */
  public final static int MOUSE_LBUTTON            =      0x00000100;
  public final static int MOUSE_RBUTTON          =               0x00000001;
  public final static int MOUSE_MBUTTON           =             0x00000010;
  public final static int MOUSE_WBUTTON          =             0x00001000;
  
  /**
   * Encoding types and pixel formats are separate code sets, each numbered from 0.
   */
  public final static int EncodingTypeNone        =    0;
  public final static int EncodingTypeDCT         =    1;
  public final static int EncodingTypeZLib        =    2;
  
  public final static int EncodingFormatRGB16     = 0;
  public final static int EncodingFormatRGB24     = 1;
  public final static int EncodingFormatYUV420    = 2;

  /**
   * Audio format codes, numbered 0 to 6.
   */
  public final static int AUDIO_PCM=0;
  public final static int AUDIO_COMP_PCM=1;
  public final static int AUDIO_MP3=2;
  public final static int AUDIO_AAC=3;
  public final static int AUDIO_IMA4=4;
  public final static int AUDIO_AC3=5;
  public final static int AUDIO_MP2=6;
  
	/**
	 * Command codes for the command argument of r2SendShutdown.
	 */
	public final static int R2_SHUTDOWN_SERVER    = 0x00;
	public final static int R2_LOGOFF_SERVER      = 0x01;
	public final static int R2_REBOOT_SERVER      = 0x02;
  
  /**
   * Static, so each flag holds one value shared by every connection in the process rather than one
   * per handle.
   */
  public static boolean mServerSupportMpeg4 = false;
  public static boolean mServerSupportWorkMode = false;
  public static boolean mServerSupportWMV = false;
  public static boolean mServerSupportAAC = false;
  public static boolean mServerSupportPCM = false;
  public static boolean mServerSupportMP2 = false;
  /**
   * -1 means the value has not been fetched yet; see getConnectedOS.
   */
  public static int     mConnectedOS = -1;
  
	static 
  {
    // Loaded in this order when the class initializes; if any load fails, System.loadLibrary
    // throws UnsatisfiedLinkError, class initialization fails, and every later use of the class
    // fails too.
    System.loadLibrary("crypto");
    System.loadLibrary("ssl");
    System.loadLibrary("jingle");
    System.loadLibrary("crazyremote");
  }
	
	public static String getCrazyRemoteLibraryVersion()
	{
		// Fixed 50-byte buffer; the native call writes into it and returns the number of bytes
		// used, which limits the conversion to a string.
		byte[] version = new byte[50];
		int    size = CrazyRemoteNative.getCrazyRemoteLibraryVersion(version);
		
		return CrazyRemoteUtil.byteToString(version, size);
	}  
	public static int getConnectedOS(long nativeRefID)
	{ 
    // Caches the first answer for the whole process, so later calls ignore nativeRefID, even for
    // another connection, until mConnectedOS is set back to -1; a native result of -1 is not
    // cached, and the next call asks again.
    if ( mConnectedOS != -1 ) return mConnectedOS;
    
    mConnectedOS = r2ConnectedOS(nativeRefID);
    
    return mConnectedOS;
	} 

  /**
   * Both write their result into the caller's byte array and return an int, the same form as the
   * private version call.
   */
  public native static int  encryptString(String key, String parameter, byte[] outString);  
  public native static int  decryptString(String key, String parameter, byte[] outString);
  
  /**
   * Returns the long handle that the calls below take as nativeRefID; the port is given both as a
   * string and as the int portnum.
   */
  public native static long r2ConnectRemoteServer(String computername, String server, String port, String password, int portnum, int localportnum, String pincode, int option);  
  public native static int r2ConnectedOS(long nativeRefID);
  public native static boolean r2IsServerSupportAAC(long nativeRefID);
  public native static boolean r2IsServerSupportPCM(long nativeRefID);
  public native static boolean r2IsServerSupportMP2(long nativeRefID);
  public native static boolean r2IsServerSupportMpeg4(long nativeRefID);
  public native static boolean r2IsServerSupportWMV(long nativeRefID);
  public native static boolean r2IsServerSupportWorkMode(long nativeRefID);
  public native static int  r2GetPacketParameter(long nativeRefID, String key, byte[] outParameter);
  public native static long r2GetNotifyPacketData(long nativeRefID);
  public native static void r2FreePacket(long nativeRefID);
  
  public native static void r2AudioDataEnabled(long nativeRefID, int enabled);
  public native static int  r2CopyAudioData(long nativeRefID, byte[] pcmData, int pcmDataSize);
  public native static int  r2GetAudioQueueDataSize(long nativeRefID);
  /**
   * Returns a long and takes a caller-owned long array for extra values, whereas r2FreeAudioData
   * takes only the handle, with no argument that names an item.
   */
  public native static long r2PopAudioData(long nativeRefID, long[] info);
  public native static void r2FreeAudioData(long nativeRefID);
  
  public native static void r2SendRequestOption(long nativeRefID, boolean useAudio, boolean useMouse, boolean useKeyboard, boolean useScreenGrab);
  public native static void r2SendRequestScreen(long nativeRefID, int captureleft, int capturetop, int capturewidth,int captureheight, int screenwidth, int screenheight, int encodetype, int format);
  public native static void r2SendRequestAudioFormat(long nativeRefID, RemoteOption remoteOption);
  public native static void r2SendString(long nativeRefID, String packet);
  public native static void r2SendRunProgram(long nativeRefID, String parameter);
  public native static void r2SendRunPreset(long nativeRefID, String parameter);
  public native static void r2SendPing(long nativeRefID);
  
  public native static void r2SendMouseMove(long nativeRefID, int x, int y);
  public native static void r2SendMouseMoveClick(long nativeRefID, int x, int y, int button);
  public native static void r2SendMouseMoveDblClick(long nativeRefID, int x, int y, int button);
  public native static void r2SendMouseDblClick(long nativeRefID, int button);
  public native static void r2SendMouseClick(long nativeRefID, int button);
  public native static void r2SendMouseDown(long nativeRefID, int button);
  public native static void r2SendMouseUp(long nativeRefID, int button);
  public native static void r2SendMouseVWheel(long nativeRefID, int wheel);
  
  public native static void r2SendMouseDiffMove(long nativeRefID, int x, int y);
  public native static void r2SendMouseRelativeMode(long nativeRefID, int enabled);
  
  public native static void r2SendScreenAckNumber(long nativeRefID, long encodenumber);
  public native static void r2SendShutdown(long nativeRefID, int command);
  
  public native static void r2SendKeyType(long nativeRefID, int keyCode);
  public native static void r2SendKeyDown(long nativeRefID, int keyCode);
  public native static void r2SendKeyUp(long nativeRefID, int keyCode);
  
  /**
   * The 2 and 3 suffixes carry one or two extra keys alongside keyCode; the plural forms below
   * take an array plus a count, so size can be smaller than the array length.
   */
  public native static void r2SendKeyDown2(long nativeRefID, int keyCode, int extendKey);
  public native static void r2SendKeyDown3(long nativeRefID, int keyCode, int extendKey, int extendKey2);
  public native static void r2SendKeyUp2(long nativeRefID, int keyCode, int extendKey);
  public native static void r2SendKeyUp3(long nativeRefID, int keyCode, int extendKey, int extendKey2);
  
  public native static void r2SendKeyType2(long nativeRefID, int keyCode, int extendKey);
  public native static void r2SendKeyType3(long nativeRefID, int keyCode, int extendKey, int extendKey2);
  
  public native static void r2SendKeyDowns(long nativeRefID, int[] keyCode, int size);
  public native static void r2SendKeyUps(long nativeRefID, int[] keyCode, int size);
  public native static void r2SendKeyTypes(long nativeRefID, int[] keyCode, int size);
  
  public native static void r2SendResetKeyboard(long nativeRefID);
  public native static void r2SendChangeDisplay(long nativeRefID, int width, int height, int bitsperpixel, int refreshHz);  
  public native static void r2SendViewFitWindow(long nativeRefID, int fitwindow, int top, int left);
  public native static void r2SendViewMargin(long nativeRefID, int left, int top, int right, int bottom); 
  public native static void r2SendViewScale(long nativeRefID, float scalefactor, int x, int y);
  public native static void r2SendViewMove(long nativeRefID, int x, int y, int originalsize);
  public native static void r2SendViewKeyboardFocus(long nativeRefID, int alpha, int x, int y);
  public native static void r2SendViewRect(long nativeRefID, int left, int top, int right, int bottom);
  public native static void r2SendAutoFindBroadcast();
  public native static void r2SendAutoFindMulticast();
  
  /**
   * Takes no handle; it writes into a caller-owned SearchedComputerInfo and returns a boolean.
   */
  public native static boolean r2PopComputerInfo(SearchedComputerInfo androidinfo);
  
  public native static void r2SendSessionStart(long nativeRefID);
  public native static void r2SendOverlayLock(long nativeRefID, int lock);
  
  public native static int r2IsConnected(long nativeRefID);
  public native static int r2GetConnectionState(long nativeRefID);
  public native static void r2CancelConnection(long nativeRefID);
  
  public native static int  r2GetErrorNumber(long nativeRefID);
  public native static int  r2GetLastErrorCode(long nativeRefID);
  /**
   * The caller passes the buffer size explicitly here, unlike the other calls that take a byte
   * array.
   */
  public native static int  r2GetLastErrorString(long nativeRefID, byte[] lastErrorString, int size);
  
  public native static void r2SendLockComputer(long nativeRefID);
  
  public native static void r2SendGetVolumeInfo(long nativeRefID);
  public native static int  r2GetVolumeValue(long nativeRefID);
  public native static void r2SendVolumeMute(long nativeRefID, int mute);
  // 0.0 ~ 1.0
  public native static void r2SendVolume(long nativeRefID, float volume);
  
  public native static long r2GetReceivedBytes(long nativeRefID);
  
  public native static int  r2GetRemoteScreen(long nativeRefID, int width, int height, byte[] image, int[] updateRects, int encoding); 
  public native static void r2GetRemoteScreenSize(long nativeRefID, int[] size);
  public native static void r2GetRemoteVirtualScreenOrigin(long nativeRefID, int[] position);
  public native static void r2GetRemoteScreenUpdatedBlock(long nativeRefID, byte[] image, int[] updateRects);
  public native static void r2GetRemoteMouseInfo(long nativeRefID, int[] info);
  
  // Video Special function
  public native static void r2SendRequestVideoFormat(long nativeRefID, RemoteOption remoteOption);
  
  public native static void r2SendVideoRequired(long nativeRefID, int type);
  public native static int  r2GetNotifyQueueDataSize(long nativeRefID);
  public native static int  r2GetVideoQueueDataSize(long nativeRefID);
  /**
   * Takes a VideoDataInfo for the frame description and returns a long; frameParsingData and
   * frameParsingSize are passed in as longs.
   */
  public native static long r2PopVideoData(long nativeRefID, VideoDataInfo info, long frameParsingData, long frameParsingSize);
  public native static void r2FreeVideoData(long nativeRefID);  
  public native static int  r2CopyVideoImageData(long nativeRefID, byte[] data, int size);
  public native static void r2SendVideoAckNumber(long nativeRefID, long ackNumber);
  public native static void r2SendGetMonitorInfo(long nativeRefID);
  public native static void r2SendSwitchMonitor(long nativeRefID, int monitor);
  public native static int  r2GetRemoteMonitorCount(long nativeRefID);
  
  public native static void r2SendNewSession(long nativeRefID);
  
  // Auto Find
  public native static boolean r2StartAutoFindServer();
  /**
   * The auto-find controls take no handle, so they do not depend on any open connection.
   */
  public native static void r2PauseAutoFindServer();
  public native static void r2ResumeAutoFindServer();
  public native static boolean r2IsAutoFindServer();
  public native static void r2CloseAutoFindServer();
  
  // Google Talk / Single sign
  public native static void spxrSetCallback(GoogleRelayCallback callback);
  /**
   * The relay calls take no connection handle; relay login state and log text go to the
   * GoogleRelayCallback registered with spxrSetCallback.
   */
  public native static int  spxrStartGoogleTalkRelay(int nativePort, String account, String accessToken, String resource, boolean debugLog);
  public native static void spxrStopGoogleTalkRelay();
  public native static int  spxrGetLoginState();
  public native static int spxrInitRosterList();
  public native static int spxrRequestTunnelToRemote(String account, String resource, int byAccount);
  /**
   * Three overloads look up a roster entry by jid and resource, by jid alone, or by index; each
   * writes into the caller's RosterData and returns a boolean.
   */
  public native static boolean spxrGetRosterInfo(String jid, String resource, RosterData data);
  public native static boolean spxrGetRosterInfo(String jid, RosterData data);
  public native static boolean spxrGetRosterInfo(int index, RosterData data);
  
	// CPU 종류를 확인하기 위한 부분
	public native static boolean isCPUSupportNeon();
  public native static boolean isCPUSupportARM7();
  
  public native static void r2CloseConnection(long nativeRefID);
  /**
   * Private overload of the public wrapper above, told apart by its byte[] parameter; callers use
   * the wrapper, which turns the bytes into a String.
   */
  private native static int getCrazyRemoteLibraryVersion(byte[] libraryVersion);
  
}
