package com.obleno.sdk.internal.proto.messages;

/**
 * Holds an amount, a label and an enabled flag, each always written.
 */
final public class Measurement extends e.b.c.a.c_2 {
	public double amount;
	public String label;
	public boolean enabled;

	public Measurement() {
		this.amount = 0;
		this.label = "";
		this.enabled = false;
		a_4 = -1;
	}

	protected final int b() {
		return super.b()
				+ e.b.c.a.a.d(1, amount)
				+ e.b.c.a.a.p(2, label)
				+ e.b.c.a.a.b(3, enabled);
	}

	/**
	 * Field numbers written here must match the numbers counted in b(), or the size and the bytes
	 * disagree.
	 */
	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.B(1, amount);
		_Output.R(2, label);
		_Output.z(3, enabled);
		super.g(_Output);
	}
}
