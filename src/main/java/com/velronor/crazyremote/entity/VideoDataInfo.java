/*
 * Field-only record of one video frame's layout, capture rectangle and scale;
 * CrazyRemoteNative.r2PopVideoData takes an instance, and any field left unset stays zero.
 */
package com.velronor.crazyremote.entity;

public class VideoDataInfo
{
  public int      fitwindow;
  public int      type;
  public int      width;
  public int      height;
  public int      stride;
  public int      bytes;
  public float    scalefactor;
  public long     timestamp;
  public long     seqnumber;
  public int      capturetop;
  public int      captureleft;
  public int      captureheight;
  public int      capturewidth;
  public int      screenheight;
  public int      screenwidth;
  public float   scalex;
  public float   scaley;
}
