package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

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

	public final void writeTo(CodedOutputByteBufferNano _Output) throws CodedOutputByteBufferNano.OutOfSpaceException {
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
}
