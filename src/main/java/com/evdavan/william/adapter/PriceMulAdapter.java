/*
 * Shows each PriceMulResponse as a row with its name and a type label, hiding edit and delete
 * icons by account type and permission limits from Host. The edit icon only opens an information
 * dialog. Delete asks for confirmation, removes the row from the list at once, and then posts a
 * DeletePriceRequest with the item's idx. GetDeletePriceCallback parses the reply on the worker
 * thread and sends every outcome to uiHandler as what 0, which refreshes the list and shows a
 * toast.
 */
package com.evdavan.william.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.evdavan.william.entity.bean.PriceMulResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.notification.IActivityUpData;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.DeletePriceRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * The constructor's list is the one ArrayAdapter displays, so rows removed from
 * PriceMulResponseList disappear after notifyDataSetChanged.
 */
public class PriceMulAdapter extends ArrayAdapter<PriceMulResponse> {
    private int resource;
    private Context context;
    private List<PriceMulResponse> PriceMulResponseList;
    private IActivityUpData upData;
    public void setUpData(IActivityUpData upData) {
        this.upData = upData;
    }
    public PriceMulAdapter(Context context, int resource, List<PriceMulResponse> PriceMulResponseList) {
        super(context,resource,PriceMulResponseList);
        this.context=context;
        this.resource=resource;
        this.PriceMulResponseList=PriceMulResponseList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A final local, bound per call, so each row's listeners and text use their own item.
        final PriceMulResponse priceMulData=getItem(position);
        ViewHolder viewHolder;
        if(convertView==null){
            convertView= LayoutInflater.from(getContext()).inflate(resource,null);
            viewHolder=new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.priceName=convertView.findViewById(R.id.tv_pd_pricename);
            viewHolder.priceType=convertView.findViewById(R.id.tv_priceType);
            viewHolder.civEdit=convertView.findViewById(R.id.civ_edit);
            viewHolder.civDelete=convertView.findViewById(R.id.civ_delete);
            viewHolder.civShow=convertView.findViewById(R.id.civ_show);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Account type 6 always hides edit; type 3 hides it when price_edit is 0. Delete follows
        // the same rule with price_del.
        if(Host.getAccType() ==6  || (Host.getAccType()==3&&Host.getPersonLimit().price_edit==0)){
            viewHolder.civEdit.setVisibility(convertView.GONE);
        }
        if(Host.getAccType() ==6  || (Host.getAccType()==3&&Host.getPersonLimit().price_del==0)){
            viewHolder.civDelete.setVisibility(convertView.GONE);
        }
        viewHolder.priceName.setText(priceMulData.getPnam().toString());
        // Ptype 0, 1 and 2 map to the jieti, fenggu and combined labels; any other value leaves
        // the label text as it was.
        if(priceMulData.getPtype()==0){
            viewHolder.priceType.setText(context.getString(R.string.jieti));
        }else if(priceMulData.getPtype()==1) {
            viewHolder.priceType.setText(context.getString(R.string.fenggu));
        }else if(priceMulData.getPtype()==2) {
            viewHolder.priceType.setText(context.getString(R.string.jieti)+"+"+context.getString(R.string.fenggu));
        }
        viewHolder.civEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon leads to no edit screen: it shows a non-cancelable message whose
                // only button, given a null listener, just closes the dialog.
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.dishi));
                builder.setPositiveButton(context.getString(R.string.haode),null);
                builder.setMessage(context.getString(R.string.qingsousuobingguanzh)+"/"+context.getString(R.string.zhifubaogongzhonghao)+"["+context.getString(R.string.chenyuzhikong)+"]，"+context.getString(R.string.shuazeyouxiajiaojinr)+"，"+context.getString(R.string.dengluhoukejinhangdu)+"（"+context.getString(R.string.lujingtong)+"App）");
                builder.setCancelable(false);
                builder.show();
            }
        });
        viewHolder.civDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PriceMulResponse priceMulData =getItem(position);
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.shanchujiage)+"?");
                builder.setIcon(R.drawable.ic_error);
                builder.setMessage(context.getString(R.string.mingchen)+": "+priceMulData.getPnam()+"\n");
                builder.setPositiveButton(context.getString(R.string.shanchu), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is taken before remove(position), because removal shifts the
                        // later rows down and getItem(position) would then return the next row.
                        PriceMulResponse priceMulData1 =getItem(position);
                        if(PriceMulResponseList != null && PriceMulResponseList.size()>0){
                            // The row is removed before the server answers, so it stays gone even
                            // if the delete request fails.
                            PriceMulResponseList.remove(position);
                            deletePrice(priceMulData1);
                            notifyDataSetChanged();
                        }
                    }
                });
                builder.setNegativeButton(context.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        return convertView;
    }
    /**
     * Same request shape as the single price delete, but it sends getIdx() to deletePriceMulUrl
     * with 5000 ms timeouts.
     */
    protected void deletePrice(PriceMulResponse PriceMulResponse) {
        DeletePriceRequest deletePriceRequest = new DeletePriceRequest();
        deletePriceRequest.setLoginid(Host.getLoginid());
        deletePriceRequest.addId(PriceMulResponse.getIdx());
        JSONObject json = (JSONObject) JSON.toJSON(deletePriceRequest);
        OkHttpUtils
                .postString()
                .url(Host.deletePriceMulUrl())
                .content(json.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new GetDeletePriceCallback());
    }
    /**
     * Mirrors the single price callback, but every outcome, including success, uses what 0 because
     * the row was already removed locally.
     */
    public class GetDeletePriceCallback extends Callback<Map> {
        //后台返回json
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Map result = null;
            try {
                String jsonStr = (String) response.body().string();
                String headStr = response.headers().toString();
                result=JSONObject.parseObject(jsonStr);
                // A non-200 or non-Integer "result" and a missing "value" each lead to a failure
                // toast; a parse exception shows shanchujiageyichang.
                if(((Integer)result.get("result")).intValue()!=200){
                    String errorJson=ErrorCodeUtils.getError(context,(Integer)result.get("result"),result.get("value"));
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = context.getString(R.string.shanchujiageshibai)+"! "+errorJson;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                    return result;
                }
                if (result.get("value")==null){
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = context.getString(R.string.shanchujiageshibai)+"!";
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                    return result;
                }
            }catch (Exception e){
                Message msg = uiHandler.obtainMessage();
                msg.obj = context.getString(R.string.shanchujiageyichang)+"! ";
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return result;
            }
            try{
                // A "value" that is not an array whose first element is a JSONObject throws into
                // the empty catch, and nothing is shown.
                JSONObject jb =(JSONObject) ((JSONArray)result.get("value")).get(0);
                try {
                    // For a string like "7#..." the part before '#' becomes code 7 and is shown as
                    // a failure message.
                    int errorCoed = Integer.parseInt(((String) jb.get("value")).split("#")[0]);
                    String errorJson=context.getString(R.string.shanchujiageshibai)+"! "+ErrorCodeUtils.getError(context,errorCoed,context.getString(R.string.jitacuowu));
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = errorJson;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } catch (Exception e) {
                    // A non-string value means the deletion succeeded
                    Integer errorCode=(Integer) jb.get("value");
                    String errorJson=context.getString(R.string.shanchujiagechenggon)+"! "+ErrorCodeUtils.getError(context,errorCode,context.getString(R.string.jitacuowu));
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = errorJson;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception e){

            }
            return result;
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            // A network failure is only logged; the locally removed row is not put back.
            Log.e("TAG", context.getString(R.string.qingqiushibai)+"："+e.getMessage());
        }
        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }
    /**
     * Views looked up once per inflated row and reused through the tag.
     */
    static class ViewHolder{
        CircleImageView civEdit;
        CircleImageView civDelete;
        CircleImageView civShow;
        TextView priceName;
        TextView priceType;
    }


    /**
     * Created with the adapter, so it posts to that thread's looper; returning false lets
     * Handler.handleMessage run as well.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Refreshes the list before showing the toast; the rows were already removed
                    // in the delete dialog.
                    notifyDataSetChanged();
                    String uiData = (String) msg.obj;
                    Toast.makeText(getContext(), uiData, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });


}
