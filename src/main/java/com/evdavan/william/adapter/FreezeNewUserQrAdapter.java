/*
 * Binds each row of a QR-code list to a JSON object, showing its name, a type label, max sell,
 * bound user and note, plus edit and delete icons. getView inflates the row layout only when no
 * recycled view is offered and caches the child views in a ViewHolder kept as the view's tag. Edit
 * opens FreezeNewUserQrAddActivity with the row serialized into the "qrInfo" extra. Delete hands
 * the row back to the owning FreezeNewUserQrActivity through onclickDelete, so removing it is left
 * to that activity.
 */
package com.evdavan.william.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.FreezeNewUserQrActivity;
import com.evdavan.william.evdavan.FreezeNewUserQrAddActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

/**
 * 二维码
 */
public class FreezeNewUserQrAdapter  extends ArrayAdapter<JSONObject> {
    /**
     * Typed as the concrete activity rather than Context so the delete icon can call its
     * onclickDelete.
     */
    private FreezeNewUserQrActivity context;
    private int resource;
    private List<JSONObject> valList;

    public FreezeNewUserQrAdapter(FreezeNewUserQrActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        // getView reads rows from this list by position rather than through getItem.
        this.valList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject jb = valList.get(position);
        ViewHolder viewHolder = null;
        View view;
        if (convertView == null) {
            // A fresh row is inflated only when nothing is recycled; its holder is stored as the
            // tag so the else branch gets the same child views back without searching again.
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.tv_name =  view.findViewById(R.id.tv_name);
            viewHolder.tv_tp =  view.findViewById(R.id.tv_tp);
            viewHolder.tv_maxsell =  view.findViewById(R.id.tv_maxsell);
            viewHolder.tv_userid =  view.findViewById(R.id.tv_userid);
            viewHolder.tv_note =  view.findViewById(R.id.tv_note);
            viewHolder.img_edit =  view.findViewById(R.id.img_edit);
            viewHolder.img_delete =  view.findViewById(R.id.img_delete);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_name.setText(jb.getString("nam"));
        String str_tp;
        String str_wei = context.getString(R.string.支付宝);
        // A "tp" of 1 swaps in the other label; any other value, including a missing key that
        // fastjson's getIntValue reads as 0, keeps the default label set just above.
        if (jb.getIntValue("tp")==1) {
            str_wei = context.getString(R.string.微信);
            str_tp = str_wei;
        } else {
            str_tp = str_wei;
        }
        viewHolder.tv_tp.setText(str_tp);
        viewHolder.tv_maxsell.setText(jb.getString("maxsell"));
        // getIntValue gives 0 for a missing or null "f_userid", so such rows show the unbound text
        // instead of "unam".
        long fuserid=jb.getIntValue("f_userid");
        String str_userid;
        String str_no = context.getString(R.string.未绑定);
        if (fuserid!=0) {
            str_userid = jb.getString("unam");
        } else {
            str_no = context.getString(R.string.未绑定);
            str_userid = str_no;
        }
        viewHolder.tv_userid.setText(str_userid);
        viewHolder.tv_maxsell.setText(jb.getString("maxsell"));
        viewHolder.tv_note.setText(jb.getString("note"));
        // Listeners are set again on every bind so a recycled row acts on its current jb, not the
        // object it was first inflated for.
        viewHolder.img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FreezeNewUserQrAddActivity.class);
                intent.putExtra("qrInfo", jb.toJSONString());
                getContext().startActivity(intent);
            }
        });
        viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onclickDelete(jb);
            }
        });
        return view;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_tp;
        TextView tv_maxsell;
        TextView tv_userid;
        TextView tv_note;
        ImageView img_edit;
        ImageView img_delete;
    }
}
