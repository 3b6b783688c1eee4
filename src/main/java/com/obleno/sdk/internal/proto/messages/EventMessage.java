package com.obleno.sdk.internal.proto.messages;

final public class EventMessage extends e.b.c.a.c_2 {

	public int bits;
	public String name;
	public boolean flag;
	public String source;
	public String category;
	public int level;
	public String tag;
	public long timestamp;
	public Identity identity;
	public int count;
	public Reading reading;
	public Measurement measurement;
	public ServerConfig serverConfig;
	public AdInfoMessage adInfo;
	public double ratio;
	public int code;
	public AudioSessionMessage audioSession;
	public String detail;

	public EventMessage() {
		this.bits = 0;
		this.name = "";
		this.flag = false;
		this.source = "";
		this.category = "";
		this.level = 0;
		this.tag = "";
		this.timestamp = 0L;
		this.identity = null;
		this.count = 0;
		this.reading = null;
		this.measurement = null;
		this.serverConfig = null;
		this.adInfo = null;
		this.ratio = 0;
		this.code = 0;
		this.audioSession = null;
		this.detail = "";
		a_4 = -1;
	}

	/**
	 * Fields 1 to 7 are always counted. Nested messages are counted when non-null, and count,
	 * ratio, code and detail only under bits 1, 2, 4 and 8. For example bits = 6 adds ratio and
	 * code only.
	 */
	protected final int b() {
		int r = super.b()
				+ e.b.c.a.a.p(1, name)
				+ e.b.c.a.a.b(2, flag)
				+ e.b.c.a.a.p(3, source)
				+ e.b.c.a.a.p(4, category)
				+ e.b.c.a.a.h(5, level)
				+ e.b.c.a.a.p(6, tag)
				+ e.b.c.a.a.j(7, timestamp);
		if (identity != null) {
			r += e.b.c.a.a.l(8, identity);
		}
		if ((bits & 1) != 0) {
			r += e.b.c.a.a.h(9, count);
		}
		if (reading != null) {
			r += e.b.c.a.a.l(10, reading);
		}
		if (measurement != null) {
			r += e.b.c.a.a.l(11, measurement);
		}
		if (serverConfig != null) {
			r += e.b.c.a.a.l(12, serverConfig);
		}
		if (adInfo != null) {
			r += e.b.c.a.a.l(13, adInfo);
		}
		// ratio uses bit 2 so that a zero ratio can still be sent.
		if ((bits & 2) != 0) {
			r += e.b.c.a.a.d(14, ratio);
		}
		if ((bits & 4) != 0) {
			r += e.b.c.a.a.h(15, code);
		}
		if (audioSession != null) {
			r += e.b.c.a.a.l(16, audioSession);
		}
		// detail is written only under bit 8; an empty string without the bit is omitted.
		if ((bits & 8) != 0) {
			r += e.b.c.a.a.p(17, detail);
		}
		return r;
	}

	/**
	 * The conditions here must mirror b() exactly; any field written but not counted, or counted
	 * but not written, breaks the declared size.
	 */
	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.R(1, name);
		_Output.z(2, flag);
		_Output.R(3, source);
		_Output.R(4, category);
		_Output.F(5, level);
		_Output.R(6, tag);
		_Output.H(7, timestamp);
		if (identity != null) {
			_Output.J(8, identity);
		}
		if ((bits & 1) != 0) {
			_Output.F(9, count);
		}
		if (reading != null) {
			_Output.J(10, reading);
		}
		if (measurement != null) {
			_Output.J(11, measurement);
		}
		if (serverConfig != null) {
			_Output.J(12, serverConfig);
		}
		if (adInfo != null) {
			_Output.J(13, adInfo);
		}
		if ((bits & 2) != 0) {
			_Output.B(14, ratio);
		}
		if ((bits & 4) != 0) {
			_Output.F(15, code);
		}
		if (audioSession != null) {
			_Output.J(16, audioSession);
		}
		if ((bits & 8) != 0) {
			_Output.R(17, detail);
		}
		super.g(_Output);
	}
}
