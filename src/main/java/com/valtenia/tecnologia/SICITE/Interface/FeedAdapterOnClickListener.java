/*
 * Tap callback carrying a row position plus a second subposition index.
 */
package com.valtenia.tecnologia.SICITE.Interface;

import android.view.View;

public interface FeedAdapterOnClickListener {
    void onAdapterOnClickListener(View v, int position, int subposition);
}
