/*
 * Binds each PriceResponse to a list row showing its name, price, a type label with unit and, when
 * surcharges exist, a breakdown line from priceformat. Edit and delete icons are hidden according
 * to the account type and permission limits read from Host. Edit opens PriceAddActivity with the
 * tapped item as an extra. Delete asks for confirmation, then posts a JSON DeletePriceRequest.
 * GetDeletePriceCallback parses the reply and posts messages to uiHandler, which shows toasts and,
 * on success, removes the row at the shared index field.
 */
package com.evdavan.william.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.PriceResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.PriceAddActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.notification.IActivityUpData;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.DeletePriceRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * The rows come from the list passed to the constructor, which ArrayAdapter keeps by reference, so
 * removing from priceResponseList changes what the adapter shows.
 */
public class PriceAdapter extends ArrayAdapter<PriceResponse> {
    private int resource;
    private Context context;
    private List<PriceResponse> priceResponseList;
    /**
     * Overwritten on every getView call, so it only describes the row being bound at that moment;
     * click handlers call getItem(position) again instead of reading it.
     */
    private PriceResponse priceData;
    /**
     * Set when the edit icon is tapped and then sent as the "priceData" extra.
     */
    private PriceResponse editPrice=null;
    /**
     * Set when the delete icon is tapped; the dialog's buttons read this field when pressed, not
     * when the dialog is built.
     */
    private PriceResponse deletePrice=null;
    private IActivityUpData upData;
    /**
     * Position of the last tapped row. uiHandler case 1 reads it when the delete reply arrives, so
     * it names whichever row was tapped most recently at that time.
     */
    private int index;
    public void setUpData(IActivityUpData upData) {
        this.upData = upData;
    }
    public PriceAdapter(Context context, int resource, List<PriceResponse> priceResponseList) {
        super(context,resource,priceResponseList);
        this.context=context;
        this.resource=resource;
        this.priceResponseList=priceResponseList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        priceData=getItem(position);
        ViewHolder viewHolder;
        // A fresh layout is inflated and its views are cached in a ViewHolder tag; a recycled
        // convertView reuses that tag instead of calling findViewById again.
        if(convertView==null){
            convertView= LayoutInflater.from(getContext()).inflate(resource,null);
            viewHolder=new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.priceName=convertView.findViewById(R.id.tv_pd_pricename);
            viewHolder.price=convertView.findViewById(R.id.tv_pd_price);
            viewHolder.priceType=convertView.findViewById(R.id.tv_priceType);
            viewHolder.pdUnit=convertView.findViewById(R.id.tv_pd_unit);
            viewHolder.civEdit=convertView.findViewById(R.id.civ_edit);
            viewHolder.civDelete=convertView.findViewById(R.id.civ_delete);
            viewHolder.tv_oth=convertView.findViewById(R.id.tv_pd_oth);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Account type 6 always loses the edit icon; type 3 loses it only when its price_edit
        // limit is 0.
        if(Host.getAccType()==6||(Host.getAccType()==3&&Host.getPersonLimit().price_edit==0)){
            viewHolder.civEdit.setVisibility(convertView.GONE);
        }
        // Same rule for the delete icon, using the price_del limit.
        if(Host.getAccType() ==6  || (Host.getAccType()==3&&Host.getPersonLimit().price_del==0)){
            viewHolder.civDelete.setVisibility(convertView.GONE);
        }
        viewHolder.priceName.setText(priceData.getPriceName().toString());
        viewHolder.price.setText(priceData.getPrice().toString());
        // Type 1 gets the dianjia label with a yuan per du unit, type 3 gets 价格_ with yuan per 小时,
        // and every other value falls through to shuijia with yuan per m³.
        if(priceData.getPriceType()==1){
            viewHolder.priceType.setText(context.getString(R.string.dianjia)+":");
            viewHolder.pdUnit.setText(context.getString(R.string.yuan)+"/"+context.getString(R.string.du));
        }else if(priceData.getPriceType()==3){
            viewHolder.priceType.setText(context.getString(R.string.价格_));
            viewHolder.pdUnit.setText(context.getString(R.string.yuan)+"/"+context.getString(R.string.小时));
        }else{
            viewHolder.priceType.setText(context.getString(R.string.shuijia)+":");
            viewHolder.pdUnit.setText(context.getString(R.string.yuan)+"/m³");
        }
        String othstr = priceformat(priceData);
        // Both branches set the text and visibility because views are recycled: a row with no
        // breakdown must hide text left by an earlier row.
        if(othstr.equals("")){
            viewHolder.tv_oth.setVisibility(View.GONE);
            viewHolder.tv_oth.setText("");
        }else{
            viewHolder.tv_oth.setVisibility(View.VISIBLE);
            viewHolder.tv_oth.setText(othstr);
        }
        // position is captured as final so the listener looks up the item for this row when
        // tapped.
        viewHolder.civEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPrice =getItem(position);
                index=position;
                System.out.println("Edit clicked: " + editPrice.toString());
                Intent intent = new Intent(getContext(), PriceAddActivity.class);
                // The item goes into the Intent as an extra, which requires PriceResponse to be
                // Serializable or Parcelable.
                intent.putExtra("priceData", editPrice);
                getContext().startActivity(intent);
            }
        });
        viewHolder.civDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePrice =getItem(position);
                index=position;
                System.out.println("Delete clicked: " + deletePrice.toString());
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.shanchuchanjia)+"?");
                builder.setIcon(R.drawable.ic_error);
                // The confirmation message shows the item's name and price so the user can check
                // the row before deleting.
                builder.setMessage(context.getString(R.string.chanjiamingchen)+": "+deletePrice.getPriceName()+"\n"+context.getString(R.string.chanjia)+":"+deletePrice.getPrice().toString());
                builder.setPositiveButton(context.getString(R.string.shanchu), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println(context.getString(R.string.quedingshanchu)+" clicked: " + deletePrice.toString());
                        // The row is not removed here; removal waits for a successful reply
                        // handled by uiHandler case 1.
                        if(priceResponseList != null && priceResponseList.size()>0){
                            deletePrice(deletePrice);
                        }
                    }
                });
                builder.setNegativeButton(context.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println(context.getString(R.string.quxiaoshanchu)+" clicked: "+deletePrice.toString());
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        return convertView;
    }
    /**
     * Sends one id with the login id to the delete URL as a JSON body, with 5000 ms connect, read
     * and write timeouts; the reply goes to GetDeletePriceCallback.
     */
    protected void deletePrice(PriceResponse priceResponse) {
        DeletePriceRequest deletePriceRequest = new DeletePriceRequest();
        deletePriceRequest.setLoginid(Host.getLoginid());
        deletePriceRequest.addId(priceResponse.getPriceID());
        // fastjson turns the request bean into a JSONObject, whose string form becomes the POST
        // body.
        JSONObject json = (JSONObject) JSON.toJSON(deletePriceRequest);
        OkHttpUtils
                .postString()
                .url(Host.getDeletePriceUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new GetDeletePriceCallback());
    }
    /**
     * parseNetworkResponse runs on the HTTP client's worker thread, so every user-visible outcome
     * is sent through uiHandler rather than touching views directly.
     */
    public class GetDeletePriceCallback extends Callback<Map> {
        //后台返回json
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            // Stays null if reading or parsing fails, and that null is what gets returned.
            Map result = null;
            try {
                String jsonStr = (String) response.body().string();
                String headStr = response.headers().toString();
                result=JSONObject.parseObject(jsonStr);
                // "result" must be an Integer; any code other than 200 produces a what 0 failure
                // toast built from the code and "value". A missing or non-Integer "result" throws
                // and lands in the catch below.
                if(((Integer)result.get("result")).intValue()!=200){
                    String errorJson=ErrorCodeUtils.getError(context,(Integer)result.get("result"),result.get("value"));
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = context.getString(R.string.shanchuchanjiashibai)+"! "+errorJson;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                    return result;
                }
                // A 200 reply without "value" is also treated as a failure.
                if (result.get("value")==null){
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = context.getString(R.string.shanchuchanjiashibai)+"!";
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                    return result;
                }
            }catch (Exception e){
                // Any exception while reading or parsing the body shows the shanchuchanjiayichan
                // toast instead of a result.
                Message msg = uiHandler.obtainMessage();
                msg.obj = context.getString(R.string.shanchuchanjiayichan)+"! ";
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return result;
            }
            try{
                // "value" must be an array whose first element is a JSONObject; anything else
                // throws into the empty outer catch and no toast is shown.
                JSONObject jb =(JSONObject) ((JSONArray)result.get("value")).get(0);
                try {
                    // A string such as "12#..." is split at the first '#' and "12" parsed as code
                    // 12, which produces a failure toast. A non-string value makes the cast throw
                    // and moves to the success path below.
                    int errorCoed = Integer.parseInt(((String) jb.get("value")).split("#")[0]);
                    String errorJson=context.getString(R.string.shanchuchanjiashibai)+"! "+ErrorCodeUtils.getError(context,errorCoed,context.getString(R.string.jitacuowu));
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = errorJson;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } catch (Exception e) {
                    // A non-string value means the deletion succeeded.
                    // The value is also passed to ErrorCodeUtils as a code. A value that is not an
                    // Integer throws, and the outer catch drops the reply silently.
                    Integer errorCode=(Integer) jb.get("value");
                    String errorJson=context.getString(R.string.shanchuchanjiachengg)+"! "+ErrorCodeUtils.getError(context,errorCode,context.getString(R.string.jitacuowu));
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = errorJson;
                    // what 1 makes the handler remove the entry at index on the UI thread and
                    // refresh the list before showing the toast.
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception e){

            }
            // The map passes on to onResponse, which only logs.
            return result;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            // A network failure is logged only; no toast is shown and the row stays in the list.
            Log.e("TAG", context.getString(R.string.qingqiushibai)+"："+e.getMessage());
        }
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }
    /**
     * Caches the row's views so a recycled layout is not searched again.
     */
    static class ViewHolder{
        CircleImageView civEdit;
        CircleImageView civDelete;
        TextView id;
        TextView priceName;
        TextView price;
        TextView priceType;
        TextView pdUnit;
        TextView tv_oth;
    }


    /**
     * Handler(Callback) binds to the looper of the thread that creates the adapter. what 0 only
     * shows a toast, and what 1 removes the deleted row and refreshes the list first. Returning
     * false lets Handler.handleMessage run afterwards as well.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String uiData = (String) msg.obj;
                    Toast.makeText(getContext(), uiData, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Removes from the same list the adapter displays, so notifyDataSetChanged
                    // redraws without the deleted row.
                    priceResponseList.remove(index);
                    notifyDataSetChanged();
                    String uiData2 = (String) msg.obj;
                    Toast.makeText(getContext(), uiData2, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });
    /**
     * Builds the breakdown text. The base part is price minus whichever of the two surcharges are
     * non-null and non-zero, e.g. price 1.5 with surcharges 0.25 and 0.25 gives base 1.0,
     * formatted as "1". It returns "" when neither surcharge applies.
     */
    private String priceformat(PriceResponse priceData){
        String formatstr="";
        try{
            if(priceData.getPriceOth()!=null&&priceData.getPriceOth2()!=null&&priceData.getPriceOth().floatValue()!=0.0f&&priceData.getPriceOth2().floatValue()!=0.0f){
                // The pattern "0.#######" prints up to seven decimals and drops trailing zeros,
                // and the ENGLISH symbols keep '.' as the separator on any device locale.
                formatstr = "(="+context.getString(R.string.基础价)+":"+new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format(priceData.getPrice().floatValue() - priceData.getPriceOth().floatValue() - priceData.getPriceOth2().floatValue())+" + "+priceData.getPriceOthN()+":"+priceData.getPriceOth()+" + "+priceData.getPriceOthN2()+":"+priceData.getPriceOth2()+" )";
            }else if(priceData.getPriceOth()!=null&&priceData.getPriceOth().floatValue()!=0.0f){
                formatstr = "(="+context.getString(R.string.基础价)+":"+new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format(priceData.getPrice().floatValue() - priceData.getPriceOth().floatValue())+" + "+priceData.getPriceOthN()+":"+priceData.getPriceOth()+" )";
            }else if(priceData.getPriceOth2()!=null&&priceData.getPriceOth2().floatValue()!=0.0f){
                formatstr = "(="+context.getString(R.string.基础价)+":"+new DecimalFormat("0.#######", new DecimalFormatSymbols(Locale.ENGLISH)).format(priceData.getPrice().floatValue() - priceData.getPriceOth2().floatValue())+" + "+priceData.getPriceOthN2()+":"+priceData.getPriceOth2()+" )";
            }
        }catch (Exception e){

        }
        // Any exception in formatting, such as a null price, is swallowed and leaves the result
        // "", so the breakdown line is hidden.
        return formatstr;
    }
}
