package com.obleno.sdk.internal.proto.messages;

final public class GeoPoint extends e.b.c.a.c_2 {

	private static volatile GeoPoint[] cache;
	public int bits;
	public double latitude;
	public double longitude;
	public double altitude;
	public long timestamp;
	public boolean valid;
	public int accuracy;

	public GeoPoint() {
		this.bits = 0;
		this.latitude = 0;
		this.longitude = 0;
		this.altitude = 0;
		this.timestamp = 0L;
		this.valid = false;
		this.accuracy = 0;
		a_4 = -1;
	}

	/**
	 * Lazily builds one zero-length array shared by all callers, guarded by double-checked
	 * locking.
	 */
	public static GeoPoint[] getArray() {
		if (cache == null) {
			synchronized (e.b.c.a.b.a) {
				if (cache == null) {
					cache = new GeoPoint[0];
				}
			}
		}
		return cache;
	}

	protected final int b() {
		int r = super.b()
				+ e.b.c.a.a.d(1, latitude)
				+ e.b.c.a.a.d(2, longitude)
				+ e.b.c.a.a.d(3, altitude)
				+ e.b.c.a.a.j(4, timestamp)
				+ e.b.c.a.a.b(5, valid);
		// accuracy is only written when bit 1 is set, so an accuracy of zero can still be sent by
		// setting the bit.
		if ((bits & 1) != 0) {
			r += e.b.c.a.a.h(6, accuracy);
		}
		return r;
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.B(1, latitude);
		_Output.B(2, longitude);
		_Output.B(3, altitude);
		_Output.H(4, timestamp);
		_Output.z(5, valid);
		if ((bits & 1) != 0) {
			_Output.F(6, accuracy);
		}
		super.g(_Output);
	}
}
