// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter (1.1.x API):
// a RecyclerView adapter that lays its sections one after another, each as a header row then its items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (Section s : sections) total += s.getSectionItemsTotal();
        return total;
    }

    /** Two view types per section (even: header, odd: item), as each section makes its own holders. */
    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[0] * 2 + (at[1] < 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        int layout = header ? section.getHeaderResourceId() : section.getItemResourceId();
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        Section section = sections.get(at[0]);
        if (at[1] < 0) section.onBindHeaderViewHolder(holder);
        else section.onBindItemViewHolder(holder, at[1]);
    }

    /** {section index, item index within the section or -1 for its header}. */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section s = sections.get(i);
            int size = s.getSectionItemsTotal();
            if (position < start + size) {
                int offset = position - start;
                if (s.hasHeader()) offset--;
                return new int[]{i, offset};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position + ", item count " + start);
    }
}
