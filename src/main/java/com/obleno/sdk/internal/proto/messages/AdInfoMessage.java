package com.obleno.sdk.internal.proto.messages;

/**
 * All three fields are always written, including zero id and time.
 */
final public class AdInfoMessage extends e.b.c.a.c_2 {
	public long id;
	public String name;
	public long time;

	public AdInfoMessage() {
		this.id = 0L;
		this.name = "";
		this.time = 0L;
		a_4 = -1;
	}

	protected final int b() {
		return super.b()
				+ e.b.c.a.a.j(1, id)
				+ e.b.c.a.a.p(2, name)
				+ e.b.c.a.a.j(3, time);
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.H(1, id);
		_Output.R(2, name);
		_Output.H(3, time);
		super.g(_Output);
	}
}
