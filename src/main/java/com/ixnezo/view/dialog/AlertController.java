/*
 * Builds and shows an alert dialog inside a full-screen, focusable PopupWindow anchored at the
 * centre of a decor view. The constructor inflates the layout once and gathers its views into a
 * DialogHolder. Callers then fill the public fields (title, message, custom view, buttons, list
 * items or adapter) and call show(). show() runs create(), which builds a list view when items, a
 * cursor or an adapter exist, then lays out content, buttons and title and gives each visible
 * panel a segmented background. A button click sends the listener's Message to ButtonHandler, then
 * queues a second message that dismisses the dialog interface.
 */
package com.ixnezo.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;

import java.lang.ref.WeakReference;

public class AlertController {
	private Activity mContext;
	/**
	 * Passed to every button and list listener as the dialog argument, and dismissed after each
	 * button click.
	 */
	private CustomDialogInterface mDialogInterface;
	private LayoutInflater mInflater;
	/**
	 * A ButtonHandler; setButton builds the per-button Messages against it, so clicks are
	 * delivered through its queue.
	 */
	private Handler mHandler;
	private View mDecorView;
	private PopupWindow mDialog;
	private BitmapUtils bitmapUtils;

	/**
	 * Filled once in installContent; every method that touches a view goes through it, so none may
	 * run before the constructor finishes.
	 */
	private DialogHolder Holder;
	private int titleColor = 0;
	/**
	 * Read by setupView and setTitleColor; changing it through setTitleLineVisible has no visible
	 * effect until one of those runs.
	 */
	private boolean showTitleLine = true;

	/**
	 * installContent runs last, after the inflater and bitmap helper it relies on are set; the
	 * popup and Holder exist only once it returns.
	 */
	public AlertController(Activity context, CustomDialog di, View decor) {
		mContext = context;
		mDecorView = decor;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapUtils.getInstance(context);
		mDialogInterface = di;
		mHandler = new ButtonHandler(di);
		installContent();
	}

	/**
	 * The interceptor builds a Rect from the border's left, top, right and bottom and cancels when
	 * the touch point falls outside it. For example, with the border at x 40..680, a touch at x =
	 * 10 cancels. It returns false so the touch still reaches normal dispatch.
	 */
	public void setOutsideCancelable(boolean cancel) {
		if (cancel) {
			mDialog.setOutsideTouchable(true);
			mDialog.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					int top = Holder.border.getTop();
					int left = Holder.border.getLeft();
					int right = Holder.border.getRight();
					int bottom = Holder.border.getBottom();
					Rect rect = new Rect(left, top, right, bottom);
					if (!rect.contains(x, y)) {
						cancel();
					}

					return false;
				}
			});

		} else {
			mDialog.setOutsideTouchable(false);
			mDialog.setTouchInterceptor(null);
		}

	}

	/**
	 * Inflated with no parent, so the popup itself sets the size: fill parent both ways, and
	 * focusable (last argument true). The title and its divider start in the app style colour,
	 * which setTitleColor can later replace.
	 */
	private void installContent() {
		View view = mInflater.inflate(R.layout.alert_dialog, null);
		Holder = new DialogHolder();

		Holder.initHolderView(view);

		int rgbColor = AppStyleManager.getStyleRGBColor(mContext);
		Holder.title.setTextColor(rgbColor);
		Holder.titleDivider.setBackgroundColor(rgbColor);
		mDialog = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
	}

	/**
	 * The same drawable becomes both background and image of the two button dividers, and both
	 * horizontal divider lines are hidden.
	 */
	public void setLineColor(Drawable colorDrawable) {
		Holder.lineLeft.setBackgroundDrawable(colorDrawable);
		Holder.lineLeft.setImageDrawable(colorDrawable);
		Holder.lineRight.setBackgroundDrawable(colorDrawable);
		Holder.lineRight.setImageDrawable(colorDrawable);
		Holder.lineTop2.setVisibility(View.GONE);
		Holder.lineTop1.setVisibility(View.GONE);
	}

	/**
	 * Setup the Dialog's window
	 */
	private void setupView() {
		// Content goes first because setupContent may swap the scroll view for the list.
		// setBackground comes last because it reads the visibility the earlier steps set and binds
		// the list adapter.
		final LinearLayout contentPanel = Holder.contentPanel;
		setupContent(contentPanel);
		boolean hasButtons = setupButtons();

		final LinearLayout topPanel = Holder.topPanel;
		final boolean hasTitle = setupTitle(topPanel);

		if (!hasButtons) {
			Holder.buttonPanel.setVisibility(View.GONE);
		}

		// A View can have only one parent, so the custom view is detached before it is added;
		// otherwise addView throws IllegalStateException.
		if (mView != null) {
			if (mView.getParent() instanceof ViewGroup) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			Holder.custom.addView(mView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// With both a list and a custom view, the custom panel loses its weight so the list,
			// given weight 1 in setupContent, takes the leftover height.
			if (mListView != null) {
				((LinearLayout.LayoutParams) Holder.customPanel
						.getLayoutParams()).weight = 0;
			}
		} else {
			Holder.customPanel.setVisibility(View.GONE);
		}

		// titleDivider
		if (hasTitle) {
			// The divider under the title appears only when a title sits above a message or custom
			// view and title lines are enabled.
			if ((mMessage != null || mView != null) && showTitleLine) {
				Holder.titleDivider.setVisibility(View.VISIBLE);
			}
		}

		if (hasTitle) {
			// A title with no message, custom view or list uses the top divider; any of those
			// three selects the normal title divider.
			View divider2 = (mMessage == null && mView == null && mListView == null) ? Holder.titleDividerTop
					: Holder.titleDivider;
			if (Holder.titleDivider != null) {
				if (showTitleLine) {
					divider2.setVisibility(View.VISIBLE);
				}
			}
		}

		setBackground(topPanel, contentPanel, Holder.customPanel, hasButtons,
				hasTitle, Holder.buttonPanel);

	}

	public void setTitleLineVisible(boolean show) {
		showTitleLine = show;
	}

	/**
	 * Applies at once: the title text and divider are tinted, and the divider is hidden or
	 * recoloured according to showTitleLine.
	 */
	public void setTitleColor(int color) {
		titleColor = color;
		Holder.title.setTextColor(titleColor);
		Holder.titleDivider.setColorFilter(titleColor);
		if (!showTitleLine) {
			Holder.titleDivider.setVisibility(View.GONE);
		} else {
			Holder.titleDivider.setVisibility(View.VISIBLE);
			Holder.titleDivider.setBackgroundColor(titleColor);
		}

	}

	/**
	 * Zero means keep the layout's own button colour, because setupButtons applies it only when
	 * non-zero.
	 */
	private int btnTextColor = 0;

	public void setBtnTextColor(int color) {
		btnTextColor = color;
	};

	/**
	 * @return Whether the title view is being used in this Dialog.
	 */
	private boolean setupTitle(LinearLayout topPanel) {
		// An empty or null title hides the whole top panel. A positive mIconId loads the icon
		// through bitmapUtils. Zero hides the icon and gives the title the icon's padding. A
		// negative value leaves the icon as inflated.
		boolean hasTitle = true;

		if (TextUtils.isEmpty(mTitle)) {
			Holder.title_template.setVisibility(View.GONE);

			Holder.icon.setVisibility(View.GONE);
			topPanel.setVisibility(View.GONE);
			hasTitle = false;
		} else {
			Holder.title.setText(mTitle);
			if (mIconId > 0) {
				bitmapUtils.display(Holder.icon, mIconId);
			} else if (mIconId == 0) {
				Holder.title.setPadding(Holder.icon.getPaddingLeft(),
						Holder.icon.getPaddingTop(),
						Holder.icon.getPaddingRight(),
						Holder.icon.getPaddingBottom());
				Holder.icon.setVisibility(View.GONE);

			}
		}
		return hasTitle;
	}

	/**
	 * Returns early, leaving the panel untouched, when the layout has no message view. Without a
	 * message, a list replaces the scroll view and the panel gets height 0 with weight 1 so it
	 * absorbs spare space. With no list either, the panel is hidden, and setBackground then skips
	 * it.
	 */
	private void setupContent(LinearLayout contentPanel) {
		Holder.scrollView.setFocusable(false);

		if (Holder.message == null) {
			return;
		}

		if (mMessage != null) {
			Holder.message.setText(mMessage);
		} else {
			Holder.message.setVisibility(View.GONE);
			Holder.scrollView.removeView(Holder.message);

			if (mListView != null) {
				contentPanel.removeView(Holder.scrollView);
				contentPanel.addView(mListView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0f));
			} else {
				contentPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each button with non-empty text is styled, shown and re-registered through setButton so its
	 * Message is built from the current listener. Its bit is then ORed in. For example, positive
	 * plus neutral gives 1 | 4 = 5, so the result is true and the button panel stays visible.
	 */
	private boolean setupButtons() {
		int BIT_BUTTON_POSITIVE = 1;
		int BIT_BUTTON_NEGATIVE = 2;
		int BIT_BUTTON_NEUTRAL = 4;
		int whichButtons = 0;
		if (TextUtils.isEmpty(mPositiveButtonText)) {
			Holder.ButtonPositive.setVisibility(View.GONE);
		} else {
			if (btnTextColor != 0) {
				Holder.ButtonPositive.setTextColor(btnTextColor);
			}
			Holder.ButtonPositive.setText(mPositiveButtonText);
			Holder.ButtonPositive.setVisibility(View.VISIBLE);
			setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText,
					mPositiveButtonListener, null);
			Holder.ButtonPositive.setOnClickListener(mButtonHandler);
			whichButtons = whichButtons | BIT_BUTTON_POSITIVE;

		}

		if (TextUtils.isEmpty(mNegativeButtonText)) {
			Holder.ButtonNegative.setVisibility(View.GONE);
		} else {
			if (btnTextColor != 0) {
				Holder.ButtonNegative.setTextColor(btnTextColor);
			}
			Holder.ButtonNegative.setText(mNegativeButtonText);
			Holder.ButtonNegative.setVisibility(View.VISIBLE);

			setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText,
					mNegativeButtonListener, null);
			Holder.ButtonNegative.setOnClickListener(mButtonHandler);
			whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
		}

		if (TextUtils.isEmpty(mNeutralButtonText)) {
			Holder.ButtonNeutral.setVisibility(View.GONE);
		} else {
			if (btnTextColor != 0) {
				Holder.ButtonNeutral.setTextColor(btnTextColor);
			}
			Holder.ButtonNeutral.setText(mNeutralButtonText);
			Holder.ButtonNeutral.setVisibility(View.VISIBLE);

			setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText,
					mNeutralButtonListener, null);

			Holder.ButtonNeutral.setOnClickListener(mButtonHandler);
			whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
		}

		return whichButtons != 0;
	}

	/**
	 * With no Message but a listener, a Message is made whose what is the button constant and
	 * whose obj is the listener, targeted at mHandler. A null listener stores a null Message. Any
	 * other button constant throws IllegalArgumentException.
	 */
	public void setButton(int whichButton, CharSequence text,
			CustomDialogInterface.OnClickListener listener, Message msg) {

		if (msg == null && listener != null) {
			msg = mHandler.obtainMessage(whichButton, listener);
		}

		switch (whichButton) {

		case DialogInterface.BUTTON_POSITIVE:
			mPositiveButtonText = text;
			mButtonPositiveMessage = msg;
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			mNegativeButtonText = text;
			mButtonNegativeMessage = msg;
			break;

		case DialogInterface.BUTTON_NEUTRAL:
			mNeutralButtonText = text;
			mButtonNeutralMessage = msg;
			break;

		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	/**
	 * Buttons are matched by identity. A copy of the stored Message is sent so the template
	 * survives for later clicks. The dismiss message is posted after it on the same handler queue,
	 * so the listener runs before the dismissal, even when no listener is set.
	 */
	View.OnClickListener mButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
			Message m = null;
			if (v == Holder.ButtonPositive && mButtonPositiveMessage != null) {
				m = Message.obtain(mButtonPositiveMessage);
			} else if (v == Holder.ButtonNegative
					&& mButtonNegativeMessage != null) {
				m = Message.obtain(mButtonNegativeMessage);
			} else if (v == Holder.ButtonNeutral
					&& mButtonNeutralMessage != null) {
				m = Message.obtain(mButtonNeutralMessage);
			}
			if (m != null) {
				m.sendToTarget();
			}

			// Post a message so we dismiss after the above handlers are
			// executed
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
					mDialogInterface).sendToTarget();
		}
	};

	/**
	 * These public fields are read only when show() builds the dialog, so they must be set before
	 * it.
	 */
	public CharSequence mTitle = null;
	public CharSequence mMessage = null;
	public View mView;
	public int mIconId = 0;
	public CharSequence mPositiveButtonText = null;
	public CustomDialogInterface.OnClickListener mPositiveButtonListener = null;
	public CharSequence mNegativeButtonText = null;
	public CustomDialogInterface.OnClickListener mNegativeButtonListener = null;
	public CharSequence mNeutralButtonText = null;
	public CustomDialogInterface.OnClickListener mNeutralButtonListener = null;
	private Message mButtonPositiveMessage;
	private Message mButtonNegativeMessage;
	private Message mButtonNeutralMessage;
	/**
	 * Non-zero replaces all four segment backgrounds with this one resource.
	 */
	private int bgRid = 0;

	public void setBgRid(int rid) {
		bgRid = rid;
	}

	/**
	 * Collects up to four panels in display order: title, content, custom, buttons. The content
	 * slot always takes an index, null when hidden. The first present panel gets the top
	 * background, later ones the middle, and the last the bottom. A lone panel gets the full
	 * background. For example, title, content and buttons give top, middle, bottom; buttons alone
	 * give full.
	 */
	private void setBackground(LinearLayout topPanel,
			LinearLayout contentPanel, View customPanel, boolean hasButtons,
			boolean hasTitle, View buttonPanel) {

		int fullDark = R.drawable.dialog_bg_full;
		int topDark = R.drawable.dialog_bg_top;
		int centerDark = R.drawable.dialog_bg_middle;
		int bottomDark = R.drawable.dialog_bg_bottom;
		if (bgRid != 0) {
			fullDark = bgRid;
			topDark = fullDark;
			centerDark = topDark;
			bottomDark = centerDark;
		}

		// gather the views that are present
		View[] views = new View[4];
		int i = 0;
		if (hasTitle) {
			views[i++] = topPanel;
		}
		boolean isContentPanelVisible = (contentPanel.getVisibility() != View.GONE);
		// A hidden content panel leaves a null here, which the loop below skips.
		views[i++] = isContentPanelVisible ? contentPanel : null;
		if (customPanel != null && customPanel.getVisibility() != View.GONE) {
			views[i++] = customPanel;
		}
		if (hasButtons) {
			views[i++] = buttonPanel;
		}

		// first present view gets the top background, later ones the middle,
		// the last one the bottom (or full if it is the only one)
		View lastView = null;
		boolean setView = false;
		for (int j = 0; j < views.length; j++) {
			View v = views[j];
			if (v == null) {
				continue;
			}
			if (lastView != null) {
				if (!setView) {
					bitmapUtils.display(lastView, topDark);
				} else {
					bitmapUtils.display(lastView, centerDark);
				}
				setView = true;
			}
			lastView = v;
		}

		if (lastView != null) {
			if (setView) {
				bitmapUtils.display(lastView, bottomDark);
			} else {
				bitmapUtils.display(lastView, fullDark);
			}
		}

		// The adapter is bound here, after the list is in the layout; a non-negative mCheckedItem
		// is checked and scrolled to.
		if (mListView != null) {
			if (mAdapter != null) {
				mListView.setAdapter(mAdapter);
				if (mCheckedItem > -1) {
					mListView.setItemChecked(mCheckedItem, true);
					mListView.setSelection(mCheckedItem);
				}
			}
		}
	}

	/**
	 * Runs only while hidden, so it does nothing when already showing; create() rebuilds the
	 * content on each such call. PopupWindow handles back-key and outside-touch dismissal through
	 * its background, so a non-null drawable enables that and null disables it.
	 */
	public void show() {
		if (!mDialog.isShowing()) {
			if (mCancelable) {

				mDialog.setBackgroundDrawable(new BitmapDrawable());
			} else {
				mDialog.setBackgroundDrawable(null);
			}
			create();
			mDialog.showAtLocation(mDecorView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Dismisses only the popup and only while it is showing; no listener is called.
	 */
	public void cancel() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();

		}
	}

	/**
	 * With a cursor, the label column supplies item text; in multi-choice, an integer 1 in the
	 * checked column marks an item checked.
	 */
	public Cursor mCursor;
	public String mLabelColumn;
	public String mIsCheckedColumn;
	public ListAdapter mAdapter;
	public boolean mCancelable;

	public CharSequence[] mItems;
	public boolean[] mCheckedItems;
	public boolean mIsMultiChoice;
	public boolean mIsSingleChoice;
	public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
	public RecycleListView mListView;

	public CustomDialogInterface.OnClickListener mOnClickListener;
	public CustomDialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
	/**
	 * -1 means no preselected item; setBackground checks and scrolls to any other value.
	 */
	public int mCheckedItem = -1;
	public OnPrepareListViewListener mOnPrepareListViewListener;

	/**
	 * Returns the flag from recycleOnMeasure; createListView copies the outer mRecycleOnMeasure
	 * into it.
	 */
	public static class RecycleListView extends ListView {
		boolean mRecycleOnMeasure = true;

		public RecycleListView(Context context) {
			super(context);
		}

		public RecycleListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public RecycleListView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected boolean recycleOnMeasure() {
			return mRecycleOnMeasure;
		}
	}

	public interface OnPrepareListViewListener {
		void onPrepareListView(ListView listView);
	}

	public boolean mRecycleOnMeasure = true;

	/**
	 * The inflated select_dialog root must be a RecycleListView or the cast fails. Multi-choice
	 * uses an array adapter or a cursor adapter that both mark checked rows. Otherwise
	 * single-choice or plain item rows are used, with a SimpleCursorAdapter mapping the label
	 * column to text1 when a cursor is given. Listeners and the choice mode are attached
	 * afterwards.
	 */
	private void createListView() {
		mListView = (RecycleListView) mInflater.inflate(R.layout.select_dialog,
				null);

		if (mIsMultiChoice) {
			if (mCursor == null) {
				mAdapter = new ArrayAdapter<CharSequence>(mContext,
						R.layout.select_dialog_multichoice, R.id.text1, mItems) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = super
								.getView(position, convertView, parent);
						if (mCheckedItems != null) {
							// Indexed by row position, so mCheckedItems must be at least as long
							// as mItems.
							boolean isItemChecked = mCheckedItems[position];
							if (isItemChecked) {
								mListView.setItemChecked(position, true);
							}
						}
						return view;
					}
				};
			} else {
				mAdapter = new CursorAdapter(mContext, mCursor, false) {
					private final int mLabelIndex;
					private final int mIsCheckedIndex;
					{
						final Cursor cursor = getCursor();
						// getColumnIndexOrThrow throws IllegalArgumentException when a column is
						// missing, so a bad column name fails while the adapter is built, not
						// while rows are drawn.
						mLabelIndex = cursor.getColumnIndexOrThrow(mLabelColumn);
						mIsCheckedIndex = cursor
								.getColumnIndexOrThrow(mIsCheckedColumn);
					}

					@Override
					public void bindView(View view, Context context,
							Cursor cursor) {
						CheckedTextView text = (CheckedTextView) view
								.findViewById(R.id.text1);
						text.setText(cursor.getString(mLabelIndex));
						mListView
								.setItemChecked(cursor.getPosition(), cursor
										.getInt(mIsCheckedIndex) == 1);
					}

					@Override
					public View newView(Context context, Cursor cursor,
							ViewGroup parent) {
						return mInflater
								.inflate(R.layout.select_dialog_multichoice,
										parent, false);
					}

				};
			}
		} else {
			int layout = mIsSingleChoice ? R.layout.select_dialog_singlechoice
					: R.layout.select_dialog_item;
			if (mCursor == null) {
				// A caller-supplied adapter is kept as is; only when none exists is one built from
				// mItems.
				mAdapter = (mAdapter != null) ? mAdapter
						: new ArrayAdapter<CharSequence>(mContext, layout,
								R.id.text1, mItems);
			} else {
				mAdapter = new SimpleCursorAdapter(mContext, layout, mCursor,
						new String[] { mLabelColumn },
						new int[] { R.id.text1 });
			}
		}

		if (mOnPrepareListViewListener != null) {
			mOnPrepareListViewListener.onPrepareListView(mListView);
		}
		if (mOnClickListener != null) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					// The item text comes from mItems, or is empty when rows come from an adapter
					// or cursor. A plain list dismisses on tap; single choice stays open so the
					// choice can change before a button confirms it.
					mOnClickListener.onClick(mDialogInterface, position,
							mItems != null ? mItems[position] : "");
					if (!mIsSingleChoice) {
						mDialogInterface.dismiss();
					}
				}
			});
		} else if (mOnCheckboxClickListener != null) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View v,
						int position, long id) {

					// Copies the list's toggled state back into mCheckedItems before the listener
					// sees it.
					if (mCheckedItems != null) {
						mCheckedItems[position] = mListView
								.isItemChecked(position);
					}
					mOnCheckboxClickListener.onClick(mDialogInterface,
							position, mListView.isItemChecked(position));
				}
			});
		}

		// Attach a given OnItemSelectedListener to the ListView
		if (mOnItemSelectedListener != null) {
			mListView.setOnItemSelectedListener(mOnItemSelectedListener);
		}

		if (mIsSingleChoice) {
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		} else if (mIsMultiChoice) {
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		// Copied onto the list so RecycleListView reports the caller's setting.
		mListView.mRecycleOnMeasure = mRecycleOnMeasure;
	}

	private void create() {

		// The list must exist before setupView, because setupContent decides between the list and
		// the scroll view by whether mListView is null.
		if (mItems != null || mCursor != null || mAdapter != null) {
			// Build the ListView and its adapter
			createListView();
		}
		setupView();

	}

	/**
	 * Holds the dialog weakly, so a dialog no longer referenced elsewhere can be collected. The
	 * button constants are -1, -2 and -3 in DialogInterface, so they never clash with
	 * MSG_DISMISS_DIALOG's value of 1.
	 */
	private class ButtonHandler extends Handler {
		// Button clicks have Message.what as the BUTTON{1,2,3} constant
		private static final int MSG_DISMISS_DIALOG = 1;

		private WeakReference<CustomDialogInterface> mDialog;
		public ButtonHandler(CustomDialogInterface dialog) {
			mDialog = new WeakReference<CustomDialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			// The listener receives mDialog.get(), which is null if the dialog was collected, the
			// button constant and an empty text.
			case DialogInterface.BUTTON_NEUTRAL:
				((CustomDialogInterface.OnClickListener) msg.obj)
						.onClick(mDialog.get(), msg.what, "");

				break;

			case MSG_DISMISS_DIALOG:
				((CustomDialogInterface) msg.obj).dismiss();
			}
		}
	}

	/**
	 * Plain lookup holder; each field is null when its id is absent from the inflated layout.
	 */
	public class DialogHolder {
		public ImageView lineLeft;
		public ImageView lineRight;
		public ImageView lineTop1;
		public ImageView lineTop2;

		public LinearLayout topPanel;
		public LinearLayout title_template;
		public ImageView icon;
		public TextView title;

		public ScrollView scrollView;
		public TextView message;
		public ImageView titleDivider;
		public View titleDividerTop;

		public FrameLayout custom_layout;
		public FrameLayout custom;
		public FrameLayout customPanel;

		public LinearLayout buttonPanel;
		public Button ButtonPositive;
		public Button ButtonNeutral;
		public Button ButtonNegative;
		public LinearLayout contentPanel;

		public LinearLayout border;

		public DialogHolder() {

		}

		/**
		 * A null view leaves every field null, and any later access through Holder then throws.
		 */
		public void initHolderView(View view) {
			if (view != null) {
				icon = (ImageView) view.findViewById(R.id.icon);
				title = (TextView) view.findViewById(R.id.alertTitle);
				titleDivider = (ImageView) view.findViewById(R.id.titleDivider);
				titleDividerTop = view.findViewById(R.id.titleDividerTop);
				message = (TextView) view.findViewById(R.id.message);
				custom = (FrameLayout) view.findViewById(R.id.custom);
				ButtonPositive = (Button) view.findViewById(R.id.button1);
				ButtonNegative = (Button) view.findViewById(R.id.button2);
				ButtonNeutral = (Button) view.findViewById(R.id.button3);
				contentPanel = (LinearLayout) view
						.findViewById(R.id.contentPanel);
				topPanel = (LinearLayout) view.findViewById(R.id.topPanel);
				customPanel = (FrameLayout) view.findViewById(R.id.customPanel);
				buttonPanel = (LinearLayout) view
						.findViewById(R.id.buttonPanel);
				custom = (FrameLayout) view.findViewById(R.id.custom);
				scrollView = (ScrollView) view.findViewById(R.id.scrollView);
				title_template = (LinearLayout) view
						.findViewById(R.id.title_template);
				border = (LinearLayout) view.findViewById(R.id.dialog_border);
				lineLeft = (ImageView) view.findViewById(R.id.buttonDivider1);
				lineRight = (ImageView) view.findViewById(R.id.buttonDivider2);
				lineTop1 = (ImageView) view.findViewById(R.id.img_bottom_line);
				lineTop2 = (ImageView) view.findViewById(R.id.buttonPanelDivider);
			}
		}

	}

}
