/*
 * Callback an adapter uses to report a tap on the row at a position.
 */
package com.valtenia.tecnologia.SICITE.Interface;

import android.view.View;

public interface AdapterOnClickListener {
    void onAdapterOnClickListener(View v, int position);
}
