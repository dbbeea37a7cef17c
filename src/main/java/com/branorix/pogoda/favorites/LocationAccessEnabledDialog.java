package com.branorix.pogoda.favorites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.branorix.pogoda.PogodaPreferences;

import pl.privozo.pogoda.R;

/**
 * First-launch question, asked while system location is on, whether the app may use the
 * location. Yes turns the app's location services on; no leaves them off.
 */
public class LocationAccessEnabledDialog extends LocationAccessDialogFragment {

    /**
     * Default Constructor.
     */
    public LocationAccessEnabledDialog() {
        // As in the disabled variant, Back cannot close the dialog. Only its buttons do.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.gps_enabled_confirm_dialog_message);
        builder.setTitle(R.string.gps_localization_dialog_title);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                new PogodaPreferences(getActivity()).setLocationServices(true);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
