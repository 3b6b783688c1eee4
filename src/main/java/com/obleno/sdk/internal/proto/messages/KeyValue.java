/*
 * Encodes one string key and one string value as protobuf fields 1 and 2. Both are always written,
 * so an empty pair still costs 4 bytes. mergeFrom() leaves a field unchanged when it is missing
 * from the input.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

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

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeString(1, key);
		_Output.writeString(2, value);
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 */
	public final KeyValue mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				// 10 and 18 are fields 1 and 2 with wire type 2 (length-delimited), which is what
				// readString() expects.
				case 10:
					key = _Input.readString();
					break;
				case 18:
					value = _Input.readString();
					break;
				// A record with another tag is skipped, including field 1 or 2 sent with the wrong
				// wire type, such as tag 8.
				default:
					if (!WireFormatNano.parseUnknownField(_Input, tag)) {
						return this;
					}
					break;
			}
		}
	}
}
