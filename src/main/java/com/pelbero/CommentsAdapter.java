/*
 * Turns a list of Episode records into comment rows: each row shows the record's name after a
 * label and uses its serial string as the comment text.
 */
package com.pelbero;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class CommentsAdapter extends ArrayAdapter<Episode>{
    LayoutInflater inflater;
    List<Episode> list;
    public CommentsAdapter(Context context, int resource, int textViewResourceId, List<Episode> objects) {
        super(context, resource, textViewResourceId, objects);
        list = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and ignores convertView; with a null parent the layout's
        // root params are not applied.
        View v =  inflater.inflate(R.layout.comment_item,null);
        TextView name = (TextView)v.findViewById(R.id.commentNameTxt);
        name.setText("Name : "+list.get(position).name);

        TextView comment = (TextView)v.findViewById(R.id.commentTextTxt);
        comment.setText(list.get(position).serial);
        
        return v;
    }
}
