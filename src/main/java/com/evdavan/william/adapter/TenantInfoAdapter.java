/*
 * Shows tenant accounts one row per TenantInfoResponse and lets the user reset a password, delete
 * an account, or open the edit, limit and group screens for it. getView binds each recycled row
 * and hides buttons based on the row's user type and the logged-in account's limits read from
 * Host. Reset and delete first ask for confirmation in a dialog, then post a JSON request through
 * OkHttpUtils. The callback parses the reply and passes a text message to uiHandler, which
 * refreshes the list and shows the text in a dialog. The clicked row is held in a shared field
 * between the click and the confirmation, and a successful delete removes that row from the list
 * the adapter was built with.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.TenantEditActivity;
import com.evdavan.william.evdavan.TenantGroupActivity;
import com.evdavan.william.evdavan.TenantLimitActivity;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.DeleteUserRequest;
import com.evdavan.william.vo.TenantResetPasswordRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * ArrayAdapter keeps the list it is given, so removing from tenantInfoResponseList changes what
 * getCount and getItem return for this adapter.
 */
public class TenantInfoAdapter extends ArrayAdapter<TenantInfoResponse> {

    /**
     * Layout resource id inflated for each new row.
     */
    private int resource;
    /**
     * Row picked by the latest button click; dialogs read this field only when confirmed, so a
     * click on another row before confirming changes the target.
     */
    private TenantInfoResponse tenantInfo;
    private Context context;
    /**
     * Same list object handed to the superclass; rows are removed from it after a confirmed,
     * successful delete.
     */
    private List<TenantInfoResponse> tenantInfoResponseList;
    private int index;

    public TenantInfoAdapter(Context context, int resource, List<TenantInfoResponse> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.tenantInfoResponseList = objects;
    }

    /**
     * Reuses convertView and the ViewHolder stored in its tag when given, so findViewById runs
     * only when a row is first inflated; every call still installs fresh click listeners that
     * capture this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TenantInfoResponse tenantInfoResponse = getItem(position);

        View mView;
        ViewHolder viewHolder;

        if (convertView == null){
            // Inflating with a null parent means the row does not take layout params from the list
            // view.
            mView = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder =  new ViewHolder();
            mView.setTag(viewHolder);
            viewHolder.nick = (TextView) mView.findViewById(R.id.tv_tenant_nick_s);
            viewHolder.account = (TextView) mView.findViewById(R.id.tv_tenant_account);
            viewHolder.tel = (TextView) mView.findViewById(R.id.tv_tenant_tel);
            viewHolder.btnReset = (TextView) mView.findViewById(R.id.civ_tenant_reset);
            viewHolder.btnEdit = (TextView) mView.findViewById(R.id.civ_tenant_edit);
            viewHolder.btnDelete = (TextView) mView.findViewById(R.id.civ_tenant_delete);
            viewHolder.civ_tenant_limit = (TextView) mView.findViewById(R.id.civ_tenant_limit);
            viewHolder.tenant_group = (TextView)mView.findViewById(R.id.civ_tenant_group);

        }else{
            mView = convertView;
            viewHolder = (ViewHolder)mView.getTag();
        }

        // toString is called on each value, so a null name, admin id or telephone throws here.
        viewHolder.nick.setText(tenantInfoResponse.getName().toString());
        viewHolder.account.setText(tenantInfoResponse.getAdminID().toString());
        viewHolder.tel.setText(tenantInfoResponse.getTel().toString());
        // User type "3" rows show the limit and group buttons instead of reset; both branches set
        // all three views, so a recycled row does not keep the previous row's visibility for them.
        if(tenantInfoResponse.getUserType().equals("3")){
            viewHolder.btnReset.setVisibility(View.GONE);
            viewHolder.civ_tenant_limit.setVisibility(View.VISIBLE);
            viewHolder.tenant_group.setVisibility(View.VISIBLE);
        }else {
            viewHolder.btnReset.setVisibility(View.VISIBLE);
            viewHolder.civ_tenant_limit.setVisibility(View.GONE);
            viewHolder.tenant_group.setVisibility(View.GONE);
        }
        // When the logged-in account type is 3, a zero in its user_rst, user_edit or user_del
        // limit hides the matching button; this runs after the user-type rule, so it can hide
        // reset on a row that would otherwise show it.
        if(Host.getAccType()==3&& Host.getPersonLimit().user_rst==0)
        {
            viewHolder.btnReset.setVisibility(View.GONE);
        }
        if(Host.getAccType()==3&& Host.getPersonLimit().user_edit==0)
        {
            viewHolder.btnEdit.setVisibility(View.GONE);
        }
        if(Host.getAccType()==3&& Host.getPersonLimit().user_del==0)
        {
            viewHolder.btnDelete.setVisibility(View.GONE);
        }

        viewHolder.btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final parameter captured by this listener, so the item is looked
                // up from the current list at click time.
                tenantInfo = getItem(position);
                AlertDialog.Builder resetDialog = new AlertDialog.Builder(context);
                resetDialog.setTitle(context.getString(R.string.mimachongzhi)+"!");
                resetDialog.setIcon(R.drawable.ic_error);
                resetDialog.setMessage(context.getString(R.string.yonghunichen) + ": " + tenantInfo.getName() + "\n" + context.getString(R.string.yonghuzhanghu) + ":" + tenantInfo.getAdminID().toString());
                resetDialog.setPositiveButton(context.getString(R.string.reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reads the shared field when the button is pressed, not when the dialog
                        // was built.
                        resetPassword(tenantInfo);
                    }
                });

                resetDialog.setNegativeButton(context.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                resetDialog.show();
            }
        });

        viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tenantInfo = getItem(position);
                // The row object travels in the intent under the key tenantInfo; the limit and
                // group screens below receive it the same way.
                Intent intent = new Intent(getContext(), TenantEditActivity.class);
                intent.putExtra("tenantInfo",tenantInfo);
                getContext().startActivity(intent);

            }
        });

        viewHolder.civ_tenant_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tenantInfo = getItem(position);
                Intent intent = new Intent(getContext(), TenantLimitActivity.class);
                intent.putExtra("tenantInfo",tenantInfo);
                getContext().startActivity(intent);

            }
        });

        viewHolder.tenant_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tenantInfo = getItem(position);
                Intent intent = new Intent(getContext(), TenantGroupActivity.class);
                intent.putExtra("tenantInfo",tenantInfo);
                getContext().startActivity(intent);

            }
        });


        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tenantInfo = getItem(position);
                index = position;
                System.out.println("Delete clicked: "+tenantInfo.toString());
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
                deleteDialog.setTitle(context.getString(R.string.shanchuyonghu)+"?");
                deleteDialog.setIcon(R.drawable.ic_error);
                deleteDialog.setMessage(context.getString(R.string.yonghunichen)+": "+tenantInfo.getName()+"\n"+context.getString(R.string.yonghuzhanghu)+":"+tenantInfo.getAdminID().toString());
                deleteDialog.setPositiveButton(context.getString(R.string.shanchu), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A null or empty list skips the request entirely, since deleteUser does
                        // not check the list itself.
                        if(tenantInfoResponseList!=null&&tenantInfoResponseList.size()>0){
                            deleteUser(tenantInfo);
                            // This runs as soon as the request is queued, before any response. The
                            // list removal in GetDeleteUserCallback happens later and is followed
                            // by the notify in uiHandler.
                            notifyDataSetChanged();
                        }

                    }
                });
                deleteDialog.setNegativeButton(context.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.out.println(context.getString(R.string.quxiaoshanchu)+" clicked: "+tenantInfo.toString());
                        dialogInterface.dismiss();
                    }
                });
                deleteDialog.show();
            }
        });
        return mView;
    }

    /**
     * Views looked up once per inflated row and kept as that row's tag.
     */
    class ViewHolder{
        TextView nick;
        TextView account;
        TextView tel;
        TextView createTime;
        TextView btnReset;
        TextView btnEdit;
        TextView btnDelete;
        TextView tenant_group;
        TextView civ_tenant_limit;
    }

    /**
     * Identifies the account by its station index and the caller by Host's loginid; the outcome is
     * reported only through RstPsdCallback and uiHandler.
     */
    protected void resetPassword(TenantInfoResponse resetting){
        TenantResetPasswordRequest resetPasswordRequest = new TenantResetPasswordRequest();
        resetPasswordRequest.setLoginid(Host.getLoginid());
        resetPasswordRequest.setUI(resetting.getStation_index().toString());

        // fastjson builds the JSONObject from the request bean's getters, and its JSON text
        // becomes the posted body.
        JSONObject jsonObject = (JSONObject) JSON.toJSON( resetPasswordRequest );
        String url = Host.getRstPswUrl();

        // Connect, read and write each time out after 5000 ms.
        OkHttpUtils
                .postString()
                .url( url )
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new TenantInfoAdapter.RstPsdCallback());
    }



    /**
     * The callback gets this same object, so a later success removes exactly the confirmed row
     * even if the shared tenantInfo field has changed since.
     */
    protected void deleteUser(TenantInfoResponse deleting){
        GetDeleteUserCallback deleteCallback = new GetDeleteUserCallback();
        deleteCallback.deleting = deleting;
        DeleteUserRequest deleteUserRequest = new DeleteUserRequest();
        deleteUserRequest.setLoginid(Host.getLoginid());
        deleteUserRequest.addId(deleting.getStation_index());
        JSONObject jsonObject = (JSONObject) JSON.toJSON( deleteUserRequest );
        String url = Host.getDeleteUserUrl();

        OkHttpUtils
                .postString()
                .url( url )
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(deleteCallback);

    }

    /**
     * The Handler constructor without a Looper binds to the thread that creates the adapter; the
     * callbacks send their results here so list refreshes and dialogs run on that thread.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only what 0 is handled, and every callback path sends 0 with a String in obj, which
            // is shown in a dialog whose single button just dismisses it.
            if (message.what == 0) {
                notifyDataSetChanged();
                String msg = (String) message.obj;
                AlertDialog.Builder alternativeDialog = new AlertDialog.Builder(context);
                alternativeDialog.setTitle(context.getString(R.string.dishi));
                alternativeDialog.setPositiveButton(context.getString(R.string.haode), null);
                alternativeDialog.setMessage(msg);
                alternativeDialog.show();
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing because
            // this Handler is not subclassed.
            return false;
        }
    });

    /**
     * Handles the reset reply entirely inside parseNetworkResponse and hands the user-facing text
     * to uiHandler; onResponse only logs.
     */
    public class RstPsdCallback extends Callback<Map> {

        @Override
        public Map parseNetworkResponse(Response response , int id) throws Exception {
            Map map = null;
            try {
                String s = response.body().string();
                String headers = response.headers().toString();
                // The reply must be a JSON object with an integer result; 200 is treated as
                // accepted and any other code is turned into text by ErrorCodeUtils.
                map = JSONObject.parseObject( s );

                Message message = uiHandler.obtainMessage();
                // The cast unboxes an Integer, so a missing result or a non-integer type throws
                // and falls into the catch below.
                int result = (int) map.get("result");
                if ( result == 200 ) {
                    // With result 200, a null value selects chongzhiyonghumimach and any non-null
                    // value selects chongzhiyonghumimash.
                    if(map.get("value")==null){
                        message.obj = context.getString(R.string.chongzhiyonghumimach)+"! ";
                    }else{
                        message.obj = context.getString(R.string.chongzhiyonghumimash)+"! ";
                    }

                    message.what = 0;
                    uiHandler.sendMessage( message );

                }else {
                    result = (int) map.get("result");
                    Object value = map.get("value");
                    String errorStatus = ErrorCodeUtils.getError(context,result,value);
                    message.obj = context.getString(R.string.chongzhiyonghumimash)+"! "+errorStatus;
                    message.what = 0;
                    uiHandler.sendMessage( message );
                }
            }
            catch (Exception e) {
                // Any failure above, including a body that is not a JSON object, is shown with the
                // chongzhiyonghumimayi text.
                Message message = uiHandler.obtainMessage();
                message.obj = context.getString(R.string.chongzhiyonghumimayi)+"! ";

                message.what = 0;
                uiHandler.sendMessage( message );
            }
            // map stays null when the body could not be parsed; onResponse ignores it in either
            // case.
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures end here and are only logged, so the user sees no dialog for
            // them.
            Log.e( "TAG" , context.getString(R.string.qingqiushibai)+"："+e.getMessage() );
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e( "TAG" , "onResponse：complete" );
        }
    }

    /**
     * Works like RstPsdCallback, but a success also removes the deleted row; the reply's value is
     * read as an array whose first object holds either an Integer or a String shaped number#text.
     */
    public class GetDeleteUserCallback extends Callback<Map> {
        /**
         * Set by deleteUser before the request is sent; this is the object removed from the list
         * on success.
         */
        private TenantInfoResponse deleting;

        @Override
        public Map parseNetworkResponse(Response response , int id) throws Exception {
            Map map = null;
            try {
                String s = response.body().string();
                String headers = response.headers().toString();
                map = JSONObject.parseObject( s );

                Message message = uiHandler.obtainMessage();
                int result = (int) map.get("result");
                if ( result == 200 ) {
                    // Result 200 with a null value is still reported as a failure.
                    if(map.get("value")==null){
                        message.obj = context.getString(R.string.shanchuyonghushibai)+"! ";
                        message.what = 0;
                        uiHandler.sendMessage( message );
                    }else{
                        String alertMessageDelete = "";
                        // Any failure while reading the value array, such as a missing or empty
                        // array or a wrong element type, is reported as a delete exception here.
                        try{
                            JSONArray jsonArray = (JSONArray) map.get("value");
                            JSONObject firstObject = (JSONObject) jsonArray.get(0);
                            try{
                                String valueToConvert = (String) firstObject.get("value");
                                // Example: a value of "5#busy" gives errorNum 5 and errorMsg
                                // "busy", which ErrorCodeUtils turns into failure text, and no row
                                // is removed.
                                int errorNum = Integer.parseInt(valueToConvert.split("#")[0]);
                                String errorMsg = valueToConvert.split("#")[1];
                                String errorStatus = ErrorCodeUtils.getError(context,errorNum,errorMsg);

                                alertMessageDelete = context.getString(R.string.shanchuyonghushibai)+"! "+errorStatus;

                            }catch (Exception see){
                                // If "value" is a String without "#", this cast also throws. The
                                // outer catch then reports a delete exception.
                                Integer resultNum = (Integer) firstObject.get("value");
                                // throws when the value is missing
                                resultNum.intValue();
                                // Removing the row also changes the adapter's data, because this
                                // list is the one passed to the superclass, so it is done on the UI
                                // thread with the notify. The removed row is the one this request
                                // was sent for.
                                uiHandler.post(() -> { tenantInfoResponseList.remove(deleting); notifyDataSetChanged(); });

                                // jitacuowu is passed as the fallback text, and the resulting
                                // status is appended to the success message.
                                String resultStatus = ErrorCodeUtils.getError(context,resultNum, context.getString(R.string.jitacuowu));

                                alertMessageDelete =context.getString(R.string.shanchuyonghuchenggo)+"! "+resultStatus;
                            }

                        }catch (Exception e){
                            alertMessageDelete = context.getString(R.string.shanchuyonghuyichang)+"! ";
                        }

                        // sendMessage queues behind the earlier uiHandler.post on the same looper,
                        // so on success the row is already removed when this message's refresh and
                        // dialog run.
                        message.obj = alertMessageDelete;
                        message.what = 0;
                        uiHandler.sendMessage( message );
                    }

                }else {
                    // For any code other than 200 the code and the whole value go to
                    // ErrorCodeUtils.
                    result = (int) map.get("result");
                    Object value = map.get("value");
                    String errorStatus = ErrorCodeUtils.getError(context,result,value);
                    message.obj = context.getString(R.string.shanchuyonghushibai)+"! "+errorStatus;
                    message.what = 0;
                    uiHandler.sendMessage( message );
                }
            }
            catch (Exception e) {
                // Reached when the body is not a JSON object or result is not an Integer; the list
                // is left unchanged.
                Message message = uiHandler.obtainMessage();
                message.obj = context.getString(R.string.shanchuyonghuyichang)+"! ";
                message.what = 0;
                uiHandler.sendMessage( message );
            }
            return map;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures are only logged here; no dialog is shown and no row is removed.
            Log.e( "TAG" , context.getString(R.string.qingqiushibai)+"："+e.getMessage() );
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e( "TAG" , "onResponse：complete" );
        }
    }

}
