/*
 * Fetches a URL on its own thread: run reads the whole response into memory and stores it in
 * connectionUrl, while mStart and mEnd mark progress so a caller can poll isEnd before reading
 * getResult.
 */
package com.velronor.crazyremote;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class HttpConnectionThread extends Thread {
	private String connectionResult = "";
	private String connectionUrl = "";
	private boolean mStart = false;
	private boolean mEnd = false;

	public HttpConnectionThread(String url) {
		connectionUrl = url;
	}
	
	public boolean isStart() {
		return mStart;
	}
	
	public boolean isEnd() {
		return mEnd;
	}
	
	@Override
	public void run() {
		mStart = true;

		try {
			ByteBuffer buffer = ByteBuffer.allocate(1024 * 100);
			byte[] data = new byte[1024];
			int readsize = 0;

			URL url = new URL(connectionUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
			buffer.position(0);
			try {
				while (true) {
					readsize = in.read(data, 0, 1024);
					if (readsize == -1)
						break;
					
					buffer.put(data, 0, readsize);
				}
			} finally {
				in.close();
				conn.disconnect();
			}
			
			// Only the bytes actually read are copied, so the string, decoded with the platform
			// default charset, has exactly the response length.
			ByteBuffer strbuffer = ByteBuffer.allocate(buffer.position());
			strbuffer.put(buffer.array(), 0, buffer.position());
			
			// the response replaces the URL and is returned by getResult()
			connectionUrl = new String(strbuffer.array());
			
		} catch (Exception e) {
			// On any failure, such as a 5 second timeout or a body over 100 KB, getResult still
			// returns the original URL, and mEnd is set all the same.
			e.printStackTrace();
		}
			
		mEnd = true;
	}
	
	public String getResult() {
		return connectionUrl;
	}
}
