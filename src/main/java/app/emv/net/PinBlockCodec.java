/*
 * Builds and decodes the byte strings of a terminal protocol: framed command messages with a
 * length, four serial chars and a check char from BytesUtil.xor, an encrypted PIN block, tag-coded
 * fields, and 8-byte key strings built from hex input and card numbers. All methods are static and
 * share no state, and conversions between hex, bytes and chars go through BytesUtil. mapTagToCode
 * and mapCodeToTag translate field numbers to small codes and back, and encodeField adds flag bits
 * above that code.
 */
package app.emv.net;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class PinBlockCodec {

	/**
	 * 组装指令报文
	 * @param cmdid 指令码
	 * @param msgType 紧跟指令码的字符
	 * @param sts0 流水号第1个字节
	 * @param sts1 流水号第2个字节
	 * @param sts2 流水号第3个字节
	 * @param sts3 流水号第4个字节
	 * @param pinblock 数据部分，可为null
	 * @param suffix 校验字节之前的字符
	 * @return 报文数据
	 */
	public static byte[] buildMessage(char cmdid, char msgType, char sts0, char sts1, char sts2, char sts3,
									  byte[] pinblock, char suffix){
		byte[] rs;

		// The length counts the data bytes plus the four serial chars, written as decimal digits
		// left-padded to four, so an 8-byte pinblock gives "0012". These digits go through
		// hexToBytes and toChars, and the first two chars become the length field.
		String tol = ""+((pinblock == null ? 0 : pinblock.length)+4);
		StringBuilder sb = new StringBuilder(tol);
		for(int i=sb.length(); i<4; i++) sb.insert(0, "0");

		char[] atol = BytesUtil.toChars(BytesUtil.hexToBytes(sb.toString()));
		System.out.println("tol::" + Arrays.toString(atol));

		String strs = "" + atol[0] + atol[1] // tol
				+ sts0 + sts1 + sts2 + sts3; // sn
		System.out.println("rs::" + strs);

		byte[] tb1 = BytesUtil.toBytes(strs);
		System.out.println("tb1::" + Arrays.toString(tb1));

		int tl1 = tb1.length;
		int pl = pinblock != null ? pinblock.length : 0;
		byte[] tbxor = new byte[tl1 + pl];
		System.out.println("tl1:"+tl1+",tbxor:"+tbxor.length);
		System.arraycopy(tb1, 0, tbxor, 0, tl1);
		if(pinblock != null){
			System.arraycopy(pinblock, 0, tbxor, tl1, pl);
		}
		System.out.println("tbXor"+ Arrays.toString(tbxor));

		// The check value covers length, serial and data, but not the command pair or the suffix.
		char xor1 = BytesUtil.xor(tbxor);
		byte[] cmd1 = BytesUtil.toBytes(""+cmdid+msgType);
		int cm1 = cmd1.length;
		byte[] cpl1 = BytesUtil.toBytes(""+suffix+xor1);
		int cp1 = cpl1.length;
		// pos1 is where the data starts after the command and header, and pos2 is where the suffix
		// and check value go; with a null pinblock both are equal.
		int pos1 = cm1+tl1;
		int pos2 = pos1+pl;
		rs = new byte[pos2+cp1];
		System.arraycopy(cmd1, 0, rs, 0, cm1);
		System.arraycopy(tb1, 0, rs, cm1, tl1);
		if(pinblock != null) System.arraycopy(pinblock, 0, rs, pos1, pl);
		System.arraycopy(cpl1, 0, rs, pos2, cp1);

		return rs;
	}

	/**
	 * 加密Pin密码
	 * @param pinchars pin密码原文，帐户密码
	 * @return 加密之后的数据（十六进制字符串）
	 */
	public static String encryptPinBlock(String pinchars){
		int pcl = pinchars.length();
		StringBuilder sb = new StringBuilder(pinchars);
		// Pads the PIN with F up to 14 characters, so PIN 1234 gives 1234FFFFFFFFFF, preceded by
		// the length 4 in hex form.
		for(int i=0; i<14-pcl; i++){
			sb.append("F");
		}
		String spindata = sb.toString();
		String orgdata = BytesUtil.toHex(BytesUtil.toBytes(""+(char)pcl)) + spindata;
		byte[] d1 = BytesUtil.hexToBytes(orgdata);

		// 使用密钥加密pinBlock数据
		byte[] pinencb = BytesUtil.toBytes(ProtocolConstants.encodedCipherA);
		byte[] d2 = CryptoHelper.encrypt(pinencb, d1);
		Logger.log("PinBlock_Enc::"+BytesUtil.toHex(d2));
		return BytesUtil.toHex(d2);
	}

	static String encodeField(int tagN, String valuex){
		char lenx;
		char tagx = mapTagToCode(tagN);

		// 直接跳过不需要的标签
		if(tagx == 0xFF00){
			return "";
		}else{
			// Flag bits go above the code: 128 sets bit 7, 192 sets bits 7 and 6, 64 sets bit 6.
			// Tag 5 maps to code 2 and becomes 194.
			switch (tagN){
				case 4:
				case 10:
				case 19:
				case 20:
				case 24:
				case 28:
				case 39:
				case 251:
				case 252:
					tagx += 128;
					break;
				case 5:
				case 8:
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 25:
				case 26:
				case 33:
				case 34:
					tagx += 192;
					break;
				case 17:
					tagx += 64;
					break;
				default:
					break;
			}
		}
		// The length is a single char holding the value's character count, placed between code and
		// value.
		lenx = (char)valuex.length();
		return ""+tagx+lenx+valuex;
	}

	public static String decodeHexKey(String encodHexKey){
		char[] udeckey = new char[]{0x06, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF};
		int x=0;
		// Reads the first three hex pairs into slots 1–3 of a template led by 0x06 and padded with
		// 0xFF, so A1B2C3 gives 06 A1 B2 C3 FF FF FF FF. Fewer than six chars throws
		// StringIndexOutOfBoundsException.
		for(int i=0; i<6; i=i+2){
			int b = Integer.valueOf(encodHexKey.substring(i, i+2), 16);
			udeckey[x/2+1] = (char)b;
			x=x+2;
		}

		byte[] rby = new byte[8];
		for(int i=0; i<8; i++){
			rby[i] = (byte)(udeckey[i]&0x000000FF);
		}
		char[] bx = BytesUtil.toChars(rby);
		String s = new String(bx);
		return s;
	}

	public static String unmaskPinBlock(String maskKeys, String cardNum, int mask){
		String sdeckey = cardNum;

		int idln = sdeckey.length();
		// For a 16-digit number, the 12 chars before the last one (indices 3 to 14) are read as
		// six hex pairs into cvp slots 2–7; slots 0 and 1 stay zero.
		if(idln < 16) return "CardNumber Length Error";
		String udivis = sdeckey.substring(idln-13, idln-1);

		char[] cvp = new char[8];
		int x=0;

		for(int i=0; i<12; i=i+2){
			int d = Integer.valueOf(udivis.substring(i,i+2),16);
			cvp[x/2+2] = (char)d;
			x=x+2;
		}

		String udeckey = maskKeys;
		char[] udeckey_cv = new char[]{0x06, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF};
		x=0;
		for(int i=0; i<6; i=i+2){
			int b = Integer.valueOf(udeckey.substring(i, i+2), 16);
			udeckey_cv[x/2+1] = (char)b;
			x=x+2;
		}

		// Mask 1 returns the key template as it is; any other value XORs it with cvp, which leaves
		// bytes 0 and 1 unchanged.
		if(mask == 1){
			String s = new String(udeckey_cv);
			return s;
		}else{
			byte[] bx = new byte[8];
			for(int i=0; i<8; i++){
				bx[i] = (byte)(udeckey_cv[i] ^ cvp[i]);
			}
			String s = new String(BytesUtil.toChars(bx));
			return s;
		}
	}

	public static String randomHexString(){
		StringBuilder sf = new StringBuilder();
		String aData[] = {"0", "1", "2", "3", "4", "5","6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F"};
		Random rand = new SecureRandom();
		// 32 random hex digits from SecureRandom become 16 bytes, returned as a char string.
		for(int i = 0; i < 32; i++){
			sf.append(aData[rand.nextInt(0x10)]);
		}
		byte[] c = BytesUtil.hexToBytes(sf.toString());
		char[] rbs = BytesUtil.toChars(c);
		String s = new String(rbs);
		return s;
	}

	private static char mapTagToCode(int tagN){
		// Unlisted tags keep 0xFF00, including tag 36, which mapCodeToTag does know.
		char tag = 0xFF00;
		switch (tagN){
			case 4:
				tag = 1;
				break;
			case 5:
				tag = 2;
				break;
			case 8:
				tag = 3;
				break;
			case 9:
				tag = 4;
				break;
			case 10:
				tag = 5;
				break;
			case 11:
				tag = 6;
				break;
			case 12:
				tag = 7;
				break;
			case 13:
				tag = 8;
				break;
			case 14:
				tag = 9;
				break;
			case 15:
				tag = 10;
				break;
			case 16:
				tag = 11;
				break;
			case 17:
				tag = 12;
				break;
			case 19:
				tag = 13;
				break;
			case 20:
				tag = 14;
				break;
			case 24:
				tag = 15;
				break;
			case 25:
				tag = 16;
				break;
			case 26:
				tag = 17;
				break;
			case 28:
				tag = 18;
				break;
			case 33:
				tag = 19;
				break;
			case 34:
				tag = 20;
				break;
			case 39:
				tag = 22;
				break;
			case 251:
				tag = 23;
				break;
			case 252:
				tag = 24;
				break;
			case 255:
				tag = 25;
				break;
		}
		return tag;
	}

	public static int mapCodeToTag(char code){
		int tag;
		// Masking with 0x3F removes the flag bits encodeField adds, so 194 decodes to code 2 and
		// tag 5; unknown codes give 0.
		switch (code&0x3F){
			case 1:
				tag = 4;
				break;
			case 2:
				tag = 5;
				break;
			case 3:
				tag = 8;
				break;
			case 4:
				tag = 9;
				break;
			case 5:
				tag = 10;
				break;
			case 6:
				tag = 11;
				break;
			case 7:
				tag = 12;
				break;
			case 8:
				tag = 13;
				break;
			case 9:
				tag = 14;
				break;
			case 10:
				tag = 15;
				break;
			case 11:
				tag = 16;
				break;
			case 12:
				tag = 17;
				break;
			case 13:
				tag = 19;
				break;
			case 14:
				tag = 20;
				break;
			case 15:
				tag = 24;
				break;
			case 16:
				tag = 25;
				break;
			case 17:
				tag = 26;
				break;
			case 18:
				tag = 28;
				break;
			case 19:
				tag = 33;
				break;
			case 20:
				tag = 34;
				break;
			case 21:
				tag = 36;
				break;
			case 22:
				tag = 39;
				break;
			case 23:
				tag = 251;
				break;
			case 24:
				tag = 252;
				break;
			case 25:
				tag = 255;
				break;
			default:
				tag = 0x00;
				break;
		}
		return tag;
	}

}
