/*
 * Shows a list of strings, one row per entry, each labelled with a text resource followed by its
 * 1-based number and a full-width colon; rows reuse their views through a ViewHolder kept in the
 * tag.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.evdavan.R;

import java.util.ArrayList;

public class RoomAddAdapter extends ArrayAdapter<String> {
    private int resource;
    private Context context;

    public RoomAddAdapter(Context context, int resource, ArrayList<String> accountInfo) {
        super(context, resource, accountInfo);
        this.context = context;
        this.resource = resource;
    }


    public View getView(final int position, View convertView, ViewGroup parent){

        ViewHolder viewHolder ;
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.tv_idx = convertView.findViewById(R.id.tv_idx);
            viewHolder.tv_town = convertView.findViewById(R.id.tv_town);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position counts from 0, so the first row gets number 1, giving the fenzumingchen text
        // followed by "1：".
        viewHolder.tv_idx.setText(context.getString(R.string.fenzumingchen)+(position+1)+"：");
        // Shows the string itself from the list given to the constructor.
        viewHolder.tv_town.setText(getItem(position));
        return convertView;
    }
    class ViewHolder{
        TextView tv_idx;
        TextView tv_town;
    }
}
