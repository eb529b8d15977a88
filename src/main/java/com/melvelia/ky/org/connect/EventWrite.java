package com.melvelia.ky.org.connect;

/**
 * Event classes posted as plain objects. TYPE tags TypeEvent and DataEvent as Data or Ack.
 */
public class EventWrite {

	public static class Reset {

	}
	
	public static class TypeEvent {
		public TYPE type;
		public TypeEvent(TYPE type) {
			this.type = type;
		}
	}

	public static class Open {

	}

	public static class Close {

	}

	public static class Disconnect {

	}

	public static class Connect {

	}

	public static class Ready {

	}

	public static class DataEvent {
		public TYPE type;
		public byte[] data;
		public DataEvent(byte[] d, TYPE type) {
			this.type = type;
			this.data = d;
		}
	}

	public static enum TYPE {
		Data, Ack;
	}

}
