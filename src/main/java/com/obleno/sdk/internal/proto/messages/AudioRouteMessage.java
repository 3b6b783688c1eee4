package com.obleno.sdk.internal.proto.messages;

final public class AudioRouteMessage extends e.b.c.a.c_2 {
	public Tag[] inputs;
	public Tag[] outputs;

	public AudioRouteMessage() {
		// Both lists share the empty array from Tag.getArray(); replace the arrays rather than
		// writing into them.
		this.inputs = Tag.getArray();
		this.outputs = Tag.getArray();
		a_4 = -1;
	}

	/**
	 * Null entries are skipped identically here and in g(), keeping the counted size exact.
	 */
	protected final int b() {
		int r = super.b();
		if (inputs != null && inputs.length > 0) {
			for (int i = 0; i < inputs.length; ++i) {
				Tag item = inputs[i];
				if (item != null) {
					r += e.b.c.a.a.l(1, item);
				}
			}
		}
		if (outputs != null && outputs.length > 0) {
			for (int i = 0; i < outputs.length; ++i) {
				Tag item = outputs[i];
				if (item != null) {
					r += e.b.c.a.a.l(2, item);
				}
			}
		}
		return r;
	}

	/**
	 * inputs are all written as field 1 before any outputs as field 2.
	 */
	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		if (inputs != null && inputs.length > 0) {
			for (int i = 0; i < inputs.length; ++i) {
				Tag item = inputs[i];
				if (item != null) {
					_Output.J(1, item);
				}
			}
		}
		if (outputs != null && outputs.length > 0) {
			for (int i = 0; i < outputs.length; ++i) {
				Tag item = outputs[i];
				if (item != null) {
					_Output.J(2, item);
				}
			}
		}
		super.g(_Output);
	}
}
