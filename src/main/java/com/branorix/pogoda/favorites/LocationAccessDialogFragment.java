/*
 * Base for location dialogs: it remembers that it was dismissed and posts that event to the
 * message bus.
 */
package com.branorix.pogoda.favorites;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import com.branorix.pogoda.messagebus.MessageBus;

public class LocationAccessDialogFragment extends DialogFragment {
  private boolean mDismissed = false;

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Nothing resets this flag, so it stays true after the first dismissal.
    mDismissed = true;
    MessageBus.INSTANCE.locationAccessDialogDismissed();
  }
  
  public boolean isDismissed() {
    return mDismissed;
  }
}
