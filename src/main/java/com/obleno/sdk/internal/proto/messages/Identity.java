package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class Identity extends MessageNano {

	private int bits;
	public boolean verified;
	private String name;
	private String id;

	public Identity() {
		this.bits = 0;
		this.verified = false;
		this.name = "";
		this.id = "";
		cachedSize = -1;
	}

	/**
	 * verified is always counted; name and id only once their setters have run.
	 */
	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeBoolSize(1, verified);
		if ((bits & 1) != 0) {
			r += CodedOutputByteBufferNano.computeStringSize(2, name);
		}
		if ((bits & 2) != 0) {
			r += CodedOutputByteBufferNano.computeStringSize(3, id);
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeBool(1, verified);
		if ((bits & 1) != 0) {
			_Output.writeString(2, name);
		}
		if ((bits & 2) != 0) {
			_Output.writeString(3, id);
		}
		super.writeTo(_Output);
	}

	/**
	 * Null is rejected so a set bit never pairs with a null string.
	 */
	public final Identity setName(String v) {
		if (v == null)
			throw new NullPointerException();
		this.name = v;
		// The bit marks name as present; without it writeTo() and computeSerializedSize() omit field 2 even if name changed.
		bits |= 1;
		return this;
	}

	public final Identity setId(String v) {
		if (v == null)
			throw new NullPointerException();
		this.id = v;
		bits |= 2;
		return this;
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value. Unknown fields are skipped.
	 * Reading an optional field also sets its presence bit, so the message writes it again.
	 */
	public final Identity mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 8:
					verified = _Input.readBool();
					break;
				case 18:
					name = _Input.readString();
					bits |= 1;
					break;
				case 26:
					id = _Input.readString();
					bits |= 2;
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
