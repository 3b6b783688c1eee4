/*
 * Defines the protobuf-nano wire messages for a batch of sensor readings. SampleBatch carries the
 * readings as a repeated message field and SensorSample holds one reading's six scalar fields.
 * Sizing and writing skip null array entries. Parsing appends to any samples already present
 * instead of replacing them.
 */
package com.obleno.sdk.alert.gesture.shake.payload;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The sensor readings that a WebSocketShakeDetector uploads to the gesture-recognizer service in
 * one message: field 1, one SensorSample per reading, oldest first.
 */
final public class SampleBatch extends MessageNano {
	/**
	 * Not null after clear or construction, but entries may be null; computeSerializedSize and
	 * writeTo both skip them.
	 */
	public SensorSample[] samples;

	public SampleBatch() {
		clear();
	}

	/**
	 * Empties the batch for the next upload.
	 */
	public final SampleBatch clear() {
		// The shared zero-length array costs nothing to assign; mergeFrom never writes into it and
		// always builds a new array.
		this.samples = SensorSample.getArray();
		// -1 marks the size as stale, so the next getSerializedSize recomputes it.
		cachedSize = -1;
		return this;
	}

	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize();
		if (samples != null) {
			for (SensorSample item : samples) {
				if (item != null) {
					r += CodedOutputByteBufferNano.computeMessageSize(1, item);
				}
			}
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		if (samples != null) {
			for (SensorSample item : samples) {
				if (item != null) {
					_Output.writeMessage(1, item);
				}
			}
		}
		super.writeTo(_Output);
	}

	public final SampleBatch mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				// Tag 10 is field 1 with wire type 2, length-delimited: (1 << 3) | 2.
				case 10: {
					// Counts the consecutive field-1 entries from here on and then rewinds. With 2
					// samples already held and 3 entries on the wire, grown has length 5 and
					// indices 2 to 4 are filled.
					int count = WireFormatNano.getRepeatedFieldArrayLength(_Input, 10);
					int i = samples == null ? 0 : samples.length;
					SensorSample[] grown = new SensorSample[i + count];
					if (i != 0) {
						System.arraycopy(samples, 0, grown, 0, i);
					}
					// Each entry but the last is followed by a readTag that consumes the next
					// known field-1 tag. The last entry leaves its following tag to the loop's own
					// readTag.
					for (; i < grown.length - 1; i++) {
						grown[i] = new SensorSample();
						_Input.readMessage(grown[i]);
						_Input.readTag();
					}
					grown[i] = new SensorSample();
					_Input.readMessage(grown[i]);
					samples = grown;
					break;
				}
				default:
					// Unknown fields are skipped. A false result, such as on an end-group tag,
					// ends parsing.
					if (!WireFormatNano.parseUnknownField(_Input, tag)) {
						return this;
					}
					break;
			}
		}
	}

	/**
	 * One reading: the three axis values, the sensor's accuracy, its timestamp in nanoseconds and
	 * whether the SDK was enabled when it was taken. Every field is always written.
	 */
	final public static class SensorSample extends MessageNano {

		private static volatile SensorSample[] cache;
		public float x;
		public float y;
		public float z;
		public int accuracy;
		public long timestamp;
		public boolean enabled;

		public SensorSample() {
			this.x = 0f;
			this.y = 0f;
			this.z = 0f;
			this.accuracy = 0;
			this.timestamp = 0L;
			this.enabled = false;
			cachedSize = -1;
		}

		/**
		 * One shared empty array, created once under the lock.
		 */
		public static SensorSample[] getArray() {
			if (cache == null) {
				synchronized (InternalNano.LAZY_INIT_LOCK) {
					// A second check under the lock stops two threads from each creating an array.
					// The volatile field makes the stored array visible to other threads.
					if (cache == null) {
						cache = new SensorSample[0];
					}
				}
			}
			return cache;
		}

		protected final int computeSerializedSize() {
			return super.computeSerializedSize()
					+ CodedOutputByteBufferNano.computeFloatSize(1, x)
					+ CodedOutputByteBufferNano.computeFloatSize(2, y)
					+ CodedOutputByteBufferNano.computeFloatSize(3, z)
					+ CodedOutputByteBufferNano.computeInt32Size(4, accuracy)
					+ CodedOutputByteBufferNano.computeInt64Size(5, timestamp)
					+ CodedOutputByteBufferNano.computeBoolSize(6, enabled);
		}

		public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
			_Output.writeFloat(1, x);
			_Output.writeFloat(2, y);
			_Output.writeFloat(3, z);
			_Output.writeInt32(4, accuracy);
			_Output.writeInt64(5, timestamp);
			_Output.writeBool(6, enabled);
			super.writeTo(_Output);
		}

		public final SensorSample mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
			while (true) {
				int tag = _Input.readTag();
				switch (tag) {
					case 0:
						return this;
					// Tags 13, 21 and 29 are fields 1 to 3 with wire type 5, 32-bit fixed. Tags
					// 32, 40 and 48 are fields 4 to 6 as varints.
					case 13:
						x = _Input.readFloat();
						break;
					case 21:
						y = _Input.readFloat();
						break;
					case 29:
						z = _Input.readFloat();
						break;
					case 32:
						accuracy = _Input.readInt32();
						break;
					case 40:
						timestamp = _Input.readInt64();
						break;
					case 48:
						enabled = _Input.readBool();
						break;
					default:
						if (!WireFormatNano.parseUnknownField(_Input, tag)) {
							return this;
						}
						break;
				}
			}
		}
	}
}
