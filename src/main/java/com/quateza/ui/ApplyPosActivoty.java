/*
 * Runs a form screen that loads the applicant's details, a grid of PosChooseBean options, a price
 * list and agent contact from the server, then submits the application. onCreate reads the stored
 * session, binds views in initView and starts loadPosInfo, whose response fills the form and sets
 * finishStatus, selectedPos, applyTypeJson and agentPhone. The region comes back from
 * AddressActivity through onActivityResult. The submit button opens a confirmation dialog, then
 * getSecureFlag validates and sends the request. On success it either returns to MainActivity with
 * a broadcast or opens ApplyPosComfrimActivoty, whose OK result closes this screen with OK as
 * well.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.PosChooseAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.PosChooseBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form views plus the state shared between the load callback, the submit callback and
 * the result handler.
 */
public class ApplyPosActivoty extends BaseBlueActivity implements View.OnClickListener {
    private LinearLayout addressLayout;
    private LinearLayout applyPosLayout;
    private LinearLayout inviteLayout;
    private ImageView topBackImage;
    private TextView titleText;
    private TextView topRightText;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText inviteEdit;
    private TextView recommendText;
    private TextView agentTitleText;
    private TextView agentInfoText;
    private TextView addressText;
    private EditText addressEdit;
    private Button applyButton;
    private GridView posGrid;
    private ProgressLinearLayout progressLayout;
    /**
     * Read once in onCreate and appended straight after the base URL in both requests.
     */
    private String sessionId;
    /**
     * Comes from the "type" intent extra, defaulting to 1, and is sent as the type parameter of
     * loadPosInfo.
     */
    private int requestType;
    /**
     * Filled by loadPosInfo and handed to the adapter by reference, so in-place check changes show
     * after notifyDataSetChanged.
     */
    private List<PosChooseBean> posList = new ArrayList<>();
    private PosChooseAdapter posAdapter = null;
    /**
     * These three are set together from the picker result, and getSecureFlag joins all three names
     * into the submitted address.
     */
    private AddressBean provinceBean = null;
    private AddressBean cityBean = null;
    private AddressBean countryBean = null;
    /**
     * Set to the first option on load and changed by grid taps; it stays null when the server
     * returns no options, and then pos_type is sent empty.
     */
    private PosChooseBean selectedPos = null;
    /**
     * Text of the "money" array from loadPosInfo, forwarded unchanged to the confirm screen.
     */
    private String applyTypeJson = "";
    /**
     * Stays empty until loaded; the agent text dials only when this is non-empty.
     */
    private String agentPhone = "";
    /**
     * Starts at 2 and is replaced by is_finish; only the value 1 sends a successful submit to
     * MainActivity, and any other value opens the confirm screen.
     */
    private int finishStatus = 2;
    /**
     * An OK result from the confirm screen closes this activity with RESULT_OK.
     */
    public static final int REQUEST_CODE_CONFIRM = 1009;

    /**
     * Must run after setContentView so findViewById resolves against the inflated layout.
     */
    private void initView() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        applyPosLayout = (LinearLayout) findViewById(R.id.ll_applypos);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);
        topBackImage = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        topRightText = (TextView) findViewById(R.id.top_right);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        inviteEdit = (EditText) findViewById(R.id.et_invite);
        recommendText = (TextView) findViewById(R.id.tv_invite);
        agentTitleText = (TextView) findViewById(R.id.tv_dlsTitle);
        agentInfoText = (TextView) findViewById(R.id.tv_dailishang);
        addressText = (TextView) findViewById(R.id.tv_address);
        addressEdit = (EditText) findViewById(R.id.et_address);
        applyButton = (Button) findViewById(R.id.btn_applyPos);
        posGrid = (GridView) findViewById(R.id.gv_horizontal);

        topBackImage.setOnClickListener(this);
        topRightText.setOnClickListener(this);
        agentInfoText.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        titleText.setText(getIntent().getStringExtra("title"));


        requestType = getIntent().getIntExtra("type", 1);
        // Keeps a single selection: with three options, tapping position 2 unchecks items 0 and 1,
        // checks item 2 and makes it selectedPos.
        posGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < posList.size(); i++) {
                    PosChooseBean posChooseBean = posList.get(i);
                    if (i == position) {
                        selectedPos = posChooseBean;
                        posChooseBean.setCheck(true);
                    } else {
                        posChooseBean.setCheck(false);
                    }

                }
                // posAdapter is non-null here because the grid only has cells once loadPosInfo has
                // set the adapter.
                posAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than these two are ignored.
        switch (requestCode) {
            case 0x2AE:
                if (resultCode == Activity.RESULT_OK) {
                    provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
                    cityBean = (AddressBean) data.getSerializableExtra("cityBean");
                    countryBean = (AddressBean) data.getSerializableExtra("countryBean");
                    // Carriage returns separate the three names for display only; submission
                    // rebuilds the address from the beans.
                    addressText.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countryBean.getSa_name());
                }
                break;
            case REQUEST_CODE_CONFIRM:
                if (resultCode == Activity.RESULT_OK) {
                    // Passes the confirm screen's success on to whoever started this activity.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.ll_address:
                Intent address = new Intent(getApplicationContext(), AddressActivity.class);
                // The picked region returns in onActivityResult under this same request code.
                startActivityForResult(address, 0x2AE);
                break;
            case R.id.top_right:
                // Opens the history screen with an empty title, without expecting a result.
                Intent histor = new Intent(getApplicationContext(), ApplyPosHistroryActivoty.class);
                histor.putExtra("title", "");
                startActivity(histor);
                break;
            case R.id.btn_applyPos:
                // Nothing is sent unless the positive button is pressed, which calls
                // getSecureFlag; the negative button only dismisses the dialog.
                new AlertDialog.Builder(this).setTitle("")
                        .setMessage("请先确认信息是否正确，提交后将无法修改？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getSecureFlag();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

                break;
            case R.id.tv_dailishang:
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call.
                if (!agentPhone.equals("")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + agentPhone));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applypos);
        // Read before loadPosInfo runs, because that request URL is built from it.
        sessionId = SpUtils.getString(this, "session");
        initView();
        // The request is asynchronous, so the grid, agent info and finishStatus keep their
        // defaults until its response arrives.
        loadPosInfo();
    }

    /**
     * 提交申请
     */
    public void getSecureFlag() {
        // Checks name, phone, region and street address in that order, showing a toast for the
        // first empty one and returning; the recommend code is optional.
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String recommendNum = inviteEdit.getText().toString();


        if (name.equals("")) {
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.creditcard_namesr));
            return;
        }

        if (phone.equals("")) {
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.pos_qsrlxdh));
            return;
        }

        // Only the picker result sets cityBean, so this check means a region was picked.
        if (cityBean == null || TextUtils.isEmpty(cityBean.getSa_name())) {
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.company_qsrkhss));
            return;
        }

        if (address.equals("")) {
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.pos_qsrxxdz));
            return;
        }

        // Only the name and full address are URL-encoded, for example province A, city B, county C
        // and typed "Room 5" give "ABCRoom+5". Phone and recommend code are appended as typed.
        // UTF-8 is a charset every Java platform must support.
        try {
            name = URLEncoder.encode(name, "utf-8");
            address = URLEncoder.encode(provinceBean.getSa_name() + cityBean.getSa_name() + countryBean.getSa_name() + address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String id = "";
        if (selectedPos != null) {
            id = selectedPos.getId();
        }
        // Nothing in the parameters is validated beyond being non-empty.
        HttpUtils.request(ApplyPosActivoty.this, AppConfig.APPLY_POS_URL + sessionId + "&name=" + name + "&phone=" + phone + "&pos_type=" + id + "&address=" + address + "&recommendNum=" + recommendNum, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    // If "ec" or "em" is missing, getInt or getString throws, and the catch below
                    // leaves the screen unchanged.
                    int status = jsonObject1.getInt("ec");
                    String statusMsg = jsonObject1.getString("em");
                    // There are three outcomes: 200 continues, 305 refreshes auth and closes this
                    // screen, and any other code shows the server's "em" text.
                    if (status == 200) {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        if (finishStatus == 1) {

                            AuthHelper.refresh((Context) ApplyPosActivoty.this);


                            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
                            // removes the activities above it, including this one.
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            // The action is the literal string "Intent.ACTION_INSERT_MAIN", so
                            // receivers must register that exact text.
                            Intent intents = new Intent("Intent.ACTION_INSERT_MAIN");
                            sendBroadcast(intents);

                        } else {
                            // Sends the response's "data" object and the stored price list. The
                            // result is handled under REQUEST_CODE_CONFIRM.
                            Intent intent = new Intent(getApplicationContext(), ApplyPosComfrimActivoty.class);
                            intent.putExtra("data", jsonObject2.toString());
                            intent.putExtra("applyType", applyTypeJson);
                            startActivityForResult(intent, REQUEST_CODE_CONFIRM);
                        }
                    } else if (status == 305) {
                        AuthHelper.refresh(getApplicationContext());
                        finish();
                    } else {
                        ToastUtils.show(getApplicationContext(), statusMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disabling the button while the request runs blocks a second submission; onFinish
                // re-enables it and hides the loading view.
                applyButton.setClickable(false);
                applyButton.setBackgroundResource(R.drawable.btn_shape_se);
                MainUtils.showLoading("", ApplyPosActivoty.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                applyButton.setClickable(true);
                applyButton.setBackgroundResource(R.drawable.btn_shape);
                MainUtils.dismissLoading();
            }
        });
    }


    /**
     * 加载办理pos人信息
     */
    public void loadPosInfo() {
        // The type parameter selects what the server returns for this screen.
        HttpUtils.request(ApplyPosActivoty.this, AppConfig.POS_INFO_URL + sessionId + "&type=" + requestType, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    int status = jsonObject1.getInt("ec");
                    // Any non-200 code is ignored silently, leaving every field at its default.
                    if (status == 200) {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        String name = jsonObject2.getString("name");
                        String phone = jsonObject2.getString("phone");
                        int posChanged = jsonObject2.getInt("pos_user_change");
                        int recommendStatus = jsonObject2.getInt("recommendStatus");
                        // A value of 1 hides the invite row and 2 shows it with the optional
                        // "recommend" text; other values leave the layout as inflated.
                        if (recommendStatus == 1) {
                            inviteLayout.setVisibility(View.GONE);
                        } else if (recommendStatus == 2) {
                            inviteLayout.setVisibility(View.VISIBLE);
                            if (jsonObject2.has("recommend")) {
                                String recommend = jsonObject2.getString("recommend");
                                recommendText.setText(recommend);
                            }
                        }
                        // Each entry is re-serialised and parsed by Gson, and the first one is
                        // pre-checked and selected.
                        if (jsonObject2.has("pos_img")) {
                            JSONArray posArray = jsonObject2.getJSONArray("pos_img");
                            for (int i = 0; i < posArray.length(); i++) {
                                PosChooseBean posChooseBean = new Gson().fromJson(posArray.get(i).toString(), PosChooseBean.class);
                                if (i == 0) {
                                    selectedPos = posChooseBean;
                                    posChooseBean.setCheck(true);
                                } else {
                                    posChooseBean.setCheck(false);
                                }
                                // Entries are appended to posList without clearing it first.
                                posList.add(posChooseBean);
                            }
                        }

                        // "money" and "agent" are required; if either is missing, the exception
                        // skips the rest, including grid sizing and finishStatus.
                        JSONArray priceList = jsonObject2.getJSONArray("money");
                        JSONObject jsonObject3 = jsonObject2.getJSONObject("agent");
                        String agentTitle = jsonObject3.getString("title");
                        agentPhone = jsonObject3.getString("phone");
                        agentTitleText.setText(agentTitle);
                        // An empty agent name shows only the phone; otherwise the name and phone
                        // are separated by two carriage returns.
                        if (jsonObject3.getString("name").equals("")) {
                            agentInfoText.setText(agentPhone);
                        } else {
                            String content = jsonObject3.getString("name") + "\r\r" + agentPhone;
                            agentInfoText.setText(content);
                        }

                        applyTypeJson = priceList.toString();
                        nameEdit.setText(name);
                        phoneEdit.setText(phone);

                        // The available width is the screen width minus 40dp converted to pixels.
                        int posWidth = DensityUtils2.getScreenWidth(getApplicationContext()) - DensityUtils2.dp2px(getApplicationContext(), 20f * 2);
                        // With more than three options each cell takes a third of the width, and
                        // the grid is made cell × count wide so all cells sit in one row. For
                        // example, 1000px and 5 options give 333px cells and a 1665px grid.
                        if (posList.size() > 3) {//大于3个
                            int cellWidth = posWidth/3;
                            int posAllWidth = cellWidth * posList.size();
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(posAllWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                            posGrid.setLayoutParams(llp);
                            posGrid.setColumnWidth(cellWidth);
                            posGrid.setStretchMode(GridView.NO_STRETCH);
                            posGrid.setNumColumns(posList.size());
                        }else if (posList.size() == 0) {
                            applyPosLayout.setVisibility(View.GONE);
                        } else {
                            // With one to three options the width is split evenly, for example
                            // 1000px and 2 options give 500px cells.
                            int cellWidth = posWidth / (posList.size());
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(posWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                            posGrid.setLayoutParams(llp);
                            posGrid.setColumnWidth(cellWidth);
                            posGrid.setStretchMode(GridView.NO_STRETCH);
                            posGrid.setNumColumns(posList.size());
                        }
                        // The adapter is created only once; later loads only refresh it.
                        if (posAdapter == null) {
                            posAdapter = new PosChooseAdapter(posList, getApplicationContext());
                            posGrid.setAdapter(posAdapter);
                        } else {
                            posAdapter.notifyDataSetChanged();
                        }

                        // When pos_user_change is 1, the name field is locked.
                        if (posChanged == 1) {
                            //不可编辑
                            nameEdit.setEnabled(false);
                        }
                        // Read last, so if any earlier lookup throws, finishStatus stays 2 and a
                        // later submit goes to the confirm screen.
                        finishStatus = jsonObject2.getInt("is_finish");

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
