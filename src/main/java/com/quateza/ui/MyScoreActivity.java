/*
 * Shows the user's score balance and a list of activity images. onCreate reads the stored session,
 * wires the views in initView and calls getSecureFlag, which requests the score data and fills the
 * texts and the list. The scores list is shared state. It is handed to ScoresImageAdapter and
 * refilled in place on each successful reply. The item click handler indexes it to open the chosen
 * entry's url in WebviewServiceActivity.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quateza.adapter.ScoresImageAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.views.MyListview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreActivity extends BaseBlueActivity implements View.OnClickListener{

	/**
	 * Also read by the adapter, so it is cleared and refilled rather than replaced.
	 */
	private List<ScoresActivityBean> scores = new ArrayList<ScoresActivityBean>();
	private String session;
	
	private ImageView backButton;
	private MyListview scoresListView;
	private ScoresImageAdapter scoresAdapter = null;
	private TextView titleText;
	private TextView rightText;
	private TextView activityTitleText;
	private TextView scoresListText; 
	private TextView scoreValueText;
	private TextView scoreUseTitleText;

	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisc(true)
	.showImageOnLoading(R.drawable.scores_tupian)
	.showImageOnFail(R.drawable.scores_tupian)
	.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
	.resetViewBeforeLoading(true).build();

	private void initView() {
		backButton = (ImageView) findViewById(R.id.top_back);
		titleText = (TextView) findViewById(R.id.top_title);
		rightText = (TextView) findViewById(R.id.top_right);

		String title = getIntent().getStringExtra("title");
		// A missing or empty "title" extra falls back to the default heading.
		if(TextUtils.isEmpty(title)){
			titleText.setText("我的积分");
		} else {
			titleText.setText(title);
		}
		// The right header text is hidden, so its size and color only matter if it is shown later.
		rightText.setVisibility(View.GONE);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		rightText.setTextColor(getResources().getColor(R.color.fra_textcolor));

		activityTitleText = (TextView) findViewById(R.id.tv_title);
		scoreValueText = (TextView) findViewById(R.id.tv_value);
		scoresListText = (TextView) findViewById(R.id.tv_scoresList);
		scoreUseTitleText = (TextView) findViewById(R.id.tv_scoreuseTitle);

		scoresListView = (MyListview) findViewById(R.id.lv_imgs);

		backButton.setOnClickListener(this);
		scoresListText.setOnClickListener(this);
		scoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is used directly as an index into scores; entries whose url is null or
				// empty ignore the tap.
				if(!TextUtils.isEmpty(scores.get(position).getUrl())){
					Intent it = new Intent(getApplicationContext(), WebviewServiceActivity.class);
					it.putExtra("title", scores.get(position).getTitle());
					it.putExtra("url", scores.get(position).getUrl());
					startActivity(it);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the back button has a case; clicks on the score-list text reach default and do
		// nothing.
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scores);
		session = SpUtils.getString(this,"session");
		initView();
		// Must follow initView, because the reply callback writes into the views it looks up.
		getSecureFlag();
	}

	public void getSecureFlag() {
		HttpUtils.getSigned(this, AppConfig.userScoresUrl + session,new BaseHttpRequestCallback<String>(){

			@Override
			protected void onSuccess(String response) {
				try {
					JSONObject ob = new JSONObject(response);
					int rel = ob.getInt("ec");
					// A non-200 reply is ignored without any message, leaving the previous content
					// on screen.
					if(rel == 200){
						JSONObject data = ob.getJSONObject("data");
						String title = data.getString("title");//活动标题
						// The value is not kept, but the key must be present, or getString throws
						// and the whole update is skipped.
						data.getString("totalScoresAmount");
						String scoresAmount = data.getString("scoresAmount");
						String scoreUseTitle = data.getString("activityTitle");
						JSONArray activity = data.getJSONArray("activity");

						// Clearing first keeps repeated replies from appending duplicate entries.
						scores.clear();
						for (int i = 0; i < activity.length(); i++) {
							Gson gson = new Gson();
							// Each array element is turned back into JSON text and parsed by Gson
							// into a ScoresActivityBean.
							ScoresActivityBean spbean = gson.fromJson(activity.get(i).toString(),ScoresActivityBean.class);
							scores.add(spbean);
						}
						activityTitleText.setText(title);//设置活动标题
						scoreValueText.setText(scoresAmount);//设置积分数
						scoreUseTitleText.setText(scoreUseTitle);

						// The first reply creates the adapter over the same list; later replies
						// only notify it of the refilled contents.
						if(scoresAdapter == null){
							scoresAdapter = new ScoresImageAdapter(scores, getApplicationContext());
							scoresListView.setAdapter(scoresAdapter);//设置活动图片
						} else {
							scoresAdapter.notifyDataSetChanged();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}
	
}
