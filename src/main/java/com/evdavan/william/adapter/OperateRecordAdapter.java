/*
 * Binds operation-history records to list rows for OperateRecordActivity. getView inflates a row
 * or reuses one through a ViewHolder, picks an icon from the record's t_type, decides which blocks
 * are shown (data, price, money, operator) and fills their captions and values. For some types a
 * show-more link, when clicked, parses the record's T_Oth text into an AlertDialog. Eligible sell
 * records get a resend link that calls the activity's resendTask. priceformat splits a price into
 * a base part plus up to two surcharges read from T_Oth, and the activity itself supplies strings,
 * meterInfo and the resend callback.
 */
package com.evdavan.william.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.GetHistsResponse;
import com.evdavan.william.evdavan.OperateRecordActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.CommonUtils;
import com.evdavan.william.utils.MeterTypeUtils;
import com.evdavan.william.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter whose rows all come from one layout resource; the list passed to the constructor is
 * the backing data, so getItem(position) returns records in that list's order.
 */
public class OperateRecordAdapter extends ArrayAdapter<GetHistsResponse> {

	/**
	 * Kept as the concrete activity type rather than a plain Context, because getView reads its
	 * meterInfo field and the resend click calls its resendTask method.
	 */
	private OperateRecordActivity context;

	/**
	 * Row layout id given to the constructor; it is inflated only when the list has no recycled
	 * row to hand over.
	 */
	private int resource;

	// 构造函数对成员变量进行初始化
	public OperateRecordAdapter(OperateRecordActivity context,
			int textViewResourceId, List<GetHistsResponse> histsRsps) {
		super(context, textViewResourceId, histsRsps);
		this.context = context;
		resource = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// A null entry in the list skips all binding below, so the row is returned showing either
		// the fresh layout's defaults or whatever the recycled row last held.
		GetHistsResponse resp = getItem(position);
		final ViewHolder viewHolder;
		// A new row looks up all its child views once and stores them in a ViewHolder set as the
		// view's tag; a recycled row reuses that holder, so every caption and visibility set below
		// must be reset on each bind, or the previous record's state shows through.
		if (convertView == null) {
			// Inflating with a null parent means the root layout parameters from the XML are not
			// resolved against the list.
			view = LayoutInflater.from(getContext()).inflate(resource, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.typer = (TextView) view.findViewById(R.id.tv_t_typer);
			viewHolder.meterno = (TextView) view.findViewById(R.id.tv_t_meterno);
			viewHolder.data = (TextView) view.findViewById(R.id.tv_t_data);
			viewHolder.tv_t_dataTil = (TextView) view.findViewById(R.id.tv_t_dataTil);
			viewHolder.tv_showmore = (TextView) view.findViewById(R.id.tv_showmore);
			viewHolder.price = (TextView) view.findViewById(R.id.tv_t_price);
			viewHolder.tv_t_priceTil = (TextView) view.findViewById(R.id.tv_t_priceTil);
			viewHolder.money = (TextView) view.findViewById(R.id.tv_t_money);
			viewHolder.tv_t_moneyTil = (TextView) view.findViewById(R.id.tv_t_moneyTil);
			viewHolder.end = (TextView) view.findViewById(R.id.tv_t_end);
			viewHolder.status = (TextView) view.findViewById(R.id.tv_t_status);
			viewHolder.metName = (TextView) view.findViewById(R.id.tv_t_metName);
			viewHolder.tv_t_metNameTil = (TextView) view.findViewById(R.id.tv_t_metNameTil);
			viewHolder.payBy = (TextView) view.findViewById(R.id.tv_t_payBy);
			viewHolder.payBy_til = (TextView) view.findViewById(R.id.tv_t_payBy_til);
			viewHolder.ll_t_money = (LinearLayout) view.findViewById(R.id.ll_t_money);
			viewHolder.ll_t_price = (LinearLayout) view.findViewById(R.id.ll_t_price);
			viewHolder.rl_t_data = (RelativeLayout) view.findViewById(R.id.rl_t_data);
			viewHolder.img_t_typer = (ImageView) view.findViewById(R.id.img_t_typer);
			viewHolder.ll_t_payBy = (LinearLayout) view.findViewById(R.id.ll_t_payBy);
			viewHolder.tv_resend = (TextView)view.findViewById(R.id.tv_resend);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// Any exception while binding is only printed. The row is returned with whatever had been
		// set before the failure, and with the rest still showing the recycled view's old values,
		// except that the resend button is hidden and the click listeners are cleared.
		try {

			if (resp != null) {

				// The icon depends on t_type alone, except for type 12. Types that match no
				// branch, such as 2, 4, 5 or 11, keep the icon the recycled row already had.
				if (resp.getT_type() == 1 || resp.getT_type() == 21 || resp.getT_type() == 23) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.pay);
				} else if (resp.getT_type() == 3 || resp.getT_type() == 20) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.clear_kwh);
				} else if (resp.getT_type() == 6) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.power_gate);
				} else if (resp.getT_type() == 7) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.ratio);
				} else if (resp.getT_type() == 8 || resp.getT_type() == 33) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.bindingele);
				} else if (resp.getT_type() == 9) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.data);
				} else if (resp.getT_type() == 10 || resp.getT_type() == 26 || resp.getT_type() == 27 || resp.getT_type() == 28 || resp.getT_type() == 29 || resp.getT_type() == 30 || resp.getT_type() == 31 || resp.getT_type() == 32 || resp.getT_type() == 33) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.gtrecord);
				} else if (resp.getT_type() == 12) {
					// For switch records, the water-meter check picks the water-style pair of
					// icons; T_Data 21 or 11 selects the off icon and any other value the on icon.
					if (MeterTypeUtils.isOnlineWater(resp.getT_MNo().toString())) {
						if (resp.getT_Data() == 21 || resp.getT_Data() == 11) {
							viewHolder.img_t_typer.setImageResource(R.mipmap.switch_offw);
						} else {
							viewHolder.img_t_typer.setImageResource(R.mipmap.switch_onw);
						}
					} else {
						if (resp.getT_Data() == 21 || resp.getT_Data() == 11) {
							viewHolder.img_t_typer.setImageResource(R.mipmap.switch_off);
						} else {
							viewHolder.img_t_typer.setImageResource(R.mipmap.switch_on);
						}
					}
				} else if (resp.getT_type() == 13 ||resp.getT_type() == 14 ||resp.getT_type() == 15 ||resp.getT_type() == 16 ||resp.getT_type() == 17 ||resp.getT_type() == 18 ||resp.getT_type() == 22 ||resp.getT_type() == 26 ||resp.getT_type() == 27 ||resp.getT_type() == 28 ||resp.getT_type() == 29 ||resp.getT_type() == 30 ||resp.getT_type() == 32) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.data);
				} else if (resp.getT_type() == 19) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.ctrly);
				} else if (resp.getT_type() == 24) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.timer);
				} else if (resp.getT_type() == 25) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.volhl);
				} else if (resp.getT_type() == 34) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.notice);
				} else if (resp.getT_type() == 35) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.gateway);
				} else if (resp.getT_type() == 42) {
					viewHolder.img_t_typer.setImageResource(R.mipmap.bindmet);
				}

				// Element 0 of the returned array is the row title and element 1 the data text,
				// which several branches below reuse.
				String[] strs = CommonUtils.recordType2Str(context, resp.getT_type(), resp.getT_MNo().toString(), resp.getT_Data());

				viewHolder.typer.setText(strs[0]);
				viewHolder.meterno.setText(resp.getT_MNo().toString());
				// Meter-kind caption: water is checked first, then gas, otherwise the generic
				// meter string; the type-3 price caption further down uses the same order.
				if (MeterTypeUtils.isOnlineWater(resp.getT_MNo().toString())) {
					viewHolder.tv_t_metNameTil.setText(context.getString(R.string.water));
				} else if (MeterTypeUtils.isGas_meter(resp.getT_MNo().toString())) {
					viewHolder.tv_t_metNameTil.setText(context.getString(R.string.ranqibiao));
				} else {
					viewHolder.tv_t_metNameTil.setText(context.getString(R.string.meter));
				}
				// Default captions are restored on every bind because branches below overwrite
				// some of them per type, and the row may have been recycled from a record of
				// another type.
				viewHolder.tv_t_dataTil.setText(context.getString(R.string.data2));
				viewHolder.tv_t_priceTil.setText(context.getString(R.string.price2));
				viewHolder.tv_t_moneyTil.setText(context.getString(R.string.sellmon));
				viewHolder.payBy_til.setText(context.getString(R.string.operater));
				
				// Default visibility for the show-more link, the inline data text and the operator
				// block; only the branches that need something else override these.
				viewHolder.tv_showmore.setVisibility(View.GONE);
				viewHolder.data.setVisibility(View.VISIBLE);
				viewHolder.ll_t_payBy.setVisibility(View.VISIBLE);

				
				// A record with no meter name shows the deleted string instead.
				if (resp.getMetName() == null) {
					viewHolder.metName.setText(context.getString(R.string.deleted));
				} else {
					viewHolder.metName.setText(resp.getMetName().toString());
				}

				// From here t_type decides the detail layout. These types show only the data text
				// from strs[1] and an operate-method line built by Utils.getPayBy; price and money
				// are hidden.
				if (resp.getT_type() == 6 || resp.getT_type() == 7 || resp.getT_type() == 19 || resp.getT_type() == 22 || resp.getT_type() == 35 || resp.getT_type() == 37 || resp.getT_type() == 41) {
					viewHolder.data.setText(strs[1]);
					viewHolder.rl_t_data.setVisibility(View.VISIBLE);
					viewHolder.ll_t_money.setVisibility(View.GONE);
					viewHolder.ll_t_price.setVisibility(View.GONE);

					viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
					viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());

				} else if (resp.getT_type() == 8) {
					viewHolder.data.setText(strs[1]);
					viewHolder.rl_t_data.setVisibility(View.VISIBLE);
					viewHolder.ll_t_money.setVisibility(View.GONE);
					viewHolder.ll_t_price.setVisibility(View.GONE);
					viewHolder.ll_t_payBy.setVisibility(View.GONE);
				} else if(resp.getT_type() == 4 || resp.getT_type() == 5 ||resp.getT_type() == 9 || resp.getT_type() == 12) {
					
					viewHolder.rl_t_data.setVisibility(View.GONE);
					viewHolder.ll_t_money.setVisibility(View.GONE);
					viewHolder.ll_t_price.setVisibility(View.GONE);
					
					viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
					viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
				} else if (resp.getT_type() == 24) {					
					viewHolder.rl_t_data.setVisibility(View.VISIBLE);
					
					// An empty timer list, given either as null or as the literal "[]", shows the
					// guanbishikong text inline. Otherwise the inline text is swapped for the
					// show-more link, which decodes the list only when clicked.
					if (resp.getT_Oth() == null || resp.getT_Oth().equals("[]")){
						viewHolder.tv_showmore.setVisibility(View.GONE);
						viewHolder.data.setVisibility(View.VISIBLE);
						viewHolder.data.setText(context.getString(R.string.guanbishikong));
					}else{
						viewHolder.tv_showmore.setVisibility(View.VISIBLE);
						viewHolder.data.setVisibility(View.GONE);
					}
					viewHolder.ll_t_money.setVisibility(View.GONE);
					viewHolder.ll_t_price.setVisibility(View.GONE);
					
					viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
					viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
				}else if (resp.getT_type() == 25) {
					viewHolder.rl_t_data.setVisibility(View.VISIBLE);
					viewHolder.data.setVisibility(View.VISIBLE);
					viewHolder.tv_showmore.setVisibility(View.GONE);
					
					
					
					// T_Oth holds two comma-separated voltage values, high first. "0" selects the
					// matching disabled string, and any other value is shown with a (V) suffix.
					// For example, "260,0" gives the gaiweigaodianya string with 260(V)， and then
					// the didianyabuqiyong string. With only one part, index 1 throws and the
					// outer catch ends binding.
					if (resp.getT_Oth() == null || resp.getT_Oth().length()==0){
						viewHolder.data.setText("");
					}else{
						String data = resp.getT_Oth().split(",")[0].equals("0")?context.getString(R.string.gaiweigaodianyabuqiy)+"，":context.getString(R.string.gaiweigaodianya)+resp.getT_Oth().split(",")[0]+"(V)，";
						data+=resp.getT_Oth().split(",")[1].equals("0")?context.getString(R.string.didianyabuqiyong):context.getString(R.string.didianya)+resp.getT_Oth().split(",")[1]+"(V)";
						
						viewHolder.data.setText(data);
					}
					
					viewHolder.ll_t_money.setVisibility(View.GONE);
					viewHolder.ll_t_price.setVisibility(View.GONE);
					
					viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
					viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
				}else if (resp.getT_type() == 34) {
					viewHolder.rl_t_data.setVisibility(View.VISIBLE);
					viewHolder.data.setVisibility(View.VISIBLE);
					viewHolder.tv_showmore.setVisibility(View.GONE);
					
					String data = "";
					// T_Data 1 to 4 each map to their own notice string; any other value,
					// including 0, falls back to the jita string.
					if (resp.getT_Data()==1){
						data=context.getString(R.string.chaogonglv);
					}else if (resp.getT_Data() == 2 ){
						data=context.getString(R.string.kaigai);
					}else if (resp.getT_Data() == 3){
						data=context.getString(R.string.cichang);
					}else if (resp.getT_Data() == 4){
						data=context.getString(R.string.shangdian);
					}else{
						data=context.getString(R.string.jita);
					}
					
					viewHolder.data.setText(data);
					
					viewHolder.ll_t_money.setVisibility(View.GONE);
					viewHolder.ll_t_price.setVisibility(View.GONE);
					
					viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
					viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
				}else if (resp.getT_type() == 13 ||resp.getT_type() == 14 ||resp.getT_type() == 15 ||resp.getT_type() == 16 ||resp.getT_type() == 17 ||resp.getT_type() == 18 ||resp.getT_type() == 26 ||resp.getT_type() == 27 ||resp.getT_type() == 28 ||resp.getT_type() == 29 ||resp.getT_type() == 30 ||resp.getT_type() == 32) {
					// Tariff and schedule setting types keep their details in T_Oth. These are
					// rendered only by the show-more click, so the inline data text is hidden.
					viewHolder.tv_showmore.setVisibility(View.VISIBLE);
					viewHolder.rl_t_data.setVisibility(View.VISIBLE);
					viewHolder.data.setVisibility(View.GONE);
					viewHolder.ll_t_money.setVisibility(View.GONE);
					viewHolder.ll_t_price.setVisibility(View.GONE);
					
					viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
					viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
				} else if (resp.getT_type() == 33) {
					viewHolder.rl_t_data.setVisibility(View.VISIBLE);
					// Type 33 shows its T_price value as the data text instead of strs[1].
					viewHolder.data.setText(resp.getT_price().toString());
					viewHolder.ll_t_money.setVisibility(View.GONE);
					viewHolder.ll_t_price.setVisibility(View.GONE);

					viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
					viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
				} else if (resp.getT_type() == 42) {
										
					viewHolder.rl_t_data.setVisibility(View.VISIBLE);
					// With no sub-meter list (null or empty T_Oth) the row shows the
					// bubangdingzibiao text. Otherwise show-more opens the list, splitting it into
					// 11-character numbers.
					if (resp.getT_Oth() == null || resp.getT_Oth().equals("")) {
						
						viewHolder.tv_showmore.setVisibility(View.GONE);
						viewHolder.data.setVisibility(View.VISIBLE);
						viewHolder.data.setText(context.getString(R.string.bubangdingzibiao));
					}else{
						viewHolder.tv_showmore.setVisibility(View.VISIBLE);
						viewHolder.data.setVisibility(View.GONE);
					}
					viewHolder.ll_t_money.setVisibility(View.GONE);
					viewHolder.ll_t_price.setVisibility(View.GONE);

					viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
					viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
				}else {
					// All remaining types, including 1, 3, 10, 20, 21 and 23, show the three
					// blocks: data from strs[1], price through priceformat and money from T_Money.
					// The nested checks then relabel captions and choose the operator text.
					viewHolder.rl_t_data.setVisibility(View.VISIBLE);
					viewHolder.ll_t_money.setVisibility(View.VISIBLE);
					viewHolder.ll_t_price.setVisibility(View.VISIBLE);

					viewHolder.data.setText(strs[1]);
					viewHolder.price.setText(priceformat(resp));
					viewHolder.money.setText(resp.getT_Money().toString());
					// A plain sell record keeps the default captions apart from the data caption,
					// and uses the payment-method text from getPayBy.
					if (resp.getT_type() == 1) {
						viewHolder.tv_t_dataTil.setText(context.getString(R.string.sellval));
						viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
					} else if (resp.getT_type() == 3) {
						// Type 3 relabels the data, money and price captions; the price caption
						// follows the same water, gas, other order as the meter caption above.
						viewHolder.tv_t_dataTil.setText(context.getString(R.string.backval));

						viewHolder.tv_t_moneyTil.setText(context.getString(R.string.backmon));
						if (MeterTypeUtils.isOnlineWater(resp.getT_MNo().toString())) {
							viewHolder.tv_t_priceTil.setText(context.getString(R.string.zswep));
						} else if (MeterTypeUtils.isGas_meter(resp.getT_MNo().toString())) {
							viewHolder.tv_t_priceTil.setText(context.getString(R.string.ranqijia_));
						} else {
							viewHolder.tv_t_priceTil.setText(context.getString(R.string.zswp));
						}
						
						viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
					} else if (resp.getT_type() == 20) {

						viewHolder.tv_t_dataTil.setText(context.getString(R.string.zsdl));
						viewHolder.tv_t_priceTil.setText(context.getString(R.string.zswp));
						viewHolder.tv_t_moneyTil.setText(context.getString(R.string.djje));
						viewHolder.payBy_til.setText(context.getString(R.string.djsb));

						// For types 20 and 21, T_Oth's "n" field fills the operator column. If T_Oth
						// does not parse to a JSON object, the column is left empty and end and
						// status are still set, as in HistAdapter.
						try {
							JSONObject jo = JSONObject.parseObject(resp.getT_Oth());
							viewHolder.payBy.setText(jo.getString("n"));
						} catch (Exception e) {
							viewHolder.payBy.setText("");
						}

					} else if (resp.getT_type() == 21) {
						viewHolder.tv_t_dataTil.setText(context.getString(R.string.zssl));
						viewHolder.tv_t_priceTil.setText(context.getString(R.string.zswep));
						viewHolder.tv_t_moneyTil.setText(context.getString(R.string.dcje));
						viewHolder.payBy_til.setText(context.getString(R.string.dcdb));

						try {
							JSONObject jo = JSONObject.parseObject(resp.getT_Oth());
							viewHolder.payBy.setText(jo.getString("n"));
						} catch (Exception e) {
							viewHolder.payBy.setText("");
						}
					} else if (resp.getT_type() == 10 || resp.getT_type() == 23) {

						// For types 10 and 23 the price column shows a dash, and the operator
						// column shows PublicId followed by PublicName in brackets.
						viewHolder.tv_t_moneyTil.setText(context.getString(R.string.jiner));
						viewHolder.payBy_til.setText(context.getString(R.string.dygb));
						viewHolder.money.setText(resp.getT_Money().toString());
						viewHolder.data.setText(strs[1]);
						viewHolder.price.setText("-");
						viewHolder.payBy.setText(resp.getPublicId() + " (" + resp.getPublicName() + ")");
					}else{						
						viewHolder.payBy_til.setText(context.getString(R.string.operatemethod));
						viewHolder.payBy.setText(Utils.getPayBy(context, resp.getT_deck(), resp.getTask_index(), resp.getTask_index_wx(), resp.getBank_tp(), resp.getStation_index(), resp.getUserId(), resp.getOperator(),resp.getT_type(),resp.getOperName()).getStat1());
					}
				}
				// End time and status are filled for every type after the branch; HisMeterStatus
				// derives the status text from T_Status together with Result.
				viewHolder.end.setText(resp.getT_End().toString());
				viewHolder.status.setText(Utils.HisMeterStatus(context, resp.getT_Status(), resp.getResult()).getStat1());
				// The resend link is hidden by default. It is shown only for type 1 records whose
				// status is null, or is 2 or 3 with a Result of null or 2, and only while the
				// activity's meter reports CanBlue above zero. Example: status 3 with result 2 on
				// a CanBlue 1 meter shows it, but status 3 with result 1 does not.
				viewHolder.tv_resend.setVisibility(View.GONE);
				if (resp.getT_type()==1 && (resp.getT_Status()==null || ((resp.getT_Status() == 2 || resp.getT_Status() == 3) && (resp.getResult()==null || resp.getResult()==2))  ) && context.meterInfo.getCanBlue()>0) {
					viewHolder.tv_resend.setVisibility(View.VISIBLE);
				}
				// Listeners are replaced on every bind, so a recycled row never keeps the previous
				// record's handler. The record is fetched again by position at click time. After
				// resendTask is called, the row immediately hides the link and shows the
				// dengdaixiafa status until it is redrawn.
				viewHolder.tv_resend.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GetHistsResponse temphistresp = getItem(position);
						context.resendTask(temphistresp);
						viewHolder.tv_resend.setVisibility(View.GONE);
						viewHolder.status.setText(context.getString(R.string.dengdaixiafa));
					}
				});

				// One listener serves every show-more type. It branches on the clicked record's
				// type, builds a title and a message, and shows them in a dialog with a single
				// close button.
				viewHolder.tv_showmore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						GetHistsResponse temphistresp = getItem(position);
						
						if (temphistresp.getT_type() == 13 ||temphistresp.getT_type() == 14 ||temphistresp.getT_type() == 15 ||temphistresp.getT_type() == 16 ||temphistresp.getT_type() == 17 ||temphistresp.getT_type() == 18 ||temphistresp.getT_type() == 26 ||temphistresp.getT_type() == 27 ||temphistresp.getT_type() == 28 ||temphistresp.getT_type() == 29 ||temphistresp.getT_type() == 30 ||temphistresp.getT_type() == 32) {
							if (temphistresp != null && temphistresp.getT_Oth()!= null){
								
								
								String mess = "";
								String title = "";
								
								try{
									JSONObject jo;
									JSONArray ja;
									int i;
									JSONArray entry;
									// Index 0 is blank, so a tariff value of 1 to 4 from the JSON
									// maps straight to its price-level string; a value outside 0
									// to 4 throws and the message becomes "-".
									String[] valAr = new String[]{"",context.getString(R.string.jiandianjia),context.getString(R.string.fengdianjia),context.getString(R.string.pingdianjia),context.getString(R.string.gudianjia)};
									
									// Schedule tables: each four-character key is split two plus
									// two around a colon, and its value indexes valAr. For
									// example, key "0830" with value 2 gives 08:30, the wei string
									// and the fengdianjia string. Entries appear in the parsed
									// object's key iteration order.
									if (temphistresp.getT_type() == 13){
										jo = JSONObject.parseObject(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhishiduanbiao)+"1 ";
										for(String s:jo.keySet()){
											mess+=(s.substring(0, 2) + ":" + s.substring(2) + context.getString(R.string.wei) + valAr[jo.getIntValue(s)] + " ");
										}
									}else if (temphistresp.getT_type() == 14){
										jo = JSONObject.parseObject(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhishiduanbiao)+"2 ";
										for(String s:jo.keySet()){
											mess+=(s.substring(0, 2) + ":" + s.substring(2) + context.getString(R.string.wei) + valAr[jo.getIntValue(s)] + " ");
										}
									}else if (temphistresp.getT_type() == 15){
										jo = JSONObject.parseObject(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhishiduanbiao)+"3 ";
										for(String s:jo.keySet()){
											mess+=(s.substring(0, 2) + ":" + s.substring(2) + context.getString(R.string.wei) + valAr[jo.getIntValue(s)] + " ");
										}
									}else if (temphistresp.getT_type() == 16){
										jo = JSONObject.parseObject(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhishiduanbiao) +"4";
										for(String s:jo.keySet()){
											mess+=(s.substring(0, 2) + ":" + s.substring(2) + context.getString(R.string.wei) + valAr[jo.getIntValue(s)] + " ");
										}
									}else if (temphistresp.getT_type() == 26){
										jo = JSONObject.parseObject(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhishiduanbiao) +"5";
										for(String s:jo.keySet()){
											mess+=(s.substring(0, 2) + ":" + s.substring(2) + context.getString(R.string.wei) + valAr[jo.getIntValue(s)] + " ");
										}
									}else if (temphistresp.getT_type() == 27){
										jo = JSONObject.parseObject(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhishiduanbiao)+"6";
										for(String s:jo.keySet()){
											mess+=(s.substring(0, 2) + ":" + s.substring(2) + context.getString(R.string.wei) + valAr[jo.getIntValue(s)] + " ");
										}
									}else if (temphistresp.getT_type() == 28){
										jo = JSONObject.parseObject(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhishiduanbiao)+"7";
										for(String s:jo.keySet()){
											mess+=(s.substring(0, 2) + ":" + s.substring(2) + context.getString(R.string.wei) + valAr[jo.getIntValue(s)] + " ");
										}
									}else if (temphistresp.getT_type() == 29){
										jo = JSONObject.parseObject(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhishiduanbiao)+"8";
										for(String s:jo.keySet()){
											mess+=(s.substring(0, 2) + ":" + s.substring(2) + context.getString(R.string.wei) + valAr[jo.getIntValue(s)] + " ");
										}
									}else if (temphistresp.getT_type() == 17){
										// Holiday list: each integer is zero-padded to four digits
										// and split into month and day, so 501 becomes "0501" and
										// prints 05 with the yue string and 01 with the ri string.
										// An element that is not an Integer fails the cast and the
										// message becomes "-".
										ja = JSONArray.parseArray(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhijiari);
										String temp;
										for(Object t : ja){
											temp = String.format("%04d", (Integer) t);
											mess+=(temp.substring(0,2)+context.getString(R.string.yue)+temp.substring(2)+context.getString(R.string.ri)+", ");
										}
									}else if (temphistresp.getT_type() == 18){
										ja = JSONArray.parseArray(temphistresp.getT_Oth());
										title = context.getString(R.string.shezhijiage);
										
										// Price steps, numbered from 1: a two-element inner array
										// is amount and single price, and any other is read as
										// amount plus four level prices. An inner array of neither
										// shape with fewer than five elements throws, and the
										// message becomes "-".
										for(i=0;i<ja.size();i++){
											entry = (JSONArray)ja.get(i);
											if(entry.size()==2){
												mess+=(context.getString(R.string.jieti) + (i+1) + ": "+ context.getString(R.string.keyongdianliang)+ ":" + entry.getFloatValue(0) +" "+ context.getString(R.string.dianjia)+ ":" + entry.getFloatValue(1) + "\n");
											}else{
												mess+=(context.getString(R.string.jieti) + (i+1) + ": "+ context.getString(R.string.keyongdianliang)+ ":" + entry.getFloatValue(0)+" "+ context.getString(R.string.jiandianjia)+ ":" + entry.getFloatValue(1) +" "+ context.getString(R.string.fengdianjia)+ ":" + entry.getFloatValue(2) +" "+ context.getString(R.string.pingdianjia)+ ":" + entry.getFloatValue(3) +" "+ context.getString(R.string.gudianjia)+ ":" + entry.getFloatValue(4) + "\n");
											}
										}
										
									}else if (temphistresp.getT_type() == 30){
										jo = JSONObject.parseObject(temphistresp.getT_Oth());
										title = context.getString(R.string.duofeilvshiou);
										// Each key is split into month and day, and its integer
										// value is printed as the schedule table number that
										// starts on that date.
										for(String md : jo.keySet()){
											mess+=(md.substring(0, 2)+context.getString(R.string.yue)+md.substring(2)+context.getString(R.string.riqiwei)+" "+context.getString(R.string.shiduanbiao)+jo.getIntValue(md) + " ；");
										}
									}else if (temphistresp.getT_type() == 32){
										// Here T_Oth is a string; after quotes are stripped, the
										// first two characters are the weekend table number and
										// the rest the holiday table number. For example, "0103"
										// gives weekend table 1 and holiday table 3.
										title = context.getString(R.string.duofeilvzhoumojiaris);
										mess = context.getString(R.string.zhoumo)+"："+context.getString(R.string.shiduanbiao)+Integer.parseInt(temphistresp.getT_Oth().replace("\"","").substring(0,2)) + " , " + context.getString(R.string.jiari)+"："+context.getString(R.string.shiduanbiao)+Integer.parseInt(temphistresp.getT_Oth().replace("\"","").substring(2));
									}
								}catch(Exception e){
									// Any failure replaces the message with "-", but the dialog
									// still opens with the title set so far, which stays empty if
									// parsing failed before the title was assigned.
									mess = "-";
								}
								
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setPositiveButton(context.getString(R.string.guanbi), null);
								builder.setTitle(title);
								builder.setMessage(mess);
								builder.show();
							}
						}else if (temphistresp.getT_type() == 24) {
							if (temphistresp != null && temphistresp.getT_Oth() != null) {
								
								String mess = "";
								String title = "";
								
								try{
									// Timer entries: each object's t field is six hex digits, read
									// as hour, minute and a cycle byte, in that order.
									JSONArray jo = JSONArray.parseArray(temphistresp.getT_Oth());
									
									String power;
									String cycleType;
									String time;
									title = context.getString(R.string.shujuxiangqing);
									
									for (Object obj: jo) {
										JSONObject tempvalue = (JSONObject)obj;
										String temp = tempvalue.getString("t");
										// bit 7: power on/off, bits 0-6: Monday..Sunday
										int cycle = Integer.valueOf(temp.substring(4,6), 16);
										// cycle % 256 / 128 isolates bit 7: zero gives tongdian,
										// otherwise duandian. Example: cycle "85" is 133, so bit 7
										// is 1 (duandian), and 133 % 128 = 5 has bits 0 and 2 set,
										// giving zhouyi then san.
										power = context.getString(R.string.duandian);
										if ((cycle % 256 / 128) == 0) power = context.getString(R.string.tongdian);
										
										// All seven day bits set (127) gives meitian. Otherwise
										// the first set day uses its long form and later ones the
										// short form, each followed by a separator, and the last
										// separator is trimmed. No day bits at all gives
										// jinzhihangyici.
										if (cycle % 128 == 127) {
											cycleType = context.getString(R.string.meitian);
										}else {
											cycleType = "";
											if ((cycle % 2)==1) cycleType += context.getString(R.string.zhouyi)+"、";
											if ((cycle % 4 / 2) == 1) {
												if (cycleType.length() > 0) cycleType += context.getString(R.string.er)+"、";
												else cycleType+=context.getString(R.string.zhouer)+"、";
											}
											if ((cycle % 8 / 4) == 1) {
												if (cycleType.length() > 0) cycleType += context.getString(R.string.san)+"、";
												else cycleType+=context.getString(R.string.zhousan)+"、";
											}
											if ((cycle % 16 / 8) == 1) {
												if (cycleType.length() > 0) cycleType += context.getString(R.string.si)+"、";
												else cycleType+=context.getString(R.string.zhousi)+"、";
											}
											if ((cycle % 32 / 16) == 1) {
												if (cycleType.length() > 0) cycleType += context.getString(R.string.wu)+"、";
												else cycleType+=context.getString(R.string.zhouwu)+"、";
											}
											if ((cycle % 64 / 32) == 1) {
												if (cycleType.length() > 0) cycleType += context.getString(R.string.liu)+"、";
												else cycleType+=context.getString(R.string.zhouliu)+"、";
											}
											if ((cycle % 128 / 64) == 1) {
												if (cycleType.length() > 0) cycleType += context.getString(R.string.ri)+"、";
												else cycleType+=context.getString(R.string.zhouri)+"、";
											}
											
											if (cycleType.equals("")){
												cycleType = context.getString(R.string.jinzhihangyici);
											}else{
												cycleType = cycleType.substring(0, cycleType.length()-1);
											}
										}
										
										// Hour and minute are hex pairs printed as two decimal
										// digits, so a t value starting "0A1E" prints 10:30.
										String hour = String.format("%02d", Integer.valueOf(temp.substring(0, 2), 16));
										String min = String.format("%02d", Integer.valueOf(temp.substring(2, 4), 16));
										time = hour + ":" + min;
										mess += (time + " " + power + " " + cycleType + "\n");
									}
									
								}catch (Exception e){
									// A malformed entry throws away every line built so far and
									// shows the shujucuowu string; the title stays empty if the
									// list itself failed to parse.
									mess = context.getString(R.string.shujucuowu);
								}
								
								AlertDialog.Builder builder = new AlertDialog.Builder(context); 
								builder.setPositiveButton(context.getString(R.string.guanbi), null); 
								builder.setTitle(title);
								builder.setMessage(mess); 
								builder.show();
								
							}
						}else if (temphistresp.getT_type() == 42) {
							if (temphistresp != null && temphistresp.getT_Oth() != null) {
								String mess = "";
								String title = "";
								try{
									// The sub-meter string is cut into consecutive 11-character
									// numbers separated by spaces. Characters beyond the last full
									// multiple of 11 are dropped, so a 25-character string yields
									// two numbers.
									String resultString = temphistresp.getT_Oth().toString();
									title = context.getString(R.string.bangdingzibiao);
									for(int ii = 0; ii < resultString.length()/11; ii++) {
										mess = mess + resultString.substring((ii)*11, (ii+1)*11) + " ";
									}
								}catch (Exception e){
									mess = context.getString(R.string.shujucuowu);
								}
								
								AlertDialog.Builder builder = new AlertDialog.Builder(context); 
								builder.setPositiveButton(context.getString(R.string.guanbi), null); 
								builder.setTitle(title);
								builder.setMessage(mess); 
								builder.show();
								
								
							}
						}

					}
				});
				
			}
		} catch (Exception e) {
			// When binding fails, both links lose their listeners so a click cannot act on a
			// half-bound record, and the resend link is hidden.
			viewHolder.tv_resend.setVisibility(View.GONE);
			viewHolder.tv_resend.setOnClickListener(null);
			viewHolder.tv_showmore.setOnClickListener(null);
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Builds the price text. With no T_Oth, or with neither surcharge present, it is just T_price.
	 * Otherwise surcharges poth1 and poth2, named by pothN1 and pothN2, are subtracted to give the
	 * base price, formatted with up to seven decimals and a dot separator. Example: price 1.5 with
	 * poth1 0.25 and poth2 0.25 shows base 1 followed by each 0.25 surcharge.
	 */
	private String priceformat(GetHistsResponse temphistresp) {
		if (temphistresp.getT_Oth() == null || temphistresp.getT_Oth() == "") return temphistresp.getT_price().toString();
		
		try{
			// Any parse failure, including a surcharge that is not numeric, falls back to the
			// plain T_price text.
			JSONObject jo = JSON.parseObject(temphistresp.getT_Oth());
			
			if (jo.get("poth1") != null && jo.get("poth2") != null) return temphistresp.getT_price() + "(="+ context.getString(R.string.基础价)+":"+ new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format(temphistresp.getT_price() - jo.getFloatValue("poth1") - jo.getFloatValue("poth2")) + " + "+jo.getString("pothN1")+":" + jo.getFloatValue("poth1") + " + "+jo.getString("pothN2")+":" + jo.getFloatValue("poth2") + " )";
			if (jo.get("poth1") != null && jo.get("poth2") == null) return temphistresp.getT_price() + "(="+ context.getString(R.string.基础价)+":"+ new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format(temphistresp.getT_price() - jo.getFloatValue("poth1")) + " + "+jo.getString("pothN1")+":" + jo.getFloatValue("poth1") + " )";
			if (jo.get("poth1") == null && jo.get("poth2") != null) return temphistresp.getT_price() + "(="+ context.getString(R.string.基础价)+":"+ new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format(temphistresp.getT_price() - jo.getFloatValue("poth2")) + " + "+jo.getString("pothN2")+":" + jo.getFloatValue("poth2") + " )";
			return temphistresp.getT_price().toString();
			
		}catch (Exception e){
			return temphistresp.getT_price().toString();
		}
		

			
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated. Fields ending
	 * in Til or _til hold captions and the plain ones hold values, while the ll_ and rl_ layouts
	 * are toggled to show or hide whole blocks.
	 */
	class ViewHolder {

		TextView typer;

		TextView meterno;

		TextView data;
		
		TextView tv_t_dataTil;
		
		TextView price;
		
		TextView tv_t_priceTil;
		
		TextView money;
		
		TextView tv_t_moneyTil;
		
		TextView end;
		
		TextView status;
		
		TextView metName;
		
		TextView tv_t_metNameTil;
		
		TextView payBy;

		TextView payBy_til;
		
		TextView tv_resend;
		
		TextView tv_showmore;
		
		LinearLayout ll_t_money;
		
		LinearLayout ll_t_payBy;

		LinearLayout ll_t_price;
		
		RelativeLayout rl_t_data;
		
		ImageView img_t_typer;
	}

}
