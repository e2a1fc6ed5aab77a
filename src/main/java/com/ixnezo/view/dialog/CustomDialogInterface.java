package com.ixnezo.view.dialog;

/**
 * What a listener gets of the dialog that called it: the dialog can be closed from the listener.
 */
public interface CustomDialogInterface {

	public void dismiss();

	public interface OnClickListener {
		/**
		 * @param which the button (DialogInterface.BUTTON_*) or the position of the list item
		 * @param text the list item's text, "" for a button
		 */
		public void onClick(CustomDialogInterface dialog, int which, CharSequence text);
	}

	public interface OnMultiChoiceClickListener {
		public void onClick(CustomDialogInterface dialog, int which, boolean isChecked);
	}
}
