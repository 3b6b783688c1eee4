package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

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
	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeDouble(1, amount);
		_Output.writeString(2, label);
		_Output.writeBool(3, enabled);
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 */
	public final Measurement mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 9:
					amount = _Input.readDouble();
					break;
				case 18:
					label = _Input.readString();
					break;
				case 24:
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
