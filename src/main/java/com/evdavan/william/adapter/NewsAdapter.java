/*
 * Shows news entries as list rows, each with a read-state icon, message body and send time.
 * getView reuses row views through a ViewHolder tag and sets all three widgets on every call, so a
 * recycled row never keeps an old entry's content. uiHandler lets other code post a message that
 * redraws the list and shows a toast. It is built during construction, on the Looper of the thread
 * that creates the adapter.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdavan.william.entity.bean.NewsResponse;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.notification.IActivityUpData;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsResponse> {
    private int resource;
    /**
     * Overwritten by each getView call with the entry being drawn, so it only reflects the most
     * recently bound row.
     */
    private NewsResponse NewsData;
    private List<NewsResponse> NewsResponseList;
    private Context context;
    private int index;
    private IActivityUpData upData;

    public void  setUpData(IActivityUpData  upData)
    {
        this.upData = upData;
    }



    /**
     * 事件处理
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Only what == 0 is handled: rows are redrawn from the current list, then message.obj
            // is toasted, so it must be a String or the cast throws. Other codes do nothing here.
            if (message.what == 0) {
                notifyDataSetChanged();
                String str = (String) message.obj;
                Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
            }
            // Returning false means the Handler's own handleMessage still runs after this
            // callback, as Handler.Callback defines.
            return false;
        }
    });



    public NewsAdapter(Context con, int res, List<NewsResponse> news) {
        super(con, res, news);
        context = con;
        resource = res;
        NewsResponseList = news;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        NewsData = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Widgets are looked up only when a row is first inflated; later calls fetch them from the
        // tag set just below.
        if (convertView == null) {
            //找到布局
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            //设置viewHolder
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            //布局对象
            viewHolder.tv_news_item_body = view.findViewById(R.id.tv_news_item_body);
            viewHolder.img_news_item_stu = view.findViewById(R.id.img_news_item_stu);
            viewHolder.tv_news_item_date = view.findViewById(R.id.tv_news_item_date);


        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // The read flag is compared as text, so a value whose string form is "0" picks news1, and
        // anything else, such as "1", picks news.
        if ("0".equals(NewsData.getReaded().toString())) {
            viewHolder.img_news_item_stu.setImageResource(R.mipmap.news1);
        } else {
            viewHolder.img_news_item_stu.setImageResource(R.mipmap.news);
        }

        viewHolder.tv_news_item_body.setText(NewsData.getSendLog().toString());
        viewHolder.tv_news_item_date.setText(NewsData.getSendTime().toString());

        return view;
    }


    /**
     * Caches one row's widgets between getView calls.
     */
    class ViewHolder {
        TextView tv_news_item_body;
        ImageView img_news_item_stu;
        TextView tv_news_item_date;

    }

}
