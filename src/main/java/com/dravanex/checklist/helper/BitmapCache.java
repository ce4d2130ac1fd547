/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, with a budget of an eighth
 * of the VM's maximum heap, counted in kilobytes. getInstance() creates the cache on its first
 * call. putBitmap stores only keys that are not already present, and getBitmap and removeBitmap
 * read and drop entries.
 */
package com.dravanex.checklist.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
	
	private static BitmapCache instance;
	private LruCache<String, Bitmap> cache;
	private int maxCacheKb;
	private int cacheSizeKb;
	
	BitmapCache() {
		initCache();
	}
	
	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}
	
	protected void initCache() {
		int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024) ;
		maxCacheKb = maxMemory ;
		// For example, a maximum heap of 262144 KB gives a 32768 KB cache budget.
		cacheSizeKb = maxCacheKb / 8 ;
		cache =
				new LruCache<String, Bitmap>(cacheSizeKb) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getByteCount() / 1024 ;
					}
					@Override
					protected void entryRemoved(boolean evicted, String key,
							Bitmap oldValue, Bitmap newValue) {
						
					}
				} ;
	}
	
	public void putBitmap(String unique, Bitmap bitmap) {
		if (getBitmap(unique) == null) {
			cache.put(unique, bitmap) ;
		}
	}
	
	public Bitmap getBitmap(String unique) {
		return cache.get(unique) ;
	}
	
	public void removeBitmap(String unique) {
		cache.remove(unique) ;
	}
	
}
