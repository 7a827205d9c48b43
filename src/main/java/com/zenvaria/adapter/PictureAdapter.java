/*
 * Shows the pictures of one directory as RecyclerView thumbnails and lets a tap tick or untick
 * each one. The ticked full paths live in one static ordered set that every adapter instance
 * shares. onBindViewHolder builds each path from mDirPath and the file name, decodes a downsampled
 * bitmap with decodeSmall, and wires a click that updates the set, the tick icon and the optional
 * OnPicSelCallBack. getFiles copies the set in tick order, and resetFiles empties it and rebinds
 * every row. FileUtils is a separate helper for paths and directories on external storage.
 */
package com.zenvaria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvaria.main.CustomActivity;
import com.zenvaria.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The picture strip of the feedback screen: the pictures of one directory; a tap ticks or unticks
 * one (at most CustomActivity.MAX_SEL_ENABLE). The ticked paths are shared in mSelectedImage.
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

	/** Paths of the ticked pictures. */
	public static Set<String> mSelectedImage = new LinkedHashSet<String>();

	private Context mContext;
	private List<String> mDatas;
	private String mDirPath;
	private OnPicSelCallBack mOnPicSelCallBack;
	private int mCellSize;

	public PictureAdapter(Context context, List<String> mDatas, String dirPath) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mDirPath = dirPath;
		// Cell edge in pixels is 80 dp times the screen density, for example 240 px at density 3.
		// decodeSmall samples toward this size.
		mCellSize = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnPicSelCallBack(OnPicSelCallBack onPicSelCallBack) {
		this.mOnPicSelCallBack = onPicSelCallBack;
	}

	/** The ticked paths. */
	public List<String> getFiles() {
		// The copy keeps the order of ticking because the set is a LinkedHashSet, and changes to
		// the list leave the selection alone.
		return new ArrayList<String>(mSelectedImage);
	}

	public void resetFiles() {
		mSelectedImage.clear();
		// Rebinds all rows so every tick icon shows off again.
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_picture, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// Entries of mDatas are file names relative to mDirPath. The joined path is also the key
		// in mSelectedImage.
		final String path = mDirPath + "/" + mDatas.get(position);
		holder.picture.setImageBitmap(decodeSmall(path));
		holder.tick.setImageResource(mSelectedImage.contains(path) ? R.drawable.pic_tick_on : R.drawable.pic_tick_off);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tick is added only while fewer than MAX_SEL_ENABLE paths are ticked. At the
				// limit, a tap on an unticked picture changes nothing, but the callback still
				// fires.
				if (mSelectedImage.contains(path)) {
					mSelectedImage.remove(path);
					holder.tick.setImageResource(R.drawable.pic_tick_off);
				} else if (mSelectedImage.size() < CustomActivity.MAX_SEL_ENABLE) {
					mSelectedImage.add(path);
					holder.tick.setImageResource(R.drawable.pic_tick_on);
				}
				if (mOnPicSelCallBack != null) {
					mOnPicSelCallBack.onSel(mSelectedImage);
				}
			}
		});
	}

	/** Decodes the picture at about the cell's size. */
	private Bitmap decodeSmall(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight, without allocating
		// pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least the cell size. For 4000×3000
		// and a 240 px cell, the sample goes 1→2→4→8, then stops because 3000/16 = 187 < 240, so
		// the decode is 500×375.
		while (opts.outWidth / (sample * 2) >= mCellSize && opts.outHeight / (sample * 2) >= mCellSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView picture;
		ImageView tick;

		ViewHolder(View itemView) {
			super(itemView);
			picture = (ImageView) itemView.findViewById(R.id.iv_picture);
			tick = (ImageView) itemView.findViewById(R.id.iv_picture_tick);
		}
	}

	public interface OnPicSelCallBack {
		void onSel(Set<String> mSelectedImage);
	}

	/** External storage helpers. */
	public static class FileUtils {

		/** The external storage root, ending with a separator. */
		public String getSDPATH() {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		}

		public File createSDDir(String dir) {
			File file = new File(getSDPATH() + dir);
			// Creates missing parent directories too. The File is returned either way.
			file.mkdirs();
			return file;
		}

		public boolean isDirectory(String path) {
			return new File(path).isDirectory();
		}

		public boolean isSDCardMounted() {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}
	}
}
