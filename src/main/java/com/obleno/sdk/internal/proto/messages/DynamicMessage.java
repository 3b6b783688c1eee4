/*
 * Holds eight scalar fields, numbered 1 to 8, plus two lists of GeoPoint messages: points as field
 * 9 and altPoints as field 10. The scalars are always counted and written, even at their defaults.
 * List entries are each written as a separate length-delimited record, and null entries are
 * skipped. computeSerializedSize(), writeTo() and mergeFrom() share one numbering, so a field
 * added or renumbered must change in all three together.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class DynamicMessage extends MessageNano {
	public String title;
	/**
	 * Costs 2 bytes on the wire whether true or false, since nothing checks for presence before
	 * writing it.
	 */
	public boolean enabled;
	public String subtitle;
	public String summary;
	public int code;
	public String text;
	public long start;
	public long end;
	public GeoPoint[] points;
	public GeoPoint[] altPoints;

	public DynamicMessage() {
		this.title = "";
		this.enabled = false;
		this.subtitle = "";
		this.summary = "";
		this.code = 0;
		this.text = "";
		this.start = 0L;
		this.end = 0L;
		// Both lists begin as the one empty array that GeoPoint.getArray() shares. mergeFrom()
		// replaces it with a fresh array before adding entries, so the shared array stays empty.
		this.points = GeoPoint.getArray();
		this.altPoints = GeoPoint.getArray();
		cachedSize = -1;
	}

	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize()
				+ CodedOutputByteBufferNano.computeStringSize(1, title)
				+ CodedOutputByteBufferNano.computeBoolSize(2, enabled)
				+ CodedOutputByteBufferNano.computeStringSize(3, subtitle)
				+ CodedOutputByteBufferNano.computeStringSize(4, summary)
				+ CodedOutputByteBufferNano.computeInt32Size(5, code)
				+ CodedOutputByteBufferNano.computeStringSize(6, text)
				+ CodedOutputByteBufferNano.computeInt64Size(7, start)
				+ CodedOutputByteBufferNano.computeInt64Size(8, end);
		// A null array and an empty array both add nothing. Each non-null point adds its tag, its
		// length varint and its own size.
		if (points != null && points.length > 0) {
			for (int i = 0; i < points.length; ++i) {
				GeoPoint item = points[i];
				if (item != null) {
					r += CodedOutputByteBufferNano.computeMessageSize(9, item);
				}
			}
		}
		if (altPoints != null && altPoints.length > 0) {
			for (int i = 0; i < altPoints.length; ++i) {
				GeoPoint item = altPoints[i];
				if (item != null) {
					r += CodedOutputByteBufferNano.computeMessageSize(10, item);
				}
			}
		}
		return r;
	}

	/**
	 * Write order must follow the same field numbers as computeSerializedSize(): 1 to 8 scalars, then 9 for points and
	 * 10 for altPoints. A mismatch corrupts the length prefix of any enclosing message.
	 */
	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		_Output.writeString(1, title);
		_Output.writeBool(2, enabled);
		_Output.writeString(3, subtitle);
		_Output.writeString(4, summary);
		_Output.writeInt32(5, code);
		_Output.writeString(6, text);
		_Output.writeInt64(7, start);
		_Output.writeInt64(8, end);
		if (points != null && points.length > 0) {
			for (int i = 0; i < points.length; ++i) {
				GeoPoint item = points[i];
				if (item != null) {
					_Output.writeMessage(9, item);
				}
			}
		}
		if (altPoints != null && altPoints.length > 0) {
			for (int i = 0; i < altPoints.length; ++i) {
				GeoPoint item = altPoints[i];
				if (item != null) {
					_Output.writeMessage(10, item);
				}
			}
		}
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: a scalar read again replaces
	 * the earlier value; each repeated entry is appended. Unknown fields are skipped.
	 */
	public final DynamicMessage mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10:
					title = _Input.readString();
					break;
				// 16 is field 2 as a varint, and 74 below is field 9 as length-delimited.
				case 16:
					enabled = _Input.readBool();
					break;
				case 26:
					subtitle = _Input.readString();
					break;
				case 34:
					summary = _Input.readString();
					break;
				case 40:
					code = _Input.readInt32();
					break;
				case 50:
					text = _Input.readString();
					break;
				case 56:
					start = _Input.readInt64();
					break;
				case 64:
					end = _Input.readInt64();
					break;
				case 74: {
					// The whole run of consecutive tag-74 records goes into one array sized for
					// all of them at once. A run interrupted by another field is met again as a
					// new run and appended after the first.
					int count = WireFormatNano.getRepeatedFieldArrayLength(_Input, 74);
					int i = points == null ? 0 : points.length;
					GeoPoint[] grown = new GeoPoint[i + count];
					if (i != 0) {
						System.arraycopy(points, 0, grown, 0, i);
					}
					for (; i < grown.length - 1; i++) {
						grown[i] = new GeoPoint();
						_Input.readMessage(grown[i]);
						// Consumes the tag of the next record in the run. The last record is read
						// outside the loop, so the tag after the run is left for readTag() at the
						// top.
						_Input.readTag();
					}
					grown[i] = new GeoPoint();
					_Input.readMessage(grown[i]);
					points = grown;
					break;
				}
				case 82: {
					int count = WireFormatNano.getRepeatedFieldArrayLength(_Input, 82);
					int i = altPoints == null ? 0 : altPoints.length;
					GeoPoint[] grown = new GeoPoint[i + count];
					if (i != 0) {
						System.arraycopy(altPoints, 0, grown, 0, i);
					}
					for (; i < grown.length - 1; i++) {
						grown[i] = new GeoPoint();
						_Input.readMessage(grown[i]);
						_Input.readTag();
					}
					grown[i] = new GeoPoint();
					_Input.readMessage(grown[i]);
					altPoints = grown;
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
