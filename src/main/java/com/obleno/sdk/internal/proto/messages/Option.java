package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class Option extends MessageNano {

	private static volatile Option[] cache;
	private int bits;
	public String name;
	private boolean enabled;

	public Option() {
		this.bits = 0;
		this.name = "";
		this.enabled = false;
		cachedSize = -1;
	}

	/**
	 * Returns a single shared empty array, created once under the lock.
	 */
	public static Option[] getArray() {
		if (cache == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (cache == null) {
					cache = new Option[0];
				}
			}
		}
		return cache;
	}

	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeStringSize(1, name);
		// enabled is private and sent only when bit 1 is set.
		if ((bits & 1) != 0) {
			r += CodedOutputByteBufferNano.computeBoolSize(2, enabled);
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeString(1, name);
		if ((bits & 1) != 0) {
			_Output.writeBool(2, enabled);
		}
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 * Reading an optional field also sets its presence bit, so the message writes it again.
	 */
	public final Option mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10:
					name = _Input.readString();
					break;
				case 16:
					enabled = _Input.readBool();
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
