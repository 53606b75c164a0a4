/*
 * Shows a popup menu below an anchor view, with its items laid out in a row or a column. The
 * constructor wraps an inflated container in a focusable, outside-touchable PopupWindow. Each
 * addActionItem call appends one icon-and-title view and gives it the next index. show opens the
 * window as a drop-down of the anchor. A tap on an item dismisses the window and then passes the
 * item's index and action id to the listener, if one is set.
 */
package com.melrilin.ui.popupmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrilin.lib.R;

/**
 * A popup menu under an anchor view: its items in a row or a column, each with icon and title.
 * Tapping an item reports it to the listener and closes the menu; tapping outside closes it too.
 */
public class QuickAction {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		/**
		 * pos is the item's index in the menu, actionId its ActionItem id.
		 */
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTracks;
	/**
	 * Index that the next added item gets: it starts at 0 and rises by one per addActionItem call.
	 */
	private int mItemCount = 0;
	private OnActionItemClickListener mListener;

	@SuppressLint("InflateParams")
	public QuickAction(Context context, int orientation) {
		mContext = context;
		View root = LayoutInflater.from(context).inflate(R.layout.lib_popupmenu, null);
		mTracks = (LinearLayout) root.findViewById(R.id.idPopupMenuTracks);
		// Any orientation value other than HORIZONTAL, such as 7, gives a vertical column.
		mTracks.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(root);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets the PopupWindow close on outside touches on older Android
		// versions. Transparent keeps the inflated layout's own look.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focusable lets the window take key events, so Back closes it.
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	@SuppressLint("InflateParams")
	public void addActionItem(final ActionItem item) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.lib_popupmenu_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.idPopupMenuItemIcon);
		TextView title = (TextView) view.findViewById(R.id.idPopupMenuItemTitle);
		if (item.getIcon() != null) {
			icon.setImageDrawable(item.getIcon());
		} else {
			// GONE removes the image from layout, so an item without an icon shows only its title,
			// with no empty gap.
			icon.setVisibility(View.GONE);
		}
		title.setText(item.getTitle());

		// Post-increment: the first item gets 0 and the second 1, matching their order in mTracks.
		final int pos = mItemCount++;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window closes on every item tap, even when no listener is set.
				dismiss();
				// The listener is read at click time, so one set after the items were added still
				// receives their clicks.
				if (mListener != null) {
					mListener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
			}
		});
		mTracks.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public boolean isShow() {
		return mWindow.isShowing();
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
