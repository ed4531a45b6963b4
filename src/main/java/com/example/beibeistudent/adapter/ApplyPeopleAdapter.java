/*
 * Feeds a ListView with one row per map in the list, showing three text values and a round head
 * picture. getView inflates or reuses a row, binds the texts, tags the image view with the row's
 * picture key and starts a thread that downloads url plus that key. The thread posts the bitmap to
 * mHandler, which draws it only while the image view's tag still names the same picture.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.util.MyUtils;

import java.util.List;
import java.util.Map;

public class ApplyPeopleAdapter extends BaseAdapter
{
    private List<Map<String, String>> list;
    private Context context;
    protected LayoutInflater inflater;
    /**
     * holder and map are fields, not locals, so each getView call overwrites them; they only hold
     * the row bound last.
     */
    private ViewHolder holder;
    private Map<String, String> map;
    /**
     * Prefix joined to each row's "content" value to build the download address, e.g. prefix P and
     * value a.jpg give Pa.jpg.
     */
    private String url;

    public ApplyPeopleAdapter(Context context, List<Map<String, String>> list, String url)
    {
        this.context = context;
        this.list = list;
        this.url = url;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // With no recycled view, one is inflated and its child views are stored in a ViewHolder as
        // the view's tag; a recycled view hands that holder back.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_main, null);
            holder.contenText = (TextView) convertView.findViewById(R.id.main_listview_item_content);
            holder.headImage = (ImageView) convertView.findViewById(R.id.main_listview_item_head);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.main_listview_item_name);
            holder.schoolTextView = (TextView) convertView.findViewById(R.id.main_listview_item_school);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        map = list.get(position);
        // The name, school and content views show the "contact", "phone" and "startTime" values,
        // in that order.
        holder.nameTextView.setText(map.get("contact"));
        holder.schoolTextView.setText(map.get("phone"));
        holder.contenText.setText(map.get("startTime"));
        // Every getView call starts one download thread, including for rows that scroll back into
        // view. The tag names the picture the row's image view now waits for.
        holder.headImage.setTag(map.get("content"));
        getHeadPicture(map.get("content"), holder.headImage);
        return convertView;
    }

    /**
     * @Description: 在后台线程中下载头像图片
     */
    private void getHeadPicture(final String picture, final ImageView headImage)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Runs off the main thread. The bitmap is null when nothing is fetched, and the
                // handler then leaves the image as it was.
                Message msg = new Message();
                msg.what = 1;
                // mHandler reads this array by index: [0] the image view, [1] the picture key, [2]
                // the bitmap or null.
                msg.obj = new Object[] { headImage, picture, MyUtils.getInternetPicture(url + picture) };
                mHandler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the adapter; the image update relies on that being the UI thread.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // A recycled image view that now waits for another picture is left to that one.
                    Object[] row = (Object[]) msg.obj;
                    ImageView headImage = (ImageView) row[0];
                    // Example: a view tagged a.jpg is recycled and retagged b.jpg; when a.jpg
                    // arrives the tag test fails and the view is left for b.jpg.
                    if (row[2] != null && row[1].equals(headImage.getTag()))
                    {
                        headImage.setBackgroundDrawable(new BitmapDrawable(MyUtils.toRoundBitmap(context, (Bitmap) row[2])));
                    }
                    break;
            }
        }
    };

    class ViewHolder
    {
        ImageView headImage;
        TextView nameTextView;
        TextView schoolTextView;
        TextView contenText;
    }

}
