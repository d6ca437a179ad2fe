/*
 * Edits a list of configuration rows held as JSON objects, one editable row per item, writing
 * every change straight back into the objects of the list passed in. Each getView inflates a new
 * row and builds three searchable pickers from the activity's gt_cut_met, gt_cut_user and
 * gt_precentmet maps. It then fills defaults into the row object and attaches listeners. Picks,
 * the radio choice, the checkbox and typed numbers update keys such as metId, cut_userid,
 * precent_metid, tmp_ismet, inuse, precent and precent_metidout. Checkbox and percentage edits
 * also call setTotalbianbidata, and the delete and help icons delegate to deleteRow and
 * showQuestion.
 */
package com.evdavan.william.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.MeterResponse;
import com.evdavan.william.evdavan.GtSetActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.SearchSpinner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GTSetAdapter extends ArrayAdapter<JSONObject> {
    private int resource;// 列表項布局文件id
    private GtSetActivity context;//上下文
    /**
     * Public, and the same list object passed to super, so changes to its JSON objects are seen by
     * the adapter and by any holder of this list.
     */
    public List<JSONObject> publicLinkInfoList;
    private MeterResponse meterResponse;
    private boolean ishun;
    public GTSetAdapter(GtSetActivity context, int resource, List<JSONObject> boxInfoList) {
        super(context, resource,  boxInfoList);
        this.context = (GtSetActivity) context;
        this.resource = resource;
        this.publicLinkInfoList = boxInfoList;
        ishun = false;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A bad position leaves gtRecord null, and the row is then returned unfilled and without
        // listeners.
        JSONObject gtRecord = null;// 獲取當前項
        try {
            gtRecord = publicLinkInfoList.get(position);
        }catch (Exception e){
        }
        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // ViewHolder, pickers and listeners, and listeners from one row are never reused for
        // another position.
        View v = LayoutInflater.from(getContext()).inflate(resource, null);
        final ViewHolder holder = new ViewHolder();
        v.setTag(holder);
        holder.rg_md = v.findViewById(R.id.rg_md);
        holder.rb_cutmet = v.findViewById(R.id.rb_cutmet);
        holder.rb_cutuser = v.findViewById(R.id.rb_cutuser);
        holder.et_s_cutmet = v.findViewById(R.id.et_s_cutmet);
        holder.et_s_cutuser = v.findViewById(R.id.et_s_cutuser);
        holder.et_s_precent1sel = v.findViewById(R.id.et_s_precent1sel);
        holder.img_question01 = v.findViewById(R.id.img_question01);
        holder.img_question02 = v.findViewById(R.id.img_question02);
        holder.img_question03 = v.findViewById(R.id.img_question03);
        holder.img_delete = v.findViewById(R.id.img_delete);
        holder.et_precent0num = v.findViewById(R.id.et_precent0num);
        holder.et_precent1out = v.findViewById(R.id.et_precent1out);
        holder.cb_ckrow = v.findViewById(R.id.cb_ckrow);
        holder.ll_precent1out = v.findViewById(R.id.ll_precent1out);
        if (gtRecord != null){
            try {
                // Each picker gets an empty map before its listener and the real map afterwards;
                // the map keys are id strings from the activity, and the values are the names
                // shown.
                holder.cutmetSpinner = new SearchSpinner(context);
                holder.cutmetSpinner.setTitle(context.getString(R.string.选择预付费表));
                holder.cutmetSpinner.setMap(new LinkedHashMap<String, String>());
                holder.cutmetSpinner.setListen(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        // ValListShow.get(index) gives the key of the clicked entry; it is parsed
                        // to a long and stored in this row's object, and the field shows the name
                        // looked up by that same key.
                        publicLinkInfoList.get(position).put("metId",Long.parseLong(holder.cutmetSpinner.ValListShow.get(index)));
                        holder.et_s_cutmet.setText(context.gt_cut_met.getString(holder.cutmetSpinner.ValListShow.get(index)));
                        holder.cutmetSpinner.dismiss();
                    }
                });
                Map<String,String> map = new LinkedHashMap<>();
                // Copies every id and name from the activity map in its iteration order; the
                // LinkedHashMap keeps that order for the picker.
                for (String key:context.gt_cut_met.keySet()){
                    map.put(key,context.gt_cut_met.getString(key));
                }
                holder.cutmetSpinner.setMap(map);
                holder.cutuserSpinner = new SearchSpinner(context);
                holder.cutuserSpinner.setTitle(context.getString(R.string.选择钱包));
                holder.cutuserSpinner.setMap(new LinkedHashMap<String, String>());
                holder.cutuserSpinner.setListen(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        publicLinkInfoList.get(position).put("cut_userid",Long.parseLong(holder.cutuserSpinner.ValListShow.get(index)));
                        holder.et_s_cutuser.setText(context.gt_cut_user.getString(holder.cutuserSpinner.ValListShow.get(index)));
                        holder.cutuserSpinner.dismiss();
                    }
                });
                Map<String,String> map1 = new LinkedHashMap<>();
                for (String key:context.gt_cut_user.keySet()){
                    map1.put(key,context.gt_cut_user.getString(key));
                }
                holder.cutuserSpinner.setMap(map1);
                holder.precent1selSpinner = new SearchSpinner(context);
                holder.precent1selSpinner.setTitle(context.getString(R.string.扣费权重));
                holder.precent1selSpinner.setMap(new LinkedHashMap<String, String>());
                holder.precent1selSpinner.setListen(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        publicLinkInfoList.get(position).put("precent_metid",Long.parseLong(holder.precent1selSpinner.ValListShow.get(index)));
                        holder.et_s_precent1sel.setText(context.gt_precentmet.getString(holder.precent1selSpinner.ValListShow.get(index)));
                        holder.precent1selSpinner.dismiss();
                    }
                });

                Map<String,String> map2 = new LinkedHashMap<>();
                for (String key:context.gt_precentmet.keySet()){
                    map2.put(key,context.gt_precentmet.getString(key));
                }
                holder.precent1selSpinner.setMap(map2);

                // getLong returns a boxed Long, so a row with no tmp_ismet throws here, and the
                // catch below skips the rest of the binding.
                long tmp_ismet = gtRecord.getLong("tmp_ismet");
                // tmp_ismet 0 selects the wallet (cut_userid) radio and field, and any other value
                // selects the meter (metId) side. The hidden side is reset on every bind to the
                // first key of its map, or to 0 with the not-selected label when the map is empty.
                // For example, if gt_cut_met has keys "12" and "15", metId becomes 12.
                if (tmp_ismet==0l){
                    holder.rb_cutuser.setChecked(true);
                    holder.et_s_cutmet.setVisibility(View.GONE);
                    holder.et_s_cutuser.setVisibility(View.VISIBLE);
                    holder.et_s_cutuser.setText(context.gt_cut_user.getString(gtRecord.getString("cut_userid")));
                    if (context.gt_cut_met.isEmpty()){
                        gtRecord.put("metId",0);
                        holder.et_s_cutmet.setText(context.getString(R.string.未选择));
                    }else {
                        // keySet().toArray()[0] is the first key in the map's iteration order; it
                        // is parsed as a long id.
                        String key = (String) context.gt_cut_met.keySet().toArray()[0];
                        gtRecord.put("metId",Long.parseLong(key));
                        holder.et_s_cutmet.setText(context.gt_cut_met.getString(key));
                    }
                }else {//tmp_ismet==1
                    holder.rb_cutmet.setChecked(true);
                    holder.et_s_cutmet.setVisibility(View.VISIBLE);
                    holder.et_s_cutuser.setVisibility(View.GONE);
                    // metId is read as a Long and its string form is the lookup key, so 12 looks
                    // up "12".
                    holder.et_s_cutmet.setText(context.gt_cut_met.getString(gtRecord.getLong("metId").toString()));
                    if (context.gt_cut_user.isEmpty()){
                        gtRecord.put("cut_userid",0);
                        holder.et_s_cutuser.setText(context.getString(R.string.未选择));
                    }else {
                        String key = (String) context.gt_cut_user.keySet().toArray()[0];
                        gtRecord.put("cut_userid",Long.parseLong(key));
                        holder.et_s_cutuser.setText(context.gt_cut_user.getString(key));
                    }
                }
                // A non-zero precent_metid is kept and only its name is shown. A value of 0 takes
                // the first entry of gt_precentmet, or stays 0 with the not-selected label when
                // that map is empty.
                if (gtRecord.getLong("precent_metid")!=0){//之前选择了
                    holder.et_s_precent1sel.setText(context.gt_precentmet.getString(gtRecord.getLong("precent_metid").toString()));
                }else {
                    if (context.gt_precentmet.isEmpty()){
                        gtRecord.put("precent_metid",0);
                        holder.et_s_precent1sel.setText(context.getString(R.string.未选择));
                    }else {
                        String otmetidS = (String) context.gt_precentmet.keySet().toArray()[0];
                        gtRecord.put("precent_metid", Long.parseLong(otmetidS));
                        holder.et_s_precent1sel.setText(context.gt_precentmet.getString(otmetidS));
                    }

                }
                // Text fields are filled before their TextWatchers are added below, so setting
                // them here does not write back into the row or trigger a total recalculation.
                holder.et_precent1out.setText(gtRecord.getString("precent_metidout"));
                holder.et_precent0num.setText(gtRecord.getString("precent"));
                holder.cb_ckrow.setChecked(gtRecord.getIntValue("inuse")==1);
                // precent_type 0 shows the typed percentage field; any other value hides it and
                // shows the weighting picker together with the precent_metidout input.
                if (gtRecord.getIntValue("precent_type")==0){
                    holder.et_precent0num.setVisibility(View.VISIBLE);
                    holder.et_s_precent1sel.setVisibility(View.GONE);
                    holder.ll_precent1out.setVisibility(View.GONE);
                }else {
                    holder.et_precent0num.setVisibility(View.GONE);
                    holder.et_s_precent1sel.setVisibility(View.VISIBLE);
                    holder.ll_precent1out.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Set after the setChecked calls above, so the initial check does not fire it. Later
            // taps store tmp_ismet 1 for rb_cutmet or 0 for rb_cutuser and swap which field is
            // visible, without touching metId or cut_userid.
            holder.rg_md.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    JSONObject publicLinkInfo = publicLinkInfoList.get(position);
                    switch (checkedId){
                        case R.id.rb_cutmet:
                            publicLinkInfo.put("tmp_ismet",1);
                            holder.et_s_cutmet.setVisibility(View.VISIBLE);
                            holder.et_s_cutuser.setVisibility(View.GONE);
                            break;
                        case R.id.rb_cutuser:
                            publicLinkInfo.put("tmp_ismet",0);
                            holder.et_s_cutmet.setVisibility(View.GONE);
                            holder.et_s_cutuser.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            // These fields act as buttons that open their picker; the pickers were built in the
            // try block above.
            holder.et_s_cutmet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.cutmetSpinner.show();
                }
            });
            holder.et_s_cutuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.cutuserSpinner.show();
                }
            });
            holder.et_s_precent1sel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.precent1selSpinner.show();
                }
            });
            // Stores inuse as 1 or 0 from the checkbox state after the click, then asks the
            // activity to recompute its totals.
            holder.cb_ckrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    publicLinkInfoList.get(position).put("inuse",holder.cb_ckrow.isChecked()?1:0);
                    context.setTotalbianbidata();
                }
            });
            holder.et_precent0num.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    JSONObject publicLinkInfo = publicLinkInfoList.get(position);
                    // An empty box stores an empty string instead of a number; otherwise the text
                    // is parsed as a float, so "12.5" stores 12.5. Totals are recomputed in both
                    // cases.
                    if (holder.et_precent0num.getText().toString().equals("")){
                        publicLinkInfo.put("precent","");
                    }else {
                        publicLinkInfo.put("precent",Float.valueOf(holder.et_precent0num.getText().toString()));
                    }
                    context.setTotalbianbidata();
                }
            });
            holder.et_precent1out.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    JSONObject publicLinkInfo = publicLinkInfoList.get(position);
                    // Follows the same empty-to-empty-string rule, and text that Float.valueOf
                    // rejects is also stored as empty; unlike the percentage field, this does not
                    // recompute totals.
                    if (holder.et_precent1out.getText().toString().equals("")){
                        publicLinkInfo.put("precent_metidout","");
                    }else {
                        try {
                            publicLinkInfo.put("precent_metidout",Float.valueOf(holder.et_precent1out.getText().toString()));
                        }catch (NumberFormatException e){
                            publicLinkInfo.put("precent_metidout","");
                        }
                    }
                }
            });
            holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal and any refresh are left to the activity; the position is the one
                    // captured when the row was bound.
                    context.deleteRow(position);

                }
            });
            holder.img_question01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each help icon passes its own number, 3, 4 or 5, to the activity's
                    // showQuestion.
                    context.showQuestion(3);
                }
            });
            holder.img_question02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.showQuestion(4);
                }
            });
            holder.img_question03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.showQuestion(5);
                }
            });
        }
        return v;
    }
    /**
     * Holds one row's views and its three pickers; it is stored as the row's tag, but getView
     * never reads it back because rows are not recycled.
     */
    class ViewHolder{
        RadioGroup rg_md;
        RadioButton rb_cutuser,rb_cutmet;//預付費表趴,預付費表錢包扣除
        EditText et_s_cutmet,et_s_cutuser,et_s_precent1sel;//(預付費表趴,預付費表錢包扣除,扣費表)
        SearchSpinner cutmetSpinner,cutuserSpinner,precent1selSpinner;
        ImageView img_question01,img_question02,img_question03,img_delete;//提示
        EditText et_precent0num,et_precent1out;//輸入的比例,輸入的已使用電量
        CheckBox cb_ckrow;
        LinearLayout ll_precent1out;


    }
}
