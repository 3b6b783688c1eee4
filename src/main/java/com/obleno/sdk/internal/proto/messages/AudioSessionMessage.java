/*
 * Pairs two optional AudioRouteMessage values, start as field 1 and end as field 2, for protobuf
 * encoding. A null route is neither counted nor written, so null and absent look the same on the
 * wire. mergeFrom() creates a route only when its field appears.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class AudioSessionMessage extends MessageNano {
	public AudioRouteMessage start;
	public AudioRouteMessage end;

	public AudioSessionMessage() {
		this.start = null;
		this.end = null;
		cachedSize = -1;
	}

	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize();
		if (start != null) {
			// The count covers the tag, the length varint and the route's own size, which the
			// route caches. writeMessage() later emits the length from that cached size, so a
			// route changed after this count must be sized again before writing.
			r += CodedOutputByteBufferNano.computeMessageSize(1, start);
		}
		if (end != null) {
			r += CodedOutputByteBufferNano.computeMessageSize(2, end);
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		if (start != null) {
			_Output.writeMessage(1, start);
		}
		if (end != null) {
			_Output.writeMessage(2, end);
		}
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a route read again is merged
	 * into the one held. Unknown fields are skipped.
	 */
	public final AudioSessionMessage mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10:
					if (start == null) {
						start = new AudioRouteMessage();
					}
					_Input.readMessage(start);
					break;
				case 18:
					if (end == null) {
						end = new AudioRouteMessage();
					}
					_Input.readMessage(end);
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
