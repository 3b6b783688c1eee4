package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Both strings are always written, empty or not.
 */
final public class KeyValue extends MessageNano {
	public String key;
	public String value;

	public KeyValue() {
		this.key = "";
		this.value = "";
		cachedSize = -1;
	}

	protected final int computeSerializedSize() {
		return super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeStringSize(1, key)
				+ CodedOutputByteBufferNano.computeStringSize(2, value);
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws CodedOutputByteBufferNano.OutOfSpaceException {
		_Output.writeString(1, key);
		_Output.writeString(2, value);
		super.writeTo(_Output);
	}
}
