/*
 * Encodes an amount as a double and a validity flag as protobuf fields 1 and 2, both always
 * written. A default reading costs 11 bytes: 9 for the fixed-width double and 2 for the bool.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class Reading extends MessageNano {
	public double amount;
	public boolean valid;

	public Reading() {
		this.amount = 0;
		this.valid = false;
		cachedSize = -1;
	}

	protected final int computeSerializedSize() {
		return super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeDoubleSize(1, amount)
				+ CodedOutputByteBufferNano.computeBoolSize(2, valid);
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeDouble(1, amount);
		_Output.writeBool(2, valid);
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 */
	public final Reading mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				// 9 is field 1 with wire type 1 (fixed 64-bit). A varint record for field 1 would
				// reach the default case and be skipped.
				case 9:
					amount = _Input.readDouble();
					break;
				case 16:
					valid = _Input.readBool();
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
