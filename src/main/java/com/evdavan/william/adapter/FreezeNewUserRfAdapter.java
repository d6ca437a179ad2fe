/*
 * Binds each row of a card-reader list to a JSON object, showing its name, numeric id, max sell,
 * bound user and note, plus edit and delete icons. Views are inflated once and cached in a
 * ViewHolder tag for reuse. Edit opens FreezeNewUserRfAddActivity with the row serialized into the
 * "rfInfo" extra, and delete passes the row to the owning FreezeNewUserRfActivity's onclickDelete.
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
import com.evdavan.william.evdavan.FreezeNewUserRfActivity;
import com.evdavan.william.evdavan.FreezeNewUserRfAddActivity;
import com.evdavan.william.evdavan.R;

import java.util.List;

/**
 * 读卡器
 */
public class FreezeNewUserRfAdapter  extends ArrayAdapter<JSONObject> {
    /**
     * Kept as the concrete activity so delete clicks reach its onclickDelete.
     */
    private FreezeNewUserRfActivity context;
    private int resource;
    private List<JSONObject> valList;

    public FreezeNewUserRfAdapter(FreezeNewUserRfActivity context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.valList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject jb = valList.get(position);
        ViewHolder viewHolder = null;
        View view;
        if (convertView == null) {
            // Inflation and the findViewById lookups happen only for new rows; recycled rows get
            // the cached holder from the tag.
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.tv_name =  view.findViewById(R.id.tv_name);
            viewHolder.tv_id =  view.findViewById(R.id.tv_id);
            viewHolder.tv_maxsell =  view.findViewById(R.id.tv_maxsell);
            viewHolder.tv_userid =  view.findViewById(R.id.tv_userid);
            viewHolder.tv_note =  view.findViewById(R.id.tv_note);
            viewHolder.img_edit =  view.findViewById(R.id.img_edit);
            viewHolder.img_delete =  view.findViewById(R.id.img_delete);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_name.setText(jb.getString("rfnam"));
        // getLong returns a boxed Long, so concatenating with "" turns a missing "rfid" into the
        // text "null" rather than failing.
        viewHolder.tv_id.setText(jb.getLong("rfid")+"");
        viewHolder.tv_maxsell.setText(jb.getString("maxsell"));
        // A missing or null "f_userid" reads as 0 and shows the unbound text.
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
        // Reattached on each bind so the captured jb always matches the row now shown.
        viewHolder.img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FreezeNewUserRfAddActivity.class);
                intent.putExtra("rfInfo", jb.toJSONString());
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
        TextView tv_id;
        TextView tv_maxsell;
        TextView tv_userid;
        TextView tv_note;
        ImageView img_edit;
        ImageView img_delete;
    }
}
