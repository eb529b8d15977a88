/*
 * Shows a purchase-order history list and lets the user act on each order. getView fills a row
 * from a BuyPosHistroryBean. It decides what to show from the order status string and from whether
 * a service phone and an express number are present. Taps on a row dial the service phone, copy
 * the express number to the clipboard or confirm receipt. Confirming sends a signed request
 * through HttpUtils, and when the JSON reply carries ec 200 it notifies the RefreshListener set
 * through setOnOrderChangedListener; the adapter itself never changes its list.
 */
package com.quateza.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.bean.BuyPosHistroryBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.RefreshListener;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPosHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Orders as passed to the constructor; row positions index straight into this list.
     */
    private List<BuyPosHistroryBean> orders;//订单集合
    /**
     * Optional listener; confirmOrder checks it for null before calling onRefresh.
     */
    private RefreshListener orderChangedListener;

    public BuyPosHistoryAdapter(List<BuyPosHistroryBean> orders, Context context) {
        this.orders = orders;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are inflated and cached only when no recycled row is offered; the holder
        // travels in the row's tag.
        if (convertView == null) {
            convertView=inflater.inflate(R.layout.item_buyposhistrory,null);
            holder=new HistoryViewHolder();

            holder.emsLayout= (LinearLayout) convertView.findViewById(R.id.ll_ems);
            holder.statusText= (TextView) convertView.findViewById(R.id.tv_express_status);
            //获取textview
            holder.phoneText= (TextView) convertView.findViewById(R.id.tv_phone);
            holder.nameText= (TextView) convertView.findViewById(R.id.tv_name);
            holder.addressText= (TextView) convertView.findViewById(R.id.tv_address);
            holder.orderText= (TextView) convertView.findViewById(R.id.tv_order);
            holder.timeText= (TextView) convertView.findViewById(R.id.tv_time);
            holder.expressText= (TextView) convertView.findViewById(R.id.tv_ems);
            holder.kefuTitleText= (TextView) convertView.findViewById(R.id.tv_title);
            holder.kefuTelText= (TextView) convertView.findViewById(R.id.tv_value);
            holder.dividerView=convertView.findViewById(R.id.view_line);
            holder.agentLayout=(LinearLayout)convertView.findViewById(R.id.ll_dailishang);
            holder.confirmButton= (TextView) convertView.findViewById(R.id.tv_confrmGet);
            holder.goodsTypeText= (TextView) convertView.findViewById(R.id.tv_postype);
            convertView.setTag(holder);
        } else {
            holder=(HistoryViewHolder)convertView.getTag();
        }


        // Declared final so the listeners below act on the order bound now.
        final BuyPosHistroryBean order=orders.get(position);
        holder.nameText.setText(order.getUserName());
        holder.phoneText.setText(order.getUserPhone());
        holder.addressText.setText(order.getUserAddress());
        holder.orderText.setText(order.getOrderNo());

        holder.timeText.setText(order.getOrderTime());
        holder.statusText.setText(order.getOrderStatusText());
        if(!order.getOrderStatus().equals("1")){
            String shjName = order.getGoodsTypeText()+"　　"+"已支付:"+order.getOrderAmount();
            holder.goodsTypeText.setText(shjName);

        }else{
            String shjName = order.getGoodsTypeText()+"　　"+order.getOrderStatusText()+":"+order.getOrderAmount();
            holder.goodsTypeText.setText(shjName);

        }
        // The service block appears only when a service phone exists; TextUtils.isEmpty treats
        // null and empty alike, so both hide it.
        if(!TextUtils.isEmpty(order.getKefuTel())){
            holder.kefuTitleText.setText(order.getKefuTitle());
            holder.kefuTelText.setText(order.getKefuTel());
            holder.agentLayout.setVisibility(View.VISIBLE);
        }else{
            holder.agentLayout.setVisibility(View.GONE);
        }

        // A null or empty express number hides both the express row and its divider; otherwise
        // both are made visible again, since the row may be a recycled one that was hidden.
        if(order.getExpressNo()==null||order.getExpressNo().equals("")){
            holder.emsLayout.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }else {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.emsLayout.setVisibility(View.VISIBLE);
            // Without a carrier name only the number is shown; with one, the name and the number
            // are joined by two carriage returns.
            if(order.getExpressName()==null||order.getExpressName().equals("")){
                holder.expressText.setText(order.getExpressNo());
            }else{
                holder.expressText.setText(order.getExpressName()+"\r\r"+order.getExpressNo());
            }

        }
        // The confirm-receipt button is offered only for status 3.
        if(order.getOrderStatus().equals("3")){
            holder.confirmButton.setVisibility(View.VISIBLE);
        }else{
            holder.confirmButton.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind so a recycled row acts on its current order.
        holder.kefuTelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //客服电话
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:"+order.getKefuTel()));
                context.startActivity(intent);
            }
        });

        holder.expressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制物流号
                if(order.getExpressNo()!=null&&!order.getExpressNo().equals("")){
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("Label", order.getExpressNo()));
                    ToastUtils.showToast(context,"已复制物流单号至剪贴板");
                }


            }
        });
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position from bind time; confirmOrder reads the order from the list
                // only when the button is tapped.
                confirmOrder(position);
            }
        });

        return convertView;
    }

    class HistoryViewHolder {
        LinearLayout emsLayout;


        TextView phoneText;
        TextView nameText;
        TextView addressText;
        TextView orderText;
        TextView timeText;
        TextView expressText;
        TextView kefuTitleText;
        TextView kefuTelText;
        View dividerView;
        LinearLayout agentLayout;
        TextView confirmButton;

        TextView statusText;

        TextView goodsTypeText;
    }
    /**
     * A single holder field shared by all rows; each getView reassigns it, so it refers only to
     * the row being bound.
     */
    HistoryViewHolder holder;

    /**
     * 设置订单变化监听器
     */
    public void setOnOrderChangedListener(RefreshListener listener){
        this.orderChangedListener =listener;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 确认订单
     */
    public void confirmOrder(int position){
        // The URL is the base URL, then the session string stored by SpUtils under the key
        // session, then "&id=" and the order id.
        String url= AppConfig.deviceConfirmReceiptUrl+ SpUtils.getString(context,"session")+"&id="+orders.get(position).getOrderId();
        HttpUtils.getSigned(context, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject object=new JSONObject(data);
                   // The reply must be JSON with an integer ec and a string em; if either is
                   // missing, JSONException lands in the catch below and nothing is shown.
                   int ec=object.getInt("ec");
                    String em=object.getString("em");
                    // Only ec 200 counts as success. The list is not changed here, so any reload
                    // is up to the listener. Any other code shows em as a toast.
                    if(ec==200){
                        if(orderChangedListener!=null){
                            orderChangedListener.onRefresh();
                        }
                    }else{
                        ToastUtils.showToast(context,em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failure handling goes to the base callback; nothing is shown from here.
                super.onFailure(errorCode, msg);
            }
        });
    }
}
