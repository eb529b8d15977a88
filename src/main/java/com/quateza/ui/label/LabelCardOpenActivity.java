/*
 * Collects the ID validity period needed to open a label card and submits it. onCreate reads the
 * session, the card number and the ID start and end dates from the intent, and the real name and
 * masked ID number from the local person database. initView then shows these values. Tapping the
 * start row opens a date picker, and tapping the end row opens a bottom sheet offering 5, 10 or 20
 * years or long-term. setEndDate derives the end date from the chosen start date or from today.
 * The open button sends whatever the two date views show, and on ec 200 this screen is replaced by
 * LabelCardActivity.
 */
package com.quateza.ui.label;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.BottomDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.DateViewListener;
import app.emv.net.TimePickerBuilder;

public class LabelCardOpenActivity extends BaseBlueActivity implements View.OnClickListener {
    private String sessionId;
    private String cardNumber;
    private String hiddenIdCard;
    private String realName;
    private ImageView backIcon;
    private TextView titleView;
    private ImageView rightIcon;
    private TextView nameTipView;
    private TextView nameView;
    private TextView idNumberTipView;
    private TextView idNumberView;
    private TextView startTimeTipView;
    private LinearLayout startTimeLayout;
    private TextView startTimeView;
    private View divider;
    private LinearLayout endTimeLayout;
    private TextView endTimeView;
    private TextView desView;
    private ImageView iconView;
    private TextView cardNumberTipView;
    private TextView cardNumberView;
    private Button openButton;
    private PersonDBManager dbManager;
    private AddressBean addressBean = null;
    private AddressBean secondAddressBean = null;
    private AddressBean thirdAddressBean = null;

    /**
     * 判断开始时间是否已经被选择
     */

    private boolean startDateSelected = false;

    /**
     * The last period chosen in the bottom sheet: 5, 10 or 20 years, or -1 for long-term. It also
     * starts at -1 before any choice. The picker callback re-applies only positive values.
     */
    private int selectedYearsValue = -1;

    /**
     * Copies cardNumber, realName, hiddenIdCard and the two intent dates straight into the views,
     * so onCreate must fill these fields first.
     */
    private void initView() {
        String title = getIntent().getStringExtra("title");
        setTopTitleText(title);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        backIcon = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightIcon = (ImageView) findViewById(R.id.top_right);
        nameTipView = (TextView) findViewById(R.id.tv_name_tip);
        nameView = (TextView) findViewById(R.id.tv_name);
        idNumberTipView = (TextView) findViewById(R.id.tv_id_number_tip);
        idNumberView = (TextView) findViewById(R.id.tv_id_number);
        endTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);
        startTimeTipView = (TextView) findViewById(R.id.tv_start_time_tip);
        startTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        divider = findViewById(R.id.line);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        desView = (TextView) findViewById(com.ehking.sdk.wepay.R.id.tv);
        iconView = (ImageView) findViewById(R.id.iv);
        cardNumberTipView = (TextView) findViewById(R.id.tv_card_number_tip);
        cardNumberView = (TextView) findViewById(R.id.tv_card_number);
        openButton = (Button) findViewById(R.id.btn_label_open);

        cardNumberView.setText(cardNumber);
        nameView.setText(realName);
        idNumberView.setText(hiddenIdCard);

        startTimeView.setText(idStartDate);
        endTimeView.setText(idEndDate);
        // A null or unparsable value lands in the catch block. startDate then stays null and
        // startDateSelected stays false.
        try {
            startDate = new SimpleDateFormat("yyyy-MM-dd").parse(idStartDate);
            startDateSelected = true;
        } catch (Exception e) {
            // 无起始日期时有效期从今天算起
        }

        openButton.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

    }

    /**
     * Sends a signed GET that appends the session, channelCode 40001, and the current texts of the
     * start and end views as startDate and endDate. A long-term end or an empty view is therefore
     * sent exactly as shown. On ec 200 this screen is replaced by LabelCardActivity. ec 400 shows
     * the em text as a toast. Other codes and parse errors show nothing.
     */
    private void requestOpen() {
        HttpUtils.getSigned(LabelCardOpenActivity.this, AppConfig.pospRegisterChannelUrl
                        + sessionId+"&channelCode=40001&startDate="+startTimeView.getText().toString()+"&endDate="+endTimeView.getText().toString(),
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            if (ec == 200) {
                                // The same title is forwarded. Calling finish right after the
                                // start removes this form from the back stack, so going back from
                                // the card screen skips it.
                                Intent intent = new Intent(LabelCardOpenActivity.this, LabelCardActivity.class);
                                intent.putExtra("title", getIntent().getStringExtra("title"));
                                startActivity(intent);
                                finish();
                            } else if (ec == 400) {
                                ToastUtils.showToast(LabelCardOpenActivity.this, em);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }

                    // The loading dialog is shown in onStart and dismissed in both onFailure and
                    // onFinish.
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_label_open:
                requestOpen();
                break;
            case R.id.ll_start_time:
                showStartDatePicker(startTimeView);
                break;
            case R.id.ll_end_time:
                getSecureFlag();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_card_open);
        sessionId = SpUtils.getString(this, "session");
        dbManager = MainUtils.getPersonDBManager(this);
        cardNumber = getIntent().getStringExtra("card");
        idStartDate = getIntent().getStringExtra("idNoStartDate");
        idEndDate = getIntent().getStringExtra("idNoEndDate");
        if (dbManager != null && dbManager.getPerson() != null) {
            hiddenIdCard = dbManager.getPerson().getU_hide_idCard();
            realName = dbManager.getPerson().getU_real_name();
        }
        initView();

    }

    /**
     * Shows a bottom dialog with four choices. Each choice passes its period to setEndDate (5, 10,
     * 20, or -1 for long-term) and then dismisses the dialog. The end view is written only by
     * setEndDate.
     */
    public void getSecureFlag() {
        final View view = getLayoutInflater().inflate(R.layout.layout_bottom_end_time, null);
        final BottomDialog dialog = new BottomDialog(this, view, R.style.dialog);
        dialog.show();

        final TextView fiveYearsView = (TextView) view.findViewById(R.id.tv_five);
        final TextView tenYearsView = (TextView) view.findViewById(R.id.tv_ten);
        final TextView twentyYearsView = (TextView) view.findViewById(R.id.tv_twenty);
        final TextView longView = (TextView) view.findViewById(R.id.tv_long);

        fiveYearsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate(5);
                dialog.dismiss();
            }
        });
        tenYearsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate(10);
                dialog.dismiss();
            }
        });
        twentyYearsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate(20);
                dialog.dismiss();
            }
        });
        longView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate(-1);
                dialog.dismiss();
            }
        });

    }

    private String idStartDate;

    private String idEndDate;

    private Date startDate;

     /**
      * Stores the period, then writes a yyyy-MM-dd string into endTimeView. The year is the base
      * year plus the period, and the month and day are copied unchanged from the base. The base is
      * startDate when a start has been chosen, and today otherwise.
      */
     private void setEndDate(int years) {
        selectedYearsValue = years;
        // startDateSelected is set by the picker, or by a start date prefilled from the intent.
        // Without either, the end date counts from today.
        if (startDateSelected) {
            // If the flag is set but no date is stored, the end view is left unchanged.
            if (startDate != null) {//起始日期已经选择
                // A negative period writes the long-term label 长期 instead of a date.
                if (years < 0) {
                    endTimeView.setText("长期");
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(startDate);
                    String y = String.valueOf(calendar.get(Calendar.YEAR) + years);
                    // Calendar.MONTH is zero-based, so January reads 0 here and is shown as 1
                    // before padding.
                    String m = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    String d = String.valueOf(calendar.get(Calendar.DATE));
                    // Padding is done by testing each number for being below 10 and prefixing a 0.
                    // For example, month 3 and day 7 become -03-07, while month 11 and day 25 stay
                    // -11-25.
                    if (Integer.parseInt(m) < 10) {
                        if (Integer.parseInt(d) < 10) {
                            endTimeView.setText(y + "-0" + m + "-0" + d);
                        } else {
                            endTimeView.setText(y + "-0" + m + "-" + d);
                        }
                    } else {
                        if (Integer.parseInt(d) < 10) {
                            endTimeView.setText(y + "-" + m + "-0" + d);
                        } else {
                            endTimeView.setText(y + "-" + m + "-" + d);
                        }
                    }

                }
            }
        } else {
            if (years < 0) {
                endTimeView.setText("长期");
            } else {
                // Without a chosen start, the same formatting counts from the current time in the
                // device's default time zone.
                Date date = new Date(System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                String y = String.valueOf(calendar.get(Calendar.YEAR) + years);
                String m = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                String d = String.valueOf(calendar.get(Calendar.DATE));
                if (Integer.parseInt(m) < 10) {
                    if (Integer.parseInt(d) < 10) {
                        endTimeView.setText(y + "-0" + m + "-0" + d);
                    } else {
                        endTimeView.setText(y + "-0" + m + "-" + d);
                    }
                } else {
                    if (Integer.parseInt(d) < 10) {
                        endTimeView.setText(y + "-" + m + "-0" + d);
                    } else {
                        endTimeView.setText(y + "-" + m + "-" + d);
                    }
                }

            }
        }

    }

    /**
     * Opens a picker limited to the range built below. Its upper bound is today's date, and it
     * starts out showing that date.
     */
    private void showStartDatePicker(final TextView textView) {

        Calendar nowDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        Calendar maxDate = Calendar.getInstance();
        // Calendar months are zero-based, so the 0 here means January.
        minDate.set(1990, 0, 1);
        maxDate.set(nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH));

        TimePickerBuilder builder = new TimePickerBuilder(this, new DateViewListener() {
            @Override
            public void onDateDisplayed(Date startDate, View v) {
                // Storing the picked date and setting the flag makes setEndDate count from it. A
                // previously chosen 5, 10 or 20 year period is recomputed at once, while a
                // long-term choice is left as shown.
                startDateSelected = true;
                LabelCardOpenActivity.this.startDate = startDate;
                textView.setText(formatDate(startDate));
                if (selectedYearsValue > 0) {
                    setEndDate(selectedYearsValue);
                }
            }
        });

        builder
                .setRangeDate(minDate, maxDate)
                .setDate(maxDate)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .build()
                .show();

    }


    /**
     * Uses the same yyyy-MM-dd pattern that initView parses and setEndDate builds, so both date
     * views share one format in the request.
     */
    private String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    private RelativeLayout topLayout;
}
