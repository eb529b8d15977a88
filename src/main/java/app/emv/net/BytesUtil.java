package app.emv.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alvadex.libqrcode.model.TagItem;
import com.alvadex.libqrcode.model.TlvItem;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BytesUtil {

    public static char[] stringToChars(String s) {
        if (s == null) {
            return new char[0];
        } else {
            return s.toCharArray();
        }
    }

    public static byte[] stringToBytes(String s) {
		if (TextUtils.isEmpty(s)) {
			return new byte[0];
		}
        byte[] bs = new byte[s.length()];

        for (int i = 0; i < bs.length; i++) {
            bs[i] = (byte) s.charAt(i);
        }

        return bs;
    }

    public static char byteToUnsignedChar(byte b) {
        return (char) (b & 0xff);
    }

    static char xorChecksum(byte[] bs) {
        char imgLen = 0;

        for (byte b : bs) {
            imgLen ^= byteToUnsignedChar(b);
        }

        return imgLen;
    }

    private static boolean isDigits(String str) {
        boolean isDigits = true;
        Pattern p = Pattern.compile("[^0-9]");
        char[] ch = str.toCharArray();
        int length = ch.length;
        char[] arrayOfChar1 = ch;
        int j = ch.length;
        for (int i = 0; i < j; i++) {
            char digits = arrayOfChar1[i];
            Matcher m = p.matcher(digits +"");
            if (m.find()) {
                isDigits = false;
            }
        }
        return isDigits;
    }

    public static boolean isDecimal(String str) {
        boolean isDecimal = true;
        Pattern p = Pattern.compile("[^0-9.]");
        char[] ch = str.toCharArray();
        int length = ch.length;
        char[] arrayOfChar1 = ch;
        int j = ch.length;
        for (int i = 0; i < j; i++) {
            char digits = arrayOfChar1[i];
            Matcher m = p.matcher(digits +"");
            if (m.find()) {
                isDecimal = false;
            }
        }
        return isDecimal;
    }

    public static boolean isEmptyString(String str) {
        boolean isEmpty = true;
        Pattern p = Pattern.compile("");
        char[] ch = str.toCharArray();
        int length = ch.length;
        char[] arrayOfChar1 = ch;
        int j = ch.length;
        for (int i = 0; i < j; i++) {
            char digits = arrayOfChar1[i];
            Matcher m = p.matcher(digits +"");
            if (m.find()) {
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    public static String bytesToSpacedHex(byte[] b) {
		if (b == null) return "";
		StringBuilder builder = new StringBuilder();
		for (byte byt : b) {
			String hexByte = Integer.toHexString(byt);
			int le = hexByte.length();
			if (le > 2) {
				builder.append(hexByte.substring(le - 2));
			} else if (le == 1) {
				builder.append(hexByte);
			} else {
				builder.append(hexByte);
			}
			builder.append(" ");
		}
		return builder.toString();
	}

	public static String bytesToHexUpper(byte[] b) {
		if (b == null) return "";
		StringBuilder builder = new StringBuilder();
		for (byte byt : b) {
			String hexByte = Integer.toHexString(byt);
			int le = hexByte.length();
			if (le > 2) {
				builder.append(hexByte.substring(le - 2).toUpperCase());
			} else if (le == 1) {
				builder.append("0"+hexByte.toUpperCase());//不够两位补0
			} else {
				builder.append(hexByte.toUpperCase());
			}
		}
		return builder.toString();
	}
	
	public static boolean isLrcValid(String strData) {
		boolean lrcResult = true;
		if (strData.length() < 3) {
			//不存在数据
			return true;
		}
		String lrc = strData.substring(strData.length() - 1);

		strData = strData.substring(0, strData.length() - 1);

		char[] buf = strData.toCharArray();
		char checkCode = 0x00;
		//最后一个数据字符不参与异或
		for (int i = 0; i < strData.length() - 1; i++) {
			checkCode ^= buf[i];
		}
		System.out.println(checkCode + "" + (int) checkCode);
		if (lrc.charAt(0) == checkCode) {
			lrcResult = false;
		}
		return lrcResult;
	}
	
	/**
	 * 验证LRC校验值，并将校验成功后的字符串剥离校验码后返回,不符合LRC返回ERROR
	 * @param strData
	 * @return 校验成功返回剥离校验码之前的字符串，校验失败返回ERROR
	 */
	public static String checkAndStripLrc(String strData) {
		String lrcResult = "ERROR";
		try {
			if (strData.length() < 3) {
				//不存在数据
				return lrcResult;
			}
			String lrc = strData.substring(strData.length() - 1);

			strData = strData.substring(0, strData.length() - 1);

			char[] buf = strData.toCharArray();
			int sumCode = 0x00;
			for (int i = 0; i < strData.length(); i++) {
				sumCode += buf[i];
			}
			String sum_str = Integer.toHexString(sumCode);
			int sum_len = sum_str.length();
			if (sum_len < 2) {
				if (lrc.charAt(0) == sumCode) {
					lrcResult = strData;
				}
			} else {
				String sum_str_sub = sum_str.substring(sum_len - 2);
				int intS = Integer.decode("0x" + sum_str_sub);
				if (lrc.charAt(0) == intS) {
					lrcResult = strData;
				}
			}
		} catch (Exception e) {
		}
		return lrcResult;
	}
	
	/**
	 * 将版本号补足为12位：只有一段时左补0；两段时第一段左补0至10位，第二段截取或右补0至2位；其他情况返回空串
	 * @param version
	 * @return
	 */
	public static String toPaddedVersion(String version) {
		String[] groups = version.split("\\.");
		int groupSize = groups.length;
		StringBuilder sb = new StringBuilder();
		if (groupSize == 1) {//长度为1，只有第一段
			int le = 12 - version.length();
			for (int i = 0; i < le; i++) {
				sb.append("0");//不足的，往前补0
			}
			sb.append(groups[0]);
		} else if (groupSize == 2) {
			int diff = 10-groups[0].length();//第一段长度不够10
			for (int i = 0; i < diff; i++) {
				sb.append("0");
			}
			sb.append(groups[0]);//第一段
			int secDep = groups[1].length();
			if (secDep > 2) {//第二段长度大于2
				sb.append(groups[1].substring(0, 2));//取前2位
			} else if (secDep == 1) {
				sb.append(groups[1]+ "0");//长度不够,往后补0
			} else if (secDep == 2) {
				sb.append(groups[1]);//长度为2
			}
		}
		return sb.toString();
	}
	
	//每个字符转成8位二进制字符串
	private static String toBinaryString(String str) { 
		StringBuilder sb = new StringBuilder();
		for(int i =0;i < str.length() ;i++) { 
			//每次读取一个缓存的字符
			char c = str.charAt(i); 
			for (int j = 7; j >= 0; j--) {
				//将int表示转换成二进制字符串
				short t = (short) (((1 << j) & 0xFF));
				if ((((char)t) & c) != 0) { 
					sb.append("1"); 
				} else { 
					sb.append("0"); 
				} 
			}
		} 
		return sb.toString();
	}
	
	/**
	 * 根据输入字符串计算mod10校验位并追加到字符串末尾返回
	 * @param strData
	 * @return
	 */
	public static String appendLuhnCheck(String strData) {
		String lrcResult = "ERROR";
		try {
			int len = strData.length();
			char[] buf = strData.toCharArray();
			int sumCode = 0x00;
			for (int i = 0; i < len; i++) {
				int tmpval = buf[i];
				sumCode += (i%2 == 0 ? tmpval*2 : tmpval);
			}
			int modTem = (10-sumCode%10)%10;
			lrcResult = strData + modTem;
		} catch (Exception e) {
		}
		return lrcResult;
	}

	/**
	 * 根据输入字符串计算累加和补码校验码
	 * @param strData
	 * @return
	 */
	public static char checksumComplement(String strData) {
		int len = strData.length();
		char[] buf = strData.toCharArray();
		int sumCode = 0x00;
		for (int i = 0; i < len; i++) {
			int tmpval = buf[i];
			sumCode += tmpval;
		}
		String tsum_str = Integer.toHexString(sumCode);
		int tsum_len = tsum_str.length();
		String tsum_str_sub;
		if (tsum_len > 2) {
			tsum_str_sub = tsum_str.substring(tsum_len - 2);
		} else {
			tsum_str_sub = tsum_str;
		}
		int intX = Integer.decode("0x" + tsum_str_sub);

		char checksum1 = (char) (0xff - intX);
		char checksum2 = (char)((checksum1 + 1 &0xff));
		return checksum2;
	}
	
	/**
	 * 根据输入字符串累加和的低字节,在末尾追加一个校验字符
	 * @param strData
	 * @return
	 */
	public static String appendChecksumChar(String strData) {
		String lrcResult = "ERROR";
		try {
			int len = strData.length();
			char[] buf = strData.toCharArray();
			int sumCode = 0x00;
			for (int i = 0; i < len; i++) {
				int tmpval = buf[i]; 
				sumCode += tmpval;
			}
			String sum_str = Integer.toHexString(sumCode);
			System.out.println("sum_str::"+sum_str);
			String sum_str_sub;
			int intX;
			int sum_len = sum_str.length();
			if (sum_len < 2) {
				intX = sumCode;
				lrcResult = strData + (char)(intX);
			} else {
				 sum_str_sub = sum_str.substring(sum_len - 2);
				 System.out.println("sum_str_sub::"+sum_str_sub);
				 intX = Integer.decode("0x" + sum_str_sub);
				System.out.println(""+intX);
				lrcResult = strData + (char)intX;
			}
		} catch (Exception e) {
		}
		return lrcResult;
	}
	
	public static String computeMac(String data){
    	int a = 8-data.length()%8;//低位补八个字节整数倍,计算需要补多少位字节
		if (a == 8) {//如果在前面已经处理过正好整数倍like16整数倍此时根本不需要补
			a = 0;
		}
        
        StringBuilder sb = new StringBuilder(data);
        for (int i = 0; i < a; i++) {//补00
        	sb.append('\u0000');
		}
        String data_sd = sb.toString();
        Logger.debug("补足8字节整数倍后的字符串::"+bytesToHexUpper(stringToBytes(data_sd)));
        //以下是分块算法
        int tLen=data_sd.length();
        List<String> ls = new ArrayList<String>();
        for (int i = 0; i < tLen; i+=8) {
        	ls.add(data_sd.substring(i, i+8));
        }
        int bs = ls.size();//分了多少个块
        byte[] bd = new byte[8];//各块异或结果
        
        for (int i = 0; i < bs; i++) {
            for (int j = 0; j < 8; j++) {

                bd[j] = (byte) (0xff&((bd[j]^0xff&(byte)ls.get(i).charAt(j))));
            }
            Logger.debug(""+i+""+bytesToHexUpper(bd));
        }
        String data_up = bytesToHexUpper(bd);//大写十六进制
        Logger.debug(""+data_up);
        byte[] data_up_b = stringToBytes(data_up);
        System.arraycopy(data_up_b, 0, bd, 0, 8);
        Logger.debug(""+bytesToHexUpper(bd));
        //对前8字节进行加密处理
        byte[] enc_0 =	CryptoUtil.encrypt(stringToBytes(ProtocolConstants.defaultKey), bd);
        Logger.debug(""+bytesToHexUpper(enc_0));
        //取十六进制串的后8字节与加密结果异或,得到8字节
        System.arraycopy(data_up_b, 8, bd, 0, 8);
        Logger.debug(""+bytesToHexUpper(bd));
        for (int j = 0; j < 8; j++) {
        	if (enc_0 != null) {
				bd[j] = (byte) (0xff&((bd[j]&0xff)^enc_0[j]));
			}
        }
        Logger.debug(""+bytesToHexUpper(bd));
        //对异或得到的数据进行加密处理
        byte[] enc_1 =	CryptoUtil.encrypt(stringToBytes(ProtocolConstants.defaultKey), bd);
        Logger.debug("对后八字节异或结果进行加密::"+bytesToHexUpper(enc_1));
        String enc_up = bytesToHexUpper(enc_1);
        //上步骤得到8字节,取前4字节
        String mac_s = enc_up.substring(0, 8);
        Logger.debug("取加密结果前四位作为MAC值::"+mac_s);
        //进行0 1转换
        String mac_bin = toBinaryString(mac_s);
        return mac_bin;
	}

	public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
		}
        int le = hex.length();
        if (le % 2 != 0) {
        	return null;
		}
        byte[] btr = new byte[le/2];
    	for (int i = 0; i < le; i+=2) {
			String temporary = hex.substring(i, i+2);
			int temp = Integer.parseInt(temporary, 16);
			byte temp2 = (byte) temp;
			btr[i/2] = temp2;
		}
        return btr;
    }
	
	public static String convertBase(int fromBase, int toBase, String input){  

		BigInteger   bigInteger  =  new BigInteger(input,  fromBase);  

		return  bigInteger.toString(toBase); 
	}
	
	public static String encodeLength3(String dataToBeEncoded){
        String result = "";
        if(TextUtils.isEmpty(dataToBeEncoded))
            return result;
        result = dataToBeEncoded.length() + "";
        int length = result.length();
        for(int index = 0; index < 3 - length; index++){
            result = "0" + result;
        }
        return result;
	}
	/**
	 * 判断某个字符串是否构成IPv4地址
	 * @param ip
	 * @return
	 */
	public static boolean isIpv4Address(String ip) {
		if (ip == null || "".equals(ip))
			return false;
		String[] pp = ip.split("\\.");
		if (pp.length != 4)
			return false;
		else {
			for (String s : pp) {
				if (!isDigits(s) || s.length() > 3 || s.length() < 1) {
					return false;
				}
			}
			return true;
		}
	}

	public static char[] bytesToChars(byte[] bs) {
        if (bs == null) {
            return new char[0];
		}
        char[] chars = new char[bs.length];

        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) ((char) bs[i] & 0xff);
        }
        return chars;
    }

    public static boolean hasNoContent(String str) {
        boolean hasNoContent = true;
        Pattern p = Pattern.compile("");
        char[] ch = str.toCharArray();
        int length = ch.length;
        char[] arrayOfChar1 = ch;
        int j = ch.length;
        for (int i = 0; i < j; i++) {
            char digits = arrayOfChar1[i];
            Matcher m = p.matcher(digits +"");
            if (m.find()) {
                hasNoContent = false;
            }
        }
        return hasNoContent;
    }

    public static boolean isBluetoothLeAvailable() {
        boolean isBluetoothLeAvailable = true;
        try {
            Class cls1 = Class.forName("android.bluetooth.BluetoothAdapter$LeScanCallback");
        } catch (Exception e) {
            isBluetoothLeAvailable = false;
            e.printStackTrace();
        }
        return isBluetoothLeAvailable;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
                if (netWorkInfo != null && netWorkInfo.isConnected()
                        && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        return false;
    }

    public static String bytesToHex(byte[] b) {
		if (b == null) return "";
		StringBuilder builder = new StringBuilder(b.length);
		for (byte byt : b) {
			String hexByte = Integer.toHexString(byt & 0xff);
			if (hexByte.length() < 2) {
				builder.append(0);
			}
			builder.append(hexByte.toUpperCase());
		}
		return builder.toString();
	}

	public static ArrayList<TlvItem> parseTlv(byte[] tlv) {
		if (tlv == null) return null;
		try {
			String tlv_str = BytesUtil.bytesToHex(tlv);
			int temLen = tlv_str.length();
			ArrayList<TlvItem> tlvs = new ArrayList<TlvItem>();
			int currentPos = 0;
			while (currentPos < temLen) {
				String tag_curr = tlv_str.substring(currentPos, currentPos+2);
				int len_curr = Integer.valueOf(tag_curr, 16);
				if (len_curr == 0) {
					break;
				}
				String type_curr = tlv_str.substring(currentPos+2, currentPos+4);
				int currEnd = currentPos+4+(len_curr-1)*2;
				String value_curr = tlv_str.substring(currentPos+4, currEnd);
				Logger.info("type::"+type_curr+",len::"+len_curr+",value::"+value_curr);
				TlvItem tlvs_temp = new TlvItem();
				tlvs_temp.setType(type_curr);
				tlvs_temp.setLength(len_curr);
				tlvs_temp.setValue(value_curr);
				tlvs.add(tlvs_temp);
				currentPos =currentPos + 2 + 2 * len_curr;
			}
			return tlvs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<TagItem> parseTagList(byte[] tagList) {
		try {
			ArrayList<TagItem> tagl = new ArrayList<TagItem>();

			int strLen = tagList.length;
			int curIndex = 0;
			int len;
			char c=0;
			int ntag = 0;
			while (curIndex < strLen) {
				char tag = byteToUnsignedChar(tagList[curIndex++]);
				if (tag == 0x5F || tag == 0x9F || tag == 0xDF) {//两个字节的TAG
					c =  byteToUnsignedChar(tagList[curIndex++]);
					ntag = 2;
				} else{
					ntag = 1;
				}//可后续完善3个字节以上的Tag分支
				
				if (curIndex >= strLen) {
		            Logger.info("strLen::"+strLen+">>>curIndex::"+curIndex);
					return null;
				}
				
				len = byteToUnsignedChar(tagList[curIndex++]);
				if (len == 0x81) {
					len = byteToUnsignedChar(tagList[curIndex++]);
				} else if (len == 0x82) {
					len = byteToUnsignedChar(tagList[curIndex++]) << 8;
					len |= byteToUnsignedChar(tagList[curIndex++]);//假设长度为2
				}
				
				Logger.debug(""+Integer.toHexString(tag)+""+len);
				if (curIndex+len>strLen) {
		            Logger.info("strLen::"+strLen+">>>curIndex::"+curIndex+">>>len::"+len);
					return null;
				} else {
					curIndex += len;
				}
				
				byte[] value = new byte[len];
				System.arraycopy(tagList, curIndex - len, value, 0, len);
				String val = bytesToHexUpper(value);
				Logger.debug(""+val);
				
				TagItem tlv = new TagItem();
				tlv.setTagSize(ntag);
				tlv.setTag(tag);
				tlv.setSecondTagByte(c);
				tlv.setLength(len);
				tlv.setValue(val);
				tagl.add(tlv);
			}
			
			return tagl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] reverseBytes(byte[] abs) {
        int length = abs.length;
        byte[] bytes = new byte[length];
        for (int i=0; i<abs.length; i++){
			bytes[length-(i+1)] = abs[i];
        }
        return bytes;
    }

	public static String formatSortedMap(Map<Integer, String> data){
		//[1]读取主键集合
		StringBuilder sb = new StringBuilder();
		if (data == null) return sb.toString();
		Set<Integer> keys = data.keySet();
		int ks = keys.size();
		Integer[] arr = new Integer[ks];
		keys.toArray(arr);

		//[2.1]对主键升序排序
		for (int i=0; i < ks-1; i++) {
			for (int j=i+1; j<ks; j++)
				if (arr[i] > arr[j]) {
					int temp = arr[i];
					arr[i] = arr[j];
					arr[j] = temp;
				}
		}
		//key的升序排列完成

		for (int i=0; i < ks; i++) {
			int key = arr[i];
			sb.append( PinBlockCodec.encodeField( key, data.get(key) ) );
		}
		return sb.toString();
    }

	/**
	 *
	 * @param strData 末位为校验位的字符串
	 * @return
	 */
	public static String verifyLuhnAndStrip(String strData){
		String lrcResult = "ERROR";
		try {
			int len = strData.length();
			String lrc = strData.substring(len-1, len);
			strData = strData.substring(0, len-1);
			char[] buf = strData.toCharArray();
			int sumCode = 0x00;
			for (int i = 0; i < strData.length(); i++) {
				int tmpval = buf[i];
				sumCode += (i%2 == 0 ? tmpval*2 : tmpval);
			}
			int checkNum = Integer.parseInt(lrc);
			int modTem = (10-sumCode%10)%10;
			if (checkNum == modTem) {
				lrcResult = strData;
			}
		} catch (Exception e) {
		}
		return lrcResult;
	}

	/**
	 * 验证一包累加和补码校验数据是否合法，不剥离数据
	 * @param strData 「待验证包+验证位？」
	 * @return 校验成功返回true，校验失败返回false
	 */
	public static boolean verifyLrcByte(String strData) {
		boolean lrcResult = false;
		if (strData.length() < 3) {
			//不存在数据
			return lrcResult;
		}
		String lrc = strData.substring(strData.length() - 1);

		strData = strData.substring(0, strData.length() - 1);

		char[] buf = strData.toCharArray();
		int sumCode = 0x00;
		for (int i = 0; i < strData.length(); i++) {
			sumCode += buf[i];
		}
		String sum_str = Integer.toHexString(sumCode);
		String sum_str_sub;
		int sum_len = sum_str.length();
		if (sum_len > 2) {
			sum_str_sub = sum_str.substring(sum_len - 2);
		} else {
			sum_str_sub = sum_str;
		}
		int intX = Integer.decode("0x"+sum_str_sub);

		char checksum1 = (char) (0xff - intX);
		char checksum2 = (char)((checksum1 + 1 &0xff));

		if (lrc.charAt(0) == checksum2) {
			lrcResult = true;
		}

		return lrcResult;
	}

	public static String computeDesMac(String data, String key) {

		try {
			int group_q = 0;
			int merL = 0;//组不足16整数倍
			if (data.length() % 16 != 0) {//不足16时整数倍
				group_q = (data.length() / 16) + 1;
				merL = 16 - data.length() % 16;//组；个，差的字节数
				StringBuilder sb = new StringBuilder(data);
				for (int i = 0; i < merL; i++) {
					sb.append("0");
				}
				data = sb.toString();
			} else {//正好整数倍
				group_q = data.length() / 16;
			}

			String target = data.substring(0, 16);
			for (int i = 1; i < group_q; i++) {
				String tmp = data.substring(16 * i, 16 * (i + 1));
				target = CipherUtil.xorHex(target, tmp);
			}
			String xorTarget = CipherUtil.bytesToHex(target.getBytes(String.format("","utf-8")));
			byte[] cipherTar1 = encryptWithKey(xorTarget.substring(0, 16), key);

			if (cipherTar1 == null) {
				return null;
			}

			String tar1XorTar2 = CipherUtil.xorHex(xorTarget.substring(16), CipherUtil.bytesToHex(cipherTar1));
			byte[] cipherTar2 = encryptWithKey(tar1XorTar2, key);

			if (cipherTar2 == null) {
				return null;
			}

			String desEnTar = CipherUtil.bytesToHex(cipherTar2);
			String destar = CipherUtil.bytesToHex(desEnTar.getBytes(String.format("","utf-8")));

			String mac = destar.substring(0, 16);
			return mac;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] encryptWithKey(String message, String key) {
		// 用密钥加密数据
		return CryptoHelper.encrypt(CipherUtil.hexToBytes(key), CipherUtil.hexToBytes(message));
	}



	/**
	 * bytesRangeToHex 对字节数组在制定的范围内转换
	 *
	 * @param b
	 *            需要转换的数组
	 * @param start
	 *            开始下标
	 * @param len
	 *            需要转的长度
	 * @return String 返回十六进制的数据
	 */
	static String bytesRangeToHex(byte[] b, int start, int len) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = start; i < start + len; i++)
			sb.append(String.format("", b[i]).toUpperCase());
		return sb.toString();
	}

	/**
	 * random 方法
	 *
	 * @param length
	 *            需要转换的长度
	 * @return byte[] 返回随机数数组
	 */
	public static byte[] randomBytes(int length) {
		if (length <= 0) {
			return null;
		}
		byte[] randomBytes = new byte[length];
		Random rand = new Random();
		// Generate random byte and cast to integer
		for (int i = 0; i < length; i++) {
			int randomInt = rand.nextInt(256);
			// Interpret integer as byte
			byte randomByte = (byte) Integer.parseInt(Integer.toHexString(randomInt), 16);
			randomBytes[i] = randomByte;
		}
		return randomBytes;
	}
	
	public static boolean isLocationEnabled(Context context) {
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				return Settings.Secure.getInt(context.getContentResolver(), "location_mode") != 0;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}else{
			String providerStr = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
			if(!TextUtils.isEmpty(providerStr)){
				return true;
			}
			return false;
		}
	}
	
   public static byte[] xorFold( byte[] data,  int keyLen) {
		
		if (data == null || data.length % 16 != 0) {
			Logger.info("xorBytes data exception.");
			return null;
		}

		byte[] xorWord = new byte[keyLen];

		for (int w = 0; w < keyLen; w++) {
			byte temp = data[w];

			for (int i = w; i < data.length - keyLen; ) {
				i += keyLen;
				temp ^= data[i];
			}
			xorWord[w] = temp;

		}
		return xorWord;
	}

	/**
	 *
	 * @param current 当前所得
	 * @param total 总数
	 * @return
	 */
	public static int percentage(int current, int total) {
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMinimumFractionDigits(0);
		String result = numberFormat.format((double) current / total);
		int resultInt;
		if (result.length() > 3)
			resultInt = Integer.valueOf(result.substring(0,3));
		else if (result.length() > 2)
			resultInt = Integer.valueOf(result.substring(0,2));
		else resultInt = Integer.valueOf(result.substring(0,1));
		Logger.debug(""+resultInt);
		return resultInt;
	}

	public static byte[] toBytes(String s) {
		return stringToBytes(s);
	}

	public static char[] toChars(byte[] bs) {
		return bytesToChars(bs);
	}

	public static String toHex(byte[] b) {
		return bytesToHex(b);
	}

	static char xor(byte[] bs) {
		return xorChecksum(bs);
	}

	/**
	 * 大端无符号整数：{0x01, 0x02} 得 258
	 */
	public static int toInt(byte... bs) {
		int value = 0;
		for (byte b : bs) {
			value = (value << 8) | (b & 0xff);
		}
		return value;
	}

	/**
	 * value 的低 length 个字节，大端：(258, 2) 得 {0x01, 0x02}
	 */
	public static byte[] toBytes(int value, int length) {
		byte[] bytes = new byte[length];
		for (int i = length - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}

	public static byte[] concat(byte[]... parts) {
		int length = 0;
		for (byte[] part : parts) {
			length += part.length;
		}
		byte[] result = new byte[length];
		int pos = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, result, pos, part.length);
			pos += part.length;
		}
		return result;
	}

	/**
	 * 两个等长十六进制串逐字节异或："0F0F" 与 "FF00" 得 "F00F"
	 */
	public static String xorHex(String a, String b) {
		byte[] x = hexToBytes(a);
		byte[] y = hexToBytes(b);
		for (int i = 0; i < x.length; i++) {
			x[i] ^= y[i];
		}
		return bytesToHex(x);
	}
}
