/*
 * Holds every saved and runtime setting for one remote computer connection: identity, addresses
 * and credentials, input and display preferences, stream quality, and status values filled while
 * connected. All fields are public and mutable, and their defaults are set in their declarations.
 * The two address constructors differ only in whether a pin code is used. clone copies each field
 * by assignment into a new instance, and the class is Serializable, so an instance can be stored
 * or passed whole.
 */
package com.velronor.crazyremote.entity;

import com.velronor.crazyremote.CrazyRemoteCommon;
import com.velronor.crazyremote.jni.CrazyRemoteNative;

import java.io.Serializable;

/**
 * 컴퓨터 접속 정보 클래스
 * 
 */
public class ComputerConnectionInfo implements Serializable
{
  /**
   * Kept fixed so that previously serialized instances still deserialize; changing it makes them
   * unreadable.
   */
  private static final long serialVersionUID = -4228751870449031311L;
  public String     uuid = "";
  public String    comuuid = "";
  public String    computerName = "";
  public String       ip           = "";
  public int          port         = 37125;
  /**
   * R2_SERVER_WINDOW is a non-final static, so reading it here initializes CrazyRemoteNative,
   * whose static block loads the native libraries; creating any instance therefore needs those
   * libraries to be present.
   */
  public int          serveros     = CrazyRemoteNative.R2_SERVER_WINDOW;
  public String       password     = "";
  public String       pinCode       = "";
  public boolean     savePassword  = false;
  /**
   * True by default, so the no-argument constructor expects a pin code; the three-argument
   * constructor turns it off.
   */
  public boolean     usePinCode    = true;
  public boolean     mouseRelativeMode      = false;
  public boolean     mouseCapture  = false;
  public boolean     overlayOccupation  = true;
  public boolean     useAudio      = true;
  public boolean     customKeyboard  = true;
  public boolean     supportDriver  = true;
  /**
   * Holds one of the WHEEL_ constants below, from 0 (slowest) to 4 (fastest).
   */
  public int         wheelSpeed    = WHEEL_NORMAL;
  public boolean     customResolution = false;
  public int         resolutionWidth = 1024;
  public int         resolutionHeight = 768;
  public int         controlKeyAlpha = 50;
  public int         keyboardAlpha   = 80;
  /**
   * Quality is kept separately for WiFi and non-WiFi links, defaulting to high and low
   * respectively.
   */
  public int        quality       = ComputerConnectionInfo.QUALITY_HIGH;
  public int        quality_3g     = ComputerConnectionInfo.QUALITY_LOW;
  /**
   * Stored as the enum's ordinal, so reordering ScreenMode would change the meaning of saved
   * values.
   */
  public int       screenMode       = CrazyRemoteCommon.ScreenMode.WORK.ordinal();
  public boolean    rotationLock    = false;
  public boolean    dualsplit       = false;
  public boolean    ignoreComputerAspect = true;
  public boolean     temporaryInfo  = true;
  public boolean     lefthandUser   = false;
  public boolean     mouseIcons    = false;
  public String  extIP        = "";
  public String  localIP      = "";
  public int        extPort       = 37125;
  public int        localPort      = 37125;
  public int        lastsuccess   = 0;
  /**
   * The status_ fields describe the live connection; StatusActivity displays status_3g and the
   * status resolution.
   */
  public boolean     status_3g      = false;
  public int        status_receivedbytes      = 0;
  public int        status_resolutionwidth      = 0;
  public int        status_resolutionheight      = 0;
  public int        status_volume      = 0;
  public String     connectPassword  = "";
  public String          connectIP  = "";
  public int                connectPort  = 0;
  /**
   * When true, StatusActivity shows a relay label instead of connectIP.
   */
  public boolean     isGoogleRelay = false;

  public ComputerConnectionInfo() {}
  
    /**
     * Direct-address form without a pin code: usePinCode is forced to false.
     */
    public ComputerConnectionInfo(String ipParamter, int portParameter, String password)
    {
      ip = ipParamter;
      port = portParameter;
      this.password = password;
      this.usePinCode = false;
    }

    /**
     * Same as the constructor above, but it also stores the pin code and forces usePinCode to
     * true.
     */
    public ComputerConnectionInfo(String ipParamter, int portParameter, String password, String pincode)
    {
      ip = ipParamter;
      port = portParameter;
      this.password = password;
      this.pinCode = pincode;
      this.usePinCode = true;
    }

  @Override
  public ComputerConnectionInfo clone()
  {
    ComputerConnectionInfo clone = new ComputerConnectionInfo();
    
    clone.uuid = uuid;
    clone.comuuid = comuuid;
    clone.computerName = computerName;
    clone.ip        = ip;
    clone.port      = port;
    clone.serveros  = serveros;
    clone.password  = password;
    clone.pinCode    = pinCode;
    clone.savePassword  = savePassword;
    clone.usePinCode  = usePinCode;
    clone.mouseRelativeMode    = mouseRelativeMode;
    clone.mouseCapture          = mouseCapture;
    clone.overlayOccupation  = overlayOccupation;
    clone.useAudio  = useAudio;
    clone.customKeyboard  = customKeyboard;
    clone.supportDriver  = supportDriver;
    clone.wheelSpeed = wheelSpeed;
    clone.customResolution  = customResolution;
    clone.resolutionHeight  = resolutionHeight;
    clone.resolutionWidth  = resolutionWidth;
    clone.quality  = quality;
    clone.quality_3g  = quality_3g;
    clone.screenMode  = screenMode;
    clone.rotationLock  = rotationLock;
    clone.dualsplit  = dualsplit;
    clone.ignoreComputerAspect  = ignoreComputerAspect;
    clone.temporaryInfo  = temporaryInfo;
    clone.lefthandUser  = lefthandUser;
    clone.mouseIcons  = mouseIcons;
    clone.extIP  = extIP;
    clone.localIP  = localIP;
    clone.extPort = extPort;
    clone.localPort = localPort;
    clone.lastsuccess  = lastsuccess;
    clone.status_3g = status_3g;
    clone.status_receivedbytes = status_receivedbytes;
    clone.status_resolutionheight = status_resolutionheight;
    clone.status_resolutionwidth = status_resolutionwidth;
    clone.status_volume = status_volume;
    clone.connectPassword = connectPassword;
    clone.connectIP       = connectIP;
    clone.connectPort     = connectPort;
    clone.controlKeyAlpha = controlKeyAlpha; 
    clone.keyboardAlpha   = keyboardAlpha;
    clone.isGoogleRelay   = isGoogleRelay;
    
    return clone;
  }
  
  /**
   * Scroll wheel speed steps stored in wheelSpeed.
   */
  public static final  int  WHEEL_SLOWEST = 0;
  public static final  int  WHEEL_SLOW        = 1;
  public static final  int  WHEEL_NORMAL      = 2;
  public static final  int  WHEEL_FAST        = 3;
  public static final  int  WHEEL_FASTEST     = 4;

  /**
   * Quality levels stored in quality and quality_3g.
   */
  public static final  int  QUALITY_LOW    = 0;
  public static final  int  QUALITY_MID    = 1;
  public static final  int  QUALITY_HIGH   = 2;
}
