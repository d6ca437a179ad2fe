/*
 * Shows one row per group and turns the row's icons into rename, delete and open-members actions.
 * A rename or delete asks in a dialog, then posts JSON built from Host's login id and the group id
 * to a Host URL. The matching callback parses the reply off the UI thread and sends a toast text
 * through uiHandler, which refreshes the list. On success it also calls the activity's getGroups
 * so the list is loaded again. The click handlers park the tapped item in editGroup or
 * deleteGroup, and the dialog buttons read it back later.
 */
package com.evdavan.william.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evdavan.william.entity.bean.GroupResponse;
import com.evdavan.william.enviroment.Host;
import com.evdavan.william.evdavan.GroupListActivity;
import com.evdavan.william.evdavan.GroupSalerActivity;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.notification.IActivityUpData;
import com.evdavan.william.utils.ErrorCodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class GroupAdapter extends ArrayAdapter<GroupResponse> {

    /**
     * Kept as the concrete activity so the callbacks can call getGroups and the dialogs can use it
     * as their window context.
     */
    private GroupListActivity context;
    private int resource;
    private IActivityUpData upData;
    /**
     * Set when a rename or member icon is tapped and read when the rename dialog is confirmed. A
     * later tap on another row replaces it.
     */
    private GroupResponse editGroup = null;
    /**
     * Set when the delete icon is tapped. The confirm button passes it to deleteGroup.
     */
    private GroupResponse deleteGroup = null;

    /**
     * Overwritten on every getView call, so it only holds the row being bound right now.
     */
    private GroupResponse groupData;

    /**
     * The same list handed to the superclass, so changes made to it by the activity show after
     * notifyDataSetChanged.
     */
    private List<GroupResponse> groupResponseList;

    public GroupAdapter(GroupListActivity context, int resource, List<GroupResponse> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.groupResponseList = objects;
    }

    /**
     * Bound to the looper of the thread that builds the adapter, so the network callbacks can hand
     * toasts and list refreshes back to that thread.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String content = "";
            switch (msg.what) {
                // Each message the callbacks send uses what 0, so this case redraws the rows and
                // shows msg.obj as a short toast. Other codes are ignored.
                case 0:
                    GroupAdapter.this.notifyDataSetChanged();
                    content = (String) msg.obj;
                    Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public void setUpData(IActivityUpData upData) {
        this.upData = upData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // getItem reads from the adapter's backing list, so it reflects the current list after a
        // refresh.
        groupData = getItem(position);
        ViewHolder holder ;
        // Views are looked up once per inflated row and cached in the tag, so a recycled row skips
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.groupName = (TextView) convertView.findViewById(R.id.tv_pd_groupname);

            holder.civEdit = (ImageView) convertView.findViewById(R.id.civ_edit);
            holder.civDelete = (ImageView) convertView.findViewById(R.id.civ_delete);
            holder.civ_saler = (ImageView) convertView.findViewById(R.id.civ_saler);

            // The member icon is shown only when the account type is 1. This runs only at
            // inflation, and recycled rows keep the choice made then.
            if (Host.getAccType() == 1) {
                holder.civ_saler.setVisibility(View.VISIBLE);
            } else {
                holder.civ_saler.setVisibility(View.GONE);
            }

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listeners below are set again on every bind, so a recycled row acts on its new
        // position rather than the one it was first inflated for.
        holder.groupName.setText(groupData.getName().toString());

        holder.civEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is read again at click time, so the dialog shows the name as it is in
                // the list now.
                editGroup = getItem(position);
                final EditText et = new EditText(context);
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                et.setText(editGroup.getName());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.xiugaifenzumingchen) + ": ").setView(et);
                builder.setNegativeButton(context.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(context.getString(R.string.queding), new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The text is sent as typed, with no trimming or empty check. An exception
                        // while the request is being built shows the input-error toast instead.
                        String input = et.getText().toString();
                        try {
                            EditGroup(editGroup.getIdx(), input);
                        } catch (Exception e) {
                            Toast.makeText(context, context.getString(R.string.shurucuowu), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
            }
        });

        // This listener is set even when the icon is hidden, but it can only fire for rows where
        // it was made visible.
        holder.civ_saler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editGroup = getItem(position);
                Intent intent = new Intent(getContext(), GroupSalerActivity.class);
                // The whole group object goes into the extra, so GroupResponse must be
                // Serializable or Parcelable for this to work.
                intent.putExtra("groupInfo", editGroup);
                getContext().startActivity(intent);
            }
        });

        holder.civDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroup = getItem(position);
                System.out.println("Delete clicked: " + deleteGroup.toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.shanchufenzu) + "?");
                builder.setIcon(R.drawable.ic_error);

                String name = context.getString(R.string.fenzumingchen) + ": " + deleteGroup.getName();
                builder.setMessage(name);
                builder.setPositiveButton(context.getString(R.string.shanchu), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is skipped when the list is empty or null, for example if it
                        // was cleared while the dialog was open.
                        if (groupResponseList != null && groupResponseList.size() > 0) {
                            deleteGroup(deleteGroup);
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
     * Callback for deleting a group: handles the response from the server
     */
    public class GetDeleteGroupCallback extends Callback<Map> {
        /**
         * Runs on the HTTP worker thread, so every UI effect goes through uiHandler rather than
         * being done here.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {

            Map result = null;
            try {
                // The body is read as one string and parsed with fastjson into a map whose
                // "result" field carries the status code.
                String content = response.body().string();
                response.headers();

                //convert to map
                result = JSONObject.parseObject(content);

                //check result
                Integer resultCode = (Integer) result.get("result");
                // A missing "result" field unboxes to null and throws here, which ends in the
                // catch below and shows the exception toast.
                if (resultCode == 200) {

                    // obtainMessage gives a message with what 0, so the handler treats this like
                    // the failure messages, which set it explicitly.
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = context.getString(R.string.shanchuchenggong) + "! ";
                    uiHandler.sendMessage(msg);

                    // Reloads the groups from the server, and the new data reaches the list
                    // through the activity.
                    context.getGroups();

                } else {
                    // Turns the server's code and "value" field into readable text, which is added
                    // after the failure message.
                    String errorCode = ErrorCodeUtils.getError(context, (Integer) result.get("result"), result.get("value"));
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = context.getString(R.string.shanchufenzushibai) + "! " + errorCode;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                // Any failure while reading or parsing, including a body that is not JSON, ends up
                // as this single generic toast.
                Message msg = uiHandler.obtainMessage();
                msg.obj = context.getString(R.string.shanchufenzuyichang) + "! ";
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
            // The map, or null after a failure, goes on to onResponse, which only logs.
            return result;
        }

        /**
         * Transport failures are only logged for deletes, with no toast.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e("TAG", context.getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Callback for renaming a group: handles the response from the server
     */
    public class EditGroupCallback extends Callback<Map> {
        /**
         * Follows the same pattern as the delete callback, but builds one message up front and
         * fills in obj for whichever branch runs.
         */
        @Override
        public Map parseNetworkResponse(Response response, int id) throws Exception {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;

            Map result = null;

            try {
                String content = response.body().string();
                response.headers();

                result = JSONObject.parseObject(content);

                //check result
                Integer resultCode = (Integer) result.get("result");
                // A status of 200 means the rename took effect. Any other code is explained
                // through ErrorCodeUtils.
                if (resultCode == 200) {

                    msg.obj = context.getString(R.string.xiugaichenggong) + "! ";
                    uiHandler.sendMessage(msg);

                    // Asks the activity to fetch the list again, so the new name comes from the
                    // server rather than from a local edit.
                    context.getGroups();

                } else {
                    String errorCode = ErrorCodeUtils.getError(context, (Integer) result.get("result"), result.get("value"));
                    msg.obj = context.getString(R.string.xiugaishibai) + "! " + errorCode;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                // Unlike deletion, the exception's message is added to the toast text.
                msg.obj = context.getString(R.string.xiugaiqingqiushibai) + "! " + e.getMessage();
                uiHandler.sendMessage(msg);
            }
            return result;
        }

        /**
         * Transport failures for renames show a toast as well as a log entry.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = context.getString(R.string.qingqiushibai) + ", " + e.getMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);

            Log.e("TAG", context.getString(R.string.qingqiushibai) + "：" + e.getMessage());
        }

        @Override
        public void onResponse(Map response, int id) {
            Log.e("TAG", "onResponse：complete");
        }
    }

    /**
     * Deletes the group on the server
     */
    protected void deleteGroup(GroupResponse group) {

        // The body holds the login id and the group id, for example {"loginid":..., "id":7}, sent
        // as a UTF-8 JSON string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("id", group.getIdx());

        // Connect, read and write timeouts are each 5000 ms. A timeout is reported through the
        // callback's onError.
        OkHttpUtils
                .postString()
                .url(Host.getDeleteGroupUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new GetDeleteGroupCallback());
    }

    /**
     * Renames the group on the server
     */
    protected void EditGroup(Integer id, String name) {

        // The rename body adds the new name to the login id and id. The id comes from getIdx of
        // the group being edited.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginid", Host.getLoginid());
        jsonObject.put("name", name);
        jsonObject.put("id", id);

        // Same request setup as deleteGroup, posted to the edit URL with EditGroupCallback
        // handling the reply.
        OkHttpUtils
                .postString()
                .url(Host.getEditGroupUrl())
                .content(jsonObject.toJSONString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .connTimeOut(5000)
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .execute(new EditGroupCallback());
    }

    /**
     * Holds the row's views, cached in the row's tag at inflation.
     */
    class ViewHolder {
        ImageView civDelete;
        ImageView civEdit;
        ImageView civ_saler;
        TextView groupName;
    }
}
