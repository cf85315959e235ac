/*
 * Downloads images by URL into files under a cache directory and returns file Uris. load returns a
 * Uri at once while an in-memory soft reference still holds one. Otherwise it returns null and
 * starts a background task that calls fetchCachedUri and reports to the listener on the main
 * thread. fetchCachedUri reuses a file already on disk and downloads only when none exists, while
 * loadDrawable is a separate blocking fetch that bypasses the cache.
 */
package com.brimerex.safetyx.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ImageLoader2
{
	/**
	 * Soft references let the VM drop cached Uris under memory pressure, so an entry can be
	 * missing even after a load has finished.
	 */
	private HashMap<String, SoftReference<Uri>> uriCache = new HashMap<String, SoftReference<Uri>>();
	
	/**
	 * A null return means the result will arrive through the listener, which is not called on a
	 * cache hit. A second call for the same URL before the first task ends starts another task.
	 */
	public Uri load(String url, ImageLoadListener listener)
	{
		if(uriCache.containsKey(url))
		{
			SoftReference<Uri> sftUri = uriCache.get(url);
			
			Uri cachedUri = sftUri.get();
			
			if(cachedUri != null)
			{
				return cachedUri;
			}
		}
		
		(new LoadImageTask(url, listener)).execute();
		
		return null;
	}
	
	private final class LoadImageTask extends AsyncTask<Integer,Integer,Uri>{

		private String url;
		private ImageLoadListener listener;

		public LoadImageTask(String url, ImageLoadListener listener){
			this.url = url;
			this.listener = listener;
			
		}

		@Override
		protected Uri doInBackground(Integer... params){
			File tmp = new File(FileManager.getModuleDirPath("OkHttpCache"));
			Uri cachedUri = null;
			try {
				cachedUri = fetchCachedUri(url, tmp);
				
				// A null Uri from a non-200 response is still stored, so later loads find the key
				// with an empty reference and fetch again.
				uriCache.put(url, new SoftReference<Uri>(cachedUri));
			}
			catch(Exception e) {
				e.printStackTrace();
				LogUtil.logException("AsyncImageTask", e);
			}
			// After an exception the listener is still called, with null.
			return cachedUri;
		}

		@Override
		protected void onPostExecute(Uri cacheUri)
		{
			deliverResult(cacheUri);
		}

		protected void deliverResult(Uri cacheUri)
		{
			super.onPostExecute(cacheUri);
			listener.imageLoaded(cacheUri, url);
		}
	}

	/**
	 * Blocks the calling thread and returns null on a malformed URL or an I/O failure.
	 */
	public static Drawable loadDrawable(String imageUrl) {Drawable drawable = null;
	try {
	URL url = new URL(imageUrl);
	InputStream i = (InputStream) url.getContent();
	drawable = Drawable.createFromStream(i, "src");
	} catch (MalformedURLException e) {
	e.printStackTrace();
	} catch (IOException e) {
	e.printStackTrace();
	}

	return drawable;
	}

	public Uri fetchCachedUri(String url, File cache) throws Exception{

			// cache file name: hash of the URL followed by its last path segment
			int index = url.lastIndexOf("/");
			String fileName = ToastUtil.digest(url) + url.substring(index + 1);

			File cachedImage = new File(cache, fileName);
			
			LogUtil.logInfo("=======getImageCacheURI======="+cachedImage.getPath()+" path:"+url+" cache:"+cache.getPath());

			// Any existing file counts as a hit; its age and size are not checked.
			if (cachedImage.exists())
			{
				return Uri.fromFile(cachedImage);
			}
			else{
				URL imgUrl = new URL(url);
				HttpURLConnection htc  =   (HttpURLConnection) imgUrl.openConnection();
				// Connecting may take 3 seconds and each read 30.
				htc.setConnectTimeout(3000);
				htc.setReadTimeout(30000);
				htc.setRequestMethod("GET");
				htc.setDoInput(true);
				 // Any status other than 200 returns null and writes no file.
				 if(htc.getResponseCode()   ==   200){     
				   InputStream is = htc.getInputStream();    //获得图片的数据流
				   // The copy takes the cache name only once complete, so a failed copy is never
				   // a cached hit.
				   File partial = new File(cache, fileName + ".part");
				   FileOutputStream fos = new FileOutputStream(partial);
				   int hasRead = 0;
				   byte[] buffer = new byte[1024];
				   // read returns -1 only at end of stream; each pass writes just the bytes read,
				   // which may be fewer than 1024.
				   while((hasRead=is.read(buffer))!= -1){
				   fos.write(buffer, 0, hasRead);
				   }
				   is.close();
				   fos.close();
				   partial.renameTo(cachedImage);
				   return Uri.fromFile(cachedImage);
				   }
				return null;
			}
	}
	
	public interface ImageLoadListener
	{
		public void imageLoaded(Uri cacheUri, String url);
	}
}
