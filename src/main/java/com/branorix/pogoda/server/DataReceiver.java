/*
 * Callback contract for code that is handed a result Bundle.
 */
package com.branorix.pogoda.server;

import android.os.Bundle;

public interface DataReceiver {
    void onReceive(Bundle resultData);
}
