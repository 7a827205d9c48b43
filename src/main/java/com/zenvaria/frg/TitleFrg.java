/*
 * Builds a title bar in code: a black RelativeLayout with a centred title, an optional back arrow
 * that finishes the activity, a separator after it, and zero or more buttons laid out leftward
 * from the right edge. The title, the back flag and the buttons travel in the fragment arguments,
 * with buttons as Parcelable TitieButton objects. A tap on a button posts that TitieButton to the
 * Otto bus, so title-bar actions reach subscribers as bus events rather than through listeners set
 * on this fragment.
 */
package com.zenvaria.frg;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.BUS;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.main.R;
import com.zenvaria.util.DimenTool;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

public class TitleFrg extends LemoFragment {

	protected static final String TAG = "TitleFrg2";

	private boolean hasback;
	private String title;
	/**
	 * Null when no buttons were passed. Each entry is also given the view created for it in
	 * onCreateView.
	 */
	private TitieButton[] buttons;

	/**
	 * Buttons are stored as a parcelable array, so only the fields TitieButton writes to a parcel
	 * are sure to survive if the arguments are rebuilt from a parcel.
	 */
	public static TitleFrg newInstance(boolean hasback, String title,
			TitieButton... buttons) {
		TitleFrg frg = new TitleFrg();
		Bundle args = new Bundle();
		args.putBoolean("hasback", hasback);
		args.putString("title", title);
		args.putParcelableArray("buttons", buttons);
		frg.setArguments(args);
		return frg;
	}

	/**
	 * Stores no buttons key, so onCreateView finds a null array and builds a bar with only the
	 * title and, if hasback is set, the back arrow.
	 */
	public static TitleFrg newInstance(boolean hasback, String title) {
		TitleFrg frg = new TitleFrg();
		Bundle args = new Bundle();
		args.putBoolean("hasback", hasback);
		args.putString("title", title);
		frg.setArguments(args);
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		hasback = bundle.getBoolean("hasback");
		title = bundle.getString("title");
		// The two-argument factory stores no buttons, so the array is null. Arguments restored
		// from a parcel hold a Parcelable[], so the buttons are copied into a TitieButton[].
		try {
			Parcelable[] parcelables = bundle.getParcelableArray("buttons");
			if (parcelables != null)
				buttons = Arrays.copyOf(parcelables, parcelables.length, TitieButton[].class);
		} catch (Exception e) {
			// A failed copy, such as one with an element that is not a TitieButton, is only
			// printed and leaves buttons unset, so no right-side buttons appear.
			e.printStackTrace();
		}
		RelativeLayout parentLayout = new RelativeLayout(getActivity());
		parentLayout.setBackgroundResource(R.color.black);
		TextView titileTextView = new TextView(getActivity());
		titileTextView.setText(title);
		titileTextView.setTextSize(20.0f);
		titileTextView.setTextColor(0xffffffff);
		RelativeLayout.LayoutParams titleLyaoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLyaoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		parentLayout.addView(titileTextView, titleLyaoutParams);
		ImageView backImage = new ImageView(getActivity());
		backImage.setImageResource(R.drawable.back);
		backImage.setPadding(DimenTool.dip2px(getActivity(), 15),
				DimenTool.dip2px(getActivity(), 5),
				DimenTool.dip2px(getActivity(), 15),
				DimenTool.dip2px(getActivity(), 5));
		// Id 1 marks the back arrow so the left separator can be placed RIGHT_OF it. Button and
		// separator ids start at 2, so they never clash with it.
		backImage.setId(1);
		RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		parentLayout.addView(backImage, leftLayoutParams);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		RelativeLayout.LayoutParams leftFenGeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		TextView leftspace = new TextView(getActivity());
		leftspace.setBackgroundResource(R.drawable.nav_fenge);
		leftspace.setGravity(Gravity.CENTER);
		leftFenGeLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		parentLayout.addView(leftspace, leftFenGeLayoutParams);
		// The back arrow and its separator are always added; only the arrow is hidden when hasback
		// is false.
		if (hasback) {
			backImage.setVisibility(View.VISIBLE);
		} else {
			backImage.setVisibility(View.GONE);
		}
		if (buttons != null && buttons.length > 0) {
			// The title is padded 45dp per button on both sides, so the centred text stays clear
			// of the buttons and stays centred; with two buttons that is 90dp on each side.
			titileTextView
					.setPadding(
							DimenTool.dip2px(getActivity(), 45) * buttons.length,
							0, DimenTool.dip2px(getActivity(), 45)
									* buttons.length, 0);
			for (int i = 0; i < buttons.length; i++) {
				// A final copy of the loop index lets the click listener post the button at this
				// position.
				final int pos = i;
				View view = null;
				if (buttons[i].icon != TitieButton.NORESOURCE) {
					ImageView img = new ImageView(getActivity());
					img.setImageResource(buttons[i].icon);
					view = img;
				} else {
					TextView textView = new TextView(getActivity());
					textView.setText(buttons[i].title);
					textView.setTextColor(0xffffffff);
					textView.setTextSize(16);
					textView.setGravity(Gravity.CENTER);
					view = textView;
				}
				// Storing the view on the button means anyone who receives the posted button can
				// reach the view it was built from.
				buttons[i].view = view;
				view.setSelected(buttons[i].select);
				view.setBackgroundResource(R.drawable.title_button_selector);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BUS.getBus().post(buttons[pos]);
					}
				});
				RelativeLayout.LayoutParams rightButtonLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// The first button sits at the right edge and each later one left of the previous
				// separator. Button i gets id 2 + 2i and its separator, LEFT_OF it, id 3 + 2i.
				if (i == 0)
					rightButtonLayoutParams
							.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				else
					rightButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, 1 + 2 * i);
				view.setId(2 + 2 * i);
				parentLayout.addView(view, rightButtonLayoutParams);

				RelativeLayout.LayoutParams rightFenGeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				TextView space = new TextView(getActivity());
				space.setBackgroundResource(R.drawable.nav_fenge);
				space.setGravity(Gravity.CENTER);
				space.setId(3 + 2 * i);
				rightFenGeLayoutParams.addRule(RelativeLayout.LEFT_OF, 2 + 2 * i);
				parentLayout.addView(space, rightFenGeLayoutParams);
				// Icon buttons get left/right padding and text buttons get start/end padding,
				// which swaps sides in right-to-left layouts; both use 15dp across and 5dp down.
				if (buttons[i].icon != TitieButton.NORESOURCE) {
					view.setPadding(DimenTool.dip2px(getActivity(), 15),
							DimenTool.dip2px(getActivity(), 5), DimenTool
									.dip2px(getActivity(), 15), DimenTool
									.dip2px(getActivity(), 5));
				} else {
					view.setPaddingRelative(
							DimenTool.dip2px(getActivity(), 15),
							DimenTool.dip2px(getActivity(), 5),
							DimenTool.dip2px(getActivity(), 15),
							DimenTool.dip2px(getActivity(), 5));
				}
			}
		}
		return parentLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TitleFrg");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TitleFrg");
	}

	/**
	 * Describes one title-bar button: a title, an icon resource or NORESOURCE for a text button,
	 * an initial selected flag and, once onCreateView has run, its view.
	 */
	public static class TitieButton implements Parcelable {
		/**
		 * Marks a button without an icon, which onCreateView renders as a TextView showing title.
		 */
		public static final int NORESOURCE = -1;
		public String title;
		public int icon;
		public boolean select = false;
		public View view;
		/**
		 * Reads title and then icon, the same order writeToParcel writes them; any change to one
		 * must be matched in the other.
		 */
		public static final Parcelable.Creator<TitieButton> CREATOR = new Parcelable.Creator<TitieButton>() {

			@Override
			public TitieButton createFromParcel(Parcel source) {
				TitieButton button = new TitieButton();
				button.title = source.readString();
				button.icon = source.readInt();
				return button;
			}

			@Override
			public TitieButton[] newArray(int size) {
				return new TitieButton[size];
			}
		};

		/**
		 * A button made this way has no title and no icon, so it shows as an empty text view.
		 */
		public TitieButton() {
			icon = NORESOURCE;
			select = false;
		}

		/**
		 * A title-only button is rendered as text because its icon is NORESOURCE.
		 */
		public TitieButton(String title) {
			this.title = title;
			icon = NORESOURCE;
		}

		public TitieButton(String title, int icon) {
			this.title = title;
			this.icon = icon;
		}

		public TitieButton(String title, int icon, boolean select) {
			this.title = title;
			this.icon = icon;
			this.select = select;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * select and view are not written, so a button read back from a parcel is unselected and
		 * has no view.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeInt(icon);
		}

		@Override
		public String toString() {
			return "TitieButton [title=" + title + ", icon=" + icon
					+ ", select=" + select + ", view=" + view + "]";
		}

	}
}
