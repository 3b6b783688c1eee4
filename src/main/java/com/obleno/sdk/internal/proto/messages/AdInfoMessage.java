package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

/**
 * All three fields are always written, including zero id and time.
 */
final public class AdInfoMessage extends MessageNano {
	public long id;
	public String name;
	public long time;

	public AdInfoMessage() {
		this.id = 0L;
		this.name = "";
		this.time = 0L;
		cachedSize = -1;
	}

	protected final int computeSerializedSize() {
		return super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeInt64Size(1, id)
				+ CodedOutputByteBufferNano.computeStringSize(2, name)
				+ CodedOutputByteBufferNano.computeInt64Size(3, time);
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws CodedOutputByteBufferNano.OutOfSpaceException {
		_Output.writeInt64(1, id);
		_Output.writeString(2, name);
		_Output.writeInt64(3, time);
		super.writeTo(_Output);
	}
}
