/*
 * Binds each time-switch JSONObject (keys tim, stu, nt, freq, isopen) to a list row. When the
 * activity's isadd flag is set, the row becomes an editor whose widgets write changes straight
 * into context.infos at the row's position. getView chooses between two widget sets by isadd,
 * fills both from the item, and then attaches listeners; time, frequency and note edits go through
 * dialogs opened from those listeners. The frequency is a seven-bit weekday mask: updateFreq
 * unpacks it into tagged check images, updateFreqOnClick toggles one, updateFreqInt repacks the
 * tags and stores the sum, and updateFreqText renders the mask as text.
 */
package com.evdavan.william.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.TimeSwitchActivity;

import java.util.List;

/**
 * 描述：TimeSwitch 适配器
 */
public class TimeSwitchAdapter extends ArrayAdapter<JSONObject>{

    /**
     * Typed as TimeSwitchActivity rather than a plain Context because getView reads its isadd flag
     * and the listeners edit its infos list.
     */
    private TimeSwitchActivity context;
    /**
     * Layout id inflated for each new row; it must contain every view id looked up in getView.
     */
    private int resource;

    public TimeSwitchAdapter(TimeSwitchActivity context,int resource,List<JSONObject> list){
        super(context,resource,list);
        this.context = context ;
        this.resource = resource;
    }

    /**
     * Reuses convertView through the ViewHolder stored in its tag, so widget lookups happen only
     * when a row is first inflated; visibility, values and listeners are reset on every call
     * because a recycled row may still carry another item's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject jb = getItem(position);
        ViewHolder viewHolder;
        if(convertView==null){
            convertView = LayoutInflater.from(getContext()).inflate(resource,null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.tv_time_e = (TextView) convertView.findViewById(R.id.tv_time_e);
            viewHolder.et_nt = (EditText) convertView.findViewById(R.id.et_nt);
            viewHolder.rg_on = (RadioButton) convertView.findViewById(R.id.rg_on);
            viewHolder.rg_off = (RadioButton) convertView.findViewById(R.id.rg_off);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_stu = (TextView) convertView.findViewById(R.id.tv_stu);
            viewHolder.tv_nt = (TextView) convertView.findViewById(R.id.tv_nt);
            viewHolder.tv_feq = (TextView) convertView.findViewById(R.id.tv_feq);
            viewHolder.tv_feq_e = (TextView) convertView.findViewById(R.id.tv_feq_e);
            viewHolder.ll_time_e = (LinearLayout) convertView.findViewById(R.id.ll_time_e);
            viewHolder.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
            viewHolder.ck_ok = (CheckBox) convertView.findViewById(R.id.ck_ok);
            viewHolder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
            viewHolder.tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Edit mode shows the editable time, note field, on/off radios, day-picker text, enable
        // checkbox and delete icon, and hides their read-only counterparts; the else branch is the
        // exact inverse, so a widget added to one branch must also be added to the other.
        if (context.isadd){
            viewHolder.tv_time_e.setVisibility(View.VISIBLE);
            viewHolder.et_nt.setVisibility(View.VISIBLE);
            viewHolder.rg_on.setVisibility(View.VISIBLE);
            viewHolder.rg_off.setVisibility(View.VISIBLE);
            viewHolder.tv_time.setVisibility(View.GONE);
            viewHolder.tv_stu.setVisibility(View.GONE);
            viewHolder.tv_nt.setVisibility(View.GONE);
            viewHolder.tv_feq.setVisibility(View.GONE);
            viewHolder.tv_feq_e.setVisibility(View.VISIBLE);
            viewHolder.ll_time_e.setVisibility(View.VISIBLE);
            viewHolder.ll_time.setVisibility(View.GONE);
            viewHolder.ck_ok.setVisibility(View.VISIBLE);
            viewHolder.img_del.setVisibility(View.VISIBLE);
            viewHolder.tv_ok.setVisibility(View.GONE);
        }else {
            viewHolder.tv_time_e.setVisibility(View.GONE);
            viewHolder.et_nt.setVisibility(View.GONE);
            viewHolder.rg_on.setVisibility(View.GONE);
            viewHolder.rg_off.setVisibility(View.GONE);
            viewHolder.tv_time.setVisibility(View.VISIBLE);
            viewHolder.tv_stu.setVisibility(View.VISIBLE);
            viewHolder.tv_nt.setVisibility(View.VISIBLE);
            viewHolder.tv_feq.setVisibility(View.VISIBLE);
            viewHolder.tv_feq_e.setVisibility(View.GONE);
            viewHolder.ll_time_e.setVisibility(View.GONE);
            viewHolder.ll_time.setVisibility(View.VISIBLE);
            viewHolder.ck_ok.setVisibility(View.GONE);
            viewHolder.img_del.setVisibility(View.GONE);
            viewHolder.tv_ok.setVisibility(View.VISIBLE);
        }
        if (jb!=null){
            // tim is an HHMM number: zero-padding to four digits and inserting a colon after the
            // second digit turns 730 into "0730" and then "07:30". The same text goes to both the
            // edit and the display view.
            viewHolder.tv_time_e.setText(new StringBuffer(String.format("%04d",jb.getIntValue("tim"))).insert(2,":"));
            viewHolder.tv_time.setText(new StringBuffer(String.format("%04d",jb.getIntValue("tim"))).insert(2,":"));
            // A stu of 1 means on; every other value is shown as off.
            if(jb.getIntValue("stu")==1){
                viewHolder.rg_on.setChecked(true);
                viewHolder.rg_off.setChecked(false);
                viewHolder.tv_stu.setText(context.getString(R.string.tongdian));
                viewHolder.tv_stu.setTextColor(Color.parseColor("#2574ff"));
            }else {
                viewHolder.rg_on.setChecked(false);
                viewHolder.rg_off.setChecked(true);
                viewHolder.tv_stu.setText(context.getString(R.string.duandian));
                viewHolder.tv_stu.setTextColor(Color.parseColor("#FF4000"));
            }
            // An empty note shows the mobeizhu placeholder in display mode, while the edit field
            // below always receives the raw note.
            if (jb.getString("nt").equals("")){
                viewHolder.tv_nt.setText(context.getString(R.string.mobeizhu));
            }else {
                viewHolder.tv_nt.setText(jb.getString("nt"));
            }
            viewHolder.et_nt.setText(jb.getString("nt"));
            updateFreqText(viewHolder,jb.getIntValue("freq"));
            // isopen 1 checks the box and shows yikaiqi; any other value unchecks it and shows
            // yiguanbi.
            if(jb.getIntValue("isopen")==1){
                viewHolder.ck_ok.setChecked(true);
                viewHolder.tv_ok.setTextColor(Color.parseColor("#2574ff"));
                viewHolder.tv_ok.setText(context.getString(R.string.yikaiqi));
            }else {
                viewHolder.ck_ok.setChecked(false);
                viewHolder.tv_ok.setTextColor(Color.parseColor("#A4A4A4"));
                viewHolder.tv_ok.setText(context.getString(R.string.yiguanbi));
            }
            //点击时间，设置开断电时间
            viewHolder.tv_time_e.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateTime reads the current HH:MM from the clicked view itself to seed the
                    // picker.
                    updateTime(v,position);
                }
            });
            //点击频率
            final ViewHolder viewHolder2 = viewHolder;
                // viewHolder2 is a final copy of the holder so these anonymous listeners can
                // capture it. freq is read from jb at click time, so the dialog opens with the
                // mask as it stands at that moment.
                viewHolder.tv_feq_e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateFreq(viewHolder2,position,jb.getIntValue("freq"));
                    }
                });
            //删除时间段设置
            viewHolder.img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item at the captured position from the activity list, then
                    // notifyDataSetChanged rebinds the rows so later rows' listeners capture their
                    // shifted positions.
                    context.infos.remove(position);
                    notifyDataSetChanged();
                }
            });
            //监听复选框
            viewHolder.ck_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already flipped by the time onClick runs, so isChecked
                    // reports the new state, which is stored as isopen 1 or 0.
                    if (viewHolder2.ck_ok.isChecked()){
                         context.infos.get(position).put("isopen",1);
                    }else {
                        context.infos.get(position).put("isopen",0);
                    }
                }
            });
            //备注信息
            viewHolder.et_nt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The note is edited in a dialog with its own EditText seeded from the row
                    // field; only Confirm copies the text back, while Cancel just dismisses and
                    // leaves nt unchanged.
                    final EditText editText = new EditText(context);
                    editText.setHint(context.getString(R.string.keshurubeizhuxinxi));
                    editText.setText(viewHolder2.et_nt.getText().toString());
                    AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);
                    inputDialog.setTitle(context.getString(R.string.beizhu)).setView(editText);
                    inputDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Writes the note into the model first and then
                                            // mirrors it into the row's field; the display-mode
                                            // tv_nt only picks it up on the next rebind.
                                            context.infos.get(position).put("nt",editText.getText().toString());
                                            viewHolder2.et_nt.setText(editText.getText());
                                        }
                                    }).show();
                }
            });
            //通电
            viewHolder.rg_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Radio clicks write stu directly; the display text and colour follow on the
                    // next getView.
                    context.infos.get(position).put("stu",1);
                }
            });
            //断电
            viewHolder.rg_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.infos.get(position).put("stu",0);
                }
            });
        }
        return convertView;
    }

    //时间选择器
    private void updateTime(View v, final int position){
        // Seeds the picker by splitting the label on ":"; if the text does not parse, the
        // exception is swallowed and the picker starts at 00:00.
        final TextView tv = (TextView) v;
        int hour = 0,minute=0;
        try {
            hour = Integer.valueOf(tv.getText().toString().split(":")[0]);
            minute = Integer.valueOf(tv.getText().toString().split(":")[1]);
        }catch (Exception ex){

        }
        // Opens a 24-hour picker in the holo light theme, starting at the parsed hour and minute.
        TimePickerDialog dialog = new TimePickerDialog(context,
                TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time =String.format("%02d",hourOfDay)  + ":" + String.format("%02d",minute)    ;
                // Stores tim as a four-character string, so 7:05 becomes "0705", which getView
                // later formats through getIntValue.
                context.infos.get(position).put("tim", String.format("%02d",hourOfDay) + String.format("%02d",minute));
                tv.setText(time);
                // Rebinding after the change keeps tv_time in display mode in step with the stored
                // value.
                notifyDataSetChanged();
            }}, hour, minute, true);
        dialog.setTitle(context.getString(R.string.shiduanbiaoshezhi));
        dialog.show();
    }

    //频率更新
    private void updateFreq(final ViewHolder viewHolder, final int position,final int freq){
        // Opens a bottom, full-width weekday picker for one row. Each day image carries an Integer
        // tag of 0 or 1 that mirrors its checked icon, and updateFreqInt reads back the tags, not
        // the icons.
        final Dialog dialog = new Dialog(context, R.style.recharge_showTheme);
        //填充对话框布局
        dialog.setContentView(View.inflate(context,
                R.layout.week_show,null));
        final ImageView img_wk1 = (ImageView) dialog.findViewById(R.id.img_wk1);
        final ImageView img_wk2 = (ImageView) dialog.findViewById(R.id.img_wk2);
        final ImageView img_wk3 = (ImageView) dialog.findViewById(R.id.img_wk3);
        final ImageView img_wk4 = (ImageView) dialog.findViewById(R.id.img_wk4);
        final ImageView img_wk5 = (ImageView) dialog.findViewById(R.id.img_wk5);
        final ImageView img_wk6 = (ImageView) dialog.findViewById(R.id.img_wk6);
        final ImageView img_wk7 = (ImageView) dialog.findViewById(R.id.img_wk7);
        // Bit n of freq (weight 2^n) is tested as freq % 2^(n+1) / 2^n. For freq 5 (binary 101),
        // day 1 gives 5%2=1, day 2 gives 5%4/2=0 and day 3 gives 5%8/4=1, so only the first and
        // third images start checked.
        if (freq%2==1){
            img_wk1.setImageResource(R.mipmap.checked);
            img_wk1.setTag(1);
        }else {
            img_wk1.setImageResource(R.mipmap.unchecked);
            img_wk1.setTag(0);
        }
        if (freq%4/2==1){
            img_wk2.setImageResource(R.mipmap.checked);
            img_wk2.setTag(1);
        }else {
            img_wk2.setImageResource(R.mipmap.unchecked);
            img_wk2.setTag(0);
        }
        if (freq%8/4==1){
            img_wk3.setImageResource(R.mipmap.checked);
            img_wk3.setTag(1);
        }else {
            img_wk3.setImageResource(R.mipmap.unchecked);
            img_wk3.setTag(0);
        }
        if (freq%16/8==1){
            img_wk4.setImageResource(R.mipmap.checked);
            img_wk4.setTag(1);
        }else {
            img_wk4.setImageResource(R.mipmap.unchecked);
            img_wk4.setTag(0);
        }
        if (freq%32/16==1){
            img_wk5.setImageResource(R.mipmap.checked);
            img_wk5.setTag(1);
        }else {
            img_wk5.setImageResource(R.mipmap.unchecked);
            img_wk5.setTag(0);
        }
        if (freq%64/32==1){
            img_wk6.setImageResource(R.mipmap.checked);
            img_wk6.setTag(1);
        }else {
            img_wk6.setImageResource(R.mipmap.unchecked);
            img_wk6.setTag(0);
        }
        if (freq%128/64==1){
            img_wk7.setImageResource(R.mipmap.checked);
            img_wk7.setTag(1);
        }else {
            img_wk7.setImageResource(R.mipmap.unchecked);
            img_wk7.setTag(0);
        }
        final Window window = dialog.getWindow();
        // 显示在底部
        window.setGravity(Gravity.BOTTOM);
        // dialog大小，如果不设置则跟布局一样
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Each day row toggles its image and then immediately recomputes and stores the whole
        // mask, so changes are saved as they are made; the OK button below only dismisses the
        // dialog.
        dialog.findViewById(R.id.ll_wk1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFreqOnClick(img_wk1);
                updateFreqInt(viewHolder,position,img_wk1,img_wk2,img_wk3,img_wk4,img_wk5,img_wk6,img_wk7);
            }
        });
        dialog.findViewById(R.id.ll_wk2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFreqOnClick(img_wk2);
                updateFreqInt(viewHolder,position,img_wk1,img_wk2,img_wk3,img_wk4,img_wk5,img_wk6,img_wk7);
            }
        });
        dialog.findViewById(R.id.ll_wk3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFreqOnClick(img_wk3);
                updateFreqInt(viewHolder,position,img_wk1,img_wk2,img_wk3,img_wk4,img_wk5,img_wk6,img_wk7);
            }
        });
        dialog.findViewById(R.id.ll_wk4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFreqOnClick(img_wk4);
                updateFreqInt(viewHolder,position,img_wk1,img_wk2,img_wk3,img_wk4,img_wk5,img_wk6,img_wk7);
            }
        });
        dialog.findViewById(R.id.ll_wk5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFreqOnClick(img_wk5);
                updateFreqInt(viewHolder,position,img_wk1,img_wk2,img_wk3,img_wk4,img_wk5,img_wk6,img_wk7);
            }
        });
        dialog.findViewById(R.id.ll_wk6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFreqOnClick(img_wk6);
                updateFreqInt(viewHolder,position,img_wk1,img_wk2,img_wk3,img_wk4,img_wk5,img_wk6,img_wk7);
            }
        });
        dialog.findViewById(R.id.ll_wk7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFreqOnClick(img_wk7);
                updateFreqInt(viewHolder,position,img_wk1,img_wk2,img_wk3,img_wk4,img_wk5,img_wk6,img_wk7);
            }
        });
        //点击确定按钮
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Flips one day's tag between 0 and 1 and swaps its icon to match; the tag must already hold
     * an Integer, as set in updateFreq, for the cast and unboxing to work.
     */
    private void updateFreqOnClick(ImageView img_wk){
        if((Integer)img_wk.getTag()==0){
            img_wk.setTag(1);
            img_wk.setImageResource(R.mipmap.checked);
        }else {
            img_wk.setTag(0);
            img_wk.setImageResource(R.mipmap.unchecked);
        }
    }

    /**
     * Rebuilds the mask from all seven tags rather than adjusting a single bit, so the stored
     * value always matches what the dialog shows.
     */
    private void  updateFreqInt(ViewHolder viewHolder,int position,ImageView img_wk1,ImageView img_wk2,ImageView img_wk3
            ,ImageView img_wk4,ImageView img_wk5,ImageView img_wk6,ImageView img_wk7){
        int wk1=0,wk2=0,wk3=0,wk4=0,wk5=0,wk6=0,wk7=0;
        if ((Integer)img_wk1.getTag()==1) wk1=1;
        if ((Integer)img_wk2.getTag()==1) wk2=2;
        if ((Integer)img_wk3.getTag()==1) wk3=4;
        if ((Integer)img_wk4.getTag()==1) wk4=8;
        if ((Integer)img_wk5.getTag()==1) wk5=16;
        if ((Integer)img_wk6.getTag()==1) wk6=32;
        if ((Integer)img_wk7.getTag()==1) wk7=64;
        // Weights 1, 2, 4 … 64 give a value from 0 to 127; with days 1 and 3 checked the sum is
        // 1+4=5.
        int freq = wk1+wk2+wk3+wk4+wk5+wk6+wk7;
        //显示频率文字
        updateFreqText(viewHolder,freq);
        // No notifyDataSetChanged follows here; the row's frequency text has already been updated
        // directly through the passed holder.
        context.infos.get(position).put("freq",freq);
    }

    /**
     * Widget references cached in each row's tag by getView, so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView tv_time_e;//编辑模式时间
        EditText et_time;
        EditText et_nt;   //备注
        RadioButton rg_on;    //通电
        RadioButton rg_off;   //断电
        TextView tv_time; //时间
        TextView tv_stu; //状态
        TextView tv_nt; //备注
        TextView tv_feq; //频次
        TextView tv_feq_e;//编辑模式频次
        LinearLayout ll_time_e; //编辑模式时间布局
        LinearLayout ll_time; //时间布局
        CheckBox ck_ok; //是否开启
        ImageView img_del; //删除
        TextView tv_ok; //是否开启
    }

    private void updateFreqText(ViewHolder viewHolder,int freq){
        // Only the low seven bits are kept: 127 means every day, 0 means a one-off, and any value
        // in between lists the days that are set.
        int freq0 = freq%128;
        if (freq0==127){ //每天
            viewHolder.tv_feq.setText(context.getString(R.string.meitian));
            viewHolder.tv_feq_e.setText(context.getString(R.string.meitian));
        }else if (freq0==0){ //仅一次
            viewHolder.tv_feq.setText(context.getString(R.string.jinyici));
            viewHolder.tv_feq_e.setText(context.getString(R.string.jinyici));
        }else{
            String freq1="";
            // Each set bit appends "、" plus that day's name, so the text starts with a stray
            // separator that substring(1) removes; freq 5 yields the zhouyi and zhousan names
            // joined by a single "、".
            if (freq%2==1) freq1 = freq1+"、"+context.getString(R.string.zhouyi);
            if (freq%4/2==1) freq1 = freq1+"、"+context.getString(R.string.zhouer);
            if (freq%8/4==1) freq1 = freq1+"、"+context.getString(R.string.zhousan);
            if (freq%16/8==1) freq1 = freq1+"、"+context.getString(R.string.zhousi);
            if (freq%32/16==1) freq1 = freq1+"、"+context.getString(R.string.zhouwu);
            if (freq%64/32==1) freq1 = freq1+"、"+context.getString(R.string.zhouliu);
            if (freq0/64==1) freq1 = freq1+"、"+context.getString(R.string.zhouri);
            if (!freq1.equals("")){
                freq1 = freq1.substring(1);
            }else {
                // Falls back to the jinyici text when no day name was added.
                freq1=context.getString(R.string.jinyici);
            }
            viewHolder.tv_feq.setText(freq1);
            viewHolder.tv_feq_e.setText(freq1);
        }
    }



}
