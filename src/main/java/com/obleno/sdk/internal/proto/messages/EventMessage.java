/*
 * Gathers an event's scalar fields and its optional nested messages (Identity, Reading,
 * Measurement, ServerConfig, AdInfoMessage, AudioSessionMessage) into one protobuf message. Fields
 * 1 to 7 are always written, and each nested message only when non-null. Fields 9, 14, 15 and 17
 * are written only when their bit in bits is set. mergeFrom() sets those bits as it reads, so a
 * decoded event re-encodes the optional fields it arrived with.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class EventMessage extends MessageNano {

	/**
	 * Presence mask, not written itself: 1 is count, 2 is ratio, 4 is code and 8 is detail. A
	 * caller that assigns one of these fields directly must also set its bit, or the value is left
	 * out of both the size and the bytes.
	 */
	public int bits;
	public String name;
	public boolean flag;
	public String source;
	public String category;
	public int level;
	public String tag;
	public long timestamp;
	public Identity identity;
	public int count;
	public Reading reading;
	public Measurement measurement;
	public ServerConfig serverConfig;
	public AdInfoMessage adInfo;
	/**
	 * When bit 2 is set, this costs 9 bytes: a 1-byte tag plus 8 fixed bytes.
	 */
	public double ratio;
	public int code;
	public AudioSessionMessage audioSession;
	public String detail;

	public EventMessage() {
		this.bits = 0;
		this.name = "";
		this.flag = false;
		this.source = "";
		this.category = "";
		this.level = 0;
		this.tag = "";
		this.timestamp = 0L;
		this.identity = null;
		this.count = 0;
		this.reading = null;
		this.measurement = null;
		this.serverConfig = null;
		this.adInfo = null;
		this.ratio = 0;
		this.code = 0;
		this.audioSession = null;
		this.detail = "";
		cachedSize = -1;
	}

	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeStringSize(1, name)
				+ CodedOutputByteBufferNano.computeBoolSize(2, flag)
				+ CodedOutputByteBufferNano.computeStringSize(3, source)
				+ CodedOutputByteBufferNano.computeStringSize(4, category)
				+ CodedOutputByteBufferNano.computeInt32Size(5, level)
				+ CodedOutputByteBufferNano.computeStringSize(6, tag)
				+ CodedOutputByteBufferNano.computeInt64Size(7, timestamp);
		if (identity != null) {
			r += CodedOutputByteBufferNano.computeMessageSize(8, identity);
		}
		if ((bits & 1) != 0) {
			r += CodedOutputByteBufferNano.computeInt32Size(9, count);
		}
		if (reading != null) {
			r += CodedOutputByteBufferNano.computeMessageSize(10, reading);
		}
		if (measurement != null) {
			r += CodedOutputByteBufferNano.computeMessageSize(11, measurement);
		}
		if (serverConfig != null) {
			r += CodedOutputByteBufferNano.computeMessageSize(12, serverConfig);
		}
		if (adInfo != null) {
			r += CodedOutputByteBufferNano.computeMessageSize(13, adInfo);
		}
		if ((bits & 2) != 0) {
			r += CodedOutputByteBufferNano.computeDoubleSize(14, ratio);
		}
		if ((bits & 4) != 0) {
			r += CodedOutputByteBufferNano.computeInt32Size(15, code);
		}
		// Field 16 needs a 2-byte tag, because 16 times 8 plus 2 is 130, above the 127 that one
		// varint byte holds. Field 17 below needs one too.
		if (audioSession != null) {
			r += CodedOutputByteBufferNano.computeMessageSize(16, audioSession);
		}
		if ((bits & 8) != 0) {
			r += CodedOutputByteBufferNano.computeStringSize(17, detail);
		}
		return r;
	}

	/**
	 * The conditions here must mirror computeSerializedSize() exactly; any field written but not counted, or counted
	 * but not written, breaks the declared size.
	 */
	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeString(1, name);
		_Output.writeBool(2, flag);
		_Output.writeString(3, source);
		_Output.writeString(4, category);
		_Output.writeInt32(5, level);
		_Output.writeString(6, tag);
		_Output.writeInt64(7, timestamp);
		if (identity != null) {
			_Output.writeMessage(8, identity);
		}
		if ((bits & 1) != 0) {
			_Output.writeInt32(9, count);
		}
		if (reading != null) {
			_Output.writeMessage(10, reading);
		}
		if (measurement != null) {
			_Output.writeMessage(11, measurement);
		}
		if (serverConfig != null) {
			_Output.writeMessage(12, serverConfig);
		}
		if (adInfo != null) {
			_Output.writeMessage(13, adInfo);
		}
		if ((bits & 2) != 0) {
			_Output.writeDouble(14, ratio);
		}
		if ((bits & 4) != 0) {
			_Output.writeInt32(15, code);
		}
		if (audioSession != null) {
			_Output.writeMessage(16, audioSession);
		}
		if ((bits & 8) != 0) {
			_Output.writeString(17, detail);
		}
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value; a nested message read again is merged into the one held. Unknown fields are
	 * skipped.
	 * Reading an optional field also sets its presence bit, so the message writes it again.
	 */
	public final EventMessage mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10:
					name = _Input.readString();
					break;
				case 16:
					flag = _Input.readBool();
					break;
				case 26:
					source = _Input.readString();
					break;
				case 34:
					category = _Input.readString();
					break;
				case 40:
					level = _Input.readInt32();
					break;
				case 50:
					// this.tag is needed because the local variable tag, the wire tag, hides the
					// field of the same name. A plain assignment to tag would change the loop
					// variable instead.
					this.tag = _Input.readString();
					break;
				case 56:
					timestamp = _Input.readInt64();
					break;
				// readMessage() reads the length prefix and stops the nested parse after that many
				// bytes. The nested message's own loop therefore ends on tag 0 at the limit.
				case 66:
					if (identity == null) {
						identity = new Identity();
					}
					_Input.readMessage(identity);
					break;
				case 72:
					count = _Input.readInt32();
					bits |= 1;
					break;
				case 82:
					if (reading == null) {
						reading = new Reading();
					}
					_Input.readMessage(reading);
					break;
				case 90:
					if (measurement == null) {
						measurement = new Measurement();
					}
					_Input.readMessage(measurement);
					break;
				case 98:
					if (serverConfig == null) {
						serverConfig = new ServerConfig();
					}
					_Input.readMessage(serverConfig);
					break;
				case 106:
					if (adInfo == null) {
						adInfo = new AdInfoMessage();
					}
					_Input.readMessage(adInfo);
					break;
				// 113 is field 14 with wire type 1, the fixed 64-bit width that a double uses.
				case 113:
					ratio = _Input.readDouble();
					bits |= 2;
					break;
				case 120:
					code = _Input.readInt32();
					bits |= 4;
					break;
				case 130:
					if (audioSession == null) {
						audioSession = new AudioSessionMessage();
					}
					_Input.readMessage(audioSession);
					break;
				case 138:
					detail = _Input.readString();
					bits |= 8;
					break;
				// parseUnknownField() skips the unknown field and returns false only for an
				// end-group tag, which ends this message here.
				default:
					if (!WireFormatNano.parseUnknownField(_Input, tag)) {
						return this;
					}
					break;
			}
		}
	}
}
