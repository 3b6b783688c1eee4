package com.obleno.sdk.internal.proto.messages;

final public class Device extends e.b.c.a.c_2 {
	public String model;
	public String manufacturer;
	public String brand;
	public String version;
	public int platform;
	public String name;

	public Device() {
		this.model = "";
		this.manufacturer = "";
		this.brand = "";
		this.version = "";
		this.platform = 0;
		this.name = "";
		a_4 = -1;
	}

	/**
	 * Every field is always counted, and g() writes them in the same order, 1 to 6.
	 */
	protected final int b() {
		return super.b()
				+ e.b.c.a.a.p(1, model)
				+ e.b.c.a.a.p(2, manufacturer)
				+ e.b.c.a.a.p(3, brand)
				+ e.b.c.a.a.p(4, version)
				+ e.b.c.a.a.h(5, platform)
				+ e.b.c.a.a.p(6, name);
	}

	public final void g(e.b.c.a.a _Output) throws e.b.c.a.a.a_2 {
		_Output.R(1, model);
		_Output.R(2, manufacturer);
		_Output.R(3, brand);
		_Output.R(4, version);
		_Output.F(5, platform);
		_Output.R(6, name);
		super.g(_Output);
	}
}
