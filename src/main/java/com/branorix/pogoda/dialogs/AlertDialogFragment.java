/*
 * Shows a non-cancelable alert with a title, a message and a single OK button. The message and
 * title are kept in the arguments bundle, so they are available when the system recreates the
 * fragment. The OK listener is a plain field set through setOnOkClickListener.
 */
package com.branorix.pogoda.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pl.privozo.pogoda.R;

public class AlertDialogFragment extends DialogFragment {
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_MESSAGE = "extra_message";

	private DialogInterface.OnClickListener mOnClickListener;

	public static AlertDialogFragment getInstance(String message, String title) {
		Bundle extra = new Bundle();
		extra.putString(EXTRA_MESSAGE, message);
		extra.putString(EXTRA_TITLE, title);
		AlertDialogFragment fragment = new AlertDialogFragment();
		// Back presses and taps outside the dialog do nothing, so OK is the only way to close it.
		fragment.setCancelable(false);
		fragment.setArguments(extra);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString(EXTRA_MESSAGE));
		builder.setTitle(getArguments().getString(EXTRA_TITLE));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mOnClickListener != null) {
					// The listener receives the fragment's dialog and the positive button id.
					// dismiss runs afterwards whether or not a listener was set.
					mOnClickListener.onClick(getDialog(), which);
				}
				dismiss();
			}
		});
		return builder.create();
	}

	public void setOnOkClickListener(DialogInterface.OnClickListener onOkClickListener) {
		mOnClickListener = onOkClickListener;
	}
}
