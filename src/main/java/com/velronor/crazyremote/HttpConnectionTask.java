/*
 * Downloads the body of the URL passed as the first parameter on the AsyncTask background thread
 * and hands the decoded text to onPostExecute, which stores it for getResult.
 */
package com.velronor.crazyremote;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class HttpConnectionTask extends AsyncTask<String, Integer, String> {
	private String mResult = "";
	
	@Override
	public String doInBackground(String... params) {

		String result = null;

		try {
			// The whole response goes into a fixed 100 KB buffer; a longer body makes put throw,
			// and the catch turns that into a null result.
			ByteBuffer buffer = ByteBuffer.allocate(1024 * 100);
			byte[] data = new byte[1024];
			int readsize = 0;

			URL url = new URL(params[0]);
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
			
			ByteBuffer strbuffer = ByteBuffer.allocate(buffer.position());
			strbuffer.put(buffer.array(), 0, buffer.position());
			
			result = new String(strbuffer.array());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
	
	@Override
	protected void onPostExecute(String result) {
    	// getResult returns an empty string before this runs and null after a failed download.
    	mResult = result;
	}

	public String getResult() {
		return mResult;
	}
}
