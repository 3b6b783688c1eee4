package com.obleno.sdk.internal.proto.messages;

final public class ServerConfig extends e.b.c.a.c_2 {

	public int flags;
	public String name;
	public String detail;
	public boolean enabled;
	public Token[] tokens;

	/**
	 * Presence of detail and enabled is tracked by flags: bit 1 for detail, bit 2 for enabled.
	 * Setting a field without its bit leaves it off the wire.
	 */
	public ServerConfig() {
		this.flags = 0;
		this.name = "";
		this.detail = "";
		this.enabled = false;
		// Starts from the shared empty array rather than null; the loops also tolerate null.
		this.tokens = Token.getArray();
		a_4 = -1;
	}

	protected final int b() {
		int r = super.b()
				+ e.b.c.a.a.p(1, name);
		if ((flags & 1) != 0) {
			r += e.b.c.a.a.p(2, detail);
		}
		if ((flags & 2) != 0) {
			r += e.b.c.a.a.b(3, enabled);
		}
		// Null entries are skipped in both b() and g(), so the counted size stays equal to what is
		// written.
		if (tokens != null && tokens.length > 0) {
			for (int i = 0; i < tokens.length; ++i) {
				Token item = tokens[i];
				if (item != null) {
					r += e.b.c.a.a.l(4, item);
				}
			}
		}
		return r;
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.R(1, name);
		if ((flags & 1) != 0) {
			_Output.R(2, detail);
		}
		if ((flags & 2) != 0) {
			_Output.z(3, enabled);
		}
		if (tokens != null && tokens.length > 0) {
			for (int i = 0; i < tokens.length; ++i) {
				Token item = tokens[i];
				if (item != null) {
					_Output.J(4, item);
				}
			}
		}
		super.g(_Output);
	}
}
