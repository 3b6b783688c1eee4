package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

final public class AudioRouteMessage extends MessageNano {
	public Tag[] inputs;
	public Tag[] outputs;

	public AudioRouteMessage() {
		// Both lists share the empty array from Tag.getArray(); replace the arrays rather than
		// writing into them.
		this.inputs = Tag.getArray();
		this.outputs = Tag.getArray();
		cachedSize = -1;
	}

	/**
	 * Null entries are skipped identically here and in writeTo(), keeping the counted size exact.
	 */
	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize();
		if (inputs != null && inputs.length > 0) {
			for (int i = 0; i < inputs.length; ++i) {
				Tag item = inputs[i];
				if (item != null) {
					r += CodedOutputByteBufferNano.computeMessageSize(1, item);
				}
			}
		}
		if (outputs != null && outputs.length > 0) {
			for (int i = 0; i < outputs.length; ++i) {
				Tag item = outputs[i];
				if (item != null) {
					r += CodedOutputByteBufferNano.computeMessageSize(2, item);
				}
			}
		}
		return r;
	}

	/**
	 * inputs are all written as field 1 before any outputs as field 2.
	 */
	public final void writeTo(CodedOutputByteBufferNano _Output) throws CodedOutputByteBufferNano.OutOfSpaceException {
		if (inputs != null && inputs.length > 0) {
			for (int i = 0; i < inputs.length; ++i) {
				Tag item = inputs[i];
				if (item != null) {
					_Output.writeMessage(1, item);
				}
			}
		}
		if (outputs != null && outputs.length > 0) {
			for (int i = 0; i < outputs.length; ++i) {
				Tag item = outputs[i];
				if (item != null) {
					_Output.writeMessage(2, item);
				}
			}
		}
		super.writeTo(_Output);
	}
}
