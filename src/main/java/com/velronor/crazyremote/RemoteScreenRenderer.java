/*
 * Renders a remote desktop image with OpenGL ES 1.x and overlays one or two 32x32 pointer sprites.
 * The image is cut into square tiles, each with its own texture and drawn as a two-triangle strip.
 * On every frame onDrawFrame pulls the shared RemoteScreenData from the SessionActivity and takes
 * the display transform from it. Under that data's lock it then re-uploads changed tiles,
 * rebuilding all tile textures and vertex arrays whenever image size or bytes per pixel change.
 * Texture ids, vertex arrays and the recorded screen size and depth are state shared between setup
 * and drawing, and the pointer textures are made in onSurfaceCreated, which GLSurfaceView calls
 * before drawing.
 */
package com.velronor.crazyremote;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.entity.CGPoint;
import com.velronor.crazyremote.entity.CGSize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RemoteScreenRenderer implements GLSurfaceView.Renderer {

	/**
	 * Capacity of the texture id buffer and, at 8 floats per tile, of the vertex and texcoord
	 * arrays; initTexture refuses grids that reach it.
	 */
	static final int MaxTileTextureSize = 1024;

	private SessionActivity mSessionActivity = null;
	
	/**
	 * Remote point shown at the view's top-left (before the view offset) and per-axis scale from
	 * remote pixels to surface pixels; both are refreshed from RemoteScreenData every frame.
	 */
	private CGPoint mOrigin;
	private CGPoint mScale;
	/**
	 * Size and, with mScreenBPP, depth the tile textures were built for; a width or height of 0
	 * means nothing is drawable yet.
	 */
	private CGSize mScreenSize;
	private CGPoint mViewOffset;
	private boolean mbExtendMode;
	/**
	 * Keeps frames blank while the remote side reports a mode change; set from RemoteScreenData in
	 * checkRemoteScreen.
	 */
	private boolean mScreenModeChanging;
	
	/**
	 * Surface size in pixels from onSurfaceChanged; 100x100 only holds until that first call.
	 */
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private IntBuffer mTileTextureIDs = null;
	/**
	 * Number of ids in mTileTextureIDs that hold live textures; 0 forces
	 * setRemoteScreenTextureImage to rebuild.
	 */
	private int mTileTextureCount = 0;

	/**
	 * screen status view data
	 */
	private boolean mMouseTextureLoaded = false;
	/**
	 * Index 0 holds the absolute pointer texture, index 1 the relative pointer texture.
	 */
	private int[] mMouseTextureID = new int[2];
	private CGPoint mMousePointerPosition;
	private boolean mMousePointerShow = true;
	private CGPoint mRelativeMousePointerPosition;
	private boolean mRelativeMouseShow = false;
	private int mScreenBPP;
	
	private Bitmap mMousePointerBitmap = null;
	private Bitmap mRelativeMouseBitmap = null;
	private FloatBuffer mMouseVertices = null;
	private FloatBuffer mMouseTexCoords = null;
	
	/**
	 * Staging buffer for one tile upload; the blank buffer below is never written, so it keeps the
	 * zero fill of a new direct buffer and is copied over edge tiles to paint their unused area
	 * black.
	 */
	private ByteBuffer mTempTileTextureBuffer = null;
	private ByteBuffer mBlankTileTextureBuffer = null;
	/**
	 * One quad per tile, 4 vertices of 2 floats, at float offset tileIndex*8 with tileIndex =
	 * y*tileX+x.
	 */
	private FloatBuffer mSquareVertices = null;
	private FloatBuffer mTexCoords = null;
		
	private int mLogDrawFrames = 0;
	private long mPrevDrawTimeMillis = 0;
	
	private final static String LOG_TAG = "[CR]";
	
	/**
	 * Only allocates buffers and sets defaults; no GL calls happen here, textures are created
	 * later from the renderer callbacks.
	 */
	public RemoteScreenRenderer(SessionActivity parent, Bitmap pointer, Bitmap relative) {
		mSessionActivity  = parent;
		mTileTextureCount = 0;
	
		mTileTextureIDs = IntBuffer.allocate(MaxTileTextureSize);
		mOrigin  = new CGPoint(0,0);
		mScale   = new CGPoint(1,1);
		mScreenSize = new CGSize(0,0);
		mViewOffset = new CGPoint(0,0);
		mMousePointerPosition = new CGPoint(0,0);
		mRelativeMousePointerPosition = new CGPoint(0,0);
		mSurfaceWidth = 100;
		mSurfaceHeight = 100;
		
		// one 128x128 tile, 3 bytes per pixel
		int contentbuffersize = RemoteScreenData.PixelsPerTile * RemoteScreenData.PixelsPerTile * 3;
		mTempTileTextureBuffer = ByteBuffer.allocateDirect(contentbuffersize);
		mBlankTileTextureBuffer = ByteBuffer.allocateDirect(contentbuffersize);
		
		mSquareVertices = getFloatBuffer(MaxTileTextureSize * 4 * 2);
		mTexCoords = getFloatBuffer(MaxTileTextureSize * 4 * 2);

		mbExtendMode = false;
		
		mMousePointerBitmap = pointer;
		mRelativeMouseBitmap = relative;
	}
	
	/**
	 * Deletes both pointer textures only if loadMouseTexture completed, so a second call does
	 * nothing.
	 */
	protected void unloadMouseTexture(GL10 gl) {
		if( mMouseTextureLoaded ) {
			gl.glDeleteTextures(2, mMouseTextureID, 0);
			mMouseTextureLoaded = false;
		}
	}
	
	/**
	 * convert bitmap.getPixels result (ARGB format) to OpenGL RGBA texture format.
	 * caution: up-side down !! ; OpenGL : (0,0) is left-down, Bitmap : (0,0) is left-up.
	 * @param src int array, Bitmap.getPixels result data array
	 * @param width 
	 * @param height
	 * @param dest align by 1 byte
	 */
	protected  void convertRGBAByteBuffer(int[] src, int width, int height, byte[] dest) {
		// Source row y is written to destination row height-1-y; dest needs width*height*4 bytes.
		for(int y=0; y<height; y++) {
			for(int x=0; x<width; x++) {
				int srcpos = y * width + x ;
				int src_a_value = src[srcpos];
				dest[(height-1-y) * width * 4 + x*4 + 0] = (byte) ((src_a_value& 0x00ff0000) >> 16); // R
				dest[(height-1-y) * width * 4 + x*4 + 1] = (byte) ((src_a_value& 0x0000ff00) >> 8);
				dest[(height-1-y) * width * 4 + x*4 + 2] = (byte) (src_a_value& 0x000000ff);
				// Example: pixel 0x80FF0000 gives bytes FF,00,00,80; the sign-extending shift for
				// alpha is harmless because the byte cast keeps only the low 8 bits.
				dest[(height-1-y) * width * 4 + x*4 + 3] = (byte) ((src_a_value& 0xff000000) >> 24); // A
			}
		}
	}
	
	/**
	 * The relative bitmap is read into buffers sized from the pointer bitmap, so both bitmaps must
	 * be the same size; the size check above only logs and carries on.
	 */
	protected void loadMouseTexture(GL10 gl) {
		
		// load mouse pointer
		if( mMousePointerBitmap.getWidth() != 32 || mMousePointerBitmap.getHeight() != 32 ||
			mMousePointerBitmap.getWidth() != mRelativeMouseBitmap.getWidth() || mMousePointerBitmap.getHeight() != mRelativeMouseBitmap.getHeight() ) {
			Log.e(LOG_TAG, "> mouse pointer bitmap is not correct. size must be 32x32. ("+mMousePointerBitmap.getWidth() + "," + mMousePointerBitmap.getHeight()  + ")"
				+ "(" +mRelativeMouseBitmap.getWidth() + "," + mRelativeMouseBitmap.getHeight() + ")");
		}
		gl.glGenTextures(2, mMouseTextureID, 0);
		mMouseVertices = getFloatBuffer(2*4);
		mMouseTexCoords = getFloatBuffer(2*4);

		ByteBuffer byteBuffer = ByteBuffer.allocate(mMousePointerBitmap.getWidth()*mMousePointerBitmap.getHeight()*4);	
	
		// load mouse pointer bitmap to gl texture
		IntBuffer intBuffer = IntBuffer.allocate(mMousePointerBitmap.getWidth()*mMousePointerBitmap.getHeight());
		mMousePointerBitmap.getPixels(intBuffer.array(), 0, mMousePointerBitmap.getWidth(), 0, 0, mMousePointerBitmap.getWidth(), mMousePointerBitmap.getHeight());
		convertRGBAByteBuffer(intBuffer.array(), mMousePointerBitmap.getWidth(), mMousePointerBitmap.getHeight(), byteBuffer.array());
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mMouseTextureID[0]);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// The upload reads from the buffer's position, so it is set to 0 first.
		byteBuffer.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, mMousePointerBitmap.getWidth(), mMousePointerBitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer);
		
		// load relative pointer bitmap to gl texture
		mRelativeMouseBitmap.getPixels(intBuffer.array(), 0, mRelativeMouseBitmap.getWidth(), 0, 0, mRelativeMouseBitmap.getWidth(), mRelativeMouseBitmap.getHeight());
		convertRGBAByteBuffer(intBuffer.array(), mRelativeMouseBitmap.getWidth(), mRelativeMouseBitmap.getHeight(), byteBuffer.array());
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mMouseTextureID[1]);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		byteBuffer.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, mRelativeMouseBitmap.getWidth(), mRelativeMouseBitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer);
		
		// Quad corners in surface pixels with y growing downward, (0,0) to (31,31) for a 32x32
		// bitmap; the top-left corner gets t=1, the last row written by convertRGBAByteBuffer and
		// so the bitmap's top row, which keeps the sprite upright.
		mMouseVertices.put(0, 0);
		mMouseVertices.put(1, 0);
		mMouseVertices.put(2, (mMousePointerBitmap.getWidth()-1));
		mMouseVertices.put(3, 0);
		mMouseVertices.put(4, 0);
		mMouseVertices.put(5, (mMousePointerBitmap.getHeight()-1));
		mMouseVertices.put(6, (mMousePointerBitmap.getWidth()-1));
		mMouseVertices.put(7, (mMousePointerBitmap.getHeight()-1));
		mMouseTexCoords.put(0, 0.0f);
		mMouseTexCoords.put(1, 1.0f);
		mMouseTexCoords.put(2, 1.0f);
		mMouseTexCoords.put(3, 1.0f);
		mMouseTexCoords.put(4, 0.0f);
		mMouseTexCoords.put(5, 0.0f);
		mMouseTexCoords.put(6, 1.0f);
		mMouseTexCoords.put(7, 0.0f);
		Log.i(LOG_TAG, "> load mouse pointer texture");
		mMouseTextureLoaded = true;
		
	}

	/**
	 * Direct, native-order buffer of size floats (size*4 bytes) as glVertexPointer and
	 * glTexCoordPointer take; later writes use absolute indices, so position stays 0.
	 */
	FloatBuffer getFloatBuffer(int size) {
		ByteBuffer tempblobBuffer = ByteBuffer.allocateDirect(size * 4);
		tempblobBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buff = tempblobBuffer.asFloatBuffer();
		buff.position(0);
		return buff;
	}
	
	public void setExtendMode(boolean ex) {
		this.mbExtendMode = ex;
	}

	/**
	 * Creates tilex*tiley textures with linear filtering and edge clamping, then fills one quad
	 * per tile in remote pixels with y counted up from the bottom; returns false when the grid
	 * does not fit the id buffer.
	 */
	protected boolean initTexture(GL10 gl, int screenwidth, int screenheight, int tilex, int tiley, int pixelspertile) {
		// generate texture ID
		mTileTextureCount = tilex * tiley ;
		// With 1024 ids available, a grid of exactly 1024 tiles is refused too; on refusal
		// mTileTextureCount goes back to 0, since no ids were made.
		if( mTileTextureCount < MaxTileTextureSize ) {
			gl.glGenTextures(mTileTextureCount, mTileTextureIDs.array(), 0);
		}
		else {
			mTileTextureCount = 0;
			return false;
		}
		
		// texture parameters 
		for(int i=0; i<mTileTextureCount; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTileTextureIDs.get(i));
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		}

		// Texture vertices and tex coordinates
		mTempTileTextureBuffer.position(0);
		for(int x=0; x<tilex; x++) {
			for(int y=0; y<tiley; y++) {
				int ox = pixelspertile * x;
				int oy = pixelspertile * y;
				int buffposition = (y * tilex + x) * 8;
				// Example with screenheight 720 and pixelspertile 128: tile row 0 spans y 591 to
				// 719 and row 1 spans 463 to 591, so row 0 ends up on top once onDrawFrame flips
				// y. Edge quads reach past the image; that area shows the blank fill.
				mSquareVertices.put(buffposition + 0, ox);                   mSquareVertices.put(buffposition + 1, (screenheight-1-oy-pixelspertile));
				mSquareVertices.put(buffposition + 2, ox + pixelspertile);   mSquareVertices.put(buffposition + 3,	(screenheight-1-oy-pixelspertile));
				mSquareVertices.put(buffposition + 4, ox);                   mSquareVertices.put(buffposition + 5, (screenheight-1-oy));
				mSquareVertices.put(buffposition + 6, ox + pixelspertile);   mSquareVertices.put(buffposition + 7, (screenheight-1-oy));
				// Vertex order is bottom-left, bottom-right, top-left, top-right for a triangle
				// strip; the top edge gets t=0, where the tile's first copied row is stored.
				mTexCoords.put(buffposition + 0,	0.0f);         mTexCoords.put(buffposition + 1,	1.0f);
				mTexCoords.put(buffposition + 2,	1.0f);         mTexCoords.put(buffposition + 3,	1.0f);
				mTexCoords.put(buffposition + 4,	0.0f);         mTexCoords.put(buffposition + 5,	0.0f);
				mTexCoords.put(buffposition + 6,	1.0f);         mTexCoords.put(buffposition + 7,	0.0f);
			}
		}
		return true;
	}
	
	/**
	 * Frees mTileTextureCount ids, so the count must still equal the number generated; setting it
	 * to 0 also makes setRemoteScreenTextureImage rebuild.
	 */
	protected void deleteTexture(GL10 gl) {
		if( mTileTextureCount > 0 ) {
			gl.glDeleteTextures(mTileTextureCount, mTileTextureIDs);	
			mTileTextureCount = 0;
		}
	}

	/**
	 * check remote screen texture and display vertices 
	 */
	public void checkRemoteScreen(GL10 gl) {

		RemoteScreenData data = mSessionActivity.getRemoteScreenData();

		// Once set, the flag is cleared only when a locked update below reads false from the data.
		if( data.mScreenModeChanging ) {
			mScreenModeChanging = true;
		}

		// update screen data display transform
		if( data.mWorkMode ) {
			// In work mode the data supplies the view scale and origin directly.
			mScale.set(data.mDisplayScaleX,  data.mDisplayScaleY);
			mOrigin.set(data.mDisplayOriginX, data.mDisplayOriginY);
		}
		else {
			// transform client display to controlled entire screen
			CGSize clientscreensize = mSessionActivity.getClientScreenSize();
			// Scale maps capture coordinates onto the client screen: a client width of 1080 over
			// an image width of 1920 gives csx 0.5625, then multiplied by the capture scale.
			float csx = clientscreensize.width / (float)data.imageWidth;
			float csy = clientscreensize.height / (float)data.imageHeight;
			mScale.set(data.mRemoteCaptureScaleX * csx, data.mRemoteCaptureScaleY * csy);
			mOrigin.set(data.mRemoteCaptureOriginX, data.mRemoteCaptureOriginY);
		}
		mbExtendMode = data.mExpandScreen;

		// update texture
		if (data.updated) {
			// The lock is held for the whole upload and released in finally, so an exception,
			// which is only logged, never leaves it held.
			data.lock();
			data.updated = false;
			mScreenModeChanging = data.mScreenModeChanging;
			try {
				setRemoteScreenTextureImage(gl, data);
			}
			catch (Exception e) {
				Log.i(LOG_TAG, "> ### load remote screen exception " + e.getMessage());
			}
			finally {
				data.unlock();
			}
		}
	}
	
	/**
	 * read remote mouse data from RemoteScreenData into view positions
	 */
	public void checkMouseInfo() {
		RemoteScreenData data = mSessionActivity.getRemoteScreenData();
		// Same origin and scale as the tiles: remote x 500, origin x 100 and scale 0.5 give
		// surface x 200.
		mMousePointerPosition.x = (data.mRemoteMousePosition.x - mOrigin.x) * mScale.x;
		mMousePointerPosition.y = (data.mRemoteMousePosition.y - mOrigin.y) * mScale.y;
		mMousePointerShow = data.mRemoteMouseVisible;
		mRelativeMouseShow = mSessionActivity.isRelativeMouseOn();
		// The relative pointer position is only refreshed while that pointer is shown.
		if( mRelativeMouseShow) {
			mRelativeMousePointerPosition.x = (data.mRelativeMouseX - mOrigin.x) * mScale.x;
			mRelativeMousePointerPosition.y = (data.mRelativeMouseY - mOrigin.y) * mScale.y;
		}
	}
	
	/**
	 * Rebuilds textures when size or depth changes or none exist; if initTexture refuses, it
	 * returns before recording the new size, so the next update tries again.
	 */
	public void setRemoteScreenTextureImage(GL10 gl, RemoteScreenData data) {
		
		if (mScreenSize.width 	!= data.imageWidth  || mScreenSize.height 	!= data.imageHeight ||
			mScreenBPP       	!= data.imageBPP    || mTileTextureCount == 0 ) {
			//remove old texture and create new texture
			deleteTexture(gl);
			boolean result = initTexture(gl, data.imageWidth, data.imageHeight, data.tileX, data.tileY, RemoteScreenData.PixelsPerTile);
			if( !result ) {
				return ;
			}
			mScreenSize = new CGSize(data.imageWidth, data.imageHeight);
			mScreenBPP = data.imageBPP;
			Log.d(LOG_TAG, "> Set Remote Screen Texture Size ( " + data.imageWidth + " x " + data.imageHeight + " )");
		}
		
		// fill tile texture buffer and bind / update texture
		int updatedtiles = 0;
		int tilex = data.tileX;
		int tiley = data.tileY;
		for(int x=0; x<tilex; x++) {
			for(int y=0; y<tiley; y++) {
				// With per-tile flags only changed tiles are copied and their flags cleared;
				// without them every tile is re-uploaded.
				if( data.useUpdatedTileInfo ) {
					if( !data.isTileUpdated(x,y) ) {
						continue;
					}
					data.setTileDrawed(x,y); // update flag reset
				}
				
				updatedtiles++;
				
				// clear tile buffer at edge tiles
				if( y==tiley-1 || x==tilex-1 ) {
					// A partial tile would otherwise keep pixels left in the staging buffer by the
					// previous tile, so it is reset to black first.
					mTempTileTextureBuffer.position(0);
					mBlankTileTextureBuffer.position(0);
					mTempTileTextureBuffer.put(mBlankTileTextureBuffer);
				}

				// tile buffer line by line read
				int tilepixelx = (x * RemoteScreenData.PixelsPerTile);
				int tilepixely = (y * RemoteScreenData.PixelsPerTile);
				for(int t=0; t<RemoteScreenData.PixelsPerTile; t++ ) {
					if( (tilepixely+t) >= mScreenSize.height ) {
						break;
					}
					// Example: width 1000, bpp 3, tile column 7 starts at pixel 896, so xlength is
					// 104 and each row copies 312 bytes from offset (row*1000+896)*3.
					int xlength = Math.min(RemoteScreenData.PixelsPerTile, (int)mScreenSize.width-tilepixelx);
					// Rows in the tile buffer are PixelsPerTile*bpp bytes apart, whatever width is copied.
					mTempTileTextureBuffer.position(t * RemoteScreenData.PixelsPerTile*mScreenBPP);
					mTempTileTextureBuffer.put(data.getBuffer(),
											(tilepixely+t)*(int)mScreenSize.width*mScreenBPP + tilepixelx*mScreenBPP,
											mScreenBPP*xlength);
				}
				mTempTileTextureBuffer.position(0);
				
				// create or update texture
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mTileTextureIDs.get(y * tilex + x));
				// Depth 3 is sent as RGB bytes and depth 2 as RGB 5-6-5; any other depth uploads
				// nothing.
				if( mScreenBPP == 3 ) {
					gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, RemoteScreenData.PixelsPerTile, RemoteScreenData.PixelsPerTile, 0,
							GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, mTempTileTextureBuffer );
				}
				else if(mScreenBPP == 2 ) {
					gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, RemoteScreenData.PixelsPerTile, RemoteScreenData.PixelsPerTile, 0,
							GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, mTempTileTextureBuffer );
				}
			}
		}
	}
			
	public void onDrawFrame(GL10 gl) {
			
		// draw remote screen 
		gl.glClearColor(0,0,0,1);
		// Clearing comes first so every early return still leaves a black frame.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		if( mSurfaceWidth == 0 || mSurfaceHeight == 0 ) {
			return;
		}
		
		// check texture data
		checkRemoteScreen(gl);
		
		// Nothing is drawn during a mode change or before tile textures and a screen size exist.
		if( mScreenModeChanging || mTileTextureCount == 0 || mScreenSize.width == 0 || mScreenSize.height == 0 ) {
			return ;
		}
		
		// View cordination X-Right Y-UP Z-Front
		if( mbExtendMode ) {
			// Fits the whole remote image to the surface, ignoring mScale and mOrigin; the flip
			// and shift turn the bottom-up tile y back into a top-down remote y.
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0.0f, (int)mScreenSize.width, (int)mScreenSize.height, 0.0f, 0.0f, 100.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glScalef(1, -1, 1); 
			gl.glTranslatef(0, -(int)mScreenSize.height, 0);
		}
		else {
			// Read bottom to top for a vertex: center the image, scale with y flipped, move back
			// by half the scaled size, subtract origin times scale, add the view offset; remote y
			// py lands at (py-origin.y)*scale.y plus the offset, as in checkMouseInfo.
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0.0f, mSurfaceWidth, mSurfaceHeight, 0.0f, 0.0f, 100.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glTranslatef((int)mViewOffset.x, (int)mViewOffset.y, 0.0f);
			gl.glTranslatef((int)(-mOrigin.x*mScale.x), (int)(-mOrigin.y*mScale.y), 0.0f);
			gl.glTranslatef((int)((mScreenSize.width*0.5f)*mScale.x), (int)((mScreenSize.height*0.5f)*mScale.y), 0.0f);
			gl.glScalef(mScale.x, -mScale.y, 1); 
			gl.glTranslatef((int)(-mScreenSize.width*0.5f), (int)(-mScreenSize.height*0.5f), 0);
		}

		mSquareVertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mSquareVertices);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		mTexCoords.position(0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		
		// Tile i uses vertices 4i to 4i+3, the same index as its texture id.
		for(int texture=0; texture<mTileTextureCount; texture++ ) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTileTextureIDs.get(texture) );
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, texture*4, 4);
		}

		// mouse Pointer
		checkMouseInfo();
		// Pointers are drawn after the tiles with alpha blending in a surface-pixel projection;
		// the matrices are pushed and popped so the tile transforms are restored.
		if( mMousePointerShow || mRelativeMouseShow ) {
			mMouseVertices.position(0);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mMouseVertices);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			mMouseTexCoords.position(0);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mMouseTexCoords);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_BLEND);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glOrthof(0.0f, mSurfaceWidth, mSurfaceHeight, 0.0f, 0.0f, 100.0f);
			if( mMousePointerShow ) {
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glTranslatef((int)mMousePointerPosition.x, (int)mMousePointerPosition.y, 0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mMouseTextureID[0] );
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
			}
			if( mRelativeMouseShow ) {
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glTranslatef((int)mRelativeMousePointerPosition.x, (int)mRelativeMousePointerPosition.y, 0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mMouseTextureID[1] );
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
			}
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glDisable(GL10.GL_BLEND);
		}

		// Unbinds and disables texturing so each frame starts from the state the code above
		// enables.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * The stored size drives the non-extend and pointer projections; 0 in either dimension makes
	 * onDrawFrame stop after clearing.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.i(LOG_TAG, "> Surface Changed (" + width + ", " + height + ")");
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
	}

	/* drop tile textures and reload mouse textures */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i(LOG_TAG, "> Surface Created");
		// Zeroing the tile count makes the next update rebuild every tile texture; pointer
		// textures are deleted and made again.
		deleteTexture(gl);
		unloadMouseTexture(gl);
		loadMouseTexture(gl);
	}

}
