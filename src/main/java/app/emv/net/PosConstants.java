package app.emv.net;

/**
 * 刷卡器协议常量类
 * 定义各种数据字段名称，包括卡号、磁道信息、IC卡数据、设备信息等
 */
public class PosConstants {
	// === 基础设备信息 ===
	/** 终端序列号 */
	public final static String TERMINAL_SN = "TERMINALSN";
	/** KSN (Key Serial Number) */
	public final static String KSN = "KSN";
	/** 卡号 */
	public final static String CARD_NUMBER = "CARDNUMBER";
	/** 二磁道数据 */
	public final static String TRACK2 = "TRACK2";
	/** 二磁道数据长度 */
	public final static String TRACK2_LENGTH = "TRACK2LENGTH";
	/** 三磁道数据 */
	public final static String TRACK3 = "TRACK3";
	/** 三磁道数据长度 */
	public final static String TRACK3_LENGTH = "TRACK3LENGTH";
	/** IC卡标记 */
	public final static String IC_CARD_FLAG = "ICCARDFLAG";
	/** 卡类型 */
	public final static String CARD_TYPE = "CRADTYPE";
	/** POS类型 */
	public final static String POS_TYPE = "POSTYPE";
	/** 版本 */
	public final static String VERSION = "VERSION";
	/** IC卡数据 */
	public final static String IC_DATA = "ICDATA";
	/** 是否需要PIN */
	public final static String NEED_PIN = "NEEDPIN";
	/** 卡序列号 */
	public final static String CARD_SEQUENCE = "CRDSQN";
	/** 有效期 */
	public final static String EXPIRED = "EXPIRED";
	/** 随机数 */
	public final static String RANDOM = "RANDOM";
	/** 电池电量 */
	public final static String BATTERY = "BATTERY";
	/** TAG_59 */
	public final static String TAG_59 = "TAG59";
	/** 二维码内容 */
	public final static String QR_CODE = "QRCODE";
	
	// === 版本相关 ===
	/** 代码 01 */
	public final static String CODE_01 = "01";
	/** 固件版本 */
	public final static String FIRMWARE_VERSION = "FIRMARE_VERSION";
	
	// === 保留字段 ===
	/** 保留 08 */
	public final static String KEY_RESERVE_08 = "KEY_RESERVE_08";
	/** 保留 09 */
	public final static String KEY_RESERVE_09 = "KEY_RESERVE_09";
	/** 保留 0A */
	public final static String KEY_RESERVE_0A = "KEY_RESERVE_0A";
	/** 保留 0B */
	public final static String KEY_RESERVE_0B = "KEY_RESERVE_0B";
	/** 保留 0C */
	public final static String KEY_RESERVE_0C = "KEY_RESERVE_0C";
	/** 保留 0D */
	public final static String KEY_RESERVE_0D = "KEY_RESERVE_0D";
}
