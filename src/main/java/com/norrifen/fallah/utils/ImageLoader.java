package com.norrifen.fallah.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into image views, keeping the results in a memory cache.
 * Subclasses say how a bitmap is made from the data they are given.
 */
public abstract class ImageLoader {

	/**
	 * Two worker threads shared by every loader; further loads wait in the queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

	private final int mImageSize;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The data each view waits for, so a recycled view only shows its latest image. */
	private final Map<ImageView, Object> mPending = new WeakHashMap<ImageView, Object>();
	private LruCache<String, Bitmap> mCache;
	private int mLoadingImage;

	public ImageLoader(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	/** Makes the bitmap for the given data on a worker thread; null when there is none. */
	protected abstract Bitmap processBitmap(Object data);

	public int getImageSize() {
		return mImageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/** A memory cache of the given share (0.05 to 0.8) of the heap, in kilobytes. */
	public void addImageCache(FragmentManager fragmentManager, float memCacheSizePercent) {
		// Size is in kilobytes: 0.1 of a 64 MB heap gives 6554 KB.
		int size = Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
		mCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry is weighed in kilobytes, to match the cache size.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public void loadImage(final Object data, final ImageView imageView) {
		final String key = String.valueOf(data);
		// Without a cache, every load goes to a worker thread.
		Bitmap cached = (data == null || mCache == null) ? null : mCache.get(key);
		synchronized (mPending) {
			// Recorded before either return, so a late result for older data is dropped even when
			// this image comes from the cache.
			mPending.put(imageView, data);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(mLoadingImage);
		// Null data only shows the loading image.
		if (data == null) {
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = processBitmap(data);
				// No bitmap leaves the loading image in place.
				if (bitmap == null) {
					return;
				}
				if (mCache != null) {
					mCache.put(key, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mPending) {
							// The view may have been given other data since; only the latest
							// data's image is shown.
							if (data.equals(mPending.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes the image at no less than the requested size, sampling down by powers of two.
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth,
			int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size; no pixels are decoded.
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		int sampleSize = 1;
		// Doubles while both sides stay at least the request: 1000 by 800 for 200 by 200 gives 4,
		// decoding to 250 by 200.
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}
}
