/*
 * Holds the remote screen's pixel buffer and its dirty maps, plus the view transform between
 * client (touch) coordinates and remote screen coordinates. The realloc methods size the buffers.
 * checkUpdatingTileByBlockUpdateInfo turns a server block map into per-tile flags, which
 * isTileUpdated reads and setTileDrawed clears. Pan, zoom, fit and relative-mouse methods write a
 * proposed origin and scale into the mTemp fields, then call validatePositionAndScale, which
 * clamps them and publishes them into the mDisplay fields under the lock. The coordinate
 * conversions read the mDisplay fields, so they reflect the last validated view.
 */
package com.velronor.crazyremote;

import android.util.Log;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.entity.CGPoint;
import com.velronor.crazyremote.entity.CGSize;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteScreenData {
	
	/**
	 * Guards the published mDisplay fields; validatePositionAndScale takes it, and other code can
	 * hold it through lock and unlock.
	 */
	private final ReentrantLock mRemoteScreenDatalock = new ReentrantLock();
	
	//업데이트관련외부변수.
    public int imageWidth= 0; 
    public int imageHeight = 0; 
    public int imageBPP = 0;
    public int imageBytes = 0;
    /**
     * Tile edge in pixels; a 1920x1080 image gives tileX = ceil(1920/128) = 15 and tileY =
     * ceil(1080/128) = 9.
     */
    public static final int PixelsPerTile = 128;
    
    private ByteBuffer mImageData = null;
    
    //현재 시점에서의 원격 화면정보
    public int mRemoteScreenWidth = 0;
    public int mRemoteScreenHeight = 0;
    public int mRemoteScreenBPP = 0;    
    public CGPoint mRemoteMousePosition = new CGPoint(0, 0);
    public boolean mRemoteMouseVisible = false;
    public boolean mScreenModeChanging = true;
    
    //임시블럭정보.
    private ByteBuffer blockUpdateInfo = null;
    /**
     * Server block grid size and block edge in pixels; checkUpdatingTileByBlockUpdateInfo sets
     * them and isChangedTileByBlockInfo reads them.
     */
    public int blockX = 0, blockY = 0, pixelsPerBlock = 0;
    private ByteBuffer tileUpdateInfo = null;
    public int tileX = 0, tileY = 0;
    public boolean useUpdatedTileInfo = false; 
    
    public boolean mWorkMode = false;
    /**
     * Client pixels covered by the main menu and, when it is shown, the keyboard; each
     * validatePositionAndScale recomputes it.
     */
    public float mMarginHeight = 0;
    public boolean updated = false;
    
    public boolean mExpandScreen = false;
    
    //refresh mode 
    public boolean mFitWindow = false;
    
    //문자 display mode
    public boolean mSmallScaled = false;

    //지정된 원격화면 좌표
    public float mRemoteCaptureOriginX = 0;
    public float mRemoteCaptureOriginY = 0;
    public float mRemoteCaptureWidth = 0;
    public float mRemoteCaptureHeight = 0;
    
    //지정된 원격화면 scaling factor
    public float mRemoteCaptureScaleX = 1;
    public float mRemoteCaptureScaleY = 1;
    public float mRemoteMouseX = 0;
    public float mRemoteMouseY = 0;
    
    //relative mouse용 원격화면 좌표
    public float mRelativeMouseX = 0;
    public float mRelativeMouseY = 0;

    //임시로 설정된 diplay
    public float mTempDisplayOriginX = 0;
    /**
     * Proposed view from the latest gesture; only validatePositionAndScale copies it into the
     * mDisplay fields, after clamping.
     */
    public float mTempDisplayOriginY = 0;
    public float mTempDisplayScaleX = 1;
    public float mTempDisplayScaleY = 1;

    //원격화면 display정보 ( 위치(x,y,centerx, centery) )
    public float mDisplayOriginX = 0;
    /**
     * Published view: the origin is the remote point shown at the client's top-left, and the
     * center is the remote point under the client's middle.
     */
    public float mDisplayOriginY = 0;
    public float mDisplayCenterX = 0;
    public float mDisplayCenterY = 0;

    //원격화면 디스플레이스케일 (screen scale, not the mouse scale)
    public float mDisplayScaleX = 1;
    public float mDisplayScaleY = 1;
    
    private SessionActivity mSessionActivity = null;
    
    public RemoteScreenData(SessionActivity activity) {
    	mSessionActivity = activity;    	
    }
    
    
    /**
     * Entertainment mode takes the byte size from the caller and does not allocate the block or
     * tile dirty maps. It drops the block map, so work mode allocates its own buffers again.
     */
    public void reallocScreenBufferForEntertainmentMode(int bufferwidth, int bufferheight, int bpp, int bytes) {
    	// A zero width, height or depth leaves every buffer and size unchanged.
    	if (bufferwidth == 0 || bufferheight == 0 || bpp == 0) return;
    	
    	// The buffer is reused when the byte count is the same, even if width or height changed.
    	if (this.mImageData == null || this.imageBytes != bytes) {
			this.mImageData = ByteBuffer.allocate(bytes);
			Log.i("[CR]", "> Screen image buffer is allocated for Ent-Mode (" + (double)bytes / 1024 + "Kb)");
    	}
    	
    	// Tile counts change only with the size; 1000x700 gives ceil(1000/128) = 8 by
    	// ceil(700/128) = 6.
    	if (this.imageWidth != bufferwidth || this.imageHeight != bufferheight) {
    		this.tileX = (int)Math.ceil((double)bufferwidth / (double)PixelsPerTile);
    		this.tileY = (int)Math.ceil((double)bufferheight / PixelsPerTile);
    	}
    	
    	this.imageWidth = bufferwidth;
    	this.imageHeight = bufferheight;
    	this.imageBPP = bpp;
    	this.imageBytes = bytes;
    	this.blockUpdateInfo = null;
    	this.mImageData.position(0);
    }
    
    public void reallocScreenBufferForWorkMode(int imagewidth, int imageheight, int imagebpp) {
    	if (imagewidth == 0 || imageheight == 0 || imagebpp == 0) return;
    	
    	int imagebytes = 0;
    	
		// A null block map also forces reallocation, and entertainment mode leaves the map null.
		if (this.mImageData == null 
				|| this.blockUpdateInfo == null
				|| this.imageWidth != imagewidth
				|| this.imageHeight != imageheight 
				|| this.imageBPP != imagebpp) {
			// imagebpp acts as bytes per pixel here; 1920x1080x4 gives 8,294,400 bytes.
			imagebytes = imagewidth * imageheight * imagebpp;
			this.mImageData = ByteBuffer.allocate(imagebytes);
			
			// One byte per 16-pixel block, plus an extra row and column; 1920x1080 gives
			// (120+1)*(67+1) = 8228.
			int blockbuffersize = (imagewidth / 16 + 1) * (imageheight / 16 + 1);
			this.blockUpdateInfo = ByteBuffer.allocate(blockbuffersize);
			
			//tiling img
			this.tileX = (int)Math.ceil((double)imagewidth / (double)PixelsPerTile);
    		this.tileY = (int)Math.ceil((double)imageheight / PixelsPerTile);
			// One byte per tile: 1 means the tile must be redrawn and 0 means it has been drawn.
			this.tileUpdateInfo = ByteBuffer.allocate(this.tileX * this.tileY);
			
			Log.d("[CR]", "> Screen image buffer is allocated for Work-Mode (" + (double)imagebytes / 1024 + "Kb), BlockInfoBuffer=" + blockbuffersize + ", TileBufferSize=" + this.tileX * this.tileY);
    	}

    	this.imageWidth = imagewidth;
    	this.imageHeight = imageheight;
    	this.imageBPP = imagebpp;
    	// The sizes are set even when no reallocation happened, so they match the arguments of the
    	// last accepted call.
    	this.imageBytes = imagewidth * imageheight * imagebpp;
    	
    	// Only work mode updates the remote screen size that the view math below uses.
    	this.mRemoteScreenWidth = imagewidth;
    	this.mRemoteScreenHeight = imageheight;
    	this.mRemoteScreenBPP = imagebpp;        
    	
        mImageData.position(0);
        blockUpdateInfo.position(0);
        tileUpdateInfo.position(0);
    }    

    public void clearScreen() {
    	if (mImageData != null) {
    		mImageData.position(0);
    		
    		// Writes imageBytes zero bytes with relative puts, so the position ends at imageBytes.
    		for (int iloop = 0; iloop < imageBytes; iloop++) {
    			mImageData.put((byte)0x00);
    		}
    	}
    }
    
    /**
     * Writes 1 into all tileX*tileY entries, so every tile counts as needing a redraw.
     */
    public void resetUpdatedTile() {
    	if (tileUpdateInfo != null) {
	   		tileUpdateInfo.position(0);	   		
	   		for (int iloop = 0; iloop <  this.tileX * this.tileY; iloop++) {	   			
	   			tileUpdateInfo.put((byte)1);
	   		}    		
    	}
    }
    
    /**
     * Returns the heap buffer's backing array itself, so writes into it change the screen image
     * directly.
     */
    public byte[] getBuffer() {
    	return mImageData.array();
    }
    
    public byte[] getBlockInfoBuffer() {
    	return blockUpdateInfo.array();
    }

    /**
     * Tiles are stored row by row: tile (3, 2) with tileX 15 is at index 33. An index past the
     * limit makes ByteBuffer throw IndexOutOfBoundsException.
     */
    public boolean isTileUpdated(int x, int y) {
    	return (tileUpdateInfo.get((y * this.tileX) + x) == 1);
    }
    
    
    /**
     * An absolute put, so the buffer position does not move.
     */
    public void setTileDrawed(int x, int y) {
		tileUpdateInfo.put((y * this.tileX) + x, (byte)0);
    }
    
    //서버 블락정보기준으로 화면업데이트된 Tile위치를 추출한다. 
    public void checkUpdatingTileByBlockUpdateInfo(int blockx, int blocky, int blockpixel) {
    	
    	// Kept in fields because isChangedTileByBlockInfo reads the grid through them.
    	blockX = blockx;
    	blockY = blocky;
    	pixelsPerBlock = blockpixel;
    	
    	for (int tx = 0; tx < this.tileX; tx++) {
    		for (int ty = 0; ty < this.tileY; ty++) {
    			if (isChangedTileByBlockInfo(tx, ty)) {
    				// Flags are only raised here, never cleared, so a tile stays dirty until
    				// setTileDrawed.
    				tileUpdateInfo.put((ty * this.tileX) + tx, (byte)1);
    			}
    		}
    	}
    }
    
    // A block outside the server's block grid counts as changed.
    private boolean isChangedTileByBlockInfo(int tilex, int tiley) {
    	
    	// Scans the tile's 128x128 pixel area one block at a time and stops at the first changed
    	// block; with 16-pixel blocks that is up to 8x8 entries.
    	int tpx = tilex * PixelsPerTile;
    	int tpy = tiley * PixelsPerTile;
    	
    	for (int iloopx = tpx; iloopx < tpx + PixelsPerTile; iloopx += pixelsPerBlock) {
    		for (int iloopy = tpy; iloopy < tpy + PixelsPerTile; iloopy += pixelsPerBlock) {
    			if ((iloopx / pixelsPerBlock) >= blockX || (iloopy / pixelsPerBlock) >= blockY) {
    				return true;
    			}
    			// The block map is row-major with blockX entries per row; any positive byte counts
    			// as changed.
    			if (blockUpdateInfo.get((blockX * (iloopy / pixelsPerBlock)) + (iloopx / pixelsPerBlock)) > 0) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
   
	//compute relative mouse
	public void initRelativeMouse() {
	    // Starts the virtual pointer at the remote mouse's last known position and moves the view
	    // to center on it.
	    mRelativeMouseX = mRemoteMousePosition.x;
	    mRelativeMouseY = mRemoteMousePosition.y;
	    
	    centerDisplayOnRelativeMouse();
	}
	   
	public void moveRelativeMouse(float addx, float addy) {
		// Client movement is divided by the display scale, so a 10-pixel drag at scale 2 moves the
		// pointer 5 remote pixels.
		CGPoint serverm = clientToServerLength(addx, addy);
		
		mRelativeMouseX += serverm.x;
		mRelativeMouseY += serverm.y;
	
		// Clamped to 0..width-1 and 0..height-1 of the remote screen.
		mRelativeMouseX = Math.max(0, mRelativeMouseX);
		mRelativeMouseY = Math.max(0, mRelativeMouseY);
	
	    mRelativeMouseX = Math.min(mRelativeMouseX, mRemoteScreenWidth  - 1);
	    mRelativeMouseY = Math.min(mRelativeMouseY, mRemoteScreenHeight - 1);
    }
	
	
	//relativemouse 가 화면 중앙에위치되도록 display 위치이동

	public void centerDisplayOnRelativeMouse() {
		
		CGSize clientSize = mSessionActivity.getClientScreenSize();

	    // Half the client size in remote units; the vertical half leaves out mMarginHeight, so the
	    // pointer is centered in the uncovered area.
	    mTempDisplayOriginX = mRelativeMouseX - (clientSize.width / mDisplayScaleX * 0.5f);
	    mTempDisplayOriginY = mRelativeMouseY - ((clientSize.height - mMarginHeight) / mDisplayScaleY * 0.5f);
	
	    validatePositionAndScale();
	}

	
	/**
	 * An axis scrolls only when the pointer is more than allowwidth or allowheight client pixels,
	 * converted to remote units, from the view center on the side that relx or rely points to. The
	 * new view center is the old center moved by twice the step.
	 */
	public void centerDisplayOnRelativeMouseRect(float relx, float rely, float allowwidth, float allowheight) {    
		CGSize clientSize = mSessionActivity.getClientScreenSize();

		float tw = allowwidth / mDisplayScaleX;
		float th = allowheight / mDisplayScaleY;    

		if (relx > 0 && mRelativeMouseX - mDisplayCenterX > tw) {
			mTempDisplayOriginX = mDisplayCenterX - clientSize.width / mDisplayScaleX * 0.5f + relx * 2;
		} else if (relx < 0 && mRelativeMouseX - mDisplayCenterX < -tw) {
			mTempDisplayOriginX = mDisplayCenterX - clientSize.width / mDisplayScaleX * 0.5f + relx * 2;
		}
		
		if (rely > 0 && mRelativeMouseY - mDisplayCenterY > th) {
			mTempDisplayOriginY = mDisplayCenterY - clientSize.height / mDisplayScaleY * 0.5f + rely * 2;
		} else if (rely < 0 && mRelativeMouseY - mDisplayCenterY < -th) {
			mTempDisplayOriginY = mDisplayCenterY - clientSize.height / mDisplayScaleY * 0.5f + rely * 2;
		}
		
		
		validatePositionAndScale();
	}
	
	
	//화면 이동
	public void moveDisplayOrigin(float addx, float addy) {
		// The drag distance is converted with the scale that was in effect before validation.
		CGPoint serverm = clientToServerLength(addx, addy);
		
		mTempDisplayOriginX += serverm.x;
		mTempDisplayOriginY += serverm.y;
	    
	    validatePositionAndScale();
    }
  
	//화면 확대/축소.
   public void scaleScreen(float scalingfactor, float serverfx, float serverfy, float fx, float fy) {

		CGSize clientSize = mSessionActivity.getClientScreenSize();
		ComputerConnectionInfo connectionOption = mSessionActivity.getConnectionOption();

   	//화면확대/축소
		float currentscalex = mDisplayScaleX;
		float currentscaley = mDisplayScaleY;
		
		// Zooming out multiplies the scale but stops at 65% of the fit-to-width scale, capped at
		// 1; a 1080-wide client on a 1920 remote gives min(1, 0.5625*0.65) ≈ 0.366.
		if (scalingfactor < 1.0f) {

			currentscalex *= scalingfactor;
			currentscaley *= scalingfactor;
			
			float scalesmall = Math.min(1.0f, (clientSize.width / (float)mRemoteScreenWidth * 0.65f));
			currentscalex = Math.max(currentscalex, scalesmall);
			currentscaley = Math.max(currentscaley, scalesmall);
		} else {
			// Leaving fit mode first sets both axes to the smaller scale before zooming in.
			if (mFitWindow) {
				mFitWindow = false;    					
				if (currentscalex < currentscaley) {
					currentscaley = currentscalex;					
				} else {
					currentscalex = currentscaley;
				}    							
			}
			// Zooming in stops at 3x; beyond that the scale is left unchanged.
			if (connectionOption.ignoreComputerAspect == false) {
				// When ignoreComputerAspect is false, the new X scale is applied to both axes.
				float newscalex = currentscalex * scalingfactor;
				if (newscalex <= 3) {
					currentscalex = newscalex;
					currentscaley = newscalex;
				}    					
			} else {
				// Otherwise each axis scales on its own, and the step is taken only if both stay
				// within 3.
				float newscalex = currentscalex * scalingfactor;
				float newscaley = currentscaley * scalingfactor;
				
				if (newscalex <= 3 && newscaley <= 3) {
					currentscalex = newscalex;
					currentscaley = newscaley;
				}
			}
		}    					
		
		mTempDisplayScaleX = currentscalex;
		mTempDisplayScaleY = currentscaley;
		
		// Keeps the focal point fixed: remote point serverfx stays under client point fx. For
		// example, serverfx 500, fx 200 at scale 2 gives origin 400.
		mTempDisplayOriginX = serverfx - (fx / mTempDisplayScaleX);
		mTempDisplayOriginY = serverfy - (fy / mTempDisplayScaleY);
	
		validatePositionAndScale();
	}
	

	public void fixedWindow(float currentx, float currenty) {    	

		CGSize clientSize = mSessionActivity.getClientScreenSize(); 
		// Converts with the old view before the scale resets to 1, so the tapped remote point
		// becomes the new view center.
		CGPoint serverPoint = clientToServerPoint(currentx, currenty);
	
		mTempDisplayScaleX = 1.0f;
		mTempDisplayScaleY = 1.0f;
		
		mTempDisplayOriginX = serverPoint.x - (clientSize.width * 0.5f);
		mTempDisplayOriginY = serverPoint.y  - (clientSize.height * 0.5f);
	
		mFitWindow = false;
	
		validatePositionAndScale();
	}

	
	public void fitWindow() {

		ComputerConnectionInfo connectionOption = mSessionActivity.getConnectionOption();
		
		CGSize clientSize = mSessionActivity.getClientScreenSize();
		
		mFitWindow = true;
		
		// With ignoreComputerAspect set, a portrait client uses its height fit, capped at 1, for
		// both axes; otherwise each axis fits on its own, with Y limited to X.
		if (connectionOption.ignoreComputerAspect) {
		    if (clientSize.height > clientSize.width) {
		        mTempDisplayScaleY = Math.min(1, (clientSize.height / (float)mRemoteScreenHeight));
		        mTempDisplayScaleX = mTempDisplayScaleY;
		    } else {
		        mTempDisplayScaleX = Math.min(1, (clientSize.width / (float)mRemoteScreenWidth));
		        mTempDisplayScaleY = Math.min(1, (clientSize.height / (float)mRemoteScreenHeight));
		        mTempDisplayScaleY = Math.min(mTempDisplayScaleY, mTempDisplayScaleX);
		    }    
		    
		    // The origin is 0 here; validatePositionAndScale then centers any axis on which the
		    // image is smaller than the client.
		    mTempDisplayOriginX = 0;
		    mTempDisplayOriginY = 0;        
		} else {
		
		    // Otherwise both axes use the smaller of the width fit and the height fit, with no cap
		    // at 1. If the width fit makes the image at least as tall as the client, the height
		    // fit is used.
		    float fscalex = clientSize.width / mRemoteScreenWidth;
		    float fscaley = clientSize.height / mRemoteScreenHeight;
		    
		    float smallscale = (mRemoteScreenHeight * fscalex >= clientSize.height) ? fscaley : fscalex;
		     
		    mTempDisplayScaleX = smallscale;
		    mTempDisplayScaleY = smallscale;
		    
		    mTempDisplayOriginX = 0;
		    mTempDisplayOriginY = 0;
		}
		
		validatePositionAndScale();

	}    
	
	/**
	 * Clamps the temp view to legal values and publishes it. Margins are set first, then the scale
	 * floor, then the origin bounds, since the bounds depend on the final scale. Centering
	 * replaces the bounds on any axis where the scaled image fits inside the client.
	 */
	public void validatePositionAndScale() {

		boolean fixedy = false;
		
		CGSize clientSize = mSessionActivity.getClientScreenSize();
		
	    float clientWidth = 0.0f;
	    float clientHeight = 0.0f;
	    	
	    boolean bShowMainMenu = mSessionActivity.isShowMainMenu();
	    boolean bShowKeyboard = mSessionActivity.isShowKeyboard();
		
	    float topallowmargin = CrazyRemoteCommon.dpToPixel(20);
				
		clientWidth = clientSize.width;
		clientHeight = clientSize.height;
		
	    // A zero client size leaves both the temp view and the published view unchanged.
	    if ((int)clientWidth == 0 || (int)clientHeight == 0) { 
	    	return; 
	    }    
	    
	    float tempOriginX = mTempDisplayOriginX;
	    float tempOriginY = mTempDisplayOriginY;
	    float tempScaleX = mTempDisplayScaleX;
	    float tempScaleY = mTempDisplayScaleY;
	
	    mMarginHeight = 0;

	    int height = CrazyRemoteCommon.dpToPixel(50);
	    
	    if (bShowMainMenu == false) height = 0;
	
	    // With the keyboard shown, half the client height plus the menu bar counts as covered, and
	    // the Y origin may go 60dp-derived units below zero instead of 20.
	    if (bShowKeyboard) {	
	        topallowmargin = CrazyRemoteCommon.dpToPixel(60);

	        mMarginHeight = height + clientHeight * 0.5f;    

	    } else {    	
	        mMarginHeight = height;    
	    }
	
	    // The same zoom-out floor as in scaleScreen, applied again here so that every path keeps
	    // it.
	    float scalesmall = Math.min(1.0f, (clientWidth / (float)mRemoteScreenWidth) * 0.65f);
	    tempScaleX = Math.max(scalesmall, tempScaleX);
	    tempScaleY = Math.max(scalesmall, tempScaleY);
	
	    tempOriginX = Math.max(0, tempOriginX);
	    // The right bound keeps the view inside the remote width. When the image is narrower than
	    // the client, this bound goes negative and the centering below replaces it.
	    tempOriginX = Math.min((float)mRemoteScreenWidth - clientWidth / tempScaleX, tempOriginX);
	
	    
	    //최대 높이보다 현재 높이가 높다면.	    
	    if (clientHeight >= (mRemoteScreenHeight * tempScaleY)) {
	    	//height
	    	float tempy = -(clientHeight - ((float)mRemoteScreenHeight * tempScaleY)) * 0.5f;
	   	
	    	// Centers vertically with a negative origin: a client 1000 high with a remote 600 high
	    	// at scale 1 gives tempy -200 and origin -200. This is used only if the gap is at
	    	// least mMarginHeight; otherwise Y falls back to the normal bounds.
	    	if (mMarginHeight <= Math.abs(tempy)) {    		
	            tempOriginY = tempy / tempScaleY;
	            fixedy = true;
	    	}
	    }

	    // Horizontal centering has no margin condition: client 1080, remote 1920 at scale 0.5
	    // leaves a 60-pixel gap on each side, so the origin is -120.
	    if (clientWidth >= (mRemoteScreenWidth * tempScaleX)) {    	
	    	float tempx = -(clientWidth - ((float)mRemoteScreenWidth * tempScaleX)) * 0.5f;
	    	tempOriginX = tempx / tempScaleX;
	    }
		    
	    if (fixedy == false) {
	        tempOriginY = Math.max(-topallowmargin, tempOriginY);
	        // The lower bound lets the image bottom rise to mMarginHeight above the client bottom,
	        // so content can scroll out from behind the margin.
	        tempOriginY = Math.min((float)mRemoteScreenHeight + (mMarginHeight - clientHeight) / tempScaleY, tempOriginY);
	    }
	
	    //화면축소상태인가?
	    if (tempScaleX < (clientSize.width / (float)mRemoteScreenWidth)) {
	    	// Set when the scale is below the fit-to-width scale.
	    	mSmallScaled = true;
	    } else {
	    	mSmallScaled = false;
	    }
	    
	    
	    // The temp fields take the clamped values, so the next gesture starts from a legal view.
	    mTempDisplayOriginX = tempOriginX;
	    mTempDisplayOriginY = tempOriginY;
	    mTempDisplayScaleX = tempScaleX;
	    mTempDisplayScaleY = tempScaleY;
	    
		this.lock();
		{
		    // Origin, scale and the center computed from them change together under the lock, so a
		    // reader holding it never sees a mix of two views.
		    mDisplayOriginX = tempOriginX;
		    mDisplayOriginY = tempOriginY;
		    mDisplayScaleX = tempScaleX;
		    mDisplayScaleY = tempScaleY;                
		
			CGPoint center = clientToServerPoint(clientSize.width * 0.5f, clientSize.height * 0.5f);
		    mDisplayCenterX = center.x;
		    mDisplayCenterY = center.y;
		}
		this.unlock();
	}
	
	
	public CGPoint clientToServerLength(float clientlenx, float clientleny) {    	
		// A length has no origin; only the scale applies.
		return new CGPoint(clientlenx / mDisplayScaleX, clientleny / mDisplayScaleY);
	}
	
	
	public CGPoint clientToServerPoint(float clientposx, float clientposy) {
	    CGPoint pos = new CGPoint(clientposx, clientposy);
	    // remote = origin + client / scale; origin 400, scale 2 and client 200 give 500, the
	    // inverse of serverToClientPoint.
	    pos.x = mDisplayOriginX + (clientposx / mDisplayScaleX);
	    pos.y = mDisplayOriginY + (clientposy / mDisplayScaleY);    
	    
	    return pos;
	}


	public CGPoint serverToClientPoint(float serverposx, float serverposy) {
		CGPoint pos = new CGPoint(serverposx, serverposy);
		// client = (remote - origin) * scale.
		pos.x = (serverposx - mDisplayOriginX) * mDisplayScaleX;
		pos.y = (serverposy - mDisplayOriginY) * mDisplayScaleY;
		
		return pos;
	}
	
	/**
	 * Each lock must be paired with unlock on the same thread; since the lock is reentrant, a
	 * holder can still call validatePositionAndScale.
	 */
	public void lock() {
		this.mRemoteScreenDatalock.lock();
	}

	public void unlock() {
		this.mRemoteScreenDatalock.unlock();
	}
	
	/**
	 * Returns the live buffer, so its position is shared with every other user of it.
	 */
	public ByteBuffer getScreenImage() {
		return this.mImageData;		
	}

	public ByteBuffer getBlockUpdateInfo() {
		return this.blockUpdateInfo;
	}
	
	public ByteBuffer getTileUpdateInfo() {
		return this.tileUpdateInfo;
	}
}
