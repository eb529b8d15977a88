/*
 * Lists FaceTypeBean entries, each with a selected or unselected icon and a tappable bank area.
 * Tapping a row's bank area stores that row's position in selectedIndex and calls the
 * LoadMoreListener. The caller then passes the chosen bank to setBankInfo, which stores its name
 * and image URL and redraws. On that redraw only the row at selectedIndex shows the bank, and
 * every other row gets back the default text and icon captured at inflation. The constructor and
 * setCardList keep names in step with the card list, one name per card in the same order.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateza.bean.FaceCardListBean;
import com.quateza.bean.FaceTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FaceTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FaceTypeBean> faceTypes;
    /**
     * This one holder field is shared by all rows and overwritten on every getView call, so it
     * only ever refers to the row bound last.
     */
    private FaceTypeHolder holder;
    /**
     * Holds the bean bound last, which depends on scroll order and not on what the user tapped.
     */
    private FaceTypeBean currentBean;

    private List<String> names = new ArrayList<>();

    private List<FaceCardListBean.ListBean> cardList;

    private Activity activity;

    private LoadMoreListener listener;

    private int index = 0;

    /**
     * -1 matches no position, so no row shows bank info until a bank area has been tapped.
     */
    private int selectedIndex = -1;

    private String bankName;

    private String bankUrl;

    /**
     * cardList must not be null; its names are copied into names in list order.
     */
    public FaceTypeAdapter(List<FaceTypeBean> list, List<FaceCardListBean.ListBean> cardList, Activity activity, LoadMoreListener listener) {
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
            holder = new FaceTypeHolder();
            view = inflater.inflate(R.layout.item_face_type, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.areaLayout = (LinearLayout) view.findViewById(R.id.ll_showArea);
            holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            holder.unselectIcon = (ImageView) view.findViewById(R.id.iv_un_select);
            holder.bankLayout = (LinearLayout) view.findViewById(R.id.ll_bank);
            holder.bankIcon = (ImageView) view.findViewById(R.id.iv_bank);
            holder.bankText = (TextView) view.findViewById(R.id.tv_bank);
            holder.rateText = (TextView) view.findViewById(R.id.tv_rate);
            // The layout's own bank text and icon are saved before any data is bound to them. A
            // recycled row can then be reset to these defaults after it has shown another row's
            // bank.
            holder.defaultBankText = holder.bankText.getText();
            holder.defaultBankIcon = holder.bankIcon.getDrawable();

            view.setTag(holder);
        } else {
            holder = (FaceTypeHolder) view.getTag();
        }
        currentBean = faceTypes.get(i);
        holder.nameText.setText(currentBean.getName());
        if (currentBean.isSelect()) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.unselectIcon.setVisibility(View.GONE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.unselectIcon.setVisibility(View.VISIBLE);
        }

        // Both conditions are needed. Before setBankInfo runs, bankName is null, so even the
        // tapped row keeps the defaults. The else branch is what clears a recycled view that last
        // showed the chosen bank at a different position.
        if (i == selectedIndex && bankName != null) {
            holder.bankText.setText(bankName);
            Glide.with(activity).load(bankUrl).into(holder.bankIcon);
        } else {
            holder.bankText.setText(holder.defaultBankText);
            holder.bankIcon.setImageDrawable(holder.defaultBankIcon);
        }

        // A new listener is attached on every bind so that it captures this call's position i.
        // selectedIndex is set before onLoadMore so that the bank info supplied in response lands
        // on this row.
        holder.bankLayout.setOnClickListener(view1 -> {
            selectedIndex = i;
            listener.onLoadMore();
        });


        return view;
    }

    /**
     * Only names is rebuilt here, and no redraw is requested, because getView does not read the
     * card list.
     */
    public void setCardList(List<FaceCardListBean.ListBean> cardList) {
        this.cardList = cardList;
        names.clear();
        for (int i = 0; i < cardList.size(); i++) {
            names.add(cardList.get(i).getName());
        }

    }


    public void validateSelection() {
        if (currentBean == null) {
            return;
        }
    }


    /**
     * Example: tapping row 2 sets selectedIndex to 2, then setBankInfo("A", url) redraws and row 2
     * shows "A" with the image Glide loads from url. A later tap on row 4 moves selectedIndex
     * there, and the stored name then shows on row 4 at the next redraw.
     */
    public void setBankInfo(String name, String originalUrl) {
        bankName = name;
        bankUrl = originalUrl;
        notifyDataSetChanged();
    }

    class FaceTypeHolder {
        TextView nameText;
        TextView bankText;
        TextView rateText;
        ImageView selectIcon;
        ImageView unselectIcon;
        ImageView bankIcon;
        LinearLayout areaLayout;
        LinearLayout bankLayout;
        CharSequence defaultBankText;
        Drawable defaultBankIcon;
    }
}
