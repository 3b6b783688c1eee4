package com.obleno.sdk.internal.proto.messages;

/**
 * Both strings are always written, empty or not.
 */
final public class KeyValue extends e.b.c.a.c_2 {
	public String key;
	public String value;

	public KeyValue() {
		this.key = "";
		this.value = "";
		a_4 = -1;
	}

	protected final int b() {
		return super.b()
				+ e.b.c.a.a.p(1, key)
				+ e.b.c.a.a.p(2, value);
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.R(1, key);
		_Output.R(2, value);
		super.g(_Output);
	}
}
