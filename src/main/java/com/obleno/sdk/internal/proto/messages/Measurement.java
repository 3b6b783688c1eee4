package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Holds an amount, a label and an enabled flag, each always written.
 */
final public class Measurement extends MessageNano {
	public double amount;
	public String label;
	public boolean enabled;

	public Measurement() {
		this.amount = 0;
		this.label = "";
		this.enabled = false;
		cachedSize = -1;
	}

	protected final int computeSerializedSize() {
		return super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeDoubleSize(1, amount)
				+ CodedOutputByteBufferNano.computeStringSize(2, label)
				+ CodedOutputByteBufferNano.computeBoolSize(3, enabled);
	}

	/**
	 * Field numbers written here must match the numbers counted in computeSerializedSize(), or the size and the bytes
	 * disagree.
	 */
	public final void writeTo(CodedOutputByteBufferNano _Output) throws CodedOutputByteBufferNano.OutOfSpaceException {
		_Output.writeDouble(1, amount);
		_Output.writeString(2, label);
		_Output.writeBool(3, enabled);
		super.writeTo(_Output);
	}
}
