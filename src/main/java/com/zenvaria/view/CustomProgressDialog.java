/*
 * Builds a title-less loading dialog with a transparent window background, an animated GIF and a
 * message line.
 */
package com.zenvaria.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.zenvaria.main.R;

/**
 * Loading dialog: the loading GIF with a message under it.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Use this instead of the constructor. setMessage looks up its TextView in the content view
	 * set here, so a dialog created with new has no such view to find.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((GifView) dialog.findViewById(R.id.cpd_gif)).setMovieResource(R.raw.loading);
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.cpd_message)).setText(message);
		return this;
	}
}
