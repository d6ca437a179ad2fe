/*
 * Lists the owner's WeChat entries, each with a name, a review status and a delete icon. getView
 * builds or recycles a row and maps the numeric isok field to one of three status strings. It also
 * wires the delete icon to pass that row's item to MyPaywxActivity.onclickDelete, so the activity
 * decides what deletion does.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evdavan.william.entity.bean.OwnerwxListResponse;
import com.evdavan.william.evdavan.MyPaywxActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class OwnerWxListAdapter  extends ArrayAdapter<OwnerwxListResponse> {
    private int resource;
    private OwnerwxListResponse ownerwxInfo;
    /**
     * Status strings and delete clicks go through this activity, not the FragmentActivity handed
     * to the superclass.
     */
    MyPaywxActivity context;


    public OwnerWxListAdapter(FragmentActivity context, int resource, List<OwnerwxListResponse> list, MyPaywxActivity from) {
        super(context, resource, list);
        this.context = from;
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        OwnerwxListResponse obj = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {

            //找到布局
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            //设置viewHolder
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            //布局对象
            viewHolder.tv_nam = view.findViewById(R.id.tv_nam);
            viewHolder.tv_st = view.findViewById(R.id.tv_st);
            viewHolder.img_delete = view.findViewById(R.id.img_delete);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_nam.setText(obj.getWxName());
        // isok of 0 shows weidijiao, -1 shows butongguo, and any positive value, e.g. 3, shows
        // zhengchang.
        if (obj.getIsok() == 0) {
            viewHolder.tv_st.setText(context.getString(R.string.weidijiao));
        } else if (obj.getIsok() == -1) {
            viewHolder.tv_st.setText(context.getString(R.string.butongguo));
        } else if (obj.getIsok() > 0) {
            viewHolder.tv_st.setText(context.getString(R.string.zhengchang));
        }

        /**
         * 删除列表指定项
         */
        viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener replaces the old one on each getView, so a recycled row's icon
                // acts on its current position, and the item is fetched again at click time.
                OwnerwxListResponse individualItemInfo = getItem(position);
                context.onclickDelete(individualItemInfo);
            }
        });

        return view;
    }


    /**
     * Caches one row's widgets between getView calls.
     */
    class ViewHolder {
        TextView tv_nam;
        TextView tv_st;
        ImageView img_delete;
    }

}
