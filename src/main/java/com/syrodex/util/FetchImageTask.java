/*
 * Downloads one image on a background thread and hands the decoded bitmap, with its URL, to an
 * ImageResponseHandler on the main thread. doInBackground treats the first parameter as the URL,
 * and onPostExecute forwards the result through deliverBitmap; close drops the handler and URL so
 * a later result is not delivered.
 */
package com.syrodex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FetchImageTask extends AsyncTask<String, Void, Bitmap>
{
	private String url;
	private ImageResponseHandler responseHandler;
	private Boolean inProgress=false;
	

	public FetchImageTask(ImageResponseHandler _imageResponseImpl)
	{
		responseHandler=_imageResponseImpl;
	}
	
	protected Bitmap doInBackground(String... params)
	{
		Bitmap bitmap=null;
		
		// With no parameters nothing is fetched and null reaches the handler.
		if(params!=null && params.length>0)
		{
			url=params[0];
			inProgress=true;
			try
			{
				URL imageUrl = new URL(url);
				URLConnection ucon=null;
				InputStream is=null;
				BufferedInputStream bis=null;
				
				ucon= imageUrl.openConnection();
				try
				{
				// The 30000 ms limit covers connecting only, not reading the body.
				ucon.setConnectTimeout(30000);
				is = ucon.getInputStream();
				bis = new BufferedInputStream(is);
				
			    // decodeStream yields null when the bytes are not a decodable image, and the
			    // handler then receives null.
			    Bitmap bm = BitmapFactory.decodeStream(bis);

				bitmap=bm;
				}
				finally
				{
					// Runs even when decoding throws: the buffered stream closes the stream it
					// wraps, and an HTTP connection is disconnected.
					if(bis!=null) bis.close();
					if(ucon instanceof HttpURLConnection) ((HttpURLConnection)ucon).disconnect();
				}
			}
			catch (IOException e) 
			{
			    e.printStackTrace();
			    if (RFMLog.canLogErr()) 
			    {
					Log.e("FetchImageTask", "An error occurred while downloading image " + url);
				}
			}
			catch (Exception e)
			{
			    e.printStackTrace();
			    if (RFMLog.canLogErr()) 
			    {
					Log.e("FetchImageTask", "An error occurred while downloading image " + url);
			    }
			}
		}
		return bitmap;
	}
	
	protected void deliverBitmap(Bitmap bmp)
	{
		synchronized (inProgress) {
			if(responseHandler!=null)
			{
				inProgress=false;//Using this boolean to check if there is an image request outstanding.
				responseHandler.sendResponse(url, bmp);
			}
		}	
	}
	
	protected void onPostExecute(Bitmap bmp)
	{
		deliverBitmap(bmp);
	}
	
	public void close()
	{
		synchronized (inProgress) {
			inProgress = false;
			responseHandler = null;
			url=null;
		}
	}
}
