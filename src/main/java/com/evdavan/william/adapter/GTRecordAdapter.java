/*
 * Binds each history record to a list row, switching labels and values between water (m³) and
 * electricity (kWh) meters and between quantity and money modes. getView reuses a recycled row
 * through the ViewHolder stored in its tag and fills the texts from the record. It also wires two
 * links that open GtHisMesActivity with the record, plus a help icon that shows a dialog. The
 * layout id and context come from the constructor, and the records come from the ArrayAdapter's
 * list.
 */
package com.evdavan.william.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.william.entity.bean.GetPublicHistLisResponse;
import com.evdavan.william.evdavan.GtHisMesActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.MeterTypeUtils;

import java.util.List;
import java.util.Locale;

public class GTRecordAdapter extends ArrayAdapter<GetPublicHistLisResponse> {
    private int resource;// 列表項布局文件id
    /**
     * Kept separately from getContext() and used for label strings and the dialog button; both
     * refer to the constructor's context.
     */
    private Context context;
    public GTRecordAdapter(Context context, int resource, List<GetPublicHistLisResponse> boxInfoList) {
        super(context, resource,  boxInfoList);
        this.context = context;
        this.resource = resource;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GetPublicHistLisResponse gtRecord = getItem(position);// 獲取當前項
        View v = null;
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up; a recycled convertView already
        // carries its ViewHolder in the tag, so the lookups are skipped.
        if (convertView == null){
            v = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();

            v.setTag(holder);
            holder.btn_Detail = v.findViewById(R.id.btn_Detail);
            holder.btn_Detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

            holder.btn_fb = v.findViewById(R.id.btn_fb);
            holder.btn_fb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划線
            holder.tv_til_useKwh = v.findViewById(R.id.tv_til_useKwh);
            holder.tv_til_outKwh = v.findViewById(R.id.tv_til_outKwh);
            holder.tv_til_totalKwhNew = v.findViewById(R.id.tv_til_totalKwhNew);
            holder.tv_til_totalKwhOld = v.findViewById(R.id.tv_til_totalKwhOld);

            holder.tv_dateOld = v.findViewById(R.id.tv_dateOld);
            holder.tv_dateNew = v.findViewById(R.id.tv_dateNew);
            holder.tv_totalKwhOld = v.findViewById(R.id.tv_totalKwhOld);
            holder.tv_totalKwhNew = v.findViewById(R.id.tv_totalKwhNew);
            holder.tv_outKwh = v.findViewById(R.id.tv_outKwh);
            holder.tv_useKwh = v.findViewById(R.id.tv_useKwh);
            holder.tv_useRmb = v.findViewById(R.id.tv_useRmb);
            holder.img_question = v.findViewById(R.id.img_question);

        }else{
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        // With a null item the view is returned as inflated or as recycled, without rebinding.
        if (gtRecord != null){
            // Any exception while binding, such as a null numeric field being unboxed below, is
            // printed, and the row keeps whatever was set before it.
            try {
                holder.tv_dateOld.setText(gtRecord.getDateOld());
                holder.tv_dateNew.setText(gtRecord.getDateNew());
                // The metId string decides the meter kind: water gets m³ labels, and everything
                // else is treated as electricity with kWh.
                if (MeterTypeUtils.isOnlineWater(gtRecord.getMetId().toString())){//水表
                    holder.tv_til_useKwh.setText(context.getString(R.string.shiyongshuiliang)+"(m³):");
                    // isTotalRmb 0 means the readings are quantities; any other value switches the
                    // start, end and sub-meter titles to money (元) and shows the help icon.
                    if (gtRecord.getIsTotalRmb().intValue()==0){
                        holder.tv_til_totalKwhOld.setText(context.getString(R.string.kaishishuiliang)+"(m³):");
                        holder.tv_til_totalKwhNew.setText(context.getString(R.string.jieshushuiliang)+"(m³):");
                        holder.tv_til_outKwh.setText(context.getString(R.string.分表使用水量)+"(m³):");
                        holder.img_question.setVisibility(View.GONE);
                    }else {//多費率已使用金額 以做最外層表用
                        holder.tv_til_totalKwhOld.setText(context.getString(R.string.开始总金额)+"(元):");
                        holder.tv_til_totalKwhNew.setText(context.getString(R.string.结束总金额)+"(元):");
                        holder.tv_til_outKwh.setText(context.getString(R.string.分表使用金额)+"(元):");
                        holder.img_question.setVisibility(View.VISIBLE);
                    }
                }else {//電表
                    holder.tv_til_useKwh.setText(context.getString(R.string.shiyongdianliang)+"(kWh):");
                    if (gtRecord.getIsTotalRmb().intValue()==0){
                        holder.tv_til_totalKwhOld.setText(context.getString(R.string.kaishidianliang)+"(kWh):");
                        holder.tv_til_totalKwhNew.setText(context.getString(R.string.jieshudianliang)+"(kWh):");
                        holder.tv_til_outKwh.setText(context.getString(R.string.分表使用电量)+"(kWh):");
                        holder.img_question.setVisibility(View.GONE);
                    }else {//多費率已使用金額 以做最外層表用
                        holder.tv_til_totalKwhOld.setText(context.getString(R.string.开始总金额)+"(元):");
                        holder.tv_til_totalKwhNew.setText(context.getString(R.string.结束总金额)+"(元):");
                        holder.tv_til_outKwh.setText(context.getString(R.string.分表使用金额)+"(元):");
                        holder.img_question.setVisibility(View.VISIBLE);
                    }
                }

                // Values follow the same isTotalRmb test as the titles above, so labels and
                // numbers agree.
                if (gtRecord.getIsTotalRmb().intValue()==0){//電量
                    holder.tv_totalKwhOld.setText(gtRecord.getTotalKwhOld().toString());
                    holder.tv_totalKwhNew.setText(gtRecord.getTotalKwhNew().toString());
                    holder.tv_outKwh.setText(gtRecord.getOutKwh().toString());
                    holder.tv_useKwh.setText(gtRecord.getUseKwh().toString());
                    // Cost is computed as usage times price in float and formatted with two
                    // decimals; Locale.ENGLISH keeps the decimal point a dot on any device. For
                    // example, useKwh 12.5 and price 0.6 give "7.50".
                    holder.tv_useRmb.setText(String.format(Locale.ENGLISH,"%.2f",gtRecord.getUseKwh().floatValue()*gtRecord.getPrice().floatValue()));
                }else {
                    holder.tv_totalKwhOld.setText(gtRecord.getTotalRmbOld().toString());
                    holder.tv_totalKwhNew.setText(gtRecord.getTotalRmbNew().toString());
                    holder.tv_outKwh.setText(gtRecord.getOutRmb().toString());
                    // In money mode the usage quantity is still shown, but the cost comes straight
                    // from useRmb instead of being computed.
                    holder.tv_useKwh.setText(gtRecord.getUseKwh().toString());
                    holder.tv_useRmb.setText(gtRecord.getUseRmb().toString());
                }
                // Listeners are set on every bind because a view may be recycled for another
                // position; each captures the current position and re-reads the item when clicked.
                holder.btn_Detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GetPublicHistLisResponse info = getItem(position);
                        // A missing item or a record with no idx makes the click do nothing.
                        if (info == null || info.getIdx()==null){
                        }else {
                            Intent intent = new Intent(getContext(),GtHisMesActivity.class);
                            // The record travels as an intent extra, so GetPublicHistLisResponse
                            // must be Serializable or Parcelable; the two links differ only in the
                            // extra key, gtMeterInfo here and gtMeterInfo2 below.
                            intent.putExtra("gtMeterInfo",info);
                            getContext().startActivity(intent);
                        }
                    }
                });
                holder.btn_fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GetPublicHistLisResponse info = getItem(position);
                        if (info == null || info.getIdx()==null){
                        }else {
                            Intent intent = new Intent(getContext(),GtHisMesActivity.class);
                            intent.putExtra("gtMeterInfo2",info);
                            getContext().startActivity(intent);
                        }
                    }
                });
                // The icon is visible only in money mode; its dialog has a single button that just
                // dismisses it.
                holder.img_question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                        dialog.setTitle(getContext().getString(R.string.提示));
                        dialog.setPositiveButton(context.getString(R.string.haode),null);
                        dialog.setMessage(getContext().getString(R.string.总表为多费率表以使用金额为准使用量可能有略微误差));
                        dialog.show();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return v;
    }
    /**
     * Caches the row's views in the tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView btn_Detail,btn_fb,tv_til_useKwh,tv_til_outKwh,tv_til_totalKwhNew,tv_til_totalKwhOld;
        TextView tv_dateOld,tv_dateNew,tv_totalKwhOld,tv_totalKwhNew,tv_outKwh,tv_useKwh,tv_useRmb;
        ImageView img_question;
    }
}
