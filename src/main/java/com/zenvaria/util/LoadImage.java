/*
 * Wraps the Universal Image Loader singleton so screens can show remote images with shared option
 * presets. When starting a load runs out of memory, they fall back to the photoview_load drawable.
 * Each display method hands the URL, the view and either a preset or per-call options to
 * ImageLoader.displayImage. The overloads with a boolean load only when the view's tag equals the
 * URL. Some calls pass the shared static listener, which collects each loaded bitmap with its view
 * until clearBitmaps or recycleBitmaps empties both lists. saveBitmap loads synchronously, writes
 * a PNG to the app's image folder and reports success through a Handler message.
 */
package com.zenvaria.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zenvaria.app.MyApp;
import com.zenvaria.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadImage {
	/**
	 * Default preset. RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 image takes
	 * about 2 MB rather than 4 MB. Results are kept in both the memory cache and the disk cache.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Full-quality preset with neither cache, so every display fetches and decodes again.
	 * photoview_load covers the loading, empty-URL and failed states.
	 */
	public static DisplayImageOptions options_nocache = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.photoview_load).showImageForEmptyUri(R.drawable.photoview_load).showImageOnFail(R.drawable.photoview_load)
			.bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(false).cacheOnDisc(false).displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Used by getImg_news and by the tag-checked getImage_no; its settings match those of options.
	 */
	static DisplayImageOptions options_news = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Used by getImage_flw.
	 */
	static DisplayImageOptions options_no = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Shared by every call that passes it, so its lists gather bitmaps from all those views until
	 * one of its clear methods runs.
	 */
	static public ClearBitmapListener listener = new ClearBitmapListener();
	static public ImageLoadingListener loadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};


	/**
	 * Builds a fresh options object on each call. It uses the caller's drawable for the loading,
	 * empty-URL and failure states and caches both in memory and on disk.
	 */
	private static DisplayImageOptions mOptions(int drawable){
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable).showImageOnFail(drawable)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}
	/**
	 * Same as mOptions except that the disk cache is off, so only the memory cache can spare a
	 * fresh fetch.
	 */
	private static DisplayImageOptions  nodisc_Options(int drawable){
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable).showImageOnFail(drawable)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(false).displayer(new SimpleBitmapDisplayer())
				.build();
	}


	/**
	 * Catches only an OutOfMemoryError raised while starting the load. It then shows
	 * photoview_load, not the caller's drawable.
	 */
	public static void setImage(ImageView imaGoodsImg,String goodsImg, int drawable){
		try{
			ImageLoader.getInstance().displayImage(goodsImg,imaGoodsImg, mOptions(drawable));
		}catch(OutOfMemoryError ex){
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}
	public static void setImage_nodisc(ImageView imaGoodsImg,String goodsImg, int drawable,boolean tag){
		try{
			// The view's tag must be set and non-null, because a null tag makes getTag().equals
			// throw a NullPointerException that is not caught here. When the tag names a different
			// URL, this load never starts.
			if(imaGoodsImg.getTag().equals(goodsImg)){
				// Passes the shared listener, so the bitmap and its view are recorded for a later
				// clearBitmaps or recycleBitmaps.
				ImageLoader.getInstance().displayImage(goodsImg,imaGoodsImg, nodisc_Options(drawable),LoadImage.listener);
			}
		}catch(OutOfMemoryError ex){
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}
	public static void setImage(ImageView imaGoodsImg,String goodsImg, int drawable,boolean tag){
		try{
			if(imaGoodsImg.getTag().equals(goodsImg)){
				ImageLoader.getInstance().displayImage(goodsImg,imaGoodsImg, mOptions(drawable));
			}
		}catch(OutOfMemoryError ex){
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}

	public static void getImage(ImageView imaGoodsImg,String goodsImg){
		try {
			ImageLoader.getInstance().displayImage(goodsImg,imaGoodsImg, options);
		} catch (OutOfMemoryError ex) {
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}

	public static void getImage(ImageView imaGoodsImg,String goodsImg,boolean tag){
		try {
			if(imaGoodsImg.getTag().equals(goodsImg)){
				ImageLoader.getInstance().displayImage(goodsImg,imaGoodsImg, options);
			}
		} catch (OutOfMemoryError ex) {
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}

	public static void getImage_no(ImageView imaGoodsImg,String goodsImg,boolean tag){
		try {
			if(imaGoodsImg.getTag().equals(goodsImg)){
				ImageLoader.getInstance().displayImage(goodsImg,imaGoodsImg, options_news ,listener);
			}
		} catch (OutOfMemoryError ex) {
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the same preset as getImage but registers the shared listener. The view therefore shows
	 * photoview_load while loading, and the result is recorded for clearing.
	 */
	public static void getImage_no(ImageView imaGoodsImg, String goodsImg) {
		try {
			ImageLoader.getInstance().displayImage(goodsImg,
					imaGoodsImg, options,listener);
		} catch (OutOfMemoryError ex) {
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}

	public static void getImg_news(ImageView imaGoodsImg, String goodsImg) {
		try {
			ImageLoader.getInstance().displayImage(goodsImg,
					imaGoodsImg, options_news);
		} catch (OutOfMemoryError ex) {
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}

	public static void getImage_flw(ImageView imaGoodsImg, String goodsImg) {
		try {
			ImageLoader.getInstance().displayImage(goodsImg,
					imaGoodsImg, options_no);
		} catch (OutOfMemoryError ex) {
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}

	/**
	 * Blocks the calling thread while loadImageSync fetches and decodes the image. It then sends
	 * what = 1 when the PNG was written, or 0 when the load returned null or writing threw.
	 */
	public static void saveBitmap(String url,Handler handler) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		Bitmap bitmap = imageLoader.loadImageSync(url, options);
		int keyCode = 0;
		if(bitmap != null)
		{
			// The file name is the URL text after its last slash, so pics/a.jpg gives a.jpg. An
			// existing file with that name is deleted first.
			File f = new File(MyApp.getInstance().getDownFileStorePath("/image/"), url.substring(url.lastIndexOf("/")+1));
			if (f.exists()) {
				f.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				// Quality 100 has no effect for PNG, which is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				keyCode = 1;
				// Not recycled: the memory cache keeps this bitmap for the next display of the URL.
			} catch (Exception e) {
			}
		}
		handler.sendEmptyMessage(keyCode);
	}


	/**
	 * Like getImage with the default preset, but the caller's listener receives the loading
	 * callbacks.
	 */
	public static void getImageListener(ImageView imaGoodsImg, String goodsImg,ImageLoadingListener mListener) {
		try {
			ImageLoader.getInstance().displayImage(goodsImg,imaGoodsImg, options,mListener);
		} catch (OutOfMemoryError ex) {
			imaGoodsImg.setImageResource(R.drawable.photoview_load);
			ex.printStackTrace();
		}
	}



	/**
	 * Keeps mBitmaps and views as parallel lists. Entry i of each comes from the same
	 * onLoadingComplete call, and both clear methods read them by that shared index.
	 */
	public static class ClearBitmapListener implements ImageLoadingListener {
		public List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
		public List<View> views = new ArrayList<View>();
		/**
		 * Detaches bitmaps from their views without recycling them, and forgets both.
		 */
		public void clearBitmaps(){
			if (mBitmaps.size() > 0) {
				for (int i = 0; i < mBitmaps.size(); i++) {
					Bitmap b = mBitmaps.get(i);
					View v = views.get(i);
					// Null or already recycled bitmaps are skipped, but their entries are still
					// dropped by the clears below.
					if (b != null && (!b.isRecycled())) {
						if (v instanceof ImageView) {
							((ImageView) v).setImageDrawable(null);
						}
						// setBackground exists only from API 16, so on older devices the
						// background is left as it is.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							((ImageView) v).setBackground(null);
						}
					}
				}
			}
			mBitmaps.clear();
			views.clear();
		}
		/**
		 * Detaches each bitmap before recycling it, so a view never draws a recycled bitmap.
		 * Both lists are emptied afterwards, so calling this twice does no harm.
		 */
		public void recycleBitmaps(){
			if (mBitmaps.size() > 0) {
				for (int i = 0; i < mBitmaps.size(); i++) {
					Bitmap b = mBitmaps.get(i);
					View v = views.get(i);
					if (b != null && (!b.isRecycled())) {
						if (v instanceof ImageView) {
							((ImageView) v).setImageBitmap(null);
							((ImageView) v).setImageDrawable(null);
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							v.setBackground(null);
						}
						b.recycle();
					}
				}
			}
			mBitmaps.clear();
			views.clear();
		}
		@Override
		public void onLoadingCancelled(String url, View view) {
		}

		@Override
		public void onLoadingComplete(String url, View view, Bitmap bitmap) {
			// Records every successful load. Entries stay until one of the clear methods empties
			// the lists.
			mBitmaps.add(bitmap);
			views.add(view);
		}

		@Override
		public void onLoadingFailed(String url, View view, FailReason reason) {
			// Decoding and out-of-memory failures put photoview_load on an ImageView. Other
			// failure types leave the view as onLoadingStarted left it, which for an ImageView is
			// the same drawable.
			switch (reason.getType()) {
			case DECODING_ERROR:
				if (view instanceof ImageView) {
					((ImageView) view).setImageResource(R.drawable.photoview_load);
				}
				break;

			case OUT_OF_MEMORY:
				if (view instanceof ImageView) {
					((ImageView) view).setImageResource(R.drawable.photoview_load);
				}
				break;

			default:
				break;
			}
		}
		@Override
		public void onLoadingStarted(String url, View view) {
			// Every load through this listener begins by replacing the ImageView's content with
			// photoview_load.
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(R.drawable.photoview_load);
			}
		}

	}
}
