package com.obleno.sdk.internal.proto.messages;

final public class Token extends e.b.c.a.c_2 {

	private static volatile Token[] cache;
	public int bits;
	public String kind;
	public String value;
	public String extra;
	public String note;
	public boolean active;

	public Token() {
		this.bits = 0;
		this.kind = "";
		this.value = "";
		this.extra = "";
		this.note = "";
		this.active = false;
		a_4 = -1;
	}

	/**
	 * Double-checked lazy init of one shared zero-length array; the volatile field makes the
	 * published array visible to other threads. Sharing is harmless because an empty array cannot
	 * be modified.
	 */
	public static Token[] getArray() {
		if (cache == null) {
			synchronized (e.b.c.a.b.a) {
				if (cache == null) {
					cache = new Token[0];
				}
			}
		}
		return cache;
	}

	protected final int b() {
		int r = super.b()
				+ e.b.c.a.a.p(1, kind)
				+ e.b.c.a.a.p(2, value);
		// Bits select optional fields: 1 extra, 2 note, 4 active. For example bits = 5 writes
		// extra and active but not note.
		if ((bits & 1) != 0) {
			r += e.b.c.a.a.p(3, extra);
		}
		if ((bits & 2) != 0) {
			r += e.b.c.a.a.p(4, note);
		}
		if ((bits & 4) != 0) {
			r += e.b.c.a.a.b(5, active);
		}
		return r;
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.R(1, kind);
		_Output.R(2, value);
		if ((bits & 1) != 0) {
			_Output.R(3, extra);
		}
		if ((bits & 2) != 0) {
			_Output.R(4, note);
		}
		if ((bits & 4) != 0) {
			_Output.z(5, active);
		}
		super.g(_Output);
	}
}
