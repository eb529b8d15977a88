package app.emv.net;

import android.view.View;

import java.util.Date;

/**
 * 日期视图监听器接口
 * 回调日期及其对应的视图
 */
public interface DateViewListener {
	/**
	 * 日期回调
	 * @param date 日期
	 * @param view 视图
	 */
	public void onDateDisplayed(Date date, View view);
}
