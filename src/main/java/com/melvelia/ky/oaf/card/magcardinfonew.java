/*
 * Holds the fields of a magnetic-card read and parses them from a raw response byte array. The
 * byte-array constructor reads a fixed 33-byte header: status, type, ksn, random, a BCD card
 * number, yymm and three track lengths. It then reads track 2, track 3 and a three-byte service
 * code, laid out according to the type byte. Parsing stops at the first field that does not fit
 * and leaves later fields at their defaults, so callers get partly filled results rather than
 * exceptions. The copy constructor duplicates another instance through its getters.
 */
package com.melvelia.ky.oaf.card;

import java.io.Serializable;

import app.emv.net.AppLog;
import app.emv.net.HexUtils;

public class magcardinfonew implements Serializable {

	/**
	 * track1len to track3len come from the header for every type; len2 and len3 are length-prefix
	 * bytes used only by types other than 0.
	 */
	private int state, type, track1len, track2len, track3len, len2, len3, len1;
	private String cardNumber, random, servicecode;
	private String track1, track2, track3;
	private String yymm;
	private String ksn;

	/**
	 * yymm and ksn are not set here and stay null.
	 */
	public magcardinfonew() {
		state = 0;
		cardNumber = "";
		random = "";
		track1len = 0;
		track2len = 0;
		track3len = 0;
		track1 = "";
		track2 = "";
		track3 = "";
		len2 = 0;
		len3 = 0;
		len1 = 0;
		servicecode = "";
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public int getLen2() {
		return len2;
	}

	public int getLen3() {
		return len3;
	}

	public String getRandom() {
		return random;
	}

	public int getState() {
		return state;
	}

	public String getTrack1() {
		return track1;
	}

	public int getTrack1len() {
		return track1len;
	}

	public String getTrack2() {
		return track2;
	}

	public int getTrack2len() {
		return track2len;
	}

	public String getTrack3() {
		return track3;
	}

	public int getTrack3len() {
		return track3len;
	}

	public int getType() {
		return type;
	}

	public String getYymm() {
		return yymm;
	}

	public String getservicecode() {
		return servicecode;
	}

	public void setCardNumber(String strCardNumber) {
		cardNumber = strCardNumber;
	}

	public void setRandom(String strRandom) {
		random = strRandom;
	}

	public void setTrack1(String strTrack1) {
		track1 = strTrack1;
	}

	public void setTrack2(String strTrack2) {
		track2 = strTrack2;
	}

	public void setTrack3(String strTrack3) {
		track3 = strTrack3;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setservicecode(String strservicecode) {
		servicecode = strservicecode;
	}

	public magcardinfonew(byte[] bReadData) {
		state = 0;
		type = 0;
		cardNumber = "";
		track1len = 0;
		track2len = 0;
		track3len = 0;
		track1 = "";
		track2 = "";
		track3 = "";
		servicecode = "";
		random = "";
		// state records the outcome: 1 for null or empty input, and 0xFF for a leading 0xFF byte
		// or input shorter than 33 bytes. Otherwise it is the first byte itself, read as a signed
		// byte.
		if (bReadData == null) {
			state = 1;
			return;
		}

		if (bReadData.length == 0) {
			state = 1;
			return;
		}

		int nTotalLen = 33;
		int nTemp = 0;
		if ((0xFF & bReadData[0]) == 0xFF) {
			state = 0xFF;
			return;
		}

		// the fixed header up to the three track lengths takes 33 bytes
		if (bReadData.length < nTotalLen) {
			state = 0xFF;
			return;
		}

		AppLog.info("接收解析有效数据：" + bReadData.length);
		byte[] bKSN = new byte[8];
		byte[] bpan = new byte[10];
		byte[] bpan1 = new byte[20];
		byte[] bDataType = new byte[1];
		byte[] bRandom = new byte[8];

		AppLog.info("receive read data length= \n {}", bReadData.length);
		// Offsets: 0 state, 1 type, 2-9 ksn, 10-17 random, 18-27 packed card number, 28-29 yymm,
		// 30-32 track lengths.
		state = bReadData[0];

		System.arraycopy(bReadData, 1, bDataType, 0, 1);

		type = bDataType[0];

		System.arraycopy(bReadData, 2, bKSN, 0, 8);

		ksn = HexUtils.toHex(bKSN);

		System.arraycopy(bReadData, 10, bRandom, 0, 8);

		random = HexUtils.toHex(bRandom);

		System.arraycopy(bReadData, 18, bpan, 0, 10);

		// unpack the BCD card number into ASCII characters
		for (int i = 0; i < 10; i++) {
			// Each nibble becomes one character: 0-9 map to '0'-'9', a low nibble of 10-15 maps to
			// 'A'-'F' by adding '7', and a high nibble F maps to 'F'. For example, bytes 0x12 0x3F
			// 0xFF give "123FFF".
			if (((bpan[i] & 0xf0) >> 4) <= 9) {
				bpan1[2 * i] = (byte) (((bpan[i] >> 4) & 0x0F) + (byte) '0');
			} else {
				bpan1[2 * i] = (byte) ((bpan[i] >> 4) & (byte) 'F');
			}
			if ((bpan[i] & 0x0f) <= 9) {
				bpan1[2 * i + 1] = (byte) ((bpan[i] & 0x0f) + (byte) '0');
			} else {
				bpan1[2 * i + 1] = (byte) ((bpan[i] & 0x0f) + (byte) '7');
			}
		}

		cardNumber = HexUtils.toAscii(bpan1);
		// Cutting at the first F drops the padding, so the example above yields "123".
		int nCharIndex = cardNumber.indexOf("F");
		if (nCharIndex >= 0)
			cardNumber = cardNumber.substring(0, nCharIndex);

		nCharIndex = cardNumber.indexOf("f");
		if (nCharIndex >= 0)
			cardNumber = cardNumber.substring(0, nCharIndex);

		byte[] byyymm = new byte[2];
		System.arraycopy(bReadData, 28, byyymm, 0, 2);
		yymm = HexUtils.toAscii(HexUtils.unpack(byyymm));
		// The lengths are signed bytes, so a value of 0x80 or more reads as negative and the
		// bounds check below ends parsing.
		track1len = bReadData[30];
		AppLog.info("\r\n" + "track1len:" + track1len + "\r\n");
		track2len = bReadData[31];
		AppLog.info("\r\n" + "track2len:" + track2len + "\r\n");
		track3len = bReadData[32];
		AppLog.info("\r\n" + "track3len:" + track3len + "\r\n");
		// Returning here keeps the card number and yymm but leaves every track and the service
		// code empty.
		if (track1len < 0 || track2len < 0 || track3len < 0)
			return;
		if (track1len > 79 || track2len > 39 || track3len > 107)
			return;

		AppLog.info("\r\n" + "totallen:" + nTotalLen + "  " + track2len + " "
				+ bReadData.length + "\r\n");
		// This check runs before the type dispatch, so every type needs room for the packed track
		// 2 size implied by track2len.
		nTotalLen = nTotalLen + ((track2len + 1) >> 1);
		if (nTotalLen > bReadData.length)
			return;
		
		if (type == 0) {
			
			// Type 0 stores each track as packed digits, two per byte. For example, track2len 37
			// needs (37 + 1) >> 1 = 19 bytes, which give 38 hex characters.
			byte[] btrack2 = new byte[(track2len + 1) >> 1];
			System.arraycopy(bReadData, 33, btrack2, 0, (track2len + 1) >> 1);
			track2 = HexUtils.toHex(btrack2);
			// When the last hex character is the f padding, the string is cut to track2len
			// characters and a 0 is appended, so 37 digits become 37 digits plus "0".
			if (track2.endsWith("f"))
				track2 = track2.substring(0, track2len) + "0";

			AppLog.info("\r\n" + "track2 length:" + track2.length() + "\r\n");

			nTotalLen = nTotalLen + ((track3len + 1) >> 1);
			if (nTotalLen > bReadData.length)
				return;
			
			byte[] btrack3 = new byte[(track3len + 1) >> 1];
			System.arraycopy(bReadData, (33 + ((track2len + 1) >> 1)), btrack3, 0,
					(track3len + 1) >> 1);
			track3 = HexUtils.toHex(btrack3);
			if (track3.endsWith("f"))
				track3 = track3.substring(0, track3len) + "0";

			AppLog.info("\r\n" + "track3 length:" + track3.length() + "\r\n");

			// nTemp points past both tracks. Two bytes are skipped before the four discarded
			// bytes, and the service code follows at nTemp + 6. With track2len 37 and track3len 0,
			// nTemp is 52 and the input needs at least 61 bytes.
			nTemp = 33 + ((track2len + 1) >> 1) + ((track3len + 1) >> 1);
			if ((nTemp + 2 + 4) <= bReadData.length) {
				// the four bytes are read but not kept
				System.arraycopy(bReadData, nTemp + 2, new byte[4], 0, 4);
				if ((nTemp + 2 + 4 + 3) <= bReadData.length) {
					byte[] bservicecode = new byte[3];
					System.arraycopy(bReadData, nTemp + 2 + 4, bservicecode, 0, 3);
					servicecode = HexUtils.toAscii(bservicecode);
				} else {
					return;
				}
			} else {
				return;
			}
		} else if (type == 1) {
			// Types 1 to 5 and any unlisted type share this layout: a length byte at 33, that many
			// track 2 bytes, then a length byte and the track 3 bytes. Six skipped bytes and the
			// service code follow. With len2 19 and len3 0, the service code sits at bytes 60 to
			// 62.
			if (!fits(bReadData, 33, 1))
				return;
			// A length byte of 0x80 or more is negative, which fits rejects.
			len2 = bReadData[33];
			if (!fits(bReadData, 34, len2))
				return;
			byte[] btrack2 = new byte[len2];
			System.arraycopy(bReadData, 34, btrack2, 0, len2);
			track2 = HexUtils.toHex(btrack2);

			nTemp = 34 + len2;
			if (!fits(bReadData, nTemp, 1))
				return;
			len3 = bReadData[nTemp];
			if (!fits(bReadData, nTemp + 1, len3))
				return;
			byte[] btrack3 = new byte[len3];
			System.arraycopy(bReadData, nTemp + 1, btrack3, 0, len3);
			track3 = HexUtils.toHex(btrack3);

			if (!fits(bReadData, nTemp + 1 + len3 + 2 + 4, 3))
				return;
			byte[] bservicecode = new byte[3];
			System.arraycopy(bReadData, nTemp + 1 + len3 + 2 + 4, bservicecode,
					0, 3);
			servicecode = HexUtils.toAscii(bservicecode);
		} else if (type == 2) {
			if (!fits(bReadData, 33, 1))
				return;
			len2 = bReadData[33];
			if (!fits(bReadData, 34, len2))
				return;
			byte[] btrack2 = new byte[len2];
			System.arraycopy(bReadData, 34, btrack2, 0, len2);
			track2 = HexUtils.toHex(btrack2);

			nTemp = 34 + len2;
			if (!fits(bReadData, nTemp, 1))
				return;
			len3 = bReadData[nTemp];
			if (!fits(bReadData, nTemp + 1, len3))
				return;
			byte[] btrack3 = new byte[len3];
			System.arraycopy(bReadData, nTemp + 1, btrack3, 0, len3);
			track3 = HexUtils.toHex(btrack3);

			if (!fits(bReadData, nTemp + 1 + len3 + 2 + 4, 3))
				return;
			byte[] bservicecode = new byte[3];
			System.arraycopy(bReadData, nTemp + 1 + len3 + 2 + 4, bservicecode,
					0, 3);
			servicecode = HexUtils.toAscii(bservicecode);
		} else if (type == 3) {
			if (!fits(bReadData, 33, 1))
				return;
			len2 = bReadData[33];
			if (!fits(bReadData, 34, len2))
				return;
			byte[] btrack2 = new byte[len2];
			System.arraycopy(bReadData, 34, btrack2, 0, len2);
			track2 = HexUtils.toHex(btrack2);

			nTemp = 34 + len2;
			if (!fits(bReadData, nTemp, 1))
				return;
			len3 = bReadData[nTemp];
			if (!fits(bReadData, nTemp + 1, len3))
				return;
			byte[] btrack3 = new byte[len3];
			System.arraycopy(bReadData, nTemp + 1, btrack3, 0, len3);
			track3 = HexUtils.toHex(btrack3);

			if (!fits(bReadData, nTemp + 1 + len3 + 2 + 4, 3))
				return;
			byte[] bservicecode = new byte[3];
			System.arraycopy(bReadData, nTemp + 1 + len3 + 2 + 4, bservicecode,
					0, 3);
			servicecode = HexUtils.toAscii(bservicecode);
		} else if (type == 4 || type == 5) {
			if (!fits(bReadData, 33, 1))
				return;
			len2 = bReadData[33];
			if (!fits(bReadData, 34, len2))
				return;
			byte[] btrack2 = new byte[len2];
			System.arraycopy(bReadData, 34, btrack2, 0, len2);
			track2 = HexUtils.toHex(btrack2);

			nTemp = 34 + len2;
			if (!fits(bReadData, nTemp, 1))
				return;
			len3 = bReadData[nTemp];
			if (!fits(bReadData, nTemp + 1, len3))
				return;
			byte[] btrack3 = new byte[len3];
			System.arraycopy(bReadData, nTemp + 1, btrack3, 0, len3);
			track3 = HexUtils.toHex(btrack3);

			if (!fits(bReadData, nTemp + 1 + len3 + 2 + 4, 3))
				return;
			byte[] bservicecode = new byte[3];
			System.arraycopy(bReadData, nTemp + 1 + len3 + 2 + 4, bservicecode,
					0, 3);
			servicecode = HexUtils.toAscii(bservicecode);
		} else if (type == 7) {
			// Types 7 and 8 carry no track 3: the service code comes six bytes after track 2, and
			// len3 and track3 keep their defaults.
			if (!fits(bReadData, 33, 1))
				return;
			len2 = bReadData[33];
			if (!fits(bReadData, 34, len2))
				return;
			byte[] btrack2 = new byte[len2];
			System.arraycopy(bReadData, 34, btrack2, 0, len2);
			track2 = HexUtils.toHex(btrack2);

			nTemp = 34 + len2;

			if (!fits(bReadData, nTemp + 2 + 4, 3))
				return;
			byte[] bservicecode = new byte[3];
			System.arraycopy(bReadData, nTemp + 2 + 4, bservicecode, 0, 3);
			servicecode = HexUtils.toAscii(bservicecode);
		} else if (type == 8) {
			if (!fits(bReadData, 33, 1))
				return;
			len2 = bReadData[33];
			if (!fits(bReadData, 34, len2))
				return;
			byte[] btrack2 = new byte[len2];
			System.arraycopy(bReadData, 34, btrack2, 0, len2);
			track2 = HexUtils.toHex(btrack2);

			nTemp = 34 + len2;
			if (!fits(bReadData, nTemp + 2 + 4, 3))
				return;
			byte[] bservicecode = new byte[3];
			System.arraycopy(bReadData, nTemp + 2 + 4, bservicecode, 0, 3);
			servicecode = HexUtils.toAscii(bservicecode);
		} else {
			// Type 6 and any other unlisted type are parsed like types 1 to 5.
			if (!fits(bReadData, 33, 1))
				return;
			len2 = bReadData[33];
			if (!fits(bReadData, 34, len2))
				return;
			byte[] btrack2 = new byte[len2];
			System.arraycopy(bReadData, 34, btrack2, 0, len2);
			track2 = HexUtils.toHex(btrack2);

			nTemp = 34 + len2;
			if (!fits(bReadData, nTemp, 1))
				return;
			len3 = bReadData[nTemp];
			if (!fits(bReadData, nTemp + 1, len3))
				return;
			byte[] btrack3 = new byte[len3];
			System.arraycopy(bReadData, nTemp + 1, btrack3, 0, len3);
			track3 = HexUtils.toHex(btrack3);

			if (!fits(bReadData, nTemp + 1 + len3 + 2 + 4, 3))
				return;
			byte[] bservicecode = new byte[3];
			System.arraycopy(bReadData, nTemp + 1 + len3 + 2 + 4, bservicecode,
					0, 3);
			servicecode = HexUtils.toAscii(bservicecode);
		}
		AppLog.info("\r\n" +"servicecode:" +  servicecode + "\r\n");
	}

	/**
	 * Comparing offset with data.length - len, instead of adding offset + len, avoids int
	 * overflow. For example, with 40 bytes, offset 34 and len 6 fit, but len 7 does not.
	 */
	private static boolean fits(byte[] data, int offset, int len) {
		return offset >= 0 && len >= 0 && offset <= data.length - len;
	}

	/**
	 * Fields are copied through the getters, so ksn, which has none, stays null in the copy.
	 */
	public magcardinfonew(magcardinfonew magCard) {
		state = magCard.getState();
		type = magCard.getType();
		cardNumber = magCard.getCardNumber();
		track1len = magCard.getTrack1len();
		track2len = magCard.getTrack2len();
		track3len = magCard.getTrack3len();
		track1 = magCard.getTrack1();
		track2 = magCard.getTrack2();
		track3 = magCard.getTrack3();
		len2 = magCard.getLen2();
		len3 = magCard.getLen3();
		servicecode = magCard.getservicecode();
		random = magCard.getRandom();
		yymm = magCard.getYymm();
	}

}
