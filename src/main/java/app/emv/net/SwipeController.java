/*
 * Drives a Bluetooth device through BlueManager and turns its callbacks and command results into
 * listener calls on the main thread. Most state is static, so every instance shares one
 * BlueManager, one pair of listeners, the busy flag and the cached QR status. A command checks
 * readiness with checkBlueReady, sets busy, waits out the 500 ms gap since the last command, then
 * runs the blocking BlueManager call on a new thread. Results and errors are posted as numeric
 * codes to MessageHandler or ErrorHandler, which call SwipeListener or BlueDeviceListener and
 * clear busy. A failed connection can trigger one retry with the direct-connect mode flipped.
 */
package app.emv.net;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alvadex.libqrcode.model.DcBlueDevice;
import com.alvadex.libqrcode.model.TlvItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

//通讯逻辑
class SwipeController {
	/**
	 * Static, so the listener set through any instance receives the callbacks of every instance.
	 */
	private static SwipeListener swipeListener;
	private static BlueDeviceListener blueListener;
	/**
	 * Device from the latest new-device scan callback; it is stored before code 1063 is posted,
	 * and MessageHandler reads it when handling that code.
	 */
	private static DcBlueDevice foundDevice;
	/**
	 * Snapshot of BlueManager's device list, rebuilt by collectDevices on each new-device
	 * callback; being copy-on-write, the retry loop iterates a snapshot even while another thread
	 * clears and refills it.
	 */
	private static List<DcBlueDevice> scannedDevices = new CopyOnWriteArrayList<DcBlueDevice>();
	/**
	 * Map from the last getDeviceInfo or getQRCode call; reset sets it to null.
	 */
	private static Map<String, String> deviceInfo = null;
	/**
	 * True while a device command is in flight; checkBlueReady rejects new commands with 1007
	 * while it is set, and most result codes clear it.
	 */
	private static boolean busy = false;

	private List<String> scanFilter = new ArrayList<String>();
	private static BlueManager blueManager;
	private static boolean transResult;
	private static boolean shutDownResult = false;
	private final int maxRetries = 100;
	private final int permissionRequestCode = 99;
	private Context context;
	/**
	 * Set by disconnectDevice and cleared by the next successful connection or handled 1004; while
	 * it is set, 1004 does not call onDisconnected.
	 */
	private static boolean disconnecting = false;
	private char mode = 0;
	private int batteryLevel = 0;
	/**
	 * Address and timeout (seconds) of the last connectDevice call, reused by the automatic retry
	 * and the scan-driven reconnect.
	 */
	private String connectAddress;
	private long connectTimeout;
	/**
	 * Either 0 or 1: it becomes 1 when a failed connect starts the mode-switch retry, so a second
	 * failure reports 1002 instead of retrying again.
	 */
	private static int reconnectTimes = 0;
	static String qrCode;
	/**
	 * Cached device QR status; -1 means unknown and makes getQRCode and showQRCode query it first.
	 * It is reset to -1 on every connect and disconnect.
	 */
	private static int qrCodeStatus = -1;

	/**
	 * Both handlers are bound to the main looper, so listener callbacks arrive on the UI thread
	 * whichever thread posts the code.
	 */
	private static Handler normalHandler = new MessageHandler();
	private static Handler errorHandler = new ErrorHandler();




	/**
	 * Sets global BLE support from ProtocolConstants.disableBle and the API level (BLE needs API
	 * 18), then creates the shared BlueManager only if none exists; later instances reuse it and
	 * this callback.
	 */
	SwipeController(Context context){
		this.context = context;
		Logger.info("DCSwipeCtrl,context="+context);
		if (ProtocolConstants.disableBle){
			setBleSupported(false);
		}else {
			setBleSupported(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2);
		}
		if (blueManager==null){
			Logger.debug("create mBlueManager");
			blueManager = BlueManager.createManager(context, new BlueCallback() {
				@Override
				public void onConnectStateChanged(int state, DcBlueDevice device) {
					Logger.debug("con state::" + state+",mBlueReconnectTimes::"+reconnectTimes+",isSupportBle::"+ ProtocolConstants.supportBle+",isSupportAutoSwitch::"+ ProtocolConstants.supportAutoSwitch);
					if (state == 0) {//连接失败
						// On the first failure, when BLE and auto switch are both supported, flip
						// direct-connect mode and retry the same address with a fixed 10 second
						// timeout rather than the caller's.
						if (reconnectTimes==0&&ProtocolConstants.supportBle&& ProtocolConstants.supportAutoSwitch){
							Logger.debug("蓝牙模式切换连接");
							if (ProtocolConstants.directConnect){
								setDirectConnect(false);
							}else {
								setDirectConnect(true);
							}
							reconnectTimes++;
							Logger.debug("直接连接");
							connectDevice(connectAddress,10);
						}else {
							Logger.debug("蓝牙连接失败");
							reconnectTimes = 0;
							if (normalHandler!=null){
								normalHandler.sendEmptyMessage(1002);
							}
						}
					} else if (state == 1) {//连接成功
						reconnectTimes = 0;
						disconnecting = false;
						qrCodeStatus = -1;
						Logger.debug("连接成功QRCodestatus = "+qrCodeStatus);
						if (normalHandler!=null){
							normalHandler.sendEmptyMessage(1001);
						}
					} else {//断开连接
						reconnectTimes = 0;
						qrCodeStatus = -1;
						Logger.debug("断开连接QRCodestatus = "+qrCodeStatus);
						if (normalHandler!=null){
							normalHandler.sendEmptyMessage(1004);
						}
					}
				}

				@Override
				public void onScanStateChanged(int state, DcBlueDevice device) {
					Logger.debug("scan state::" + state);
					if (state == 1) {//扫描到新设备
						collectDevices();
						// During a pending mode-switch retry, a found device with the remembered
						// address stops the scan and reconnects with the caller's timeout;
						// otherwise the device goes to BlueDeviceListener through 1063.
						if (reconnectTimes== 1){ //蓝牙扫描切换连接
							for (int i = 0; i < scannedDevices.size(); i++) {
								if (connectAddress.equals(scannedDevices.get(i).getAddress())) {
									Logger.debug("找到了同Mac不同模式的设备");
									stopScan();
									connectDevice(connectAddress, connectTimeout);
									break;
								}
							}
						}else {
							if (normalHandler!=null){
								foundDevice = device;
								normalHandler.sendEmptyMessage(1063);
							}
						}
					} else if (state == 0) {//扫描结束
						if (normalHandler!=null){
							normalHandler.sendEmptyMessage(1064);
						}
					}else if (state == 2) {
						if (reconnectTimes== 1){
							reconnectTimes = 0;
							if (normalHandler!=null){
								normalHandler.sendEmptyMessage(1002);
							}
						}else {
							if (normalHandler!=null){
								normalHandler.sendEmptyMessage(1064);
							}
						}
					}else if (state == 3) {
						if (errorHandler!=null){
							errorHandler.sendEmptyMessage(2017);
						}
					}
				}

				@Override
				public void onNotConnected() {
					if (normalHandler!=null){
						normalHandler.sendEmptyMessage(1003);
					}
				}
			});
		}
	}

	/**
	 * Receives failure codes posted by this class and by the BlueManager calls that are given this
	 * handler.
	 */
	private static class ErrorHandler extends Handler{
		public ErrorHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Logger.debug("错误流程："+msg.what+","+ErrorCodes.describe(msg.what));
			// 1071 and 2006 are rerouted into the normal flow as cancel and disconnect. Every
			// other code goes to onError and, except 1007, clears busy.
			if (1071==msg.what){
				normalHandler.sendEmptyMessage(1071);
			} else if (2006 == msg.what) {
				normalHandler.sendEmptyMessage(1004);
			} else {
				if (swipeListener!=null)
					swipeListener.onError(msg.what+"",ErrorCodes.describe(msg.what));
				// 1007 is the busy rejection itself, so clearing busy there would free a command
				// that is still running.
				if (1007 != msg.what)
					busy = false;

			}
		}
	}

	/**
	 * Turns result codes into listener callbacks; every case except 1001, 1063, 1064, 1068 and
	 * 1071 clears busy so the next command can start. Codes with no case are only logged.
	 */
	private static class MessageHandler extends Handler{
		public MessageHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Logger.debug("正常流程："+msg.what);
			switch (msg.what){
				case 1001://连接成功
					if (swipeListener!=null){
						swipeListener.onConnected();
					}
					break;
				case 1004://断开连接
					busy = false;
					// disconnecting swallows onDisconnected once for a disconnect this class asked
					// for, then is cleared so later drops are reported.
					if (swipeListener!=null && !disconnecting){
						swipeListener.onDisconnected();
					}
					disconnecting = false;
					break;
				case 1003://未连接
					busy = false;
					if (swipeListener!=null){
						swipeListener.onDisconnected();
					}
					break;
				case 1064://扫描结束
					if (blueListener!=null)
						blueListener.onScanEnded();
					break;
				case 1002://连接失败
					busy = false;
					if (swipeListener!=null)
						swipeListener.onConnectFailed();
					break;
				case 1068://开始扫描
					if (blueListener!=null)
						blueListener.onScanStarted();
					break;
				case 1063://扫描到新设备
					if (blueListener!=null)
						blueListener.onDeviceFound(foundDevice);
					break;
				case 1071:
					if (swipeListener!=null){
						swipeListener.onTransCancelled();
					}
					break;
				case 1065://设备信息
					busy = false;
					Logger.debug("mIDCPosSwipeListener==null?"+(swipeListener==null));
					if (swipeListener!=null){
						// The map is passed to onDeviceInfo unchanged; 1065 is posted only after
						// deviceInfo was set non-null.
						String temp=deviceInfo.get("FIRMARE_VERSION");
						try{
							temp.split("#")[1].substring(0, 3);
						}catch(Exception e){
							Logger.debug("解析出错,直接原值返回");
							e.getMessage();
						}
						swipeListener.onDeviceInfo(deviceInfo);
					}
					break;
				case 1066://二维码
					busy = false;
					Logger.debug("mIDCPosSwipeListener==null?"+(swipeListener==null));
					if (swipeListener!=null){
						swipeListener.onQrCode(qrCode);
					}
					break;
				case 1076://显示二维码结果
					busy = false;
					Logger.debug("mIDCPosSwipeListener==null?"+(swipeListener==null));
					if (swipeListener!=null){
						swipeListener.onTransResult(transResult);
					}
					break;
				case 1077://二维码状态
					busy = false;
					Logger.debug("mIDCPosSwipeListener==null?"+(swipeListener==null));
					if (swipeListener!=null){
						swipeListener.onQrCodeStatus(qrCodeStatus);
					}
					break;
			}
		}
	}

	/**
	 * Replaces the listener for all instances, since the field is static.
	 */
	void setSwipeListener(SwipeListener listener){
		Logger.debug("......enter 交易监听 ......");
		swipeListener = null;
		swipeListener = listener;
	}

	void setBlueListener(BlueDeviceListener listener){
		Logger.debug("......enter 扫描监听......");
		blueListener = null;
		blueListener = listener;
	}
	/** 连接是否成功 */
	boolean isBlueManagerReady() {
		// Reports false when no BlueManager exists, for example after reset, instead of throwing.
		boolean bleManagerState = false;
		if (null != blueManager) {
			bleManagerState = blueManager.isConnected();
		}
		else {
			Logger.debug("......mBlueManager is null");
		}
		return bleManagerState;
	}

	/**
	 * The filter array becomes a list, or null when the array is null or empty; timeout is in
	 * seconds and goes to BlueManager in milliseconds. 1068 is queued before discovery starts, so
	 * onScanStarted precedes any onDeviceFound.
	 */
	void startScan(String[] filter,long timeout){
		Logger.debug("......enter startScan ......"+blueManager);
		List<String> temp = null;
		if (filter!=null&&filter.length!=0){
			temp = new ArrayList<>();
			for (int i = 0;i<filter.length;i++){
				temp.add(filter[i]);
			}
		}
		normalHandler.sendEmptyMessage(1068);
		blueManager.setNameFilter(temp);
		blueManager.startDiscovery(errorHandler,timeout*1000);
	}

	void stopScan() {
		Logger.debug("......enter stopScan ......"+blueManager);
		if (blueManager!=null){
			blueManager.stopDiscovery();
		}
	}

	DcBlueDevice getDevice(){
		return blueManager.getConnectedDevice();
	}

	/**
	 * deviceName is compared with getAddress, so it must be a device address. In direct-connect
	 * mode the matching device's scan record sets the direct and auto-switch flags; otherwise both
	 * are cleared. Example: timeout 15 is passed to startConnect as 15000 ms.
	 */
	void connectDevice(String deviceName,long timeout){
		connectAddress = deviceName;
		connectTimeout = timeout;
		Logger.debug("......enter connectDevice ......"+blueManager);
		if (ProtocolConstants.disableBle){
			setDirectConnect(false);
			setAutoSwitchSupported(false);
		}else {
			if (ProtocolConstants.directConnect){
				Logger.debug("连接类型处理");
				List<DcBlueDevice> deviceList = blueManager.getDeviceList();
				for (DcBlueDevice btd:deviceList){
					if (deviceName.equals(btd.getAddress())){
						parseBleCapability(btd.getScanRecord());
					}
				}
			}else {
				setDirectConnect(false);
				setAutoSwitchSupported(false);
			}
		}
		blueManager.startConnect(errorHandler, deviceName,timeout * 1000);
	}

	void disconnectDevice() {
		disconnecting = true;
		Logger.debug("......enter disconnectDevice ......"+blueManager);
		if (blueManager!=null){
			Runnable disconnect = new Runnable() {
				@Override
				public void run() {
					blueManager.disconnectDevice();
				}
			};
			// The disconnect runs 500 ms later on the main thread; disconnecting is already set,
			// so the resulting 1004 does not reach onDisconnected.
			normalHandler.postDelayed(disconnect, 500);
		}
	}

	/**
	 * Destroys and drops the shared BlueManager and clears cached state but keeps the listeners; a
	 * new SwipeController is needed to create a BlueManager again.
	 */
	void reset(){
		Logger.debug("......enter resetSwiperController ......"+blueManager);
		busy = false;
		scannedDevices.clear();
		deviceInfo = null;
		if (blueManager!=null){
			blueManager.onDestroy();
		}
		blueManager = null;
		Logger.debug("......enter resetSwiperController finished ......");
	}
	public void releaseBlue(){
		blueManager.onDestroy();
		blueManager = null;
	}

	/**
	 * When connected, sends the cancel on a new thread without touching busy; when not connected,
	 * reports 1003; with no BlueManager it does nothing.
	 */
	void cancelTrans(){
		Logger.debug("......enter cancelTrans ......");
		if (blueManager!=null){
			if (blueManager.isConnected()){
				throttleCommands();
				Runnable shutDown = new Runnable() {
					@Override
					public void run() {
						blueManager.cancelTransfer();
					}
				};
				Thread thread = new Thread(shutDown);
				thread.start();
			}else {
				normalHandler.sendEmptyMessage(1003);
			}
		}
	}


	void setConfigFlag(boolean flag){
		ProtocolConstants.configFlag = flag;
	}

	private void setDirectConnect(boolean directConnect) {
		// Forced false below API 18 whatever the argument; setAutoSwitchSupported does the same.
		ProtocolConstants.directConnect = directConnect&&android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	private static void setBleSupported(boolean ble){
		ProtocolConstants.supportBle = ble;
	}

	private void setAutoSwitchSupported(boolean autoSwitch){
		ProtocolConstants.supportAutoSwitch = autoSwitch&&android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	void getDeviceInfo(){
		Logger.debug("......enter getDeviceInfo ......");
		if (checkBlueReady()) return;
		// busy is set on the caller's thread before the worker starts, so a second command issued
		// at once is rejected with 1007. A null result posts no 1065 and only clears busy.
		busy = true;
		throttleCommands();
		Runnable getDeviceInfoHandler = new Runnable() {
			@Override
			public void run() {
				busy = true;
				deviceInfo = blueManager.getDeviceInfo(errorHandler);
				if (deviceInfo!=null)
					normalHandler.sendEmptyMessage(1065);
				busy = false;
			}
		};
		Thread thread = new Thread(getDeviceInfoHandler);
		thread.start();
	}

	void getQRCode(int channel){
		Logger.debug("......enter getQRCode ......");
		if (checkBlueReady()) return;
		busy = true;
		throttleCommands();
		Runnable getQRCodeHandler = new Runnable() {
			@Override
			public void run() {
				Logger.debug("获取的状态值"+qrCodeStatus);
				// A status of -1 triggers one blocking query here; any status other than 1 reports
				// 2011 and returns, and ErrorHandler then clears busy.
				if (qrCodeStatus == -1){
					queryQrCodeStatus();
				}
				if (qrCodeStatus != 1){
					errorHandler.sendEmptyMessage(2011);
					return;
				}
				busy = true;
				// The returned map replaces deviceInfo, and its QRCODE entry becomes qrCode for
				// onQrCode.
				deviceInfo = blueManager.getQRCode(channel,errorHandler);
				if (deviceInfo!=null){
					qrCode = deviceInfo.get("QRCODE");
					normalHandler.sendEmptyMessage(1066);
				}
				busy = false;

			}
		};
		Thread thread = new Thread(getQRCodeHandler);
		thread.start();
	}

	void showQRCode(String qRCode,String QRAPPID,int time){
		Logger.debug("......enter showQRCode ......");
		if (checkBlueReady()) return;
		if (TextUtils.isEmpty(qRCode)){
			Logger.debug("enter 数据错误11 ......");
			errorHandler.sendEmptyMessage(1009);
			return;
		}
		// The text is encoded as GBK bytes in upper-case hex; if encoding fails the original text
		// is kept. Example: "AB" becomes "4142", so more than 100 bytes exceeds the 200-character
		// limit and reports 1009.
		try {
			qRCode = BytesUtil.bytesToHexUpper(qRCode.getBytes("GBK"));
		} catch (Exception e1) {
		}
		if (TextUtils.isEmpty(qRCode)||qRCode.length()>200){
			Logger.debug("enter 数据错误22 ......");
			errorHandler.sendEmptyMessage(1009);
			return;
		}
		int reTime = time;
		// A time of 0 becomes 30.
		if (reTime==0)
			reTime = 30;
		// Left-pads QRAPPID with '0' to two characters: "5" becomes "05"; "123" gives a negative
		// ef, so it is kept as is.
		int ef = 2-QRAPPID.length();
		for (int j=0;j<ef;j++){
			QRAPPID = '0'+QRAPPID;
		}
		final String finalqRCode = qRCode;
		final String finalQRAPPID = QRAPPID;
		final int finalReTime = reTime;

		busy = true;
		throttleCommands();
		transResult = false;
		Runnable showQRCodeTrans = new Runnable() {
			@Override
			public void run() {
				Logger.debug("获取的状态值"+qrCodeStatus);
				if (qrCodeStatus ==-1){
					queryQrCodeStatus();
				}
				// Needs cached status 2, else reports 2010; once the call runs, its boolean result
				// is reported through 1076 whether true or false.
				if (qrCodeStatus != 2){
					errorHandler.sendEmptyMessage(2010);
					return;
				}
				busy = true;
				transResult = blueManager.showQRCode(finalqRCode,finalQRAPPID,finalReTime);
				normalHandler.sendEmptyMessage(1076);
				busy = false;
			}
		};
		Thread thread = new Thread(showQRCodeTrans);
		thread.start();
	}

	/**
	 * Queries the device regardless of the cache and stores the value, which refreshes the status
	 * getQRCode and showQRCode check.
	 */
	void getQrCodeStatus(){
		Logger.debug("......enter getQRCodeStatus ......");
		if (checkBlueReady()) return;
		busy = true;
		throttleCommands();
		Runnable getQRCodeStatusHandler = new Runnable() {
			@Override
			public void run() {
				busy = true;
				qrCodeStatus = blueManager.getQRCodeStatus();
				normalHandler.sendEmptyMessage(1077);
				busy = false;
			}
		};
		Thread thread = new Thread(getQRCodeStatusHandler);
		thread.start();
	}
	/**
	 * Runs on the calling worker thread without readiness checks; it clears busy on return, so its
	 * callers set busy again before their main command.
	 */
	private int queryQrCodeStatus(){
		Logger.debug("......enter getQRCodeStatusPrivate ......");
		throttleCommands();
		busy = true;
		qrCodeStatus = blueManager.getQRCodeStatus();
		busy = false;
		return qrCodeStatus;
	}

	/**
	 * Returns true when a command must not run: not connected posts 1003, busy posts 1007. Callers
	 * return at once on true.
	 */
	private boolean checkBlueReady() {
		if (!isBlueManagerReady()) {
			normalHandler.sendEmptyMessage(1003);
			return true;
		} else if (busy) {
			errorHandler.sendEmptyMessage(1007);
			return true;
		} else {
			return false;
		}
	}

	private void showPermissionDialog() {
		// The negative button opens this app's system details settings; the positive button only
		// dismisses.
		new AlertDialog.Builder(context)
				.setTitle("应用提示")
				.setMessage("已禁用权限，可能会引起蓝牙功能无法使用！请手动授予!")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri packageURI = Uri.parse("package:" + context.getPackageName());
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
				context.startActivity(intent);
			}
		}).show();
	}

	boolean isBusy() {
		return busy;
	}

	private void shutDown(){
		Logger.debug("......enter shutDown ......");
		if (checkBlueReady()) return;
		// busy is set inside the worker here, not before the thread starts; the query result is
		// stored in shutDownResult before 1072 is posted.
		throttleCommands();
		Runnable shurDownHandler = new Runnable() {
			@Override
			public void run() {
				busy = true;
				shutDownResult = blueManager.queryDeviceInfo(errorHandler);
				busy = false;
				normalHandler.sendEmptyMessage(1072);
			}
		};
		Thread thread = new Thread(shurDownHandler);
		thread.start();
	}

	/**
	 * Blocks the calling thread for the device round trip without checkBlueReady or throttling;
	 * busy is true only during the call.
	 */
	public int getBatteryStatus() {
		Logger.debug("enter getBatteryStatus ......");
		batteryLevel = 0;
		busy = true;
		batteryLevel = blueManager.getBatteryStatus();
		busy = false;
		return batteryLevel;
	}

	/**
	 * Sleeps the current thread until 500 ms have passed since CommandBuilder.lastCommandTime; a
	 * command 180 ms after the last one sleeps 320 ms. Most callers run it before starting their
	 * worker, so the caller's own thread may block.
	 */
	private void throttleCommands(){
		long current = System.currentTimeMillis();
		if ((current-CommandBuilder.lastCommandTime)<500){
			SystemClock.sleep(500-(current-CommandBuilder.lastCommandTime));
		}
	}
	/**
	 * Rebuilds scannedDevices from BlueManager's list; an exception is logged and leaves whatever
	 * was added so far.
	 */
	private void collectDevices(){
		try {
			scannedDevices.clear();
			if (blueManager!=null){
				List<DcBlueDevice> list=blueManager.getDeviceList();
				for(DcBlueDevice d:list){
					Logger.info("address::"+d.getAddress());
					scannedDevices.add(d);
				}
			}
		}
		catch(Exception e)  {
			Logger.info(e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * Looks for a TLV with tag FF whose value starts with 5A6867 and ends with A5; the two
	 * characters after that prefix pick the mode: 02 sets direct and auto switch, 03 sets direct
	 * only, anything else clears both. No TLVs or no matching entry also clears both.
	 */
	private void parseBleCapability(byte[] rawBleData){
		ArrayList<TlvItem> tlvs= BytesUtil.parseTlv(rawBleData);
		if (tlvs==null||tlvs.size()==0){
			Logger.info("不支持BLE且不支持切换（外），单模");
			setDirectConnect(false);
			setAutoSwitchSupported(false);
		}else{
			boolean bleSuport=false;
			for (TlvItem tlv:tlvs){
				String temp=tlv.getValue();
				if ("FF".equalsIgnoreCase(tlv.getTag())){
					if ("5A6867".equalsIgnoreCase(temp.substring(0,6))&&"A5".equalsIgnoreCase(temp.substring(temp.length()-2))){
						String ble=temp.substring(6,8);
						if ("02".equalsIgnoreCase(ble)){
							Logger.info("支持BLE且支持切换，双模");
							setDirectConnect(true);
							setAutoSwitchSupported(true);
						}else if ("03".equalsIgnoreCase(ble)){
							Logger.info("支持BLE但不支持切换，单模");
							setDirectConnect(true);
							setAutoSwitchSupported(false);
						}else{
							Logger.info("不支持BLE且不支持切换（内），假双模");
							setDirectConnect(false);
							setAutoSwitchSupported(false);
						}
						bleSuport=true;
						break;
					}
				}
			}
			if (!bleSuport){
				Logger.info("不支持BLE且不支持切换，单模");
				setDirectConnect(false);
				setAutoSwitchSupported(false);
			}
		}
	}

	/**
	 * Returns true only when it had to ask for fine location, which can happen only on API 23 and
	 * above; the answer comes back to the activity with request code 99.
	 */
	private boolean requestLocationPermission(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT< 23){
			return false;
		}
		if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},permissionRequestCode);
			return true;
		}else {
			return false;
		}
	}
}
