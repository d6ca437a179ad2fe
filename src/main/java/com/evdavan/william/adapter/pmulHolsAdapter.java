/*
 * Shows the holiday list of PriceMulAddActivity three entries per row. Each entry is an int coded
 * as month*100+day. The adapter's own Integer items only set the row count, and the text comes
 * from context.list_hols. Each slot can be deleted through the activity by its absolute index.
 * Tapping a slot opens a month/day picker that rejects duplicates and writes the new value back
 * into list_hols in place.
 */
package com.evdavan.william.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.evdavan.william.evdavan.PriceMulAddActivity;
import com.evdavan.william.evdavan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class pmulHolsAdapter extends ArrayAdapter<Integer> {

    private int resource;
    PriceMulAddActivity context;

    public pmulHolsAdapter(PriceMulAddActivity context, int resource, List<Integer> objects){
        super(context, resource, objects);

        this.resource = resource;
        this.context = context;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call, so each bind attaches listeners to fresh views
        // only.
        View view = LayoutInflater.from(getContext()).inflate(resource, null);
        ViewHolder viewHolder;

        viewHolder = new ViewHolder();
        view.setTag(viewHolder);

        viewHolder.ll_date0 = (LinearLayout) view.findViewById(R.id.ll_date0);
        viewHolder.tv_date0 = (TextView) view.findViewById(R.id.tv_date0);
        viewHolder.ib_del0 = (ImageView) view.findViewById(R.id.ib_del0);

        viewHolder.ll_date1 = (LinearLayout) view.findViewById(R.id.ll_date1);
        viewHolder.tv_date1 = (TextView) view.findViewById(R.id.tv_date1);
        viewHolder.ib_del1 = (ImageView) view.findViewById(R.id.ib_del1);

        viewHolder.ll_date2 = (LinearLayout) view.findViewById(R.id.ll_date2);
        viewHolder.tv_date2 = (TextView) view.findViewById(R.id.tv_date2);
        viewHolder.ib_del2 = (ImageView) view.findViewById(R.id.ib_del2);

        // A row covers list_hols indices position*3 to position*3+2. For example, row 2 covers 6,
        // 7 and 8.
        int ix0 = position*3;
        if(ix0 < context.list_hols.size()) {
            viewHolder.ll_date0.setVisibility(View.VISIBLE);
            // The month is the value divided by 100 and the day is the remainder. For example, 305
            // shows "03-05".
            viewHolder.tv_date0.setText(String.format("%02d", context.list_hols.get(ix0)/100)+"-"+String.format("%02d", context.list_hols.get(ix0)%100));
        }
        else{
            // INVISIBLE keeps the slot's space, so the filled slots stay in their columns when a
            // row is only partly used.
            viewHolder.ll_date0.setVisibility(View.INVISIBLE);
        }

        ix0++;
        if(ix0 < context.list_hols.size()) {
            viewHolder.ll_date1.setVisibility(View.VISIBLE);
            viewHolder.tv_date1.setText(String.format("%02d", context.list_hols.get(ix0)/100)+"-"+String.format("%02d", context.list_hols.get(ix0)%100));
        }
        else{
            viewHolder.ll_date1.setVisibility(View.INVISIBLE);
        }

        ix0++;
        if(ix0 < context.list_hols.size()) {
            viewHolder.ll_date2.setVisibility(View.VISIBLE);
            viewHolder.tv_date2.setText(String.format("%02d", context.list_hols.get(ix0)/100)+"-"+String.format("%02d", context.list_hols.get(ix0)%100));
        }
        else{
            viewHolder.ll_date2.setVisibility(View.INVISIBLE);
        }

        viewHolder.ib_del0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity receives the absolute list_hols index, not the row position.
                context.onclickDeleteHols(position*3);
            }
        });

        viewHolder.tv_date0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateHols(view, position*3);
            }
        });

        viewHolder.ib_del1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onclickDeleteHols(position*3+1);
            }
        });

        viewHolder.tv_date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateHols(view, position*3+1);
            }
        });

        viewHolder.ib_del2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onclickDeleteHols(position*3+2);
            }
        });

        viewHolder.tv_date2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateHols(view, position*3+2);
            }
        });
        return view;
    }

    /**
     * Opens a month/day picker for one slot, starting at the slot's current date. If the user
     * picks a date that is new to the list, it is stored at idx.
     */
    private void updateHols(View view, final int idx)
    {
        final TextView tv;
        tv = (TextView) view;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar selectedDate = Calendar.getInstance();
        // Today is the fallback when the shown text cannot be parsed.
        selectedDate.setTime(new Date());
        try {
            // The text "MM-dd" is parsed with the year 2000. Because 2000 is a leap year, "02-29"
            // keeps its day and month.
            Date dtmp = sdf.parse("2000-" + tv.getText());
            selectedDate.setTime(dtmp);
        } catch (Exception e) {
        }
        //time picker dialog
        TimePickerView timepicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                // Picking the unchanged date is a no-op. This check runs first because the loop
                // below would otherwise match the slot's own value and report it as a duplicate.
                if (context.list_hols.get(idx) == (date.getMonth() + 1) * 100 + date.getDate())
                    return;

                // Any other slot holding the same coded date blocks the change, and the activity
                // shows the jiarizhongshuruderij message.
                for (int ih : context.list_hols) {
                    if ((date.getMonth() + 1) * 100 + date.getDate() == ih) {
                        context.showProblem(context.getString(R.string.jiarizhongshuruderij));
                        return;
                    }
                }

                // The new value replaces the old one at idx, so the edited date keeps its place
                // in list_hols. Only this text view is updated now, which matches a later redraw.
                context.list_hols.set(idx, (date.getMonth()+1)*100+date.getDate());

                // Date.getMonth is zero-based, so March gives 2, plus 1 is 3. March 5 is coded 305
                // and shown "03-05".
                tv.setText(String.format("%02d", date.getMonth() + 1) + "-" + String.format("%02d", date.getDate()));
            }
        })
                .setType(new boolean[]{false, true, true, false, false, false})
                .setLabel(context.getString(R.string.nian), context.getString(R.string.yue), context.getString(R.string.ri), context.getString(R.string.shi), "", "")
                .setTitleText(context.getString(R.string.shuazejiari))
                .isCenterLabel(true) //是否只显示中间的label名称
                .setDividerColor(-12303292)
                .setContentSize(21)
                .setDate(selectedDate)
                .setDecorView(null)//非dialog模式下,设置ViewGroup, pickerview将会添加到这个ViewGroup中
                .build();

        // A new picker is built and shown on every tap.
        timepicker.show();
    }

    class ViewHolder{
        LinearLayout ll_date0, ll_date1, ll_date2;
        TextView tv_date0, tv_date1, tv_date2;
        ImageView ib_del0, ib_del1, ib_del2;
    }
}
