/*
 * Shows one row per tenant record with its name, admin ID and telephone, plus three image buttons
 * per row for resetting the password, editing and deleting. Reset and delete first ask for
 * confirmation in an AlertDialog. They then POST a JSON request built from Host's login id and the
 * row's station index. Their callbacks parse the reply and send text to uiHandler, which shows it
 * as a toast. The click handlers store the chosen row in the shared fields tenantInfo and index,
 * which the dialog buttons and the delete callback read later, so those act on the row clicked
 * most recently.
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
import com.evdavan.william.entity.bean.TenantInfoResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.evdavan.TenantEditActivity;
import com.evdavan.william.utils.DateUtils;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.evdavan.william.vo.DeleteUserRequest;
import com.evdavan.william.vo.TenantResetPasswordRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class RoomDevicesAdapter extends ArrayAdapter<TenantInfoResponse> {
    /**
     * Turns each message whose what is 0 into a short toast of its String obj, and ignores other
     * what values. The handler is bound to the looper of the thread that builds the adapter. The
     * response callbacks send to it so that toasts and the row removal run on that thread.
     * Returning false still lets the Handler's own handleMessage run.
     */
    public  Handler uiHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 0:
                    String data=(String)message.obj;
                    Toast.makeText(getContext(),data, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    private Context context;
    private int resource;
    /**
     * Row chosen by the most recent reset, edit or delete click; the dialog button listeners read
     * it when they are pressed, not when the dialog was built.
     */
    private TenantInfoResponse tenantInfo;
    /**
     * Same list handed to ArrayAdapter; the delete callback removes from it directly, and the
     * change shows after notifyDataSetChanged.
     */
    private List<TenantInfoResponse> tenantInfoResponseList;
    /**
     * Position of the most recent delete click. The delete callback removes this position once the
     * server reports a numeric code, so it must still point at that row when the reply arrives.
     */
    private int index;
    public RoomDevicesAdapter(Context context, int resource, List<TenantInfoResponse> objects) {
        super(context, resource, objects);
        this.context=context;
        this.resource=resource;
        this.tenantInfoResponseList=objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TenantInfoResponse getRoomRecordLisResponse=getItem(position);
        View view;
        ViewHolder tenantViewHolder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView==null){
            view= LayoutInflater.from(getContext()).inflate(resource,null);
            tenantViewHolder=new ViewHolder();
            view.setTag(tenantViewHolder);
            tenantViewHolder.nick=(TextView)view.findViewById(R.id.tv_tenant_nick_s);
            tenantViewHolder.account=(TextView)view.findViewById(R.id.tv_tenant_account);
            tenantViewHolder.tel=(TextView)view.findViewById(R.id.tv_tenant_tel);
            tenantViewHolder.btnReset=(CircleImageView)view.findViewById(R.id.civ_tenant_reset);
            tenantViewHolder.btnEdit=(CircleImageView)view.findViewById(R.id.civ_tenant_edit);
            tenantViewHolder.btnDelete=(CircleImageView)view.findViewById(R.id.civ_tenant_delete);
        }else{
            view=convertView;
            tenantViewHolder=(ViewHolder)view.getTag();
        }
        if (tenantViewHolder.createTime!=null)
            tenantViewHolder.createTime.setText(DateUtils.Date2Str(getRoomRecordLisResponse.getCreateTime()));
        // getName, getAdminID and getTel must be non-null, since toString is called on each.
        tenantViewHolder.nick.setText(getRoomRecordLisResponse.getName().toString());
        tenantViewHolder.account.setText(getRoomRecordLisResponse.getAdminID().toString());
        tenantViewHolder.tel.setText(getRoomRecordLisResponse.getTel().toString());
        // Listeners are set again on every bind so that a recycled row's buttons act on the
        // position now shown; each reads the item with getItem(position) at click time.
        tenantViewHolder.btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tenantInfo = getItem(position);
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(context.getString(R.string.mimachongzhi) + "!");
                dialog.setIcon(R.drawable.ic_error);
                dialog.setMessage(context.getString(R.string.yonghunichen) + ": " + tenantInfo.getName() + "\n" +
                        context.getString(R.string.yonghuzhanghu) + ":" + tenantInfo.getAdminID().toString());
                dialog.setPositiveButton(context.getString(R.string.reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int j) {
                        resetPassword(tenantInfo);
                    }
                });

                dialog.setNegativeButton(context.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        tenantViewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //在ListView里，注意这里一定要把这个tenantInfo设成全局变量，在其他点击触发事件中通过getItem(i)方法获取用户信息
                tenantInfo = getItem(position);
                Intent intent = new Intent(getContext(), TenantEditActivity.class);
                intent.putExtra("tenantInfo",tenantInfo);
                getContext().startActivity(intent);
            }
        });
        //下面是添加删除用户按钮的事件
        tenantViewHolder.btnDelete.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Saves both the record and its position: deleteUser sends the record, and the
                // position is what GetDeleteUserCallback later removes from the list.
                tenantInfo = getItem(position);
                index=position;
                System.out.println("Delete clicked: " + tenantInfo.toString());
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(context.getString(R.string.shanchuyonghu)+"?");
                dialog.setIcon(R.drawable.ic_error);
                dialog.setMessage(context.getString(R.string.yonghunichen)+": "+tenantInfo.getName()+"\n"+
                        context.getString(R.string.yonghuzhanghu)+":"+tenantInfo.getAdminID().toString());
                dialog.setPositiveButton(context.getString(R.string.shanchu), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int j) {
                        // The list is only redrawn here; the row itself leaves the list only when
                        // GetDeleteUserCallback handles the reply. Nothing is sent when the list
                        // is null or empty.
                        if(tenantInfoResponseList!=null && tenantInfoResponseList.size()>0) {
                            deleteUser(tenantInfo);
                            notifyDataSetChanged();
                        }
                    }
                });
                dialog.setNegativeButton(context.getString(R.string.quxiao), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        System.out.println(context.getString(R.string.quxiaoshanchu)+" clicked: " + tenantInfo.toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        return view;
    }
    /**
     * Caches the child views of one inflated row so that recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView createTime;//这个cretTime可有可无
        TextView nick;
        TextView account;
        TextView tel;
        CircleImageView btnReset;//圆形用户头像充当重置密码图标
        CircleImageView btnEdit;//圆形用户头像充当修改用户图标
        CircleImageView btnDelete;//圆形用户头像充当删除用户图标
    }
    /**
     * Sends Host's login id and the tenant's station index (as UI) as a JSON POST to the reset
     * URL, with 5-second connect, read and write timeouts. The method returns before the reply
     * arrives, and the outcome is reported only through RstPsdCallback.
     */
    protected  void resetPassword(TenantInfoResponse tenantInfo){
        TenantResetPasswordRequest tenantResetPasswordRequest =new TenantResetPasswordRequest();
        tenantResetPasswordRequest.setLoginid(Host.getLoginid());
        tenantResetPasswordRequest.setUI(tenantInfo.getStation_index().toString());
        JSONObject jsonObject=(JSONObject)JSON.toJSON(tenantResetPasswordRequest);
        OkHttpUtils.postString()
                .url(Host.getRstPswUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5*1000)
                .readTimeOut(5*1000)
                .writeTimeOut(5*1000)
                .execute(new RstPsdCallback());
        return ;
    }
    /**
     * Builds a delete request holding Host's login id and the tenant's station index and POSTs it
     * as JSON to the delete URL with 5-second timeouts; GetDeleteUserCallback handles the reply.
     */
    protected  void deleteUser(TenantInfoResponse tenantInfo){
        DeleteUserRequest deleteUserRequest =new DeleteUserRequest();
        deleteUserRequest.setLoginid(Host.getLoginid());
        deleteUserRequest.addId(tenantInfo.getStation_index());
        JSONObject jsonObject=(JSONObject)JSON.toJSON(deleteUserRequest);
        OkHttpUtils.postString()
                .url(Host.getDeleteUserUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5*1000)
                .readTimeOut(5*1000)
                .writeTimeOut(5*1000)
                .execute(new GetDeleteUserCallback());
        return ;
    }
    /**
     * Parses the reset reply as a JSON map with result and value keys and turns it into a toast
     * message; onResponse and onError only log.
     */
    public class RstPsdCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            Map map=null;
            try {
                String string = response.body().string();
                String headers = response.headers().toString();
                map = JSONObject.parseObject(string);
                Message msg = uiHandler.obtainMessage();
                // result must be an integer. A missing key or another type throws, lands in the
                // outer catch and shows the chongzhiyonghumimayi text. For result 200, a null
                // value gives chongzhiyonghumimach and any other value gives chongzhiyonghumimash.
                // A different result code appends ErrorCodeUtils' text for that code to
                // chongzhiyonghumimash.
                if ((int) map.get("result") == 200){
                    if (null==map.get("value")) {
                        msg.obj = context.getString(R.string.chongzhiyonghumimach) + "! ";
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    } else {
                        msg.obj = context.getString(R.string.chongzhiyonghumimash) + "! ";
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    }
                }else{
                    String err=ErrorCodeUtils.getError(context,(int)map.get("result"),map.get("value"));
                    msg.obj=context.getString(R.string.chongzhiyonghumimash)+"! "+err;
                    msg.what=0;
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception e){
                Message msg=uiHandler.obtainMessage();
                msg.obj=context.getString(R.string.chongzhiyonghumimayi)+"! ";
                msg.what=0;
                uiHandler.sendMessage(msg);
            }
            // Null when reading or parsing the body failed, otherwise the parsed map.
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int i) {
            Log.e("TAG", context.getString(R.string.qingqiushibai)+"："+e.getMessage());
        }
        @Override
        public void onResponse(Map o, int i) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }
    /**
     * Parses the delete reply and picks the toast text; when the server gives a numeric code, it
     * also removes the deleted row from the list.
     */
    public class GetDeleteUserCallback extends Callback<Map> {
        @Override
        public Map parseNetworkResponse(Response response, int i) throws Exception {
            Map map=null;
            try {
                String string = response.body().string();
                String headers = response.headers().toString();
                map = JSONObject.parseObject(string);
                Message msg = uiHandler.obtainMessage();
                String msgInfo="";
                // Same result handling as RstPsdCallback. Result 200 with a null value gives the
                // shanchuyonghushibai text. Another code gives that text plus ErrorCodeUtils'
                // message. A parse failure gives shanchuyonghuyichang.
                if ((int) map.get("result") == 200){
                    if (null==map.get("value")) {
                        msg.obj = context.getString(R.string.shanchuyonghushibai)+ "! ";
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                    } else {
                        try {
                            // For result 200 with a value, the value is a JSON array, and only the
                            // value field of its first object is read. If the array or that object
                            // can't be read, msgInfo keeps its empty start value and that is what
                            // gets toasted.
                            JSONArray array= (JSONArray) map.get("value");
                            JSONObject object=(JSONObject) array.get(0);
                            try{
                                // A String value is read as code#count: for example 5#2 gives code
                                // 5 for ErrorCodeUtils and puts 2 between the gong and ge texts
                                // after the shanchuyonghushibai text.
                                String value=(String)object.get("value");
                                String[] values= value.split("#");
                                int code=Integer.parseInt(values[0]);
                                msgInfo=context.getString(R.string.shanchuyonghushibai)+"! "+
                                        ErrorCodeUtils.getError(context,code ,context.getString(R.string.jitacuowu))+"，"
                                //具体原因是
                                //共有
                                //个用户没有删除成功
                                        +context.getString(R.string.gong)+values[1] +context.getString(R.string.ge);
                            }catch (Exception e){
                                // Reached when value is not a String, so the cast above threw, and
                                // the value is then read as an Integer code. Removal of position
                                // index is posted to uiHandler so that the list and
                                // notifyDataSetChanged change on the handler's thread. The toast
                                // gets the shanchuyonghuchenggo text plus ErrorCodeUtils' text for
                                // that code.
                                Integer code=(Integer) object.get("value");
                                int del_index=code;
                                //移除已删除的用户
                                uiHandler.post(() -> { tenantInfoResponseList.remove(index); notifyDataSetChanged(); });
                                msgInfo=context.getString(R.string.shanchuyonghuchenggo)+"! "
                                        +ErrorCodeUtils.getError(context,code,context.getString(R.string.jitacuowu));
                            }
                        }catch (Exception e){}
                        msg.obj=msgInfo;
                        msg.what=0;
                        uiHandler.sendMessage(msg);
                    }
                }else{
                    String err=ErrorCodeUtils.getError(context,(int)map.get("result"),map.get("value"));
                    msg.obj=context.getString(R.string.shanchuyonghushibai)+"! "+err;
                    msg.what=0;
                    uiHandler.sendMessage(msg);
                }
            }catch (Exception e){
                Message msg=uiHandler.obtainMessage();
                msg.obj=context.getString(R.string.shanchuyonghuyichang)+"! ";
                msg.what=0;
                uiHandler.sendMessage(msg);
            }
            return map;
        }
        @Override
        public void onError(Call call, Exception e, int i) {
            Log.e("TAG", context.getString(R.string.qingqiushibai)+"："+e.getMessage());
        }

        @Override
        public void onResponse(Map o, int i) {
            Log.e("TAG", "onResponse："+"complete");
        }
    }
}
