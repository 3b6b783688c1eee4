package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Both fields are always written, even when zero or false.
 */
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

	public final void writeTo(CodedOutputByteBufferNano _Output) throws CodedOutputByteBufferNano.OutOfSpaceException {
		_Output.writeDouble(1, amount);
		_Output.writeBool(2, valid);
		super.writeTo(_Output);
	}
}
