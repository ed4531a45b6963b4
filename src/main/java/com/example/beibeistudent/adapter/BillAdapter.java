/*
 * Binds each order map in the list to a row of the order list, showing subject, address, booking
 * time, amount and two status texts. getView reuses rows through a ViewHolder kept in the view tag
 * and maps the "status" string to a fixed pair of top and bottom labels.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.beibeistudent.R;

import java.util.List;
import java.util.Map;

/**
 * 类名称：BillAdapter
 * 类描述：订单列表适配器
 */
public class BillAdapter extends BaseAdapter {

    private List<Map<String, String>> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared field overwritten on each getView call; it only refers to the holder of the row bound
     * last.
     */
    private ViewHolder holder;
    private Map<String, String> map;

    public BillAdapter(Context context, List<Map<String, String>> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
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
        // A null convertView is inflated, and its six text views are looked up once and kept in
        // the tag; recycled views reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_order, null);
            holder.subjectTextView = (TextView) convertView.findViewById(R.id.order_listview_item_subject);
            holder.statusTopTextView = (TextView) convertView.findViewById(R.id.order_listview_item_status);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.order_listview_item_address);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.order_listview_item_time);
            holder.moneyTextView = (TextView) convertView.findViewById(R.id.order_listview_item_price);
            holder.statusBottomTextView = (TextView) convertView.findViewById(R.id.order_listview_item_status1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        map = list.get(position);
        // Grade and subject are joined with no separator, so "G3" and "Math" show as "G3Math"; a
        // missing key shows as the word null.
        holder.subjectTextView.setText(map.get("grade") + map.get("subject"));
        holder.addressTextView.setText(map.get("location"));
        // Only the fixed prefix is added; predictStartTime is shown exactly as stored, as is
        // totalMoney below.
        holder.timeTextView.setText("预约时间:" + map.get("predictStartTime"));
        holder.moneyTextView.setText(map.get("totalMoney"));
        //-2预约带发单；-1待接单；0未支付；1未开始；2上课中；3超时未支付；4待评价；5已评价；6课程结束待评价
        if (map.get("status").equals("-2")) {
            holder.statusTopTextView.setText("待接单");
            holder.statusBottomTextView.setText("预约订单");
        } else if (map.get("status").equals("-1")) {
            holder.statusTopTextView.setText("待接单");
            // "people" is read only for status -1: "0" gives the no-takers label, and any other
            // string is put into the count text, e.g. "3" gives 已有3人接单.
            if (map.get("people").equals("0")) {
                holder.statusBottomTextView.setText("暂无接单");
            } else
                holder.statusBottomTextView.setText("已有" + map.get("people") + "人接单");
        } else if (map.get("status").equals("0")) {
            // Statuses 0 through 7 all share the confirmed bottom label and differ only in the top
            // label; 4 and 6 show the same top label.
            holder.statusTopTextView.setText("等待付款");
            holder.statusBottomTextView.setText("订单已确认");
        } else if (map.get("status").equals("1")) {
            holder.statusTopTextView.setText("未开始");
            holder.statusBottomTextView.setText("订单已确认");
        } else if (map.get("status").equals("2")) {
            holder.statusTopTextView.setText("正在进行");
            holder.statusBottomTextView.setText("订单已确认");
        } else if (map.get("status").equals("3")) {
            holder.statusTopTextView.setText("超时未支付");
            holder.statusBottomTextView.setText("订单已确认");
        } else if (map.get("status").equals("4")) {
            holder.statusTopTextView.setText("待评价");
            holder.statusBottomTextView.setText("订单已确认");
        } else if (map.get("status").equals("5")) {
            holder.statusTopTextView.setText("已评价");
            holder.statusBottomTextView.setText("订单已确认");
        } else if (map.get("status").equals("6")) {
            holder.statusTopTextView.setText("待评价");
            holder.statusBottomTextView.setText("订单已确认");
        } else if (map.get("status").equals("7")) {
            holder.statusTopTextView.setText("已结束");
            holder.statusBottomTextView.setText("订单已确认");
        } else if (map.get("status").equals("8")) {
            // 8 is the only status whose bottom label reports cancellation.
            holder.statusTopTextView.setText("已取消");
            holder.statusBottomTextView.setText("订单已取消");
        }
        return convertView;
    }

    class ViewHolder {
        TextView subjectTextView;
        TextView statusTopTextView;
        TextView addressTextView;
        TextView timeTextView;
        TextView moneyTextView;
        TextView statusBottomTextView;
    }

}
