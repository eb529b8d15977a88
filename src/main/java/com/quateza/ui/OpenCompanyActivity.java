/*
 * Collects a merchant's company details: three document photos, shop name, licence code, address
 * and one of two account types. On creation it reads the stored session id, binds the views and
 * fetches any saved application; when its status allows, the form is pre-filled and the saved
 * photos are shown. Tapping a photo opens a picker, and the picked file is decoded, shown,
 * re-saved and uploaded; the server path in the upload response is kept in a per-photo field.
 * Submit validates everything, sends it as query parameters, and on success opens a confirmation
 * screen whose OK result also closes this screen. The session id, the three path fields,
 * accountType and companyBean are the state shared by the load, upload and submit paths.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.baseui.BaseWhiteActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.BankListBean;
import com.quateza.bean.CompanyBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:企业信息
 */
public class OpenCompanyActivity extends BaseWhiteActivity implements View.OnClickListener{
    private  ImageView  backButton;
    private  TextView  titleView;
    private  ImageView  licensePhotoView;//营业执照
    private  ImageView  bankLicenseView;//开户许可证
    private  ImageView  companyPhotoView;//门头照
    private  EditText  shopNameEdit;//商户名称
    private  EditText  licenseCodeEdit;//营业执照编码
    private  EditText  addressEdit;//经营地址
    private  Button nextButton;

    private LinearLayout  publicLayout;//对公
    private LinearLayout  privateLayout;//对私
    private  ImageView  publicCheckView;
    private  ImageView  privateCheckView;
    private  TextView  accountTypeText;
    //请求码
    private final int  requestLicensePhoto = 700;//营业执照
    private final int  requestBankLicense = 701;//开户许可证
    private final int  requestCompanyPhoto = 702;//门头照

    private final int  requestConfirm = 703;//信息确认
    /**
     * Set in onCreate before any request is built; every request URL in this class is its base URL
     * with this value appended directly after it.
     */
    private  String sessionId = "";
    /**
     * Stays null unless loadCompany parses a response with an accepted status; submit creates an
     * empty bean if it is still null, so the confirmation screen always receives one.
     */
    private  CompanyBean companyBean = null;
    /**
     * These three hold server-side paths, not local files: they come either from the loaded
     * application or from the url in an upload response, and an empty string means the slot still
     * needs an upload in submit.
     */
    private  String licensePhotoUrl= "";//营业执照照片
    private  String bankLicensePhotoUrl= "";//开户许可证照片
    private  String companyPhotoUrl= "";//门头照
    /**
     * Sent as-is in submit and passed to the confirmation screen; the click handlers only ever set
     * "1" or "2", and a loaded value other than "1" is shown with the "2" layout.
     */
    private String  accountType = "1"; //1：对公 2:对私

    private DisplayImageOptions licenseOptions;//营业执照
    private DisplayImageOptions bankLicenseOptions;//开户许可证
    private DisplayImageOptions companyPhotoOptions;//门头照
    /**
     * Options are built here because they need no views or context; each set shows its own
     * placeholder while loading and on failure, skips memory and disc caching, decodes as RGB_565
     * (2 bytes per pixel instead of 4 for ARGB_8888) and applies EXIF orientation.
     */
    public  OpenCompanyActivity(){
        licenseOptions  = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .showImageOnLoading(R.drawable.company_yyzz)
                .showImageOnFail(R.drawable.company_yyzz)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).resetViewBeforeLoading(true)
                .build();
        // This field is reassigned in loadCompany so that the bank photo placeholder matches the
        // loaded account type.
        bankLicenseOptions  = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .showImageOnLoading(R.drawable.company_khxk)
                .showImageOnFail(R.drawable.company_khxk)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).resetViewBeforeLoading(true)
                .build();
        companyPhotoOptions  = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .showImageOnLoading(R.drawable.company_mtz)
                .showImageOnFail(R.drawable.company_mtz)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).resetViewBeforeLoading(true)
                .build();

    }


    /**
     * Must run after setContentView because every lookup resolves against that layout; the
     * activity itself is the listener for all clickable views and dispatches by id in onClick.
     */
    private  void  initView(){
        backButton = (ImageView)findViewById(R.id.top_back);
        titleView = (TextView)findViewById(R.id.top_title);
        licensePhotoView = (ImageView) findViewById(R.id.img_yyzz);//营业执照
        bankLicenseView = (ImageView) findViewById(R.id.img_khxk);//开户许可证
        companyPhotoView = (ImageView) findViewById(R.id.img_mtz);//门头照
        shopNameEdit  = (EditText)findViewById(R.id.et_shopName);
        licenseCodeEdit  = (EditText)findViewById(R.id.et_yyzzNum);
        addressEdit  = (EditText)findViewById(R.id.et_companyAddress);
        nextButton  =(Button) findViewById(R.id.btn_next);
        publicLayout = (LinearLayout)findViewById(R.id.ll_public);
        privateLayout  = (LinearLayout)findViewById(R.id.ll_private);
        publicCheckView  = (ImageView)findViewById(R.id.img_public);
        privateCheckView = (ImageView)findViewById(R.id.img_private);
        accountTypeText = (TextView)findViewById(R.id.tv_2);

        backButton.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        licensePhotoView.setOnClickListener(this);
        bankLicenseView.setOnClickListener(this);
        companyPhotoView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        titleView.setText(R.string.mine_company);
    }

    //加载企业信息
    private void loadCompany(){
        // The response is read only when ec is 200; any other code shows em as a toast and leaves
        // the form as initView left it.
        HttpUtils.getSigned(this,AppConfig.authCompanyAuthUrl + sessionId,new BaseHttpRequestCallback<String>(){
            @Override
            protected void onSuccess(String s) {//请求成功
                try {
                    JSONObject itemObject = new JSONObject(s);
                    int ec = itemObject.getInt("ec");
                    String em = itemObject.getString("em");
                    if(ec == 200){
                        JSONObject dataObject = itemObject.getJSONObject("data");
                        //申请状态
                        int sr_status = dataObject.getInt("sr_status");
                        // Only statuses 0, 4 and 5 fill the form; any other status leaves every
                        // field empty and companyBean null, so submit would start from a fresh
                        // bean.
                        if(sr_status == 0 || sr_status == 4|| sr_status == 5){
                            Gson gson = new Gson();
                            // Gson maps the whole data object onto CompanyBean by field name; the
                            // nested sr_county object is read separately further down.
                            companyBean = gson.fromJson(dataObject.toString(),CompanyBean.class);
                            //选择类型
                            if(!TextUtils.isEmpty(companyBean.getSr_account_type())){
                                accountType = companyBean.getSr_account_type();

                                // Any non-empty value other than "1" takes the else branch, which
                                // shows the "2" prompt and placeholder.
                                if(accountType.equals("1")){
                                    publicCheckView.setImageResource(R.drawable.check_presed);
                                    privateCheckView.setImageResource(R.drawable.check_normal);
                                    accountTypeText.setText(R.string.company_sckhxk);
                                    // The options chosen here are the ones used when the saved
                                    // bank photo is displayed below; in this branch they match
                                    // those from the constructor.
                                    bankLicenseOptions  = new DisplayImageOptions.Builder()
                                            .cacheInMemory(false)
                                            .cacheOnDisc(false)
                                            .showImageOnLoading(R.drawable.company_khxk)
                                            .showImageOnFail(R.drawable.company_khxk)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .considerExifParams(true).resetViewBeforeLoading(true)
                                            .build();
                                }else{
                                    publicCheckView.setImageResource(R.drawable.check_normal);
                                    privateCheckView.setImageResource(R.drawable.check_presed);
                                    accountTypeText.setText(R.string.company_scyhkzm);
                                    bankLicenseOptions  = new DisplayImageOptions.Builder()
                                            .cacheInMemory(false)
                                            .cacheOnDisc(false)
                                            .showImageOnLoading(R.drawable.company_yhzm)
                                            .showImageOnFail(R.drawable.company_yhzm)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .considerExifParams(true).resetViewBeforeLoading(true)
                                            .build();
                                }
                                // For statuses 4 and 5 both type selectors stop responding so the
                                // loaded type cannot be changed, while status 0 keeps them
                                // editable; this lock applies only when the loaded account type is
                                // non-empty.
                                if(sr_status == 4 || sr_status == 5){
                                    publicLayout.setClickable(false);
                                    privateLayout.setClickable(false);
                                }
                            }

                            //商户名称
                            if(!TextUtils.isEmpty(companyBean.getSr_mer_name())){
                                shopNameEdit.setText(companyBean.getSr_mer_name());
                            }
                            //营业执照编码
                            if(!TextUtils.isEmpty(companyBean.getSr_license_code())){
                                licenseCodeEdit.setText(companyBean.getSr_license_code());
                            }
                            //地址
                            if(!TextUtils.isEmpty(companyBean.getSr_address())){
                                addressEdit.setText(companyBean.getSr_address());
                            }

                            //营业执照
                            if(!TextUtils.isEmpty(companyBean.getSr_license_photo())){
                                // Keeping the saved path lets submit pass its photo check without
                                // a new upload; the image is displayed from a fixed prefix plus
                                // this relative path, and the view is locked for statuses 4 and 5
                                // only when a photo exists.
                                licensePhotoUrl = companyBean.getSr_license_photo();
                                ImageLoader.getInstance().displayImage("https://api.example/"+companyBean.getSr_license_photo() ,licensePhotoView,licenseOptions);
                                if(sr_status == 4 || sr_status == 5) {
                                    licensePhotoView.setClickable(false);
                                }
                            }
                            //开户许可证
                            if(!TextUtils.isEmpty(companyBean.getSr_bk_license_photo())){
                                bankLicensePhotoUrl = companyBean.getSr_bk_license_photo();
                                ImageLoader.getInstance().displayImage("https://api.example/"+companyBean.getSr_bk_license_photo() ,bankLicenseView,bankLicenseOptions);
                                if(sr_status == 4 || sr_status == 5) {
                                    bankLicenseView.setClickable(false);
                                }
                            }
                            //门头照
                            if(!TextUtils.isEmpty(companyBean.getSr_company_photo())){
                                companyPhotoUrl = companyBean.getSr_company_photo();
                                ImageLoader.getInstance().displayImage("https://api.example/"+companyBean.getSr_company_photo() ,companyPhotoView,companyPhotoOptions);
                                if(sr_status == 4 || sr_status == 5) {
                                    companyPhotoView.setClickable(false);
                                }
                            }
                            //地址
                            JSONObject srCountyObject = dataObject.getJSONObject("sr_county");
                            BankListBean  pro =  gson.fromJson(srCountyObject.getJSONObject("pro").toString(),BankListBean.class);
                            BankListBean  city =  gson.fromJson(srCountyObject.getJSONObject("city").toString(),BankListBean.class);
                            BankListBean  county =  gson.fromJson(srCountyObject.getJSONObject("county").toString(),BankListBean.class);
                            // Region names and codes are kept only on companyBean, which submit
                            // later hands to the confirmation screen.
                            companyBean.setPro(new AddressBean(pro.getName(),pro.getCode()));
                            companyBean.setCity(new AddressBean(city.getName(),city.getCode()));
                            companyBean.setCounty(new AddressBean(county.getName(),county.getCode()));

                        }
                    }else {
                        ToastUtils.showToast(getApplicationContext(),em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure goes only to the base callback, with no toast, so the form simply
            // stays unfilled.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap  bitmap;
        String  filePath;
        switch (requestCode){


            case  requestLicensePhoto://营业执照照片
                // With no Intent there is nothing to read, so the previous image and stored path
                // stay as they were.
                if (data == null){
                    return;
                }
                ArrayList<String> photoPaths=data.getStringArrayListExtra("data");
                // The picker is expected to return at least one path; a missing or empty list
                // would throw here rather than be skipped.
                filePath=photoPaths.get(0);
                try {
                    // The bitmap is shown before the upload starts, so the view changes even if
                    // the upload later fails; a null bitmap clears the view and no upload is made.
                    bitmap=BitmapUtils.decodeSampledBitmap(filePath);
                    licensePhotoView.setImageBitmap(bitmap);
                    if(bitmap != null){
                        // The bitmap is written to a new timestamped file and that file, not the
                        // picked original, is uploaded; type 6 makes the upload callback also
                        // overwrite the name, code and address fields.
                        uploadImage(BitmapUtils.saveBitmapWithTimestamp(bitmap),6);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case  requestBankLicense://开户许可证
                if (data == null){
                    return;
                }
                ArrayList<String>  bankPhotos=data.getStringArrayListExtra("data");
                filePath=bankPhotos.get(0);
                try {
                    bitmap=BitmapUtils.decodeSampledBitmap(filePath);
                    bankLicenseView.setImageBitmap(bitmap);
                    if(bitmap != null){
                        // Type 7 makes the upload callback store the returned path in
                        // bankLicensePhotoUrl.
                        uploadImage(BitmapUtils.saveBitmapWithTimestamp(bitmap),7);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;


            case  requestCompanyPhoto://门头照
                if (data == null){
                    return;
                }
                ArrayList<String> companyPhotos=data.getStringArrayListExtra("data");
                filePath=companyPhotos.get(0);
                try {
                    bitmap=BitmapUtils.decodeSampledBitmap(filePath);
                    companyPhotoView.setImageBitmap(bitmap);
                    if(bitmap != null){
                        // Type 9 makes the upload callback store the returned path in
                        // companyPhotoUrl.
                        uploadImage(BitmapUtils.saveBitmapWithTimestamp(bitmap),9);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case  requestConfirm://信息确认
                // Only an OK result from the confirmation screen passes through: this activity
                // then reports OK to its own caller and closes, so both screens close together.
                if (resultCode  != RESULT_OK){
                    return;
                }
                setResult(RESULT_OK);
                finish();
                break;

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id) {
            //返回
            case  R.id.top_back:
                finish();
                break;
            //对公
            case R.id.ll_public:
                // Switching type empties both the licence and bank paths, so submit demands fresh
                // uploads of both before it will send anything.
                licensePhotoUrl = "";
                bankLicensePhotoUrl = "";
                accountType = "1";
                publicCheckView.setImageResource(R.drawable.check_presed);
                privateCheckView.setImageResource(R.drawable.check_normal);
                accountTypeText.setText(R.string.company_sckhxk);
                // The bank image returns to the placeholder for this type, matching its now empty
                // path.
                bankLicenseView.setImageResource(R.drawable.company_khxk);
                break;
            //对私
            case R.id.ll_private:
                // Same reset as the branch above, but selecting "2" with the alternative prompt
                // and bank placeholder.
                accountType = "2";
                licensePhotoUrl = "";
                bankLicensePhotoUrl = "";
                publicCheckView.setImageResource(R.drawable.check_normal);
                privateCheckView.setImageResource(R.drawable.check_presed);
                accountTypeText.setText(R.string.company_scyhkzm);
                bankLicenseView.setImageResource(R.drawable.company_yhzm);
                break;

            case  R.id.img_yyzz://营业执照
                // All three photo slots open the same picker limited to one image; only the
                // request code differs, and that alone decides which view and upload type the
                // result goes to.
                Intent  licenseIntent=new Intent(OpenCompanyActivity.this, PickOrTakeImageActivity.class);
                licenseIntent.putExtra("extra_nums", 1);
                licenseIntent.putExtra("title", "选择图片");
                startActivityForResult(licenseIntent,requestLicensePhoto);
                break;

            case  R.id.img_khxk://开户许可证
                Intent  bankLicenseIntent=new Intent(OpenCompanyActivity.this, PickOrTakeImageActivity.class);
                bankLicenseIntent.putExtra("extra_nums", 1);
                bankLicenseIntent.putExtra("title", "选择图片");
                startActivityForResult(bankLicenseIntent,requestBankLicense);
                break;
            case  R.id.img_mtz://门头照
                Intent companyPhotoIntent=new Intent(OpenCompanyActivity.this, PickOrTakeImageActivity.class);
                companyPhotoIntent.putExtra("extra_nums", 1);
                companyPhotoIntent.putExtra("title", "选择图片");
                startActivityForResult(companyPhotoIntent,requestCompanyPhoto);
                break;

            case R.id.btn_next:
                submit();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencompany);
        sessionId = SpUtils.getString(this,"session");
        initView();
        loadCompany();//加载页面信息
    }

    //提交资料
    private  void  submit(){
        // Checks run in a fixed order and stop at the first failure with a toast: licence photo,
        // bank photo, company photo, then name, code and address.
        String  licensePhoto=licensePhotoUrl;
        String  bankLicensePhoto=bankLicensePhotoUrl;
        String  companyPhoto=companyPhotoUrl;
        if(licensePhoto.equals("")){
            ToastUtils.showToast(getApplicationContext(), "请上传营业执照");
            return;
        }


        // The message depends on accountType; a value other than "1" or "2" returns with no toast
        // at all.
        if(bankLicensePhoto.equals("")){
            if(accountType.equals("1") ){
                ToastUtils.showToast(getApplicationContext(), "请上传开户许可");
            }else if(accountType.equals("2")){
                ToastUtils.showToast(getApplicationContext(), "请上传银行卡正面");
            }
            return;
        }

        if(companyPhoto.equals("")){
            ToastUtils.showToast(getApplicationContext(), "请上传门头照");
            return;
        }

        // Only an exactly empty string fails; input of spaces alone passes this check.
        String  companyName=shopNameEdit.getText().toString();//商户名
        if(companyName.equals("")){
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrshqc));
            return;
        }

        String  licenseCode=licenseCodeEdit.getText().toString();//营业执照编码
        if(licenseCode.equals("")){
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsryyzzbm));
            return;
        }

        String companyAddress=addressEdit.getText().toString();//公司地址
        if(companyAddress.equals("")){
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrgsjydz));
            return;
        }
        // Only the merchant name is copied into the bean; code, address and photo paths go to the
        // server, while the bean keeps whatever loadCompany put into it.
        if(companyBean == null){
            companyBean = new CompanyBean();
        }
        companyBean.setSr_mer_name(companyName);

        // Encoding runs after the bean is updated so the bean keeps the readable name; for example
        // "A B" becomes "A+B" in the query. UTF-8 is always supported by Java, so the catch is not
        // expected to run.
        try {
            companyName = URLEncoder.encode(companyName, "utf-8");
            licenseCode = URLEncoder.encode(licenseCode, "utf-8");
            companyAddress = URLEncoder.encode(companyAddress, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The session id is appended right after the configured base URL, then each field as a
        // named parameter; the three photo paths and accountType are appended without encoding.
        HttpUtils.getSigned(OpenCompanyActivity.this, AppConfig.companyAuthStepOneUrl + sessionId
                + "&mer_name="+companyName
                + "&address="+companyAddress
                + "&license_code="+licenseCode
                + "&license_photo="+licensePhotoUrl
                + "&company_photo="+companyPhotoUrl
                + "&bk_license_photo="+bankLicensePhotoUrl
                + "&account_type="+accountType
                ,new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {//请求成功
                try {
                    JSONObject itemObject = new JSONObject(s);
                    String em = itemObject.getString("em");
                    int ec = itemObject.getInt("ec");
                    // Only ec 200 opens the confirmation screen with companyBean and accountType;
                    // em is toasted for every parsed response, success included.
                    if (ec == 200){
                        Intent intent = new Intent(OpenCompanyActivity.this,OpenCompanyConfirmActivity.class);
                        intent.putExtra("company",companyBean);
                        intent.putExtra("account_type",accountType);
                        startActivityForResult(intent,requestConfirm);
                    }
                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ToastUtils.showToast(OpenCompanyActivity.this,"请检查网络");
            }
            @Override
            public void onFinish() {
                super.onFinish();
                nextButton.setClickable(true);
                MainUtils.dismissProgressDialog();
            }

            // onStart disables the next button and shows the progress dialog, and onFinish
            // re-enables and dismisses it, so a second tap cannot send a duplicate request while
            // one is running.
            @Override
            public void onStart() {
                super.onStart();
                nextButton.setClickable(false);
                MainUtils.showProgressDialog("请稍候...", OpenCompanyActivity.this);
            }
        });
    }
    /**
     * 上传图片
     */
    private void uploadImage(String imagePath,int imgType){

        // The image file and its numeric type go as multipart form parts; the type decides which
        // field the response updates: 6 licence, 7 bank permit, 9 company photo.
        RequestParams params = new RequestParams();
        params.addFormDataPart("image", new File(imagePath));
        params.addFormDataPart("type",imgType);
        String urlStr = AppConfig.imgUploadUrl + sessionId;
        //时间戳
        String timeStamp = System.currentTimeMillis()+"";
        String url = urlStr + "&time_stamp="+timeStamp;
        //签名
        url = url + "&sign_str="+Md5Utils.generateSign(url);
        HttpUtils.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                try {
                    JSONObject itemObject = new JSONObject(s);
                    int ec = itemObject.getInt("ec");
                    String  em = itemObject.getString("em");
                    // em is toasted before ec is checked, so the server message appears for both
                    // outcomes.
                    ToastUtils.showToast(getApplicationContext(),em);
                    if(ec == 200){
                        JSONObject  dataObject = itemObject.getJSONObject("data");
                        String urlPath = dataObject.getString("url");
                        // An empty url even with ec 200 counts as a failed upload and leaves the
                        // stored path unchanged.
                        if(urlPath.equals("")){
                            ToastUtils.showToast(getApplicationContext(), "图片上传失败");
                        }else{
                            // For the licence the response also carries reg_num, name and address,
                            // which overwrite what the user typed in those three fields; if any of
                            // them is missing getString throws and the licence path is not stored.
                            if(imgType == 6){//营业执照
                                String regNum = dataObject.getString("reg_num");
                                String mchName = dataObject.getString("name");
                                String address = dataObject.getString("address");
                                shopNameEdit.setText(mchName);
                                licenseCodeEdit.setText(regNum);
                                addressEdit.setText(address);
                                licensePhotoUrl = urlPath;
                            }else if(imgType == 7){//开户许可证
                                bankLicensePhotoUrl = urlPath;
                            }else if(imgType == 9) {//门头照
                                companyPhotoUrl = urlPath;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed upload leaves the previously stored path in place, though the view
                // already shows the newly picked bitmap.
                super.onFailure(errorNo, strMsg);
                ToastUtils.showToast(getBaseContext(), "上传失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The progress dialog is the shared one in MainUtils, shown in onStart and
                // dismissed here whether the upload succeeded or failed.
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                MainUtils.showProgressDialog("正在上传图片...", OpenCompanyActivity.this);
            }

            @Override
            public void onProgress(int progress, long networkSpeed,
                                   boolean isDone) {
            }
        });


    }

}
