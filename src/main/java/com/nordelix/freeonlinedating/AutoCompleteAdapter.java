package com.nordelix.freeonlinedating;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// Suggestions for the country and city fields; ArrayAdapter's own filter matches what is typed.
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
