/*
 * Lists POS devices with name, serial, image and a switch that marks one device as the chosen one.
 * The chosen serial is saved through SpUtils under a key that starts with userPrefix, and each
 * bind sets a row's switch from that saved value. When the user turns a switch on, the serial is
 * stored, two related keys are emptied and every other switch recorded so far is turned off.
 * userPrefix and managementType come from their setters and are read during binding.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateza.bean.PosManagementBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class PosManagementListAdapter extends RecyclerView.Adapter<PosManagementListAdapter.ViewHolder> {
    List<PosManagementBean.DataBean.ListBean> devices;
    /**
     * Collects each bound row's switch, so that a newly pressed switch can reach the others.
     */
    private List<Switch> switches=new ArrayList<Switch>();
    private Context context;
    /**
     * Put in front of each preference key, so that each prefix keeps its own chosen device.
     */
    private String userPrefix;
    private String managementType;

    public String getUserPrefix() {
        return userPrefix;
    }

    public void setUserPrefix(String userPrefix) {
        this.userPrefix = userPrefix;
    }

    public PosManagementListAdapter(Context context, List<PosManagementBean.DataBean.ListBean> devices) {
        this.context = context;
        this.devices = devices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pos_management_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosManagementListAdapter.ViewHolder holder, final int position) {
        holder.nameView.setText(devices.get(position).getName());
        holder.codeView.setText(devices.get(position).getSn());
        Glide.with(context)
                .asDrawable()
                .load(devices.get(position).getImg())
                .into(holder.posImage);
        switches.add(holder.switchView);

        // setManagementType has to be called before the first bind, because equals is called on
        // this value. Type "2" hides every switch.
        if(managementType.equals("2")){
            holder.switchView.setVisibility(View.GONE);
        }else {
            if (devices.size()>0){
                holder.switchView.setVisibility(View.VISIBLE);
            }else {
                holder.switchView.setVisibility(View.GONE);
            }
        }

        // A row is checked only when its serial equals the value stored under userPrefix +
        // "pubDeviceKsn". This runs before the new listener is attached, so a reused holder's old
        // listener still receives this change.
        if (SpUtils.getString(context, userPrefix+ "pubDeviceKsn").equals(devices.get(position).getSn())){
            holder.switchView.setChecked(true);
        }else {
            holder.switchView.setChecked(false);
        }

        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made in code, both above and in the loop below, do not count as
                // pressed, so only a user tap writes preferences. Turning a switch off by hand
                // changes nothing stored.
                if (buttonView.isPressed()){
                    if(isChecked){
                        // The serial comes from the position captured at bind time, and the
                        // address and name keys are reset to empty strings.
                        SpUtils.putString(context, userPrefix+"pubDeviceKsn", devices.get(position).getSn());
                        SpUtils.putString(context, userPrefix+"pubDeviceAddress", "");
                        SpUtils.putString(context, userPrefix+"pubDeviceName", "");
                        // Unchecks every recorded switch other than the one just pressed.
                        // This is meant to keep a single switch on.
                        for(int i=0;i<switches.size();i++){
                            if(switches.get(i)!=buttonView){
                                switches.get(i).setChecked(false);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null device list counts as empty.
        return devices != null ? devices.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        ImageView posImage;
        Switch switchView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            posImage = itemView.findViewById(R.id.iv_pos);
            codeView = itemView.findViewById(R.id.tv_code);
            switchView = itemView.findViewById(R.id.swith);
        }
    }

    public void setManagementType(String managementType){
        this.managementType=managementType;
    }
}
