/*
 * Binds each GetRoomSellHisResponse in the list to one row of the layout given at construction,
 * showing pledge, payment, rent rate, rent dates, rent length, creation time and a
 * status-plus-channel label. getView either inflates a new row and caches its child views in a
 * ViewHolder stored as the row's tag, or reuses a recycled row and reads that holder back. Because
 * rows are recycled, each branch below sets visibility or text again on every call, so no value
 * from an earlier item stays visible.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.william.entity.bean.GetRoomSellHisResponse;
import com.evdavan.william.evdavan.R;

import java.util.List;

public class RoomSellHisAdapter extends ArrayAdapter<GetRoomSellHisResponse> {

    /**
     * Layout id passed as textViewResourceId; the whole layout is inflated as the row, not used as
     * a single TextView.
     */
    private int resource;
    /**
     * Kept for the getString lookups that build the unit, currency and label strings.
     */
    private Context context;

    public RoomSellHisAdapter(Context context, int textViewResourceId, List<GetRoomSellHisResponse> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resource = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GetRoomSellHisResponse r = getItem(position);
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            // The holder is attached before its fields are filled; the tag refers to the same
            // object, so the filled references are what recycled rows read back later.
            view.setTag(holder);
            holder.tv_pledge = (TextView) view.findViewById(R.id.tv_pledge);
            holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            holder.tv_rent = (TextView) view.findViewById(R.id.tv_rent);
            holder.tv_rent_fm = (TextView) view.findViewById(R.id.tv_rent_fm);
            holder.tv_rent_to = (TextView) view.findViewById(R.id.tv_rent_to);
            holder.tv_long = (TextView) view.findViewById(R.id.tv_long);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_deck = (TextView) view.findViewById(R.id.tv_deck);
            holder.ll_money = (LinearLayout) view.findViewById(R.id.ll_money);
            holder.ll_pledge = (LinearLayout) view.findViewById(R.id.ll_pledge);
        } else {
            view = convertView;
            // A recycled row still shows the previous item's values until the code below
            // overwrites them.
            holder = (ViewHolder) view.getTag();
        }

        // A null item leaves the row as inflated or as recycled.
        if (r != null) {
            // R.string.ri is the fallback unit for any rent_unit other than 1, 2 or 3, such as 0
            // or 4.
            String strUnit = context.getString(R.string.ri);
            //计费类型 1月2季度3年
            if (r.getRent_unit() == 1) {
                strUnit = context.getString(R.string.yue);
            } else if (r.getRent_unit() == 2) {
                strUnit = context.getString(R.string.jidu);
            } else if (r.getRent_unit() == 3) {
                strUnit = context.getString(R.string.nian);
            }

            // The pledge is compared through floatValue, and zero hides the whole pledge block.
            // Both branches set visibility, so a recycled row that had the block hidden shows it
            // again.
            if (r.getPledge().floatValue() == 0) {
                holder.ll_pledge.setVisibility(View.GONE);
            } else {
                holder.ll_pledge.setVisibility(View.VISIBLE);
                holder.tv_pledge.setText(r.getPledge().toString());
            }

            // A zero money value hides the ll_money block, and rent, dates and length are written
            // only when it is shown.
            if (r.getMoney().floatValue() == 0) {
                holder.ll_money.setVisibility(View.GONE);
            } else {
                holder.ll_money.setVisibility(View.VISIBLE);
                holder.tv_money.setText(r.getMoney().toString()+context.getString(R.string.yuan));
                holder.tv_rent.setText(r.getRent().toString()+context.getString(R.string.yuan)+"/"+strUnit);
                // Only the text before the first space of the value's string form is kept; a
                // string without a space is shown whole.
                holder.tv_rent_fm.setText(r.getRent_fm().toString().split(" ")[0]);
                holder.tv_rent_to.setText(r.getRent_to().toString().split(" ")[0]);

                // The length is rent_num times period followed by the unit, e.g. rent_num 2 and
                // period 3 with rent_unit 1 give "6" plus R.string.yue.
                holder.tv_long.setText(r.getRent_num() * r.getPeriod() + strUnit);
            }

            holder.tv_date.setText(r.getCreateTime().toString());
            // Stays empty for any deck value outside 1 to 6, so the label then holds only the
            // status text.
            String strDeck = "";

            if (r.getDeck() == 1) {
                strDeck = "("+context.getString(R.string.weixingongzhonghao)+")";
            } else if (r.getDeck() == 2) {
                strDeck = "("+context.getString(R.string.zhifubaoshenghuohao)+")";
            } else if (r.getDeck() == 3) {
                strDeck = "("+context.getString(R.string.shouji)+"App)";
            } else if (r.getDeck() == 4) {
                strDeck = "(Wap"+context.getString(R.string.wangzhan)+")";
            } else if (r.getDeck() == 5) {
                strDeck = "("+context.getString(R.string.jitadiannao)+")";
            } else if (r.getDeck() == 6) {
                strDeck = "("+context.getString(R.string.jitongzidong)+")";
            }

            //状态，1未完成，2已完成
            if(r.getStatus() == 2) {
                // Only status 2 gets R.string.wancheng, and every other status falls to
                // R.string.weiwancheng. For example, status 2 with deck 3 gives R.string.wancheng
                // + "(" + R.string.shouji + "App)".
                strDeck = context.getString(R.string.wancheng) + strDeck;
            } else {
                strDeck = context.getString(R.string.weiwancheng) + strDeck;
            }

            holder.tv_deck.setText(strDeck);

        }
        return view;
    }


    /**
     * 内部类,用于生成listview 用到的缓存
     */
    class ViewHolder {
        /**
         * Child views looked up once per inflated row and then reused on every bind of that row.
         */
        TextView tv_pledge, tv_money, tv_rent, tv_rent_fm, tv_long, tv_date, tv_deck, tv_rent_to;
        LinearLayout ll_money, ll_pledge;
    }

}
