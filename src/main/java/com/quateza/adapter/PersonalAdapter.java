/*
 * Renders a settings-style list of PersonalViewinfo rows. Each row's skip code, url and span
 * values decide which optional parts appear: logo, arrow, avatar, voice toggle switch and spacer
 * views. The toggle reads its state from SpUtils under the key "voiceSwitch". When the user flips
 * it, the new status is sent to the server through updateVoiceStatus and stored locally. The last
 * row gets its own background and hides its divider line.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.views.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAdapter extends BaseAdapter {
    private List<PersonalViewinfo> items;
    private Context context;
    private LayoutInflater inflater;

    public PersonalAdapter(List<PersonalViewinfo> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder2 = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_personal, null);
            holder2 = new ViewHolder2();
            holder2.logoView = (ImageView) convertView.findViewById(R.id.img_logo);
            holder2.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder2.spanView = (TextView) convertView.findViewById(R.id.tv_span);
            holder2.span2View = (TextView) convertView.findViewById(R.id.tv_span2);
            holder2.descView = (TextView) convertView.findViewById(R.id.tv_desription);
            holder2.logoView = (ImageView) convertView.findViewById(R.id.img_logo);
            holder2.arrowView = (ImageView) convertView.findViewById(R.id.iv_4);
            holder2.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            holder2.switchView = (Switch) convertView.findViewById(R.id.swith);
            holder2.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_view);
            holder2.lineView = (TextView) convertView.findViewById(R.id.tv_line);
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) convertView.getTag();
        }
        PersonalViewinfo viewinfo = items.get(position);
        // An empty or null logo string removes the image (GONE) so the row collapses around it.
        // Otherwise ImageLoader loads the logo asynchronously into the reused view.
        if (!TextUtils.isEmpty(viewinfo.getLogo())) {
            holder2.logoView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(viewinfo.getLogo(), holder2.logoView);
        } else {
            holder2.logoView.setVisibility(View.GONE);
        }

        holder2.nameView.setText(viewinfo.getName());

        holder2.descView.setText(viewinfo.getText());

        // Skip 5 keeps the arrow's space (INVISIBLE) so row contents stay aligned, while skip 6
        // and the "voiceSwitch" row remove it (GONE). For example, a row with skip 3 and any other
        // url shows the arrow. getUrl() must be non-null here, since equals is called on it.
        if (viewinfo.getSkip() == 6 || viewinfo.getSkip() == 5 || viewinfo.getUrl().equals("voiceSwitch")) {
            holder2.arrowView.setVisibility(viewinfo.getSkip()==5?View.INVISIBLE:View.GONE);
        } else {
            holder2.arrowView.setVisibility(View.VISIBLE);
        }

        if (viewinfo.getUrl().equals("voiceSwitch")) {
            // Only a saved value of 2 shows the switch as off; any other stored value shows it as
            // on.
            if (SpUtils.getInt(context,"voiceSwitch")==2) {
                holder2.switchView.setChecked(false);
            }else {
                holder2.switchView.setChecked(true);
            }
            holder2.switchView.setVisibility(View.VISIBLE);
        } else {
            holder2.switchView.setVisibility(View.GONE);
        }

        // Skip 6 marks the avatar row. An empty url shows the placeholder drawable; otherwise
        // Glide loads the url as a bitmap into the circle view.
        if (viewinfo.getSkip() == 6) {
            holder2.avatarView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(viewinfo.getUrl())) {
                holder2.avatarView.setImageResource(R.drawable.zhanwei_avater_new);
            }else {
                Glide.with(context).asBitmap().load(viewinfo.getUrl()).into(holder2.avatarView);
            }
        } else {
            holder2.avatarView.setVisibility(View.GONE);
        }

        // The listener is set on every bind, replacing the one left from the entry this view
        // showed before. The isPressed check makes it react only to user taps, not to the
        // setChecked calls made during binding, which also fire it.
        holder2.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed() ){
                    // Status 1 means on and 2 means off, matching the values read back when the
                    // row is drawn.
                    if (isChecked) {
                        updateVoiceStatus(1);
                        SpUtils.putInt(context, "voiceSwitch", 1);
                    }else {
                        updateVoiceStatus(2);
                        SpUtils.putInt(context, "voiceSwitch", 2);
                    }
                }
            }
        });

        // A span of 1 shows the extra spacer view; any other value hides it.
        if (viewinfo.getSpan()==1){
            holder2.spanView.setVisibility(View.VISIBLE);
        }else {
            holder2.spanView.setVisibility(View.GONE);
        }

        // Only the last position gets the bottom-rounded background and the bottom spacer, and it
        // loses its divider. Every other row keeps the divider and the click-flash background.
        // Both branches are set because views are recycled across positions.
        if (position == items.size()-1) {
            holder2.span2View.setVisibility(View.VISIBLE);
            holder2.lineView.setVisibility(View.GONE);
            holder2.rootLayout.setBackgroundResource(R.drawable.rect_biangkuang_bottom_white);
        }else {
            holder2.span2View.setVisibility(View.GONE);
            holder2.lineView.setVisibility(View.VISIBLE);
            holder2.rootLayout.setBackgroundResource(R.drawable.click_flash);
        }

        return convertView;
    }

    class ViewHolder2 {
        RelativeLayout rootLayout;
        ImageView logoView;
        TextView nameView;
        TextView spanView;
        TextView span2View;
        TextView descView;
        ImageView arrowView;
        CircleImageView avatarView;
        Switch switchView;
        TextView lineView;
    }

    /**
     * Builds the request by appending the stored session and the status to the configured base
     * url, then sends it with HttpUtils.getSigned. The response is parsed as JSON and its "ec"
     * field read; a parse failure is only logged. The caller stores the new status locally
     * whatever the server answers.
     */
    public void updateVoiceStatus(int status) {
        String session = SpUtils.getString(context,"session");
        String url = AppConfig.indexSetVoiceControlUrl+session+"&status="+status;
        HttpUtils.getSigned(context, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String o) {
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    jsonObject.getInt("ec");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
