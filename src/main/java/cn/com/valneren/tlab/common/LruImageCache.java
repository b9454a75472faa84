/*
 * Two-level image cache for Volley's ImageLoader: an in-memory LruCache backed by files under the
 * app cache directory. getBitmap checks memory, then decodes the file derived from the URL.
 * putBitmap stores a bitmap only when getBitmap finds none, putting it in memory and writing it to
 * disk on a background task. All state is static, so the first instance call fixes the context and
 * image type path for every later caller.
 */
package cn.com.valneren.tlab.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.utils.UtilImageFile;

import com.android.volley.toolbox.ImageLoader;

public class LruImageCache implements ImageLoader.ImageCache {
	protected static final String FILE_PATH = "/cn.com.valneren.tlab/";
	protected static LruCache<String, Bitmap> mMemoryCache;
	protected static LruImageCache lruImageCache;
	protected static Context mContext;
	protected static String mImageTypePath;
	protected static String mImageDir;
	
	/**
	 * Lazily creates the single instance; context and imageTypePath from later calls are ignored.
	 * Not synchronized.
	 */
	public static LruImageCache instance(Context context, String imageTypePath) {
		if(lruImageCache == null) {
			lruImageCache = new LruImageCache();
			mContext = context;
			mImageTypePath = imageTypePath;			
		}
		return lruImageCache;
	}
	
	protected LruImageCache() {
		// Heap limit in KB, the same unit sizeOf reports, e.g. a 64 MB heap gives 65536 and a
		// cache of 8192.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		
		// use 1/8 of the available memory (in KB) for the cache
		final int cacheSize = maxMemory / 8;		
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			protected int sizeOf(String key, Bitmap bitmap) {
            	// Weighs each entry by its pixel bytes in KB, e.g. a 100x100 ARGB_8888 bitmap is
            	// 40000 bytes, counted as 39.
            	return bitmap.getByteCount() / 1024;
            }                
		};		
		// Directory for saved images, under the application's cache path.
		mImageDir = AeonApplication.CACHE_PATH + FILE_PATH;
	}
	
	@Override
	public Bitmap getBitmap(String url) {		
		Bitmap bitmap = mMemoryCache.get(url);
		if(bitmap == null) {
			AeonApplication app = (AeonApplication)mContext.getApplicationContext(); 
			// split treats the image path as a regular expression; a URL ending in a/b.png after
			// it maps to mImageTypePath + "a-b.png".
			String[] strs = url.split(app.getImagePath());
			// Any other split count, such as a URL without the image path, skips the disk lookup
			// and returns null.
			if(strs.length == 2) {
				String strImagePath = mImageTypePath + strs[1].replace("/", "-");
				if(mImageDir.length() != 0) {
					// A file hit is returned but not put into memory, so later calls decode it
					// again.
					bitmap = BitmapFactory.decodeFile(mImageDir + strImagePath);
				}
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// getBitmap also checks the disk, so a URL already saved there is neither cached in memory
		// nor written again.
		if(getBitmap(url) == null) {
			mMemoryCache.put(url, bitmap);
			try {
				AeonApplication app = (AeonApplication)mContext.getApplicationContext(); 
				String[] strs = url.split(app.getImagePath());
				// the url should split into the image path and the file name part
				if(strs.length == 2) {
					// Saved under the type path and dash-joined name that getBitmap derives when
					// it looks the file up.
					new SaveImageAsyncTask(mMemoryCache.get(url), mImageTypePath, strs[1].replace("/", "-")).execute();
				}
			} catch(Exception e) {
				e.printStackTrace();			
			}
		}
	}
	
	public class SaveImageAsyncTask extends AsyncTask<Void, Void, Boolean> {
		Bitmap mBitmap;
		String mImagePath;
		String mFileName;
		public SaveImageAsyncTask(Bitmap bitmap, String imagePath, String fileName) {
			mBitmap = bitmap;
			mImagePath = imagePath;
			mFileName = fileName;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Returns true whatever the save does.
			UtilImageFile.saveImageFile(mBitmap, mImagePath, mFileName);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		
	}
}
