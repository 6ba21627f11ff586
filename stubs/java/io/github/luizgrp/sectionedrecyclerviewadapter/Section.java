// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.Section (1.1.x API):
// one section of a SectionedRecyclerViewAdapter, a header row followed by its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Section {

    private final int headerResourceId;
    private final int itemResourceId;

    /** headerResourceId 0 means the section has no header row. */
    public Section(int headerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    final boolean hasHeader() {
        return headerResourceId != 0;
    }

    final int getHeaderResourceId() {
        return headerResourceId;
    }

    final int getItemResourceId() {
        return itemResourceId;
    }

    /** Rows this section takes in the adapter: its header (if any) and its items. */
    final int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** position counts within this section, starting at 0 for its first item. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) { };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
