/*
 * Lists coupons, each as a background picture and an expiry date built from "endTime". Pictures
 * are looked up in an LruCache by url prefix plus the row's "picture" value. A miss starts a
 * MyContentAsynTask that downloads and caches the bitmap, then draws it if the row's tag still
 * holds that address. The url prefix comes from the "localusers" preferences and is read once in
 * the constructor.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.util.MyUtils;

import java.util.List;
import java.util.Map;

/**
 * 类名称：CouponsAdapter
 * 类描述：ListView Adapter
 */
public class CouponsAdapter extends BaseAdapter {

    private List<Map<String, String>> list;
    private Context context;
    protected LayoutInflater inflater;
    private ViewHolder holder;
    private Map<String, String> map;
    private String picture, time, url;
    private SharedPreferences preferences;
    private LruCache<String, Bitmap> bitmapLruCache;

    public CouponsAdapter(Context context, List<Map<String, String>> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
        preferences = context.getSharedPreferences("localusers", Context.MODE_PRIVATE);
        // An absent "url" entry yields the empty string, and addresses are then just the picture
        // values.
        url = preferences.getString("url", "");

        // 获取最大的运行内存
        int maxRAM = (int) Runtime.getRuntime().maxMemory();
        // 给LruCache分配1/6的内存
        int cacheRAM = maxRAM / 6;
        bitmapLruCache = new LruCache<String, Bitmap>(cacheRAM) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_coupons, null);
            holder.Image = (LinearLayout) convertView.findViewById(R.id.coupons_listitem_img);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.coupons_listitem_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        map = list.get(position);
        time = map.get("endTime");
        picture = map.get("picture");
        // The full address is the tag that both the cache check and the task compare against
        // before drawing.
        holder.Image.setTag(url + picture);
        getContentPicture(picture, holder.Image);
        // getTime runs three times and splits the string each time; the parts are shown in order
        // with the year, month and day labels.
        holder.timeTextView.setText(getTime(time)[0] + "年" + getTime(time)[1] + "月" + getTime(time)[2] + "日  到期");
        return convertView;
    }

    private String[] getTime(String time) {
        // Takes the text before the first space and splits it on hyphens, so a year-month-day
        // hh:mm:ss value gives three parts; with fewer than three parts the index reads in getView
        // throw.
        return time.split(" ")[0].split("-");
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The bitmap is put only when the key is absent, so the first bitmap stored for an address
        // stays.
        if (getBitmapFromMemoryCache(key) == null) {
            bitmapLruCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        return bitmapLruCache.get(key);
    }

    /**
     * @Description: 得到该条优惠券图片，优先从内存缓存读取
     */
    private void getContentPicture(String contentpic,
                                   LinearLayout contentImageView) {
        Bitmap contentBitmap;
        contentBitmap = getBitmapFromMemoryCache(url + contentpic);
        // On a cache hit whose tag no longer matches, nothing is drawn. Only a cache miss starts a
        // download, so a url missing from the cache can be fetched by several tasks at once. A
        // recycled row drops the previous item's coupon until the download draws this one.
        if (contentBitmap != null && contentImageView.getTag().equals(url + contentpic)) {
            Drawable drawable = new BitmapDrawable(contentBitmap);
            contentImageView.setBackgroundDrawable(drawable);

        } else if (contentBitmap == null) {
            contentImageView.setBackgroundDrawable(null);
            // The same address goes to the constructor and to execute; doInBackground overwrites
            // imgUrl with the execute value.
            new MyContentAsynTask(url + contentpic, contentImageView).execute(url + contentpic);
        }
    }

    class MyContentAsynTask extends AsyncTask<String, Void, Bitmap> {
        String imgUrl;
        Bitmap bitmap;
        LinearLayout mImageView;

        public MyContentAsynTask(String imgurl, LinearLayout imageView) {
            this.mImageView = imageView;
            this.imgUrl = imgurl;// 图片路径
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            imgUrl = strings[0];//获取图片路径
            bitmap = MyUtils.getInternetPicture(imgUrl);
            if (bitmap != null) {
                // Cached from the worker thread. Only non-null bitmaps are stored, so a failed
                // download is retried the next time the row is bound.
                addBitmapToMemoryCache(imgUrl, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread; a row whose tag has moved on to another address is left for
            // that address's own load.
            if (mImageView.getTag().equals(imgUrl)) {
                Drawable drawable = new BitmapDrawable(bitmap);
                mImageView.setBackgroundDrawable(drawable);

            }
        }
    }


    class ViewHolder {
        LinearLayout Image;
        TextView timeTextView;

    }

}
