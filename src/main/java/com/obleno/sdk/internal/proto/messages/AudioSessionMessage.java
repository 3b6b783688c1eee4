package com.obleno.sdk.internal.proto.messages;

final public class AudioSessionMessage extends e.b.c.a.c_2 {
	public AudioRouteMessage start;
	public AudioRouteMessage end;

	public AudioSessionMessage() {
		this.start = null;
		this.end = null;
		a_4 = -1;
	}

	/**
	 * Each route is a nested message, counted and written only when non-null.
	 */
	protected final int b() {
		int r = super.b();
		if (start != null) {
			r += e.b.c.a.a.l(1, start);
		}
		if (end != null) {
			r += e.b.c.a.a.l(2, end);
		}
		return r;
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		if (start != null) {
			_Output.J(1, start);
		}
		if (end != null) {
			_Output.J(2, end);
		}
		super.g(_Output);
	}
}
