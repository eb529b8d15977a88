/*
 * Holds byte arrays as events: DataPayload and ControlPayload keep the array they are given
 * without copying, and Marker carries nothing.
 */
package com.melvelia.ky.org.connect;

public class Payloads {

    public static class Marker {

	}

	public static class DataPayload {
		private byte[] bytes;

		public DataPayload(byte[] b) {
			this.bytes = b;
		}

		public byte[] getBytes() {
			return this.bytes;
		}
	}

	public static class ControlPayload {
		private byte[] bytes;

		public ControlPayload(byte[] b) {
			this.bytes = b;
		}

		public byte[] getBytes() {
			return this.bytes;
		}
	}
	
	
}
