/*
 * Backs a list of checkbox rows, one per holder, each showing the HTML-unescaped title of the
 * holder's Notification and bound both ways to its selected flag. The constructor stores each
 * holder's starting index, and getItemId returns it as a stable id. getView inflates a row or
 * reuses one, then rebinds its CheckBox to the holder at that position.
 */
package com.cylefen.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cylefen.android.service.Notification;
import com.versico.android.R;

import java.util.HashMap;
import java.util.List;

public class AddItemArrayAdapter extends ArrayAdapter<AddItemArrayAdapter.holder> {

    /**
     * Keyed by holder identity, since holder does not override equals or hashCode; a holder listed
     * twice keeps its later index.
     */
    HashMap<holder, Integer> mIdMap = new HashMap<holder, Integer>();

    /**
     * holder is an inner, non-static class, so code outside needs an adapter instance to create
     * one.
     */
    public holder getHolder(){
        return new holder();
    }

    public AddItemArrayAdapter(Context context, int textViewResourceId, List<holder> objects) {
        super(context, textViewResourceId, objects);
        if (objects != null) {
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }
    }


    @Override
    public long getItemId(int position) {
        holder item = getItem(position);
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        final holder item = getItem(position);
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(R.layout.listcell_additem, parent, false);

            CheckBox check = (CheckBox) rowView.findViewById(R.id.radioButton1);

            // Attached once per inflated row. It reads the holder from the tag, so after recycling
            // it updates whichever item the row now shows.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder item = (holder) buttonView.getTag();
                    item.selected = isChecked;
                }
            });
        }

        CheckBox check = (CheckBox) rowView.findViewById(R.id.radioButton1);
        // The tag must be set before setChecked: setChecked can fire the listener, which would
        // otherwise write this item's state into the row's previous holder.
        check.setTag(item);
        check.setText(HtmlStripper.UnescapeHtml(item.note.Title));
        check.setChecked(item.selected);

        return rowView;
    }

    public class holder{
        public Notification note;
        public boolean selected;
        public boolean originalValue;
    }
}
