/*
 * Holds two lists of Tag messages, inputs as field 1 and outputs as field 2, and moves them
 * through the protobuf wire format. Each list entry is written as its own length-delimited record,
 * so the loops in computeSerializedSize() and writeTo() must visit the same non-null entries.
 * mergeFrom() appends what it reads to the lists already held.
 */
package com.obleno.sdk.internal.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

final public class AudioRouteMessage extends MessageNano {
	public Tag[] inputs;
	public Tag[] outputs;

	public AudioRouteMessage() {
		// Starts with the shared empty array from Tag.getArray(). mergeFrom() never writes into
		// that array; it only replaces it with a new one.
		this.inputs = Tag.getArray();
		this.outputs = Tag.getArray();
		cachedSize = -1;
	}

	/**
	 * Null entries are skipped identically here and in writeTo(), keeping the counted size exact.
	 */
	protected final int computeSerializedSize() {
		int r = super.computeSerializedSize();
		if (inputs != null && inputs.length > 0) {
			for (int i = 0; i < inputs.length; ++i) {
				Tag item = inputs[i];
				if (item != null) {
					r += CodedOutputByteBufferNano.computeMessageSize(1, item);
				}
			}
		}
		if (outputs != null && outputs.length > 0) {
			for (int i = 0; i < outputs.length; ++i) {
				Tag item = outputs[i];
				if (item != null) {
					r += CodedOutputByteBufferNano.computeMessageSize(2, item);
				}
			}
		}
		return r;
	}

	public final void writeTo(CodedOutputByteBufferNano _Output) throws IOException {
		if (inputs != null && inputs.length > 0) {
			for (int i = 0; i < inputs.length; ++i) {
				Tag item = inputs[i];
				if (item != null) {
					_Output.writeMessage(1, item);
				}
			}
		}
		if (outputs != null && outputs.length > 0) {
			for (int i = 0; i < outputs.length; ++i) {
				Tag item = outputs[i];
				if (item != null) {
					_Output.writeMessage(2, item);
				}
			}
		}
		super.writeTo(_Output);
	}

	/**
	 * Reads the fields that writeTo() writes, by the same field numbers: each entry is appended to
	 * its list. Unknown fields are skipped.
	 */
	public final AudioRouteMessage mergeFrom(CodedInputByteBufferNano _Input) throws IOException {
		while (true) {
			int tag = _Input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10: {
					// count is how many consecutive records with this tag start here, including
					// the one whose tag was just read. For example, with 2 inputs held and 3 such
					// records, grown has 5 slots. The loop fills slots 2 and 3 and reads each
					// following tag, then slot 4 is filled after the loop, leaving the next tag
					// for the outer loop.
					int count = WireFormatNano.getRepeatedFieldArrayLength(_Input, 10);
					int i = inputs == null ? 0 : inputs.length;
					Tag[] grown = new Tag[i + count];
					if (i != 0) {
						System.arraycopy(inputs, 0, grown, 0, i);
					}
					for (; i < grown.length - 1; i++) {
						grown[i] = new Tag();
						_Input.readMessage(grown[i]);
						_Input.readTag();
					}
					grown[i] = new Tag();
					_Input.readMessage(grown[i]);
					inputs = grown;
					break;
				}
				case 18: {
					int count = WireFormatNano.getRepeatedFieldArrayLength(_Input, 18);
					int i = outputs == null ? 0 : outputs.length;
					Tag[] grown = new Tag[i + count];
					if (i != 0) {
						System.arraycopy(outputs, 0, grown, 0, i);
					}
					for (; i < grown.length - 1; i++) {
						grown[i] = new Tag();
						_Input.readMessage(grown[i]);
						_Input.readTag();
					}
					grown[i] = new Tag();
					_Input.readMessage(grown[i]);
					outputs = grown;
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
