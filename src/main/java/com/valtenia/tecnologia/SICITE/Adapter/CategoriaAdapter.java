/*
 * Feeds categories to a list or spinner widget, showing each name as bold, 16-size grey text.
 * Drop-down rows reuse the same view with padding added. getItemId reports each category's own Id.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Categoria;
import com.valtenia.tecnologia.SICITE.R;

import java.util.List;

public class CategoriaAdapter extends BaseAdapter {
    private Context mContext;
    private List<Categoria> mList;

    public CategoriaAdapter(Context cont, List<Categoria> lista) {
        this.mContext = cont;
        this.mList = lista;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Categoria getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        Categoria c = mList.get(i);
        // The id is the category's Id, or 0 when the list holds null at that position.
        return ((c != null) ? c.Id : 0);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView tv = new TextView(mContext);
        Categoria categoria = getItem(i);

        tv.setText(categoria.Nome);
        // The plain setTextSize(float) call measures in scaled pixels, so this text follows the
        // user's font-size setting.
        tv.setTextSize(16);
        tv.setTextColor(mContext.getResources().getColor(R.color.gray3333));
        tv.setTypeface(null, Typeface.BOLD);
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter's drop-down view is built by getView, so drop-down rows get the same styled
        // text plus 15 pixels of padding on each side.
        View v = super.getDropDownView(position, convertView, parent);
        v.setPadding(15,15,15,15);
        return v;
    }
}
