package com.obleno.sdk.internal.proto.messages;

/**
 * Both fields are always written, even when zero or false.
 */
final public class Reading extends e.b.c.a.c_2 {
	public double amount;
	public boolean valid;

	public Reading() {
		this.amount = 0;
		this.valid = false;
		a_4 = -1;
	}

	protected final int b() {
		return super.b()
				+ e.b.c.a.a.d(1, amount)
				+ e.b.c.a.a.b(2, valid);
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.B(1, amount);
		_Output.z(2, valid);
		super.g(_Output);
	}
}
