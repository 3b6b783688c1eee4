package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

final public class Device extends MessageNano {
	public String model;
	public String manufacturer;
	public String brand;
	public String version;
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

	public final void writeTo(CodedOutputByteBufferNano _Output) throws CodedOutputByteBufferNano.OutOfSpaceException {
		_Output.writeString(1, model);
		_Output.writeString(2, manufacturer);
		_Output.writeString(3, brand);
		_Output.writeString(4, version);
		_Output.writeInt32(5, platform);
		_Output.writeString(6, name);
		super.writeTo(_Output);
	}
}
