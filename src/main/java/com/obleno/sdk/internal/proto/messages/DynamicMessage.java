package com.obleno.sdk.internal.proto.messages;

final public class DynamicMessage extends e.b.c.a.c_2 {
	public String title;
	public boolean enabled;
	public String subtitle;
	public String summary;
	public int code;
	public String text;
	public long start;
	public long end;
	public GeoPoint[] points;
	public GeoPoint[] altPoints;

	public DynamicMessage() {
		this.title = "";
		this.enabled = false;
		this.subtitle = "";
		this.summary = "";
		this.code = 0;
		this.text = "";
		this.start = 0L;
		this.end = 0L;
		// Both lists begin as the same shared empty array; assign a new array instead of filling
		// this one in place.
		this.points = GeoPoint.getArray();
		this.altPoints = GeoPoint.getArray();
		a_4 = -1;
	}

	/**
	 * Every scalar field is counted unconditionally; only the two repeated point lists vary in
	 * size.
	 */
	protected final int b() {
		int r = super.b()
				+ e.b.c.a.a.p(1, title)
				+ e.b.c.a.a.b(2, enabled)
				+ e.b.c.a.a.p(3, subtitle)
				+ e.b.c.a.a.p(4, summary)
				+ e.b.c.a.a.h(5, code)
				+ e.b.c.a.a.p(6, text)
				+ e.b.c.a.a.j(7, start)
				+ e.b.c.a.a.j(8, end);
		if (points != null && points.length > 0) {
			for (int i = 0; i < points.length; ++i) {
				GeoPoint item = points[i];
				if (item != null) {
					r += e.b.c.a.a.l(9, item);
				}
			}
		}
		// altPoints uses its own field number 10 so a reader can tell the two lists apart.
		if (altPoints != null && altPoints.length > 0) {
			for (int i = 0; i < altPoints.length; ++i) {
				GeoPoint item = altPoints[i];
				if (item != null) {
					r += e.b.c.a.a.l(10, item);
				}
			}
		}
		return r;
	}

	/**
	 * Write order must follow the same field numbers as b(): 1 to 8 scalars, then 9 for points and
	 * 10 for altPoints. A mismatch corrupts the length prefix of any enclosing message.
	 */
	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.R(1, title);
		_Output.z(2, enabled);
		_Output.R(3, subtitle);
		_Output.R(4, summary);
		_Output.F(5, code);
		_Output.R(6, text);
		_Output.H(7, start);
		_Output.H(8, end);
		if (points != null && points.length > 0) {
			for (int i = 0; i < points.length; ++i) {
				GeoPoint item = points[i];
				if (item != null) {
					_Output.J(9, item);
				}
			}
		}
		if (altPoints != null && altPoints.length > 0) {
			for (int i = 0; i < altPoints.length; ++i) {
				GeoPoint item = altPoints[i];
				if (item != null) {
					_Output.J(10, item);
				}
			}
		}
		super.g(_Output);
	}
}
