/*
 * Shows a list of comments, each with a rating, text, time, like count and a like icon, and lets
 * the user like or unlike one. A tap on the icon flips the icon tag between "has" and "hasnot",
 * moves the count by one and saves both into the row's map. A worker thread then sends the change
 * with the user's details from the constructor. The reply reaches mHandler with the row's
 * ViewHolder: a "0" entry confirms, while any other reply, an empty result or an IOException flips
 * the icon and count back. canClick blocks further taps on that row until the worker ends.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.R;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> mData;
    private String userId;
    private String bookId;
    private String phone;
    private String account;
    private String longitude, latitude, location;


    /**
     * The user map is read once here; its values go into fields that are sent with every like
     * request.
     */
    public CommentsAdapter(Context context, List<Map<String, String>> mData, Map<String, String> userInfo) {
        this.mContext = context;
        this.userId = userInfo.get("userId");
        this.bookId = userInfo.get("bookId");
        this.account = userInfo.get("account");
        this.phone = userInfo.get("phone");
        this.longitude = userInfo.get("longitude");
        this.latitude = userInfo.get("latitude");
        this.location = userInfo.get("location");
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the item layout's own layout
            // params apply.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_refbook_comment, parent, false);
            vh = new ViewHolder(convertView);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.setData(mData.get(position));
        // The tag is set on both paths; it is needed for a new view and sets the same holder again
        // on a recycled one.
        convertView.setTag(vh);
        return convertView;
    }


    /**
     * 点击listview item不变色，该方法咋Adapter中复写
     */
    @Override
    public boolean isEnabled(int position) {

        // Returning false for every position also keeps the list from handling row clicks; the
        // like icon still gets taps through its own listener.
        return false;
    }


    class ViewHolder {
        RatingBar rb;
        ImageView ivLike;
        TextView likeNum;
        TextView commentContent, commentTime;
        /**
         * Taken from the bound row and sent as the commentId of the request.
         */
        String commentId;
        /**
         * The row's own map from mData, so keep() writes straight into the adapter's list.
         */
        Map<String, String> data;
        /** The parsed reply to this row's like request, read by the handler on what 1. */
        Map<String, String> map;
        /**
         * Request flag: 0 to like, 1 to unlike, -1 when the tap made no change and no request is
         * sent.
         */
        private int flag = -1;

        /**
         * Set false when a tap starts the worker thread and true when it ends, including after an
         * IOException, so a tap made while a request runs is ignored.
         */
        private boolean canClick = true;

        ViewHolder(View view) {
            rb = (RatingBar) view.findViewById(R.id.rb_comment_rating);
            ivLike = (ImageView) view.findViewById(R.id.iv_like);
            // Default state until setData reads "isPraise".
            ivLike.setTag("hasnot");
            ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likedOrCancleLiked();
                }
            });
            likeNum = (TextView) view.findViewById(R.id.tv_like_num);
            commentContent = (TextView) view.findViewById(R.id.tv_comment_content);
            commentTime = (TextView) view.findViewById(R.id.tv_comment_time);
        }

        void setData(Map<String, String> data) {
            this.data = data;
            // The score string is parsed as a float, e.g. "4.5" gives four and a half stars.
            rb.setRating(Float.parseFloat(data.get("score")));
            likeNum.setText(data.get("praise"));
            commentContent.setText(data.get("content"));
            commentId = data.get("commentId");
            commentTime.setText(data.get("time"));
            // Only "1" counts as liked; any other value shows the not-liked icon and grey count.
            if (data.get("isPraise").equals("1")) {
                ivLike.setTag("has");
                ivLike.setImageResource(R.drawable.ic_has_liked);
                likeNum.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {//未点赞
                ivLike.setTag("hasnot");
                ivLike.setImageResource(R.drawable.ic_has_not_liked);
                likeNum.setTextColor(mContext.getResources().getColor(R.color.darkGrey));
            }
        }


        /**
         * Writes the like state and count shown back into the row's data, so a redraw binds them.
         */
        void keep() {
            data.put("isPraise", "has".equals(ivLike.getTag()) ? "1" : "0");
            data.put("praise", likeNum.getText().toString());
        }

        void likedOrCancleLiked() {
            if (canClick) {
                String state = (String) ivLike.getTag();
                // Reset on every tap, so a tag other than "has" or "hasnot" leaves it at -1 and
                // nothing is sent.
                flag = -1;
                if (!TextUtils.isEmpty(state)) {
                    if (state.equals("has")) {
                        ivLike.setTag("hasnot");
                        ivLike.setImageResource(R.drawable.ic_has_not_liked);
                        likeNum.setTextColor(mContext.getResources().getColor(R.color.darkGrey));
                        // The count is parsed from the text on screen, e.g. "12" becomes "11"; the
                        // like branch below turns "12" into "13".
                        likeNum.setText((Integer.parseInt(likeNum.getText().toString()) - 1) + "");
                        flag = 1;//取消点赞
                    } else if (state.equals("hasnot")) {
                        ivLike.setTag("has");
                        ivLike.setImageResource(R.drawable.ic_has_liked);
                        likeNum.setTextColor(mContext.getResources().getColor(R.color.black));
                        likeNum.setText((Integer.parseInt(likeNum.getText().toString()) + 1) + "");
                        flag = 0;//点赞
                    }
                    // Saved before the request so a redraw during it shows the new state.
                    keep();

                    if (flag >= 0) {
                        // Cleared on the UI thread before the worker starts, so a second tap while
                        // the request runs finds it false.
                        canClick = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("account", account);
                                    jsonObject.put("phone", phone);
                                    jsonObject.put("userId", userId);
                                    jsonObject.put("bookId", bookId);
                                    jsonObject.put("commentId", commentId);
                                    jsonObject.put("longitude", longitude);
                                    jsonObject.put("latitude", latitude);
                                    jsonObject.put("location", location);
                                    // Sent as a string, e.g. "0" for a like.
                                    jsonObject.put("flag", flag + "");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                String InputData = jsonObject.toString();
                                try {
                                    // The JSON is wrapped, together with the device IMEI, the like
                                    // transaction code, "1" and the phone, into the request body.
                                    String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(mContext),
                                            TransCode.LIKED_OR_UNLIKED, "1", phone, InputData);
                                    String result = CustomerHttpClient.sendPost(param);

                                    // A null or empty reply is treated as a failure: what 2 makes
                                    // the handler undo the tap.
                                    if (TextUtils.isEmpty(result)) {
                                        Message message = new Message();
                                        message.what = 2;
                                        message.obj = ViewHolder.this;
                                        mHandler.sendMessage(message);
                                    } else {
                                        MsgUnit info = new MsgUnit(result);
                                        // The reply's output node holds the JSON text that
                                        // parseJsonUtils.Praise turns into a map.
                                        Element element = info.getOutputDataNode();
                                        String response = element.getText();

                                        // map belongs to this row's holder, so likes on two rows
                                        // keep their own replies. The handler reads it from
                                        // msg.obj when it gets what 1.
                                        map = parseJsonUtils.Praise(response);

                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = ViewHolder.this;
                                        mHandler.sendMessage(msg);

                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // The same what-2 message as above, so an IOException also
                                    // undoes the tap.
                                    mHandler.sendMessage(mHandler.obtainMessage(2, ViewHolder.this));
                                }
                                // Reset on the worker thread right after the message is queued,
                                // possibly before the handler has run.
                                canClick = true;
                            }
                        }).start();
                    }
                }
            }
        }
    }

    //	***********点赞****************************
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //点赞状态已经改过，这里做点赞状态相反的处理
                case 1:
                    // The reply map is read from the holder carried in msg.obj, not from any
                    // shared field.
                    Map<String, String> map = ((ViewHolder) msg.obj).map;
                    // A "0" key means the server accepted the change, and its value is the toast
                    // text; otherwise the "-1" value is shown and the tap is undone.
                    if (map.containsKey("0")) {
                        Toast.makeText(mContext, map.get("0"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, map.get("-1"), Toast.LENGTH_SHORT).show();

                        ViewHolder vh = (ViewHolder) msg.obj;
                        // The undo flips whatever state the icon shows when the message is
                        // handled. Example: count 12 and not liked; a tap gives "has" and 13, a
                        // rejection gives "hasnot" and 12, and keep() stores "0" and "12".
                        String state = (String) vh.ivLike.getTag();
                        if (!TextUtils.isEmpty(state)) {
                            if (state.equals("has")) {
                                vh.ivLike.setTag("hasnot");
                                vh.ivLike.setImageResource(R.drawable.ic_has_not_liked);
                                vh.likeNum.setText((Integer.parseInt(vh.likeNum.getText().toString()) - 1) + "");
                            } else if (state.equals("hasnot")) {
                                vh.ivLike.setTag("has");
                                vh.ivLike.setImageResource(R.drawable.ic_has_liked);
                                vh.likeNum.setText((Integer.parseInt(vh.likeNum.getText().toString()) + 1) + "");
                                vh.flag = 0;
                            }
                        }
                        vh.keep();
                    }
                    break;
                //异常处理
                case 2:
                    // Fixed toast for an empty reply or an IOException, followed by the same undo
                    // as in case 1.
                    Toast.makeText(mContext, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();

                    ViewHolder vh = (ViewHolder) msg.obj;
                    String state = (String) vh.ivLike.getTag();
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("has")) {
                            vh.ivLike.setTag("hasnot");
                            vh.ivLike.setImageResource(R.drawable.ic_has_not_liked);
                            vh.likeNum.setText((Integer.parseInt(vh.likeNum.getText().toString()) - 1) + "");
                        } else if (state.equals("hasnot")) {
                            vh.ivLike.setTag("has");
                            vh.ivLike.setImageResource(R.drawable.ic_has_liked);
                            vh.likeNum.setText((Integer.parseInt(vh.likeNum.getText().toString()) + 1) + "");
                            vh.flag = 0;
                        }
                    }
                    vh.keep();
                    break;

                default:
                    break;
            }
        }
    };
}
