package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

final public class AudioSessionMessage extends MessageNano {
	public AudioRouteMessage start;
	public AudioRouteMessage end;

	public AudioSessionMessage() {
		this.start = null;
		this.end = null;
		cachedSize = -1;
	}

	/**
	 * Each route is a nested message, counted and written only when non-null.
	 */
	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize();
		if (start != null) {
			r += CodedOutputByteBufferNano.computeMessageSize(1, start);
		}
		if (end != null) {
			r += CodedOutputByteBufferNano.computeMessageSize(2, end);
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws CodedOutputByteBufferNano.OutOfSpaceException {
		if (start != null) {
			_Output.writeMessage(1, start);
		}
		if (end != null) {
			_Output.writeMessage(2, end);
		}
		super.writeTo(_Output);
	}
}
