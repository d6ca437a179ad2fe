/*
 * Binds ConcensListResponse items to concentrator rows in ConcenListActivity, showing name, id, a
 * status chosen from getS() and a communication type chosen from getContp(). Each row has a panel
 * of actions, collapsed on every bind and toggled by tapping ll_main. The edit, delete and
 * change-log actions pass the item at the row's position to the activity's onclickEdit,
 * onclickDelete and onclickMsg. The bind action starts ConcenSetActivity with the item as the
 * concenInfo extra, and all listeners are set again on each bind so a recycled row acts on its
 * current position.
 */
package com.evdavan.william.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.william.entity.bean.ConcensListResponse;
import com.evdavan.william.evdavan.ConcenListActivity;
import com.evdavan.william.evdavan.ConcenSetActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class ConcensListAdapter extends ArrayAdapter<ConcensListResponse> {

    private ConcenListActivity context;
    /**
     * This holds the item of the last action tapped in any row; every click overwrites it before
     * using it.
     */
    private ConcensListResponse concenInfo;
    private int resource;

    class ViewHolder {
        TextView tv_name;
        TextView tv_status;
        TextView tv_metid;
        TextView tv_type;
        TextView tv_delete;
        TextView tv_edit;
        TextView tv_bind;
        TextView tv_msg;
        LinearLayout ll_main;
        LinearLayout ll_more;
    }

    public ConcensListAdapter(ConcenListActivity context, int resource, List<ConcensListResponse> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConcensListResponse item = getItem(position);
        // It is final so the ll_main listener can reach this row's own ll_more panel.
        final ConcensListAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ConcensListAdapter.ViewHolder();
            convertView.setTag(viewHolder);
            //最外层布局
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            // This id comes from cj.mobile.R rather than the app's R class.
            viewHolder.tv_status = convertView.findViewById(cj.mobile.R.id.tv_status);
            viewHolder.tv_metid = convertView.findViewById(R.id.tv_metid);
            viewHolder.tv_type = convertView.findViewById(R.id.tv_type);
            //下方隐藏布局
            viewHolder.tv_bind = convertView.findViewById(R.id.tv_bind);
            viewHolder.tv_delete = convertView.findViewById(R.id.tv_delete);
            viewHolder.tv_edit = convertView.findViewById(R.id.tv_edit);
            viewHolder.tv_msg = convertView.findViewById(R.id.tv_msg);

            viewHolder.ll_main = convertView.findViewById(R.id.ll_main);
            viewHolder.ll_more = convertView.findViewById(R.id.ll_more);
        } else {
            viewHolder = (ConcensListAdapter.ViewHolder) convertView.getTag();
        }

        //名字
        viewHolder.tv_name.setText(item.getN().toString());
        // getN(), getS() and getI() must be non-null because toString is called on them. The raw
        // status number set here is always replaced by one of the branches below.
        viewHolder.tv_status.setText(item.getS().toString());
        viewHolder.tv_metid.setText(item.getI().toString());
        // Statuses 0 to 3 map to offline, online, waitsend and neverconnected; any other value
        // clears the text.
        if(item.getS()==0){
            viewHolder.tv_status.setText(R.string.offline);
        }else if(item.getS()==1){
            viewHolder.tv_status.setText(R.string.online);
        }else if(item.getS()==2){
            viewHolder.tv_status.setText(R.string.waitsend);
        }else if(item.getS()==3){
            viewHolder.tv_status.setText(R.string.neverconnected);
        }else{
            viewHolder.tv_status.setText("");
        }
        //类型

        String contype = getContext().getString(R.string.其他);
        // The type defaults to 其他. A getContp() of 2 gives RS485通讯, 1 gives LoRa通讯 and 3 gives
        // 集采表.
        if (item.getContp()==2) {
            contype = getContext().getString(R.string.RS485通讯);
        } else if (item.getContp()==1) {
            contype = getContext().getString(R.string.LoRa通讯);
        }else if (item.getContp()==3) {
            contype = getContext().getString(R.string.集采表);
        }
        viewHolder.tv_type.setText(contype);

        //按钮
        //编辑
        viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read at click time, so the action gets whatever the list holds at
                // that position when tapped.
                concenInfo =  getItem(position);
                context.onclickEdit(concenInfo);
            }
        });
        //绑定表关系
        viewHolder.tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concenInfo =  getItem(position);
                Intent intentNewConcen = new Intent(getContext(), ConcenSetActivity.class);
                // This putExtra overload compiles only because ConcensListResponse is Serializable
                // or Parcelable, so the activity receives it through the Intent.
                intentNewConcen.putExtra("concenInfo", concenInfo);
                getContext().startActivity(intentNewConcen);
            }
        });
        //删除
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concenInfo =  getItem(position);
                context.onclickDelete(concenInfo);
            }
        });
        //变更记录
        viewHolder.tv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concenInfo =  getItem(position);
                context.onclickMsg(concenInfo);
            }
        });
        //最外层
        viewHolder.ll_more.setVisibility(View.GONE);
        viewHolder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The expanded state lives only in the view's visibility, not in the item, so a
                // row is collapsed again each time it is bound.
                if(viewHolder.ll_more.getVisibility()==View.VISIBLE){
                    viewHolder.ll_more.setVisibility(View.GONE);
                }else{
                    viewHolder.ll_more.setVisibility(View.VISIBLE);
                }
            }
        });
        // The returned row carries fresh listeners bound to this position, which replace those
        // from any earlier binding of a reused view.
        return convertView;
    }
}
