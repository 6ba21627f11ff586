// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection (1.1.x API):
// a Section built from a header layout and an item layout.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }
}
