/*
 * Shows FaceTypeBean entries as rate rows inflated from item_face_type_new, each with the bean's
 * name and a rate line. Selected beans are drawn as white text on bg_xz and all others as black_34
 * text on rect_white. Rows are recycled through a FeilvTypeHolder stored as the view tag. The
 * constructor and setCardList mirror the card list's names into names. setFaceTypes replaces the
 * rows and redraws.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.bean.FaceCardListBean;
import com.quateza.bean.FaceTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FaceTypeNewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FaceTypeBean> faceTypes;
    /**
     * A single holder field shared by all rows, replaced on every getView call.
     */
    private FeilvTypeHolder holder;
    private FaceTypeBean currentBean;

    private List<String> names = new ArrayList<>();

    private List<FaceCardListBean.ListBean> cardList;

    private Activity activity;

    private LoadMoreListener listener;

    private int index = 0;

    private int selectedIndex = -1;

    /**
     * cardList must not be null; each card's name is added to names in order.
     */
    public FaceTypeNewAdapter(List<FaceTypeBean> list, List<FaceCardListBean.ListBean> cardList, Activity activity, LoadMoreListener listener) {
        this.faceTypes = list;
        this.activity = activity;
        this.listener = listener;
        this.cardList = cardList;
        for (int i = 0; i < cardList.size(); i++) {
            names.add(cardList.get(i).getName());
        }
        inflater = LayoutInflater.from(activity);
    }

    public List<FaceCardListBean.ListBean> getCardList() {
        return cardList;
    }

    public void setFaceTypes(List<FaceTypeBean> list) {
        this.faceTypes = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return faceTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return faceTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        holder = null;
        if (view == null) {
            holder = new FeilvTypeHolder();
            view = inflater.inflate(R.layout.item_face_type_new, null);

            holder.feilvLayout = (LinearLayout) view.findViewById(R.id.ll_feilv);
            holder.moreText = (TextView) view.findViewById(R.id.tv_more);
            holder.vipIcon = (ImageView) view.findViewById(R.id.img_vip);
            holder.rateText = (TextView) view.findViewById(R.id.tv_feilv);
            holder.nameText = (TextView) view.findViewById(R.id.tv_hangye);
            holder.recommendIcon = (ImageView) view.findViewById(R.id.img_tuijian);
            holder.t1MsgText = (TextView) view.findViewById(R.id.tv_t1msg);
            holder.returnText = (TextView) view.findViewById(R.id.tv_fanhuan);
            view.setTag(holder);
        } else {
            holder = (FeilvTypeHolder) view.getTag();
        }
        FaceTypeBean faceTypeBean = faceTypes.get(i);


        // The fixed amount is appended only when it is neither "0" nor empty. Example: rate 0.6
        // with fixed "3" gives "费率:0.6%+3元", while fixed "0" gives "费率:0.6%". A null fixed value
        // throws here, because equals is called on it.
        if (!faceTypeBean.getFixed().equals("0") && !faceTypeBean.getFixed().equals("")) {
            holder.rateText.setText("费率:" + faceTypeBean.getRate() + "%+" + faceTypeBean.getFixed() + "元");
        } else {
            holder.rateText.setText("费率:" + faceTypeBean.getRate() + "%");
        }


        holder.nameText.setText(faceTypeBean.getName());
        // Both branches set the name colour, the rate colour and the background, so a recycled
        // view never keeps the previous row's highlight.
        if (faceTypeBean.isSelect()) {
            holder.nameText.setTextColor(activity.getResources().getColor(android.R.color.white));
            holder.feilvLayout.setBackgroundResource(R.drawable.bg_xz);
            holder.rateText.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.black_34));
            holder.feilvLayout.setBackgroundResource(R.drawable.rect_white);
            holder.rateText.setTextColor(activity.getResources().getColor(R.color.black_34));
        }
        return view;
    }

    /**
     * Only names is rebuilt, with no redraw, because the rows shown do not read the card list.
     */
    public void setCardList(List<FaceCardListBean.ListBean> cardList) {
        this.cardList = cardList;
        names.clear();
        for (int i = 0; i < cardList.size(); i++) {
            names.add(cardList.get(i).getName());
        }
    }


    class FeilvTypeHolder {
        TextView rateText, nameText, moreText, t1MsgText, returnText;
        LinearLayout feilvLayout;
        ImageView vipIcon, recommendIcon;
    }
}
