/*
 * Renders deposit-management rows of two kinds: rows whose type is "2" become a message card with
 * up to two action buttons, and every other row shows a title, deposit text and a nested list
 * driven by DepositManagementChildAdapter. Button presses go through onButtonClick, which branches
 * on the button's skip value and the row's pos_type to open ToVipActivcity, ApplyPosActivoty or
 * ApplyPosHistroryActivoty. For skip "1" on pos_type "2", checkDeposit first asks the server,
 * stores the parsed reply in verifyBean and then opens the VIP screen or showVerifyDialog, whose
 * buttons read verifyBean again. The context is cast to Activity for startActivityForResult, so it
 * must be one.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.bean.DepositManagementBean;
import com.quateza.bean.VerifyDepositBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.ApplyPosActivoty;
import com.quateza.ui.ApplyPosHistroryActivoty;
import com.quateza.ui.ToVipActivcity;
import com.quateza.utils.Constants;
import com.quateza.utils.PreferenceUtils;

import java.util.List;

public class DepositManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DepositManagementBean.DataBean> dataList;
    private Context context;
    /**
     * Replaced on every bind of a list row, so it refers only to the child adapter of the row
     * bound most recently.
     */
    private DepositManagementChildAdapter childAdapter;
    /**
     * Written by checkDeposit's success callback and read by showVerifyDialog and its click
     * listeners, so the dialog must only be shown after a successful reply has been parsed.
     */
    private VerifyDepositBean verifyBean;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; rows with type
     * "2" get 2, every other row gets 1.
     */
    private final int noDataViewType = 2;

    private final int posViewType = 1;

    private final int requestCode = 101;

    public DepositManagementAdapter(Context context, List<DepositManagementBean.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItemViewType and onBindViewHolder are never called on
        // it.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // String comparison against the server's type field: "2" selects the message card, any
        // other value, such as "1", selects the list layout.
        if (dataList.get(position).getType().equals("2")) {
            //无数据
            return noDataViewType;
        }
        return posViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder builds the holder class from the view type, so this instanceof test
        // matches what getItemViewType returned for the row.
        if (holder instanceof NoDataViewHolder) {
            //无数据
            NoDataViewHolder viewHolder = (NoDataViewHolder) holder;
            viewHolder.titleView.setText(dataList.get(position).getTitle());
            viewHolder.contentView.setText(dataList.get(position).getText());
            // A null or empty button list hides the whole button bar; one entry fills only the
            // apply button; two or more fill apply and bind from entries 0 and 1, and later
            // entries are ignored.
            if (dataList.get(position).getButton() != null && dataList.get(position).getButton().size() > 0){
                viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                if (dataList.get(position).getButton().size() == 1){
                    viewHolder.applyButton.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the bind button's space in the bar while it
                    // is hidden.
                    viewHolder.bindButton.setVisibility(View.INVISIBLE);
                    viewHolder.applyButton.setText(dataList.get(position).getButton().get(0).getMsg());
                }else{
                    viewHolder.bindButton.setVisibility(View.VISIBLE);
                    viewHolder.applyButton.setVisibility(View.VISIBLE);
                    viewHolder.applyButton.setText(dataList.get(position).getButton().get(0).getMsg());
                    viewHolder.bindButton.setText(dataList.get(position).getButton().get(1).getMsg());
                }
            }else{
                viewHolder.buttonLayout.setVisibility(View.GONE);
            }

            // Both listeners are attached whatever the button count; each click re-reads the row
            // at the position captured at bind time and passes the row's pos_type with button 0 or
            // button 1.
            viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(dataList.get(position).getPos_type(), dataList.get(position).getButton().get(0));
                }
            });

            viewHolder.bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bind button is only visible when the row has at least two buttons, which
                    // is what the lookup of entry 1 relies on.
                    onButtonClick(dataList.get(position).getPos_type(), dataList.get(position).getButton().get(1));
                }
            });

        } else {
            PosManagementViewHolder viewHolder = (PosManagementViewHolder) holder;
            viewHolder.titleView.setText(dataList.get(position).getTitle());
            viewHolder.depositTextView.setText(dataList.get(position).getDeposit_text());
            // A fresh layout manager and child adapter are set on every bind because recycled
            // holders are reused for rows with different child lists.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            viewHolder.posList.setLayoutManager(layoutManager);
            //设置adapter
            childAdapter = new DepositManagementChildAdapter(context, dataList.get(position).getList());
            viewHolder.posList.setAdapter(childAdapter);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 2 falls through to the list layout, matching getItemViewType's
        // default.
        if (viewType == noDataViewType) {
            View noDataView = LayoutInflater.from(context).inflate(R.layout.item_pos_manage_no_data, parent, false);
            return new NoDataViewHolder(noDataView);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_deposit_manage, parent, false);
        return new PosManagementViewHolder(view);
    }

    public class PosManagementViewHolder extends RecyclerView.ViewHolder {
        RecyclerView posList;
        TextView titleView, depositTextView;

        public PosManagementViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            depositTextView = itemView.findViewById(R.id.tv_deposit_text);
            posList = itemView.findViewById(R.id.rv);
        }
    }


    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, contentView;
        Button applyButton, bindButton;
        LinearLayout buttonLayout;

        public NoDataViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            applyButton = itemView.findViewById(R.id.btn_apply);
            bindButton = itemView.findViewById(R.id.btn_bind);
            buttonLayout = itemView.findViewById(R.id.ll_btn);
        }
    }

    /**
     * Appends the stored session string directly to the verify URL and requests it; only a reply
     * with ec 200 and non-null data acts, any other reply or a failure leaves the screen
     * unchanged.
     */
    private void checkDeposit(final String posType) {
        String session = PreferenceUtils.getString(context, "session");
        String url = Constants.VERIFY_DEPOSIT_URL + session;
        HttpUtils.request(context, url, new BaseHttpRequestCallback<String>(){

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                // Each reply replaces verifyBean, so the dialog always reflects the most recent
                // check.
                verifyBean = new Gson().fromJson(s, VerifyDepositBean.class);
                if (verifyBean.getEc() == 200 && null != verifyBean.getData()){
                    // is_have 1 opens the VIP screen straight away with the row's pos_type as an
                    // int, for example "2" becomes 2; any other value shows the verify dialog.
                    if (verifyBean.getData().getIs_have() == 1){
                        Intent intent = new Intent(context, ToVipActivcity.class);
                        intent.putExtra("pos_type", Integer.valueOf(posType));
                        ((Activity) context).startActivityForResult(intent, 906);
                    }else{
                        showDialog(posType);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * The dialog is shown before its views are looked up and filled, so it appears and is then
     * populated from verifyBean's text and buttons.
     */
    private void showVerifyDialog(final String posType) {
        View verifyView = LayoutInflater.from(context).inflate(R.layout.dialog_verify_deposit, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        dialog.setView(verifyView);
        dialog.show();
        //初始化控件
        Button cancelButton = (Button) verifyView.findViewById(R.id.btn_cancel);
        Button changeButton = (Button) verifyView.findViewById(R.id.btn_change);
        TextView contentView = (TextView) verifyView.findViewById(R.id.tv_content);
        contentView.setText(verifyBean.getData().getText());

        //初始化按钮
        if (verifyBean.getData().getButton() != null && verifyBean.getData().getButton().size() > 0){
            if (verifyBean.getData().getButton().size() == 1){
                //一个按钮
                cancelButton.setText(verifyBean.getData().getButton().get(0).getMsg());
                changeButton.setVisibility(View.GONE);
            }else{
                //两个按钮
                cancelButton.setText(verifyBean.getData().getButton().get(0).getMsg());
                changeButton.setVisibility(View.VISIBLE);
                changeButton.setText(verifyBean.getData().getButton().get(1).getMsg());
            }
        }else{
            cancelButton.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each dialog button passes its own entry's skip value to openVipActivity and then
                // dismisses the dialog, whether or not an activity was started.
                openVipActivity(verifyBean.getData().getButton().get(0).getSkip(), posType);
                dialog.dismiss();
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVipActivity(verifyBean.getData().getButton().get(1).getSkip(), posType);
                dialog.dismiss();
            }
        });
    }

    /**
     * Dispatches a row button by its skip value: "1" goes to the VIP flow (through the deposit
     * check when posType is "2"), "2" opens the device application screen, and anything else opens
     * the application history.
     */
    private void onButtonClick(String posType, DepositManagementBean.DataBean.ButtonBean buttonItem) {
        switch (buttonItem.getSkip()){
            case "1":
                if (posType.equals("2")){
                    checkDeposit(posType);
                }else{
                    //开通vip
                    Intent intent = new Intent(context, ToVipActivcity.class);
                    // posType must be numeric text, because Integer.valueOf throws
                    // NumberFormatException otherwise.
                    intent.putExtra("pos_type", Integer.valueOf(posType));
                    ((Activity) context).startActivityForResult(intent, 906);

                }
                break;
            case "2":
                //去申请设备
                if (posType.equals("1")){
                    Intent intent = new Intent(context, ApplyPosActivoty.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("title", "在线申请设备");
                    ((Activity) context).startActivityForResult(intent, 906);
                }else {
                    Intent intent = new Intent(context, ApplyPosActivoty.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("title","在线申请设备");
                    ((Activity) context).startActivityForResult(intent, 906);
                }
                break;
            // Any skip other than "1" or "2", for example "3", lands here; history is opened with
            // plain startActivity, so no result code 906 comes back.
            default:
                //申请记录
                Intent intent = new Intent(context, ApplyPosHistroryActivoty.class);
                intent.putExtra("title", "申请记录");
                context.startActivity(intent);
                break;
        }
    }

    private void showDialog(String posType) {
        showVerifyDialog(posType);
    }

    /**
     * skip "2" always passes pos_type 3 whatever the row's type; skip "1" passes the row's posType
     * parsed as an int, for example "1" becomes 1; any other skip starts nothing.
     */
    private void openVipActivity(String skip, String posType){
        if (skip.equals("2")){
            Intent intent = new Intent(context, ToVipActivcity.class);
            intent.putExtra("pos_type", 3);
            ((Activity) context).startActivityForResult(intent, 906);
        }else if (skip.equals("1")){
            Intent intent = new Intent(context, ToVipActivcity.class);
            intent.putExtra("pos_type",Integer.valueOf(posType));
            ((Activity) context).startActivityForResult(intent, 906);
        }
    }

}
