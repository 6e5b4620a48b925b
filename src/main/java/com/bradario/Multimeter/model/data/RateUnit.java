/*
 * Metric prefixes from giga down to pico; parseOneUnit indexes this order as 7 minus rate code.
 */
package com.bradario.Multimeter.model.data;

public enum RateUnit {
	G ("G"),
	M ("M"),
	K ("K"),
	None ("")
		, m ("m"), u("u"), n("n"), p("p");
	
	private String rateValue;
	private RateUnit(final String string) {
		rateValue = string;
	}

	
	@Override
	public String toString() {
		return rateValue ;
	}
}
