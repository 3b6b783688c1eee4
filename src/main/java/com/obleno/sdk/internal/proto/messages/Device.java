/*
 * Carries five strings and an int32 platform value through the protobuf wire format. All six
 * fields are always written, so an empty device still costs 12 bytes: a 1-byte tag plus a 1-byte
 * zero length or zero varint per field. mergeFrom() keeps the current value of any field missing
 * from the input.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class Device extends MessageNano {
	public String model;
	public String manufacturer;
	public String brand;
	public String version;
	/**
	 * Written as int32, so a negative value becomes a sign-extended 10-byte varint; -1 costs 11
	 * bytes with its tag.
	 */
	public int platform;
	public String name;

	public Device() {
		this.model = "";
		this.manufacturer = "";
		this.brand = "";
		this.version = "";
		this.platform = 0;
		this.name = "";
		cachedSize = -1;
	}

	/**
	 * Every field is always counted, and writeTo() writes them in the same order, 1 to 6.
	 */
	protected final int computeSerializedSize() {
		return super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeStringSize(1, model)
				+ CodedOutputByteBufferNano.computeStringSize(2, manufacturer)
				+ CodedOutputByteBufferNano.computeStringSize(3, brand)
				+ CodedOutputByteBufferNano.computeStringSize(4, version)
				+ CodedOutputByteBufferNano.computeInt32Size(5, platform)
				+ CodedOutputByteBufferNano.computeStringSize(6, name);
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeString(1, model);
		_Output.writeString(2, manufacturer);
		_Output.writeString(3, brand);
		_Output.writeString(4, version);
		_Output.writeInt32(5, platform);
		_Output.writeString(6, name);
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 */
	public final Device mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10:
					model = _Input.readString();
					break;
				case 18:
					manufacturer = _Input.readString();
					break;
				case 26:
					brand = _Input.readString();
					break;
				case 34:
					version = _Input.readString();
					break;
				// 40 is field 5 shifted left by 3 with wire type 0 (varint). The string fields use
				// wire type 2, as 10, 18, 26, 34 and 50 show.
				case 40:
					platform = _Input.readInt32();
					break;
				case 50:
					name = _Input.readString();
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
