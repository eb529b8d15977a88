/*
 * Shows the notice list for the stored session. onCreate wires the list, its click handler and
 * back, then loadMessages fetches from the server and refills the shared messages list. Clicks
 * read messages by position, so that list and the adapter's rows must stay in the same order. The
 * title comes from the "title" extra.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.MessageAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.MessageBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心：列出系统公告（recordMessageUrl，type 1），点一条打开 MessageContentActivity。
 */
public class MessageListsActivityNew extends BaseBlueActivity {

    /**
     * Shared by the response handler, which replaces its content, and the click handler, which
     * reads it by position.
     */
    private final List<MessageBean> messages = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_lists);
        ImageView backIcon = (ImageView) findViewById(R.id.top_back);
        TextView titleView = (TextView) findViewById(R.id.top_title);
        ListView listView = (ListView) findViewById(R.id.lv_message);
        titleView.setText(getIntent().getStringExtra("title"));
        adapter = new MessageAdapter(this, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), MessageContentActivity.class);
                // MessageBean travels as an extra, so it must be Serializable or Parcelable; the
                // "messaage" key has to match what MessageContentActivity reads.
                intent.putExtra("messaage", messages.get(position));
                startActivity(intent);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadMessages();
    }

    private void loadMessages() {
        String session = SpUtils.getString(this, "session");
        // The session value is appended straight after recordMessageUrl, so that URL must end
        // where the session belongs; "&type=1" follows it.
        HttpUtils.getSigned(this, AppConfig.recordMessageUrl + session + "&type=1", new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // An ec of 200 marks success, and any other value shows the server's em text
                    // as a toast; a malformed body or a missing field only prints the stack trace
                    // and leaves the list unchanged.
                    if (jsonObject.getInt("ec") == 200) {
                        messages.clear();
                        // data is read as a single object, so after a success the list holds
                        // exactly one message; clear() first stops repeated loads from adding
                        // duplicates.
                        messages.add(new Gson().fromJson(jsonObject.getJSONObject("data").toString(), MessageBean.class));
                        adapter.setItems(messages);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
