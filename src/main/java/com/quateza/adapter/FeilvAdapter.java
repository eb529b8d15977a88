/*
 * Binds FeilvBean rate options into rows inflated from item_feilv2. Each row has a rate line, an
 * optional T1 notice and return text, a VIP marker and a "more" link. Its colours come from the
 * bean's checked and select flags, applied in that order. Tapping "more" opens
 * WebviewServiceActivity with the bean's explain URL when it has one. showIndustryPopup builds a
 * full-screen, dimmed popup that lists industry strings through StringListAdapter and closes from
 * either cancel button.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quateza.bean.FeilvBean;
import com.quateza.dsmobleps.R;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.views.CustomPopWindow;

import java.util.List;

public class FeilvAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<FeilvBean> feilvList;

    public FeilvAdapter(List<FeilvBean> feilvs, Activity activity) {
        this.feilvList = feilvs;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The popup is shown first, and its list and buttons are then looked up inside contentView,
     * which also serves as the anchor for showAtLocation. The dismiss listener only logs. Each
     * cancel view dismisses the popup.
     */
    private void showIndustryPopup(List<String> aryIndustry){

        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_hangye,null);
        CustomPopWindow popupWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                .setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                .setView(contentView)
                .setAnimationStyle(R.style.AnimBottomMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(contentView, Gravity.CENTER, 0, 0);

        TextView cancle2 = (TextView) contentView.findViewById(R.id.tv_cancle2);
        TextView cancle = (TextView) contentView.findViewById(R.id.tv_cancle);
        ListView lv = (ListView) contentView.findViewById(R.id.lv_hangye);
        lv.setAdapter(new StringListAdapter(aryIndustry, activity, 1));


        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });


    }


    @Override
    public int getCount() {
        return feilvList.size();
    }

    @Override
    public Object getItem(int i) {
        return feilvList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        FeilvHolder holder = null;
        if(view == null){
            holder = new FeilvHolder();
            view = inflater.inflate(R.layout.item_feilv2,null);
            holder.feilvLayout = (LinearLayout) view.findViewById(R.id.ll_feilv);
            holder.moreText = (TextView) view.findViewById(R.id.tv_more);
            holder.vipIcon = (ImageView) view.findViewById(R.id.img_vip);
            holder.rateText = (TextView) view.findViewById(R.id.tv_feilv);
            holder.nameText = (TextView) view.findViewById(R.id.tv_hangye);
            holder.recommendIcon = (ImageView) view.findViewById(R.id.img_tuijian);
            holder.t1MsgText = (TextView) view.findViewById(R.id.tv_t1msg);
            holder.returnText = (TextView) view.findViewById(R.id.tv_fanhuan);
            view.setTag(holder);
        }else {
            holder = (FeilvHolder) view.getTag();
        }
        final FeilvBean bean = feilvList.get(i);
        // Channel type 2 rows show the T1 notice and never append the fixed amount. Other rows
        // append it unless it is "0" or empty. Example: fee 0.55 with fixed "2" gives
        // "费率:0.55%+2元" for type 1 but "费率:0.55%" for type 2.
        if (bean.getChannel_type() == 2) {
            holder.t1MsgText.setVisibility(View.VISIBLE);
            holder.rateText.setText("费率:" + bean.getFee() + "%");
        } else {
            holder.t1MsgText.setVisibility(View.GONE);
            if (!bean.getFixed().equals("0") && !bean.getFixed().equals("")) {
                holder.rateText.setText("费率:" + bean.getFee() + "%+" + bean.getFixed() + "元");
            } else {
                holder.rateText.setText("费率:" + bean.getFee() + "%");
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so the return text is hidden in both cases.
        if (!TextUtils.isEmpty(bean.getUseRate())) {
            holder.returnText.setVisibility(View.VISIBLE);
            holder.returnText.setText(bean.getUseRate());
        } else {
            holder.returnText.setVisibility(View.GONE);
        }
        holder.nameText.setText(bean.getMessage());
        // An isUse value other than 1 or 2 leaves the VIP icon as the recycled view last had it.
        if (bean.getIsUse() == 1) {
            holder.vipIcon.setVisibility(View.INVISIBLE);
        } else if (bean.getIsUse() == 2) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        }
        // INVISIBLE hides the link but keeps its space, so the row layout does not shift between
        // rows.
        if (bean.getExplain() == 1) {
            holder.moreText.setVisibility(View.VISIBLE);
        } else {
            holder.moreText.setVisibility(View.INVISIBLE);
        }
        // Checked item: white text on the highlighted background
        if (bean.isChecked() == 1) {
            holder.nameText.setTextColor(activity.getResources().getColor(android.R.color.white));
            holder.feilvLayout.setBackgroundResource(R.drawable.icon_sk_bg);
            holder.rateText.setTextColor(activity.getResources().getColor(android.R.color.white));
            holder.returnText.setTextColor(activity.getResources().getColor(android.R.color.white));
            holder.moreText.setTextColor(activity.getResources().getColor(android.R.color.white));

            // The unchecked branch below hides the notice even for channel type 2, so in the end
            // it shows only on checked rows of that type.
            if (bean.getChannel_type() == 2) {
                holder.t1MsgText.setVisibility(View.VISIBLE);
            } else {
                holder.t1MsgText.setVisibility(View.GONE);
            }
        } else {
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.black_34));
            holder.feilvLayout.setBackgroundResource(R.drawable.rect_white);
            holder.rateText.setTextColor(activity.getResources().getColor(R.color.black_34));
            holder.returnText.setTextColor(activity.getResources().getColor(R.color.fra_textcolor_gray));
            holder.moreText.setTextColor(activity.getResources().getColor(R.color.fra_textcolor_new));
            holder.t1MsgText.setVisibility(View.GONE);
        }
        // This runs after the checked and unchecked styling, so select == 1 overrides it with gray
        // text on the plain background. T1 notice visibility is not touched here. Example: a
        // checked type-2 row with select 1 is gray but still shows the notice.
        if(bean.getSelect() == 1){
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.gray));
            holder.feilvLayout.setBackgroundResource(R.drawable.rect_white);
            holder.rateText.setTextColor(activity.getResources().getColor(R.color.gray));
            holder.returnText.setTextColor(activity.getResources().getColor(R.color.gray));
            holder.moreText.setTextColor(activity.getResources().getColor(R.color.gray));
        }

        // A new listener is set on every bind and captures this row's bean. With a null or empty
        // explain URL, a tap does nothing.
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(bean.getExplainUrl())) {
                    Intent intent = new Intent(activity, WebviewServiceActivity.class);
                    intent.putExtra("title", "详情");
                    intent.putExtra("url", bean.getExplainUrl());
                    activity.startActivity(intent);
                }
            }
        });

        return view;
    }


    public void setFeilvList(List<FeilvBean> feilvList) {
        this.feilvList = feilvList;
        notifyDataSetChanged();
    }

    class FeilvHolder {
        TextView rateText, nameText, moreText, t1MsgText, returnText;
        LinearLayout feilvLayout;
        ImageView vipIcon, recommendIcon;
    }
}
