/*
 * Shows one bill, passed as JSON in the "billData" intent extra, by filling a fixed set of label
 * and value rows whose wording, units and visibility depend on the bill's fields. A bill that has
 * "roomId" is laid out as a rent payment with a total, and the method returns early. Other bills
 * are meter bills chosen by "billType", where the isPmul and isPInMet extras switch between
 * showing quantities and showing money only. For meter bills the ad strip is sized to a third of
 * the screen width and, when Host allows it, filled by one of two ad SDKs. Each SDK path reloads
 * itself on a 3 s delay; the isDestroyed checks end that loop, and onDestroy releases the ad
 * objects.
 */
package com.evdavan.william.evdavan;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cj.mobile.CJNativeExpress;
import cj.mobile.listener.CJNativeExpressListener;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.enviroment.Host;

import java.util.List;

import xyz.adscope.amps.ad.nativead.AMPSNativeAd;
import xyz.adscope.amps.ad.nativead.AMPSNativeLoadEventListener;
import xyz.adscope.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;
import xyz.adscope.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSRequestParameters;

/**
 * Views are bound once in initView and afterwards only rewritten, so every later method assumes
 * initView has already run.
 */
public class billActivity extends AppCompatActivity
{
	// layout
	TextView tv_name; // 表名称 等的值的控件
	TextView tv_id; // 水表编号 等的值的控件
	TextView tv_price; // 单价 等的值的控件
	TextView tv_money; // 金额 等的值的控件
	TextView tv_kwh; // 充水量 等的值的控件
	TextView tv_left; // 余额 等的值的控件
	TextView tv_date; // 日期 等的值的控件
	TextView tv_lbl_name; // 表名称 等的标题控件
	TextView tv_lbl_id; // 水表号 等的标题控件
	TextView tv_lbl_price; // 单价 等的标题控件
	TextView tv_lbl_money; // 金额 等的标题控件
	TextView tv_lbl_kwh; // 充水量 等的标题控件
	TextView tv_lbl_left; // 余额 等的标题控件
	/**
	 * Shown only for rent bills, where it holds the sum of the two amounts; meter bills hide both
	 * views.
	 */
	TextView tv_7, tv_lbl_7; // 汇总
	Button btnFinish;

	/**
	 * Ad container; initView sizes its layout params, and loadGuanggao_beizi reads them back as
	 * the requested ad size.
	 */
	FrameLayout fl_ad;
	/**
	 * Replaced on each beizi load, with the previous instance destroyed first; onDestroy releases
	 * the last one.
	 */
	private AMPSNativeAd nativeAd_beizi;
	/**
	 * Created on first use and reused for every later lingye load.
	 */
	private CJNativeExpress nativeAd_lingye;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there looks inside
		// it.
		setContentView(R.layout.activity_bill);

		initView();
	}

	private void initView()
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.mipmap.back);
		toolbar.setTitle("");
		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		// The back arrow closes the screen; the title is set empty so the toolbar shows no text.
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				billActivity.this.finish();
			}
		});

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_kwh = (TextView) findViewById(R.id.tv_kwh);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_lbl_name = (TextView) findViewById(R.id.tv_lbl_name);
		tv_lbl_id = (TextView) findViewById(R.id.tv_lbl_id);
		tv_lbl_price = (TextView) findViewById(R.id.tv_lbl_price);
		tv_lbl_money = (TextView) findViewById(R.id.tv_lbl_money);
		tv_lbl_kwh = (TextView) findViewById(R.id.tv_lbl_kwh);
		tv_lbl_left = (TextView) findViewById(R.id.tv_lbl_left);
		tv_7 = (TextView) findViewById(R.id.tv_7);
		tv_lbl_7 = (TextView) findViewById(R.id.tv_lbl_7);

		fl_ad = findViewById(R.id.fl_ad);


		// Parsed with fastjson; each later data.get(...).toString() needs its key to be present,
		// and values are shown as the text received.
		JSONObject data = JSONObject.parseObject(getIntent().getStringExtra("billData"));
		// The presence of "roomId", not billType, is what marks a rent bill.
		if (data.containsKey("roomId"))
		{
			// 租金
			tv_lbl_name.setText(this.getString(R.string.zubie) + ":");
			tv_lbl_id.setText(this.getString(R.string.fangjian) + ":"); // 房号
			tv_name.setText(data.get("town").toString());
			tv_id.setText(data.get("nam").toString());
			tv_date.setText(data.get("createTime").toString());
			// The local named deposit holds "money" and rent holds "pledge"; the visibility checks
			// below use them in that pairing.
			float deposit = Float.valueOf(data.get("money").toString());
			float rent = Float.valueOf(data.get("pledge").toString());
			tv_lbl_price.setText(this.getString(R.string.yajinjiaona) + ":"); // 押金缴纳
			tv_lbl_money.setText(this.getString(R.string.fangzujiaona) + ":"); // 房租缴纳
			tv_lbl_kwh.setText(this.getString(R.string.kaishishijian) + ":"); // 开始时间
			tv_lbl_left.setText(this.getString(R.string.jieshushijian) + ":"); // 结束时间
			tv_lbl_7.setText(this.getString(R.string.jiaofeizongji) + ":"); // 交费总计
			// The price row shows "pledge" and the money row shows "money", each followed by the
			// yuan string.
			tv_price.setText(data.get("pledge").toString() + this.getString(R.string.yuan));
			tv_money.setText(data.get("money").toString() + this.getString(R.string.yuan));
			// split keeps only the text before the first space, dropping any time part that
			// follows it.
			tv_kwh.setText(data.get("rent_fm").toString().split(" ")[0]);
			tv_left.setText(data.get("rent_to").toString().split(" ")[0]);
			// Float sum rendered by String.valueOf, so "1500" plus "500" shows "2000.0", with no
			// currency suffix.
			tv_7.setText(String.valueOf(deposit + rent));

			// A zero "money" hides the money row and both period rows, leaving pledge and total.
			// Only when "money" is nonzero does a zero "pledge" hide the price row. If both are
			// zero, the first branch is taken.
			if (deposit == 0)
			{
				tv_lbl_money.setVisibility(View.GONE);
				tv_lbl_kwh.setVisibility(View.GONE);
				tv_lbl_left.setVisibility(View.GONE);

				tv_money.setVisibility(View.GONE);
				tv_kwh.setVisibility(View.GONE);
				tv_left.setVisibility(View.GONE);
			}
			else if (rent == 0)
			{
				tv_lbl_price.setVisibility(View.GONE);

				tv_price.setVisibility(View.GONE);
			}

			// Returning here also skips the ad sizing and loading at the end of initView, so a
			// rent bill shows no ad.
			return;
		}
		else
		{
			// Meter bills have no total row.
			tv_7.setVisibility(View.GONE);
			tv_lbl_7.setVisibility(View.GONE);
		}

		tv_name.setText(data.get("metName").toString());
		tv_id.setText(data.get("id").toString());
		tv_date.setText(data.get("date").toString());


		// Both extras default to false. If either is true, each billType branch below hides the
		// price and quantity rows and shows "left" in yuan rather than in units.
		boolean isPmul = getIntent().getBooleanExtra("isPmul", false);
		boolean isPInMet = getIntent().getBooleanExtra("isPInMet", false);

		// 充水费用
		if (data.get("billType").toString().equals("10"))
		{
			// Any billType other than "10", "11", "20", "21", "13" or "23" matches no branch, so
			// the rows keep the layout's own text.
			if ((isPmul || isPInMet) == false)
			{
				// VISIBLE is set explicitly so these rows show whatever their default is in the
				// layout.
				tv_lbl_price.setVisibility(View.VISIBLE);
				tv_lbl_kwh.setVisibility(View.VISIBLE);

				tv_price.setVisibility(View.VISIBLE);
				tv_kwh.setVisibility(View.VISIBLE);

				tv_lbl_name.setText(R.string.wmetername);
				tv_lbl_id.setText(R.string.wmeternumber);
				tv_lbl_price.setText(R.string.unitpricenow);
				tv_lbl_money.setText(R.string.rechargeamount);
				tv_lbl_kwh.setText(R.string.recharge_w);
				tv_lbl_left.setText(R.string.rest_w);


				// The unit price appends "/m³" after the yuan string; types "20" and "23" use the
				// yuanm3 string instead.
				tv_price.setText(data.get("price").toString() + this.getString(R.string.yuan) + "/m³");
				tv_money.setText(data.get("money").toString() + this.getString(R.string.yuan));
				tv_kwh.setText(data.get("data").toString() + "m³");
				tv_left.setText(data.get("left").toString() + "m³");


			}
			else
			{
				// With isPmul or isPInMet set, only name, number, amount and balance remain, and
				// the balance is money.
				tv_lbl_price.setVisibility(View.GONE);
				tv_lbl_kwh.setVisibility(View.GONE);

				tv_price.setVisibility(View.GONE);
				tv_kwh.setVisibility(View.GONE);

				// 多用户 / 户内
				tv_lbl_name.setText(R.string.wmetername);
				tv_lbl_id.setText(R.string.wmeternumber);
				tv_lbl_money.setText(R.string.rechargeamount);
				tv_lbl_left.setText(R.string.leftmoney);

				tv_money.setText(data.get("money").toString() + this.getString(R.string.yuan));
				tv_left.setText(data.get("left").toString() + getResources().getString(R.string.yuan));
			}
		}
		// 充电费用
		else if (data.get("billType").toString().equals("11"))
		{

			// Type "11" mirrors "10" but uses the e-meter labels and kWh units, and builds the
			// price with the yuankwh string.
			if ((isPmul || isPInMet) == false)
			{
				tv_lbl_price.setVisibility(View.VISIBLE);
				tv_lbl_kwh.setVisibility(View.VISIBLE);

				tv_price.setVisibility(View.VISIBLE);
				tv_kwh.setVisibility(View.VISIBLE);

				tv_lbl_name.setText(R.string.emetername);
				tv_lbl_id.setText(R.string.emeternum);
				tv_lbl_price.setText(R.string.eunitprice);
				tv_lbl_money.setText(R.string.rechargeamount);
				tv_lbl_kwh.setText(R.string.recharge_e);
				tv_lbl_left.setText(R.string.remainkwh);


				tv_price.setText(data.get("price").toString() + getResources().getString(R.string.yuankwh));
				tv_money.setText(data.get("money").toString() + getResources().getString(R.string.yuan));
				tv_kwh.setText(data.get("data").toString() + "kWh");
				tv_left.setText(data.get("left").toString() + "kWh");

			}
			else
			{
				tv_lbl_price.setVisibility(View.GONE);
				tv_lbl_kwh.setVisibility(View.GONE);

				tv_price.setVisibility(View.GONE);
				tv_kwh.setVisibility(View.GONE);

				// 多用户 / 户内
				tv_lbl_name.setText(R.string.emetername);
				tv_lbl_id.setText(R.string.emeternum);
				tv_lbl_money.setText(R.string.rechargeamount);
				tv_lbl_left.setText(R.string.leftmoney);

				tv_money.setText(data.get("money").toString() + getResources().getString(R.string.yuan));
				tv_left.setText(data.get("left").toString() + getResources().getString(R.string.yuan));
			}

		}
		// 汇水费用
		else if (data.get("billType").toString().equals("20"))
		{
			// Type "20" shares the m³ layout but labels the amount with checkoutmoney and the
			// quantity with qinglingsl.
			if ((isPmul || isPInMet) == false)
			{
				tv_lbl_price.setVisibility(View.VISIBLE);
				tv_lbl_kwh.setVisibility(View.VISIBLE);

				tv_price.setVisibility(View.VISIBLE);
				tv_kwh.setVisibility(View.VISIBLE);

				tv_lbl_name.setText(R.string.wmetername);
				tv_lbl_id.setText(R.string.wmeternumber);
				tv_lbl_price.setText(R.string.unitpricenow);
				tv_lbl_money.setText(R.string.checkoutmoney);
				tv_lbl_kwh.setText(R.string.qinglingsl);
				tv_lbl_left.setText(R.string.rest_w);


				tv_price.setText(data.get("price").toString() + getResources().getString(R.string.yuanm3));
				tv_money.setText(data.get("money").toString() + getResources().getString(R.string.yuan));
				tv_kwh.setText(data.get("data").toString() + "m³");
				tv_left.setText(data.get("left").toString() + "m³");


			}
			else
			{
				tv_lbl_price.setVisibility(View.GONE);
				tv_lbl_kwh.setVisibility(View.GONE);

				tv_price.setVisibility(View.GONE);
				tv_kwh.setVisibility(View.GONE);

				tv_lbl_name.setText(R.string.wmetername);
				tv_lbl_id.setText(R.string.wmeternumber);
				tv_lbl_money.setText(R.string.checkoutmoney);
				tv_lbl_left.setText(R.string.leftmoney);

				tv_money.setText(data.get("money").toString() + getResources().getString(R.string.yuan));
				tv_left.setText(data.get("left").toString() + getResources().getString(R.string.yuan));
			}

		}
		// 汇电费用
		else if (data.get("billType").toString().equals("21"))
		{

			// Type "21" is the kWh counterpart of "20", with qinglingdl as the quantity label and
			// unitpricenow for the price.
			if ((isPmul || isPInMet) == false)
			{
				tv_lbl_price.setVisibility(View.VISIBLE);
				tv_lbl_kwh.setVisibility(View.VISIBLE);

				tv_price.setVisibility(View.VISIBLE);
				tv_kwh.setVisibility(View.VISIBLE);

				tv_lbl_name.setText(R.string.emetername);
				tv_lbl_id.setText(R.string.emeternum);
				tv_lbl_price.setText(R.string.unitpricenow);
				tv_lbl_money.setText(R.string.checkoutmoney);
				tv_lbl_kwh.setText(R.string.qinglingdl);
				tv_lbl_left.setText(R.string.rest_e);


				tv_price.setText(data.get("price").toString() + getResources().getString(R.string.yuankwh));
				tv_money.setText(data.get("money").toString() + getResources().getString(R.string.yuan));
				tv_kwh.setText(data.get("data").toString() + "kWh");
				tv_left.setText(data.get("left").toString() + "kWh");

			}
			else
			{
				tv_lbl_price.setVisibility(View.GONE);
				tv_lbl_kwh.setVisibility(View.GONE);

				tv_price.setVisibility(View.GONE);
				tv_kwh.setVisibility(View.GONE);


				tv_lbl_name.setText(R.string.emetername);
				tv_lbl_id.setText(R.string.emeternum);
				tv_lbl_money.setText(R.string.checkoutmoney);
				tv_lbl_left.setText(R.string.leftmoney);

				tv_money.setText(data.get("money").toString() + getResources().getString(R.string.yuan));
				tv_left.setText(data.get("left").toString() + getResources().getString(R.string.yuan));
			}

		}
		// 燃气费用
		else if (data.get("billType").toString().equals("13"))
		{

			// Type "13" uses the ranqibiao labels, chargel for the quantity and rest for the unit
			// balance.
			if ((isPmul || isPInMet) == false)
			{
				tv_lbl_price.setVisibility(View.VISIBLE);
				tv_lbl_kwh.setVisibility(View.VISIBLE);

				tv_price.setVisibility(View.VISIBLE);
				tv_kwh.setVisibility(View.VISIBLE);

				tv_lbl_name.setText(R.string.ranqibiaomingcheng_);
				tv_lbl_id.setText(R.string.ranqibiaobiaohao_);
				tv_lbl_price.setText(R.string.unitpricenow);
				tv_lbl_money.setText(R.string.rechargeamount);
				tv_lbl_kwh.setText(R.string.chargel);
				tv_lbl_left.setText(R.string.rest);


				tv_price.setText(data.get("price").toString() + this.getString(R.string.yuan) + "/m³");
				tv_money.setText(data.get("money").toString() + this.getString(R.string.yuan));
				tv_kwh.setText(data.get("data").toString() + "m³");
				tv_left.setText(data.get("left").toString() + "m³");


			}
			else
			{
				tv_lbl_price.setVisibility(View.GONE);
				tv_lbl_kwh.setVisibility(View.GONE);

				tv_price.setVisibility(View.GONE);
				tv_kwh.setVisibility(View.GONE);

				// 多用户 / 户内
				tv_lbl_name.setText(R.string.ranqibiaomingcheng_);
				tv_lbl_id.setText(R.string.ranqibiaobiaohao_);
				tv_lbl_money.setText(R.string.rechargeamount);
				tv_lbl_left.setText(R.string.leftmoney);

				tv_money.setText(data.get("money").toString() + this.getString(R.string.yuan));
				tv_left.setText(data.get("left").toString() + getResources().getString(R.string.yuan));
			}
		}
		// 汇燃费用
		else if (data.get("billType").toString().equals("23"))
		{

			// Type "23" matches "13" in its labels and differs only in building the price with
			// yuanm3.
			if ((isPmul || isPInMet) == false)
			{
				tv_lbl_price.setVisibility(View.VISIBLE);
				tv_lbl_kwh.setVisibility(View.VISIBLE);

				tv_price.setVisibility(View.VISIBLE);
				tv_kwh.setVisibility(View.VISIBLE);

				tv_lbl_name.setText(R.string.ranqibiaomingcheng_);
				tv_lbl_id.setText(R.string.ranqibiaobiaohao_);
				tv_lbl_price.setText(R.string.unitpricenow);
				tv_lbl_money.setText(R.string.rechargeamount);
				tv_lbl_kwh.setText(R.string.chargel);
				tv_lbl_left.setText(R.string.rest);


				tv_price.setText(data.get("price").toString() + getResources().getString(R.string.yuanm3));
				tv_money.setText(data.get("money").toString() + getResources().getString(R.string.yuan));
				tv_kwh.setText(data.get("data").toString() + "m³");
				tv_left.setText(data.get("left").toString() + "m³");

			}
			else
			{
				tv_lbl_price.setVisibility(View.GONE);
				tv_lbl_kwh.setVisibility(View.GONE);

				tv_price.setVisibility(View.GONE);
				tv_kwh.setVisibility(View.GONE);


				tv_lbl_name.setText(R.string.ranqibiaomingcheng_);
				tv_lbl_id.setText(R.string.ranqibiaobiaohao_);
				tv_lbl_money.setText(R.string.rechargeamount);
				tv_lbl_left.setText(R.string.leftmoney);

				tv_money.setText(data.get("money").toString() + getResources().getString(R.string.yuan));
				tv_left.setText(data.get("left").toString() + getResources().getString(R.string.yuan));
			}

		}

		// 广告区域：宽为屏幕宽度，高为宽度的 1/3
		int screen_width = getResources().getDisplayMetrics().widthPixels;
		// Integer division: a 1080-pixel-wide screen gives a 1080 by 360 strip. These params are
		// written before any load because loadGuanggao_beizi takes its request size from them.
		ViewGroup.LayoutParams params1 = fl_ad.getLayoutParams();
		params1.width = screen_width;
		params1.height = screen_width / 3;
		fl_ad.setLayoutParams(params1);


		// Ads load only when Host.getId() is not 2 and Host.guanggao_show is 1. A
		// guanggao_supplier of 1 picks beizi, and any other value picks lingye.
		if (Host.getId() != 2 && Host.guanggao_show == 1)
		{
			if (Host.guanggao_supplier == 1)
			{
				loadGuanggao_beizi();
			}
			else
			{
				loadGuanggao_lingye();
			}
		}
	}


	/**
	 * Each call builds a new AMPSNativeAd rather than reusing the old one, so every retry or
	 * refresh starts a fresh request. Delayed callers reach it through runOnUiThread, so the field
	 * swap and view reads happen on the main thread.
	 */
	private void loadGuanggao_beizi()
	{
		// A retry or refresh that comes after the screen closed loads nothing more.
		if (isDestroyed())
		{
			return;
		}
		// The previous ad is released before the new one takes the field.
		if (nativeAd_beizi != null)
		{
			nativeAd_beizi.destroy();
			nativeAd_beizi = null;
		}

		// Requests a single ad, sized to the container's layout params, with a 3000 ms timeout.
		AMPSRequestParameters parameters = new AMPSRequestParameters.Builder()
				.setSpaceId("YOUR_SPACE_ID")
				.setTimeOut(3000)
				.setWidth(fl_ad.getLayoutParams().width)
				.setHeight(fl_ad.getLayoutParams().height)
				.setAdCount(1).build();


		nativeAd_beizi = new AMPSNativeAd(this, parameters, new AMPSNativeLoadEventListener()
		{
			@Override
			public void onAmpsAdLoad(List<AMPSNativeAdExpressInfo> list)
			{
				Log.e("amps_log_tag", " onAmpsAdLoad");

				// Only the first entry is used, which matches setAdCount(1).
				AMPSNativeAdExpressInfo info = list.get(0);

				// The listener is bound before render() so that the render callbacks below reach
				// it.
				bindNativeExpressListener(info);

				//主动触发广告渲染，渲染成功将触发onRenderSuccess回调，否则onRenderFail
				info.render();
			}

			@Override
			public void onAmpsAdFailed(AMPSError ampsError)
			{
				// Retries after 3 s on a new thread, except for error code "10000". The retry
				// replaces nativeAd_beizi on the main thread.
				new Thread(() ->
				{
					try
					{
						Thread.sleep(3000);
						if (!"10000".equals(ampsError.getCode()))
						{
							runOnUiThread(() -> loadGuanggao_beizi());
						}

					}
					catch (InterruptedException e)
					{
					}
				}).start();

				Log.e("amps_log_tag", " onAdError code:" + ampsError.getCode() + "; message:" + ampsError.getMessage());
			}
		});


		// 在子线程中加载广告
		new Thread(() ->
		{
			try
			{
				// Any exception from loadAd is caught without logging, so such a throw starts no
				// retry; only onAmpsAdFailed schedules one.
				nativeAd_beizi.loadAd();
			}
			catch (Exception e)
			{
			}
		}).start();

	}


	/**
	 * 绑定广告点击事件，这里也包括其他的事件
	 *
	 * @param info
	 */
	private void bindNativeExpressListener(AMPSNativeAdExpressInfo info)
	{
		// Show, render failure and render success all lead back into loadGuanggao_beizi or fl_ad;
		// a click only logs.
		info.setAMPSNativeAdExpressListener(new AMPSNativeAdExpressListener()
		{

			@Override
			public void onAdShow()
			{
				Log.e("amps_log_tag", " onAdShow");

				// Every shown ad schedules a fresh load 3 s later, so while the screen is open the
				// beizi ad keeps being replaced. The isDestroyed check at the top of
				// loadGuanggao_beizi ends this cycle.
				new Thread(() ->
				{
					try
					{
						Thread.sleep(3000);
						runOnUiThread(() -> loadGuanggao_beizi());
					}
					catch (InterruptedException e)
					{
					}
				}).start();

			}

			@Override
			public void onAdClicked()
			{
				Log.e("amps_log_tag", " onAdClicked");

			}

			@Override
			public void onAdClosed(View view)
			{
				Log.e("amps_log_tag", " onAdClosed");
				// Closing the ad empties the container; no new load is scheduled from here.
				try
				{
					if (fl_ad.getChildCount() > 0)
					{
						fl_ad.removeAllViews();
					}
				}
				catch (Exception ee)
				{
				}
			}

			@Override
			public void onRenderFail(View view, String s, int code)
			{
				Log.e("amps_log_tag", " onRenderFail");

				new Thread(() ->
				{
					try
					{
						Thread.sleep(3000);
						// Same 3 s delayed retry as onAmpsAdFailed, but here the code is an int
						// compared with 10000.
						if (code != 10000)
						{
							runOnUiThread(() -> loadGuanggao_beizi());
						}

					}
					catch (InterruptedException e)
					{
					}
				}).start();
			}

			@Override
			public void onRenderSuccess(View view, float v, float v1)
			{
				Log.e("amps_log_tag", " onRenderSuccess");

				//渲染成功后需要动态添加view显示
				if (fl_ad.getChildCount() > 0)
				{
					fl_ad.removeAllViews();
				}

				// Clearing first keeps the container to a single ad view when a refresh renders
				// over the previous one.
				fl_ad.addView(view);
			}
		});
	}


	/**
	 * Unlike the beizi path, one CJNativeExpress is reused across loads. Both onShow and onError
	 * reload after 3 s with no error-code exception, so loads repeat until isDestroyed stops them.
	 */
	private void loadGuanggao_lingye()
	{
		if (isDestroyed())
		{
			return;
		}
		if (nativeAd_lingye == null)
		{
			nativeAd_lingye = new CJNativeExpress();
		}

		// Requests an ad at the container's current measured size from getWidth and getHeight, not
		// from the layout params the beizi path reads.
		nativeAd_lingye.loadAd(billActivity.this, fl_ad.getWidth(), fl_ad.getHeight(), "YOUR_AD_ID", new CJNativeExpressListener()
		{
			@Override
			public void onShow(View view)
			{
				Log.e("ly_ad", "onShow");

				// new Handler() binds to the looper of the thread running this callback and posts
				// the reload there after 3000 ms.
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						//execute the task
						loadGuanggao_lingye();
					}
				}, 3000);
			}

			@Override
			public void onError(String s, String s1)
			{
				Log.e("ly_ad", "onError" + s + s1);

				// Errors retry on the same 3 s delay used to refresh a shown ad.
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						//execute the task
						loadGuanggao_lingye();
					}
				}, 3000);
			}

			@Override
			public void onClick(View view)
			{
				Log.e("ly_ad", "onClick");
			}

			@Override
			public void onClose(View view)
			{
				Log.e("ly_ad", "onClose");
				try
				{
					if (fl_ad.getChildCount() > 0)
					{
						fl_ad.removeAllViews();
					}
				}
				catch (Exception ee)
				{
				}
			}

			@Override
			public void loadSuccess(View view)
			{
				Log.e("ly_ad", "loadSuccess");

				if (fl_ad.getChildCount() > 0)
				{
					fl_ad.removeAllViews();
				}

				// Replaces any earlier ad view so the container holds only the newest one.
				fl_ad.addView(view);
			}
		});
	}

	@Override
	public void onDestroy()
	{
		// Releases whichever SDK objects were created. A pending delayed load is not cancelled
		// here; the isDestroyed check in each load method stops it instead.
		if (nativeAd_beizi != null)
		{
			nativeAd_beizi.destroy();
		}

		if (nativeAd_lingye != null)
		{
			nativeAd_lingye.destroy();
		}

		super.onDestroy();
	}

}
