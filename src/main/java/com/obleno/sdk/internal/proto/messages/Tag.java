package com.obleno.sdk.internal.proto.messages;

final public class Tag extends e.b.c.a.c_2 {

	private static volatile Tag[] cache;
	private int bits;
	public String key;
	public String value;
	private boolean flag;

	public Tag() {
		this.bits = 0;
		this.key = "";
		this.value = "";
		this.flag = false;
		a_4 = -1;
	}

	/**
	 * Shares one empty array across callers; the volatile field plus the lock create it only once.
	 */
	public static Tag[] getArray() {
		if (cache == null) {
			synchronized (e.b.c.a.b.a) {
				if (cache == null) {
					cache = new Tag[0];
				}
			}
		}
		return cache;
	}

	protected final int b() {
		int r = super.b()
				+ e.b.c.a.a.p(1, key)
				+ e.b.c.a.a.p(2, value);
		// flag is private and bit 1 is only tested here, so field 3 is written only if bits was
		// set elsewhere.
		if ((bits & 1) != 0) {
			r += e.b.c.a.a.b(3, flag);
		}
		return r;
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.R(1, key);
		_Output.R(2, value);
		if ((bits & 1) != 0) {
			_Output.z(3, flag);
		}
		super.g(_Output);
	}
}
