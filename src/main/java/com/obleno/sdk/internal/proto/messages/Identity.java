package com.obleno.sdk.internal.proto.messages;

final public class Identity extends e.b.c.a.c_2 {

	private int bits;
	public boolean verified;
	private String name;
	private String id;

	public Identity() {
		this.bits = 0;
		this.verified = false;
		this.name = "";
		this.id = "";
		a_4 = -1;
	}

	/**
	 * verified is always counted; name and id only once their setters have run.
	 */
	protected final int b() {
		int r = super.b()
				+ e.b.c.a.a.b(1, verified);
		if ((bits & 1) != 0) {
			r += e.b.c.a.a.p(2, name);
		}
		if ((bits & 2) != 0) {
			r += e.b.c.a.a.p(3, id);
		}
		return r;
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.z(1, verified);
		if ((bits & 1) != 0) {
			_Output.R(2, name);
		}
		if ((bits & 2) != 0) {
			_Output.R(3, id);
		}
		super.g(_Output);
	}

	/**
	 * Null is rejected so a set bit never pairs with a null string.
	 */
	public final Identity setName(String v) {
		if (v == null)
			throw new NullPointerException();
		this.name = v;
		// The bit marks name as present; without it g() and b() omit field 2 even if name changed.
		bits |= 1;
		return this;
	}

	public final Identity setId(String v) {
		if (v == null)
			throw new NullPointerException();
		this.id = v;
		bits |= 2;
		return this;
	}
}
