/*
 * Holds an id, a name and a time, and moves them to and from the protobuf wire format.
 * computeSerializedSize() counts the bytes that writeTo() then emits, and mergeFrom() reads them
 * back by field number. All three fields are always written, even at their defaults.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class AdInfoMessage extends MessageNano {
	public long id;
	public String name;
	public long time;

	public AdInfoMessage() {
		this.id = 0L;
		this.name = "";
		this.time = 0L;
		// -1 marks the size as not yet computed, so the base class computes it on first request.
		cachedSize = -1;
	}

	/**
	 * Defaults cost 6 bytes: each field takes a 1-byte tag plus either a 1-byte zero varint or a
	 * 1-byte zero length.
	 */
	protected final int computeSerializedSize() {
		return super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeInt64Size(1, id)
				+ CodedOutputByteBufferNano.computeStringSize(2, name)
				+ CodedOutputByteBufferNano.computeInt64Size(3, time);
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeInt64(1, id);
		_Output.writeString(2, name);
		_Output.writeInt64(3, time);
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 */
	public final AdInfoMessage mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				// A tag is the field number times 8 plus the wire type. So 8 is field 1 as a
				// varint, 18 is field 2 as length-delimited, and 24 is field 3 as a varint.
				case 8:
					id = _Input.readInt64();
					break;
				case 18:
					name = _Input.readString();
					break;
				case 24:
					time = _Input.readInt64();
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
