/*
 * Collects static helpers for URL filtering, input checks, location text, file deletion, check
 * digits, logout and dialogs. The shared state is lastClickTime, read and written by isFastClick,
 * and progressDialog, kept between showProgressDialog and dismissProgressDialog so one loading
 * dialog can be reused per Activity. logout and clearCacheAndGoMain send the stored session to the
 * logout URL. When the reply's ec is 200, they delete the local folders through deleteRecursively
 * and return to MainActivity. isValidCheckDigit depends on computeCheckDigit and treats its 'N'
 * result as invalid.
 */
package com.quateza.mainutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.dsmobleps.R;
import com.quateza.ui.MainActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.LocationUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUtils {

    /**
     * Time of the previous isFastClick call in milliseconds; it starts at 0, so the first call
     * never counts as fast.
     */
    private static long lastClickTime;
    //去除广告
    public static boolean isAdUrl(Context context,String url){
        String[] adBlockUrs = context.getResources().getStringArray(R.array.adBlockUr);
        // Any array entry found anywhere in the url counts, so a short entry can match many
        // addresses; the first hit ends the scan.
        for (String u : adBlockUrs){
            if (url.contains(u))
                return true;
        }
        return false;
    }
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();  
        // Every call, fast or not, moves lastClickTime forward, so a run of taps 900 ms apart
        // keeps returning true.
        boolean isFast = time - lastClickTime < 1000;
        lastClickTime = time;     
        return isFast;   
    }
    //判断是否为中文
	public static boolean isChinese(String str) {
		// An empty string returns true because the loop never runs; the first character outside
		// the range returns false at once.
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (!(ch >= '\u4e00' && ch < '\u9fa5')) {
				return false;
			}
		}
		return true;
	}
	//判断数据库
	public static PersonDBManager getPersonDBManager(Context context){
		// A new manager is built on each call; nothing is cached here.
		PersonDBManager mPersonDBManager = new PersonDBManager(context);
		return mPersonDBManager;
	}
	 
	  
    public static boolean containsSpecialChar(String s) {
    	  // The class holds single ASCII and full-width punctuation, including space and
    	  // underscore, plus newline, carriage return and tab; find() reports any one occurrence,
    	  // so "a b" gives true.
    	  String regex="[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
	    	  Pattern p = Pattern.compile(regex);
	    	  Matcher matcher = p.matcher(s);
	    	  return matcher.find();
    	  
    }

    public static boolean isBlockedDomain(String url){
        // Entries are appended to the list returned by MyApplication before the scan, and a url
        // matches when it contains any entry as a substring.
        List<String> blockedDomains = MyApplication.getSharedList();

        blockedDomains.add("95516.com");
        blockedDomains.add("trusted-pay.example");
        blockedDomains.add("trusted-mall.example");

        for (int i=0;i<blockedDomains.size();i++){
            if (url.contains(blockedDomains.get(i)))
                return true;
        }
        return false;
    }
    //判断手机格式是否正确
    public static boolean isValidPhone(String mobiles) {
        // Spaces are stripped first, so "138 0013 8000" becomes "13800138000", which matches: a 1,
        // then 3 to 9, then nine digits, eleven in all, since matches() needs the whole string to
        // fit.
        String num = mobiles.replaceAll(" ","");
        if (TextUtils.isEmpty(num)) {
            return false;
        } else {
            String regExp = "[1][3456789]\\d{9}";
            return num.matches(regExp);
        }
    }

    public static String getLongitude(Context mContext){
        // Returns the coordinate as the double's text form, or an empty string when no location is
        // available.
        Location l = LocationUtils.getInstance(mContext).getLocation();
        if(l!=null){
            return l.getLongitude()+"";
        }
        return "";
    }
    public static String getLatitude(Context mContext){
        Location l = LocationUtils.getInstance(mContext).getLocation();
        if(l!=null){
            return l.getLatitude()+"";
        }
        return "";
    }

    public static String getAppTag(Context context){
        // The context argument is not used; the value comes from MyApplication.
        return MyApplication.sharedText;
    }

    public static  void deleteRecursively(File file) {
        // A path that is neither a file nor a directory, such as one that does not exist, is left
        // alone.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            // listFiles() returns null when the directory can't be read; then, as when it is
            // empty, only the directory itself is deleted.
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            for(File f : childFile){
                deleteRecursively(f);
            }
            // Children are removed first because File.delete() fails on a non-empty directory.
            file.delete();
    }
    }

    /**
     * Computes the check digit for the given number.
     * <p>
     * Algorithm:
     * <ol>
     *   <li>
     *     Beginning with the right-most digit of the number, removing one digit at a time, every second (alternating) digit is doubled
     *   </li>
     *   <li>
     *     Add the digits of the multiples from above, to the digits that were not doubled, for all remaining digits
     *   </li>
     *   <li>
     *     The result should be a number divisible by 10 with no remainder
     *   </li>
     * </ol>
     * </p>
     *
     * @param isrc Number without check digit
     * @return Check digit value, or 'N' if the input is not a digit string
     */
    public static char computeCheckDigit(final String isrc) {
        // Null, blank or anything other than only digits yields 'N' instead of a digit.
        if (
                (isrc == null) || (isrc.trim().length() == 0) || !isrc.matches("\\d+")
                ) return 'N';
        int total = 0;
        int index = 0;
        final char[] chars = isrc.trim().toCharArray();
        // Walks from the right; index 0 (the right-most digit) and every second digit after it are
        // doubled, and a doubled value over 9 adds its two digits, e.g. 9 gives 18, counted as
        // 1+8=9.
        for (int i = chars.length - 1; i >= 0; i--) {
            final int n = ((int) chars[i]) - 48;
            total += (index % 2 == 0) ?
                    ((n * 2) / 10) + ((n * 2) % 10) :
                    n;
            index++;
        }
        // The check digit brings the total up to a multiple of 10: for "12", 2 doubles to 4, plus
        // 1 gives 5, so the result is '5'; a total already ending in 0 gives '0'. 48 is the code
        // of '0'.
        final int modulo = total % 10;
        return ((modulo == 0) ? ((char) 48) : ((char) (10 - modulo + 48)));
    }

    /**
     * Single loading dialog shared by showProgressDialog and dismissProgressDialog.
     */
    private static ProgressDialog progressDialog;
    public static void logout(final Context context){
        // The stored session value is appended to the logout URL.
        String url = AppConfig.userLoginOutUrl+ SpUtils.getString(context,"session");
        HttpUtils.getSigned(context,url,new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    JSONObject resObj = new JSONObject(res);
                    // ec 200 marks success; em is the server's message, shown as a toast in both
                    // branches.
                    int ec = resObj.getInt("ec");
                    String em = resObj.getString("em");
                    if(ec == 200){
                        File f= new File(Environment.getExternalStorageDirectory().getPath()
                                + "/xinzg/");
                        if (f.exists()) {
                            deleteRecursively(f);
                        }
                        deleteRecursively(new File(AppConfig.appDir));
                        // Preferences are cleared before againlogin is written, so the flag
                        // survives the clear.
                        SpUtils.clear(context);
                        SpUtils.putString(context, "againlogin", "1");
                        PersonDBManager personDBManager = new PersonDBManager(context);
                        personDBManager.deletePerson();
                        ToastUtils.showToast(context, em);
                        Intent intent = new Intent(context, MainActivity.class);
                        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward and
                        // finishes activities above it; NEW_TASK is needed when context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        // The actions are literal strings, so receivers must register for exactly
                        // these texts.
                        final Intent intent4 = new Intent("Intent.ACTION_NOLOGIN");
                        context.sendBroadcast(intent4);

                        //主即时刷新
                        Intent intent2 = new Intent("Intent.ACTION_INSERT_MAIN");
                        context.sendBroadcast(intent2);
                    }else{
                        ToastUtils.showToast(context, em);
                    }
                }  catch (JSONException e) {
                    // A reply that is not valid JSON or lacks ec or em is only logged; no local
                    // data is removed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }
    //是否在下载的包
    public static boolean isPackageInstalled(Context context, String packName) {
        boolean installed = false;
        PackageManager localPackageManager = context.getPackageManager();
        // Scans every installed package for an exact name match; a null list gives false.
        List<PackageInfo> installedPackages = localPackageManager.getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if (installedPackages.get(i).packageName.equals(packName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    //退出
    public static void clearCacheAndGoMain(final Context context){
        String url = AppConfig.userLoginOutUrl+ SpUtils.getString(context,"session");
        // Same request as logout, but success only removes the folders and returns to
        // MainActivity: preferences and the person table are kept, no toast is shown and no
        // broadcast is sent.
        HttpUtils.getSigned(context,url,new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    JSONObject resObj = new JSONObject(res);
                    int ec = resObj.getInt("ec");
                    String em = resObj.getString("em");
                    if(ec == 200){
                        File f= new File(Environment.getExternalStorageDirectory().getPath()
                                + "/xinzg/");
                        if (f.exists()) {
                            deleteRecursively(f);
                        }
                        deleteRecursively(new File(AppConfig.appDir));
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else{
                        ToastUtils.showToast(context, em);
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    public static void showProgressDialog(String message, final Activity activity){
        try {
            // The dialog is reused while the Activity stays the same; the message is set on each
            // call.
            if(progressDialog == null || progressDialog.getOwnerActivity() != activity){
                progressDialog = new ProgressDialog(activity);
                progressDialog.setOwnerActivity(activity);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(message);
            // Nothing is shown for an Activity that is finishing, since a dialog needs a live
            // window; the message is still updated.
            if(!activity.isFinishing())
                progressDialog.show();
        }catch (Exception e){
            // Exceptions from creating or showing the dialog are logged and swallowed, so callers
            // never see them.
            e.printStackTrace();
        }
    }

    public static void dismissProgressDialog(){
        try {
            // Does nothing before any dialog has been created; the dialog object is kept for
            // reuse.
            if (progressDialog != null) progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showLoading(String message, Activity activity){
        showProgressDialog(message, activity);
    }

    public static void dismissLoading(){
        dismissProgressDialog();
    }

    //all 为 1 时校验认证状态, 否则校验认证状态和图标权限
    public static void checkAuthForType(Fragment fragment, Runnable runnable, int all){
        AuthHelper.checkAuthForType(fragment, runnable, all);
    }

    /**
     * Checks the last digit of the given number against its computed check digit.
     * <p>
     * Algorithm:
     * <ol>
     * <li>
     * Beginning with the right-most digit of the number (alternatingly doubled, mod10'd and then summed)
     * </li>
     * <li>
     * The result should be a number divisible by 10 with no remainder
     * </li>
     * </ol>
     * </p>
     *
     * @param isrc Number with check digit
     * @return Boolean indicating if the check digit is valid
     */
    public static boolean isValidCheckDigit(final String isrc) {
        // The last character is taken as the check digit and the rest is recomputed; a
        // one-character input leaves an empty prefix, which gives 'N' and so false.
        final char match = computeCheckDigit(isrc.substring(0, isrc.length() - 1));
        if (match == 'N') {
            return false;
        } else {
            // A non-digit final character can never equal the computed digit.
            return isrc.charAt(isrc.length() - 1) == match;
        }
    }

    public static void showConfirmDialog(Context context, String title, String content, final Runnable action){
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button runs action; the dialog closes itself after either
                        // button.
                        action.run();
                    }
                })
                .create().show();
    }

    public static void showTipDialog(Activity activity, String title, String content){
        // The dialog is shown before its texts are set; the views are looked up in this inflated
        // layout, so they exist either way.
        View signTishiView = LayoutInflater.from(activity).inflate(R.layout.pop_signtishi, null);
        final AlertDialog addBankCardDialog = new AlertDialog.Builder(activity)
                .setView(signTishiView)
                .create();
        addBankCardDialog.show();
        TextView title1 = (TextView) signTishiView.findViewById(R.id.tv_title);
        TextView tishi = (TextView) signTishiView.findViewById(R.id.tv_tishi);
        Button btn_confirm = (Button) signTishiView.findViewById(R.id.btn_confirm);
        title1.setText(title);
        tishi.setText(content);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the layout's confirm button closes the dialog through this listener.
                addBankCardDialog.dismiss();
            }
        });
    }

    public static void showTipDialogWithAction(Activity activity, String title, String content, final Runnable action){
        View signTishiView = LayoutInflater.from(activity).inflate(R.layout.pop_signtishi, null);
        final AlertDialog addBankCardDialog = new AlertDialog.Builder(activity)
                .setView(signTishiView)
                .create();
        addBankCardDialog.show();
        TextView title1 = (TextView) signTishiView.findViewById(R.id.tv_title);
        TextView tishi = (TextView) signTishiView.findViewById(R.id.tv_tishi);
        Button btn_confirm = (Button) signTishiView.findViewById(R.id.btn_confirm);
        title1.setText(title);
        tishi.setText(content);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action runs before the dialog is dismissed, so the dialog is still open while it
                // executes.
                action.run();
                addBankCardDialog.dismiss();
            }
        });
    }

    private static final int DEBOUNCE_INTERVAL_MS = 1000;
}
