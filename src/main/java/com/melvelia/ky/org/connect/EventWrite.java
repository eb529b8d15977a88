/*
 * Groups the EventBus message classes for the write path. A frame starts with StartWrite, single
 * packets end in WriteDone or WriteFailed events, and whole frames end in Sent or WriteFail. Most
 * classes carry no fields and are told apart by class alone. The subclass pairs let parent-class
 * handlers also catch the specific event where the bus delivers to supertypes.
 */
package com.melvelia.ky.org.connect;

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
		/**
		 * The array is stored without copying, so later changes by the sender show through.
		 */
		public DataEvent(byte[] d, TYPE type) {
			this.type = type;
			this.data = d;
		}
	}

	/**
	 * Session 要写出的一帧（数据或 ACK），交给 WriteL2 分包发送。
	 */
	public static class StartWrite extends DataEvent {
		public StartWrite(byte[] d, TYPE type) {
			super(d, type);
		}
	}

	public static class WriteData extends StartWrite {
		public WriteData(byte[] d, TYPE type) {
			super(d, type);
		}
	}

	/**
	 * WriteL2 已把一帧全部写出，Session 据 type 进入下一步。
	 */
	public static class Sent extends TypeEvent {
		public Sent(TYPE type) {
			super(type);
		}
	}

	public static class CancelWrite {

	}

	/**
	 * 一包写出完成（WriteL1 收到后发下一包）
	 */
	public static class WriteDone {

	}

	/**
	 * 输出流写成功，即一包写完
	 */
	public static class WriteSuccess extends WriteDone {

	}

	/**
	 * 一包写出失败（WriteL1 重试）
	 */
	public static class WriteFailed {

	}

	/**
	 * 输出流写失败
	 */
	public static class WriteFailure extends WriteFailed {

	}

	/**
	 * WriteL1 重试用尽
	 */
	public static class LayerFailed {

	}

	public static class ChunkDone {

	}

	/**
	 * 一帧没能写出，Session 重发
	 */
	public static class WriteFail {

	}

	public static class WriteError extends WriteFail {

	}

	public static class AckReceived {

	}

	/**
	 * Tells a data frame from an acknowledgement frame.
	 */
	public static enum TYPE {
		Data, Ack;
	}

}
