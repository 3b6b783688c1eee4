/*
 * Encodes a token's kind and value strings, which are always written, plus optional extra, note
 * and active fields whose presence is tracked in bits. The same three bits gate
 * computeSerializedSize() and writeTo(), and mergeFrom() sets them. An optional field therefore
 * survives a decode and re-encode only if it was in the input or its bit was set by hand.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class Token extends MessageNano {

	/**
	 * Holds the one zero-length Token array that getArray() hands out, which ServerConfig uses as
	 * its starting token list.
	 */
	private static volatile Token[] cache;
	public int bits;
	public String kind;
	public String value;
	public String extra;
	public String note;
	public boolean active;

	public Token() {
		this.bits = 0;
		this.kind = "";
		this.value = "";
		this.extra = "";
		this.note = "";
		this.active = false;
		cachedSize = -1;
	}

	public static Token[] getArray() {
		if (cache == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (cache == null) {
					cache = new Token[0];
				}
			}
		}
		return cache;
	}

	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeStringSize(1, kind)
				+ CodedOutputByteBufferNano.computeStringSize(2, value);
		// Bit 1 is extra, bit 2 is note and bit 4 is active. A set bit writes the field even at
		// its default, so an empty extra then costs 2 bytes.
		if ((bits & 1) != 0) {
			r += CodedOutputByteBufferNano.computeStringSize(3, extra);
		}
		if ((bits & 2) != 0) {
			r += CodedOutputByteBufferNano.computeStringSize(4, note);
		}
		if ((bits & 4) != 0) {
			r += CodedOutputByteBufferNano.computeBoolSize(5, active);
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeString(1, kind);
		_Output.writeString(2, value);
		if ((bits & 1) != 0) {
			_Output.writeString(3, extra);
		}
		if ((bits & 2) != 0) {
			_Output.writeString(4, note);
		}
		if ((bits & 4) != 0) {
			_Output.writeBool(5, active);
		}
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 * Reading an optional field also sets its presence bit, so the message writes it again.
	 */
	public final Token mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10:
					kind = _Input.readString();
					break;
				case 18:
					value = _Input.readString();
					break;
				case 26:
					extra = _Input.readString();
					bits |= 1;
					break;
				case 34:
					note = _Input.readString();
					bits |= 2;
					break;
				// The bit is set even when the bool read is false, so a present false is kept
				// apart from an absent one.
				case 40:
					active = _Input.readBool();
					bits |= 4;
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
