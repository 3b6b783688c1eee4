package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class ServerConfig extends MessageNano {

	public int flags;
	public String name;
	public String detail;
	public boolean enabled;
	public Token[] tokens;

	/**
	 * Presence of detail and enabled is tracked by flags: bit 1 for detail, bit 2 for enabled.
	 * Setting a field without its bit leaves it off the wire.
	 */
	public ServerConfig() {
		this.flags = 0;
		this.name = "";
		this.detail = "";
		this.enabled = false;
		// Starts from the shared empty array rather than null; the loops also tolerate null.
		this.tokens = Token.getArray();
		cachedSize = -1;
	}

	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeStringSize(1, name);
		if ((flags & 1) != 0) {
			r += CodedOutputByteBufferNano.computeStringSize(2, detail);
		}
		if ((flags & 2) != 0) {
			r += CodedOutputByteBufferNano.computeBoolSize(3, enabled);
		}
		// Null entries are skipped in both computeSerializedSize() and writeTo(), so the counted size stays equal to what is
		// written.
		if (tokens != null && tokens.length > 0) {
			for (int i = 0; i < tokens.length; ++i) {
				Token item = tokens[i];
				if (item != null) {
					r += CodedOutputByteBufferNano.computeMessageSize(4, item);
				}
			}
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeString(1, name);
		if ((flags & 1) != 0) {
			_Output.writeString(2, detail);
		}
		if ((flags & 2) != 0) {
			_Output.writeBool(3, enabled);
		}
		if (tokens != null && tokens.length > 0) {
			for (int i = 0; i < tokens.length; ++i) {
				Token item = tokens[i];
				if (item != null) {
					_Output.writeMessage(4, item);
				}
			}
		}
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value; each repeated entry is appended. Unknown fields are skipped.
	 * Reading an optional field also sets its presence bit, so the message writes it again.
	 */
	public final ServerConfig mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10:
					name = _Input.readString();
					break;
				case 18:
					detail = _Input.readString();
					flags |= 1;
					break;
				case 24:
					enabled = _Input.readBool();
					flags |= 2;
					break;
				case 34: {
					int count = WireFormatNano.getRepeatedFieldArrayLength(_Input, 34);
					int i = tokens == null ? 0 : tokens.length;
					Token[] grown = new Token[i + count];
					if (i != 0) {
						System.arraycopy(tokens, 0, grown, 0, i);
					}
					for (; i < grown.length - 1; i++) {
						grown[i] = new Token();
						_Input.readMessage(grown[i]);
						_Input.readTag();
					}
					grown[i] = new Token();
					_Input.readMessage(grown[i]);
					tokens = grown;
					break;
				}
				default:
					if (!WireFormatNano.parseUnknownField(_Input, tag)) {
						return this;
					}
					break;
			}
		}
	}
}
