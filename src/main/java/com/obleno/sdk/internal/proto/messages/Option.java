package com.obleno.sdk.internal.proto.messages;

final public class Option extends e.b.c.a.c_2 {

	private static volatile Option[] cache;
	private int bits;
	public String name;
	private boolean enabled;

	public Option() {
		this.bits = 0;
		this.name = "";
		this.enabled = false;
		a_4 = -1;
	}

	/**
	 * Returns a single shared empty array, created once under the lock.
	 */
	public static Option[] getArray() {
		if (cache == null) {
			synchronized (e.b.c.a.b.a) {
				if (cache == null) {
					cache = new Option[0];
				}
			}
		}
		return cache;
	}

	protected final int b() {
		int r = super.b()
				+ e.b.c.a.a.p(1, name);
		// enabled is private and sent only when bit 1 is set.
		if ((bits & 1) != 0) {
			r += e.b.c.a.a.b(2, enabled);
		}
		return r;
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.R(1, name);
		if ((bits & 1) != 0) {
			_Output.z(2, enabled);
		}
		super.g(_Output);
	}
}
