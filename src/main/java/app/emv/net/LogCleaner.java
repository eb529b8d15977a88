/*
 * Removes older files from a log directory, driven by name order rather than file times. The names
 * are sorted; if the last one is today's yyyyMMdd.log, that file is kept. The newest remaining
 * file is described and sent through the LogUploader, and a failed upload keeps that file as well.
 * deleteOldLogs is synchronized, so a run on the background thread and a direct call on the same
 * instance do not overlap.
 */
package app.emv.net;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志清理工具类
 * 按文件名（而不是修改时间）排序，上报最近一份非当天日志的信息后，
 * 一次性删除日志目录下较旧的日志文件。
 */
public final class LogCleaner {
    /** 日志目录 */
	private File logDir = null;
	/** 日志上传器 */
	private LogUploader uploader = null;
	
	/**
	 * 构造方法
	 * @param logDirPath 日志文件夹
	 * @param uploader 日志上传器
	 */
	public LogCleaner(String logDirPath, LogUploader uploader) {
		logDir = new File(logDirPath);
		this.uploader = uploader;
	}
	
	/**
	 * 构建错误信息 JSON
	 * @param errorMsg 错误消息
	 * @return JSON 字符串
	 */
	private static String buildErrorJson(String errorMsg) {
		// Any exception while filling the object yields an empty string, which is then uploaded as
		// is.
		JSONObject errorJson = new JSONObject();
		try {
			errorJson.put("type", "id");
			errorJson.put("error", errorMsg);
		} catch (Exception e) {
			return "";
		}
		return errorJson.toString();
	}
	
	private static void cleanUp(LogCleaner myself) throws JSONException {
		myself.deleteOldLogs();
	}

	private void startCleanupThread() {
		new Thread(new TaskRunnable(this)).start();
	}

	/**
	 * 删除日志目录下的旧日志文件，当天的日志文件始终保留；
	 * 上报失败时同时保留最近一份非当天的日志。
	 * @throws JSONException 
	 */
	final synchronized void deleteOldLogs() throws JSONException {
		// 如果没有指定日志文件夹或者日志文件夹不存在或者是另外一个文件, 结束方法
		if(logDir==null) {
			return;
		}
		if(!logDir.exists() || !logDir.isDirectory()) {
			return;
		}
		
		String[] fileList = logDir.list();
		// 日志目录为空，不需要处理
		if(fileList.length == 0) return;
		
		List<String> lst = new ArrayList<String>();
		for(String filename : fileList) {
			lst.add(filename);
		}
		
		// Lexicographic order puts the newest yyyyMMdd.log last; files named in other formats are
		// sorted into the same sequence.
		Collections.sort(lst);							
		String lastFileName = lst.get(lst.size()-1);
		
		// Example: three names with today's last gives firstIndex 2, and the report covers the
		// second name; a failed upload lowers it to 1, so only the first file is deleted.
		int firstIndex = lst.size();   //需要删除的文件个数（从排序后的第一个文件开始）
		Date now = Calendar.getInstance().getTime();
        String todayLogFileName = new SimpleDateFormat("yyyyMMdd").format(now) + ".log";
            
        if (lastFileName.equals(todayLogFileName)) {
            // With today's file as the only entry there is nothing older to report or delete.
            if (lst.size() < 2) return;
            lastFileName = lst.get(lst.size() - 2);
            firstIndex = lst.size() - 1;
        }

        String info = LogFileNames.describe(logDir.getAbsolutePath(),
				lastFileName);
		String jsonInfo = LogCleaner.buildErrorJson(info);
		// The reported file always sits at index firstIndex - 1, so decrementing on failure keeps
		// exactly that file.
		if(!uploader.upload(jsonInfo)) {
			//不删除最后一次的日志
			firstIndex = firstIndex - 1;
		}
		
		for (int i = 0;i < firstIndex;i++) {
			// 删除数组中的原先较旧的日志文件
			String logFile = lst.get(i);
			new File(logDir,logFile).delete();
		}
	}
}
