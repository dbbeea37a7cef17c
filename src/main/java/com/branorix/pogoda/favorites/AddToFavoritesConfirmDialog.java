package com.branorix.pogoda.favorites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pl.privozo.pogoda.R;

/**
 * Asks whether a searched city goes to the favourites. Yes hands its id to the parent
 * CitiesListFragment; the id is kept in the arguments so it survives recreation.
 */
public class AddToFavoritesConfirmDialog extends DialogFragment {
    private static final String EXTRA_LOCATION_ID = "extra_location_id";

    public static AddToFavoritesConfirmDialog getInstance(long locationId) {
        Bundle extra = new Bundle();
        extra.putLong(EXTRA_LOCATION_ID, locationId);
        AddToFavoritesConfirmDialog fragment = new AddToFavoritesConfirmDialog();
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.add_to_favorites_dialog_message);
        builder.setTitle(R.string.favorites);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shown with CitiesListFragment's child fragment manager, so that is the parent.
                ((CitiesListFragment) getParentFragment()).addToFavorites(getArguments().getLong(EXTRA_LOCATION_ID));
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
