/*
 * Holds one position reading (three doubles, a time, a validity flag and an optional accuracy) for
 * protobuf encoding. It also supplies the shared empty array that other messages' list fields
 * start with. Fields 1 to 5 are always written, and field 6 only when bit 1 of bits is set.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class GeoPoint extends MessageNano {

	/**
	 * Volatile so that threads reading it without the lock in getArray() see the array published
	 * inside the lock fully.
	 */
	private static volatile GeoPoint[] cache;
	public int bits;
	public double latitude;
	public double longitude;
	public double altitude;
	public long timestamp;
	public boolean valid;
	public int accuracy;

	public GeoPoint() {
		this.bits = 0;
		this.latitude = 0;
		this.longitude = 0;
		this.altitude = 0;
		this.timestamp = 0L;
		this.valid = false;
		this.accuracy = 0;
		cachedSize = -1;
	}

	/**
	 * Double-checked lazy initialisation on the library-wide lock: the second null check stops two
	 * threads that both saw null from creating two arrays. A zero-length array cannot be modified,
	 * so every caller can share it.
	 */
	public static GeoPoint[] getArray() {
		if (cache == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (cache == null) {
					cache = new GeoPoint[0];
				}
			}
		}
		return cache;
	}

	protected final int computeSerializedSize() {
		// The always-written part is 9 bytes for each double, 2 for valid and at least 2 for
		// timestamp, so a default point takes 31 bytes.
		int r = super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeDoubleSize(1, latitude)
				+ CodedOutputByteBufferNano.computeDoubleSize(2, longitude)
				+ CodedOutputByteBufferNano.computeDoubleSize(3, altitude)
				+ CodedOutputByteBufferNano.computeInt64Size(4, timestamp)
				+ CodedOutputByteBufferNano.computeBoolSize(5, valid);
		if ((bits & 1) != 0) {
			r += CodedOutputByteBufferNano.computeInt32Size(6, accuracy);
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeDouble(1, latitude);
		_Output.writeDouble(2, longitude);
		_Output.writeDouble(3, altitude);
		_Output.writeInt64(4, timestamp);
		_Output.writeBool(5, valid);
		if ((bits & 1) != 0) {
			_Output.writeInt32(6, accuracy);
		}
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 * Reading an optional field also sets its presence bit, so the message writes it again.
	 */
	public final GeoPoint mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 9:
					latitude = _Input.readDouble();
					break;
				case 17:
					longitude = _Input.readDouble();
					break;
				case 25:
					altitude = _Input.readDouble();
					break;
				case 32:
					timestamp = _Input.readInt64();
					break;
				case 40:
					valid = _Input.readBool();
					break;
				case 48:
					accuracy = _Input.readInt32();
					bits |= 1;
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
