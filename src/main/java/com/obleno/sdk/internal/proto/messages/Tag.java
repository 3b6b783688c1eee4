package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class Tag extends MessageNano {

	private static volatile Tag[] cache;
	private int bits;
	public String key;
	public String value;
	private boolean flag;

	public Tag() {
		this.bits = 0;
		this.key = "";
		this.value = "";
		this.flag = false;
		cachedSize = -1;
	}

	/**
	 * Shares one empty array across callers; the volatile field plus the lock create it only once.
	 */
	public static Tag[] getArray() {
		if (cache == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (cache == null) {
					cache = new Tag[0];
				}
			}
		}
		return cache;
	}

	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeStringSize(1, key)
				+ CodedOutputByteBufferNano.computeStringSize(2, value);
		// flag is private and bit 1 is only tested here, so field 3 is written only if bits was
		// set elsewhere.
		if ((bits & 1) != 0) {
			r += CodedOutputByteBufferNano.computeBoolSize(3, flag);
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeString(1, key);
		_Output.writeString(2, value);
		if ((bits & 1) != 0) {
			_Output.writeBool(3, flag);
		}
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 * Reading an optional field also sets its presence bit, so the message writes it again.
	 */
	public final Tag mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10:
					key = _Input.readString();
					break;
				case 18:
					value = _Input.readString();
					break;
				case 24:
					flag = _Input.readBool();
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
