/*
 * Holds one card response as a mutable bean of name, value, status and raw bytes, set and read
 * through plain accessors without checks.
 */
package app.emv.net;

/**
 * 卡片响应数据类
 * 包含状态码、响应数据和名称信息
 */
public class CardResponse {
	/** 响应名称 */
	private String name;
	/** 响应值 */
	private String value;
	/** 状态码 */
	private int status;
	/** 响应数据 */
	private byte[] data;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
	
	public int getStatus() {
		return status;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Keeps the reference as given, so getData hands back the very same array.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
}
