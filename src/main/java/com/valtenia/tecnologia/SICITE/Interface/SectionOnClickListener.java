/*
 * Tap callback reporting a row position together with an associated Object.
 */
package com.valtenia.tecnologia.SICITE.Interface;

import android.view.View;

public interface SectionOnClickListener {
    public void onAdapterOnClickListener(View v, int position, Object obj);
}
