/*
 * Measurement functions of the meter, each mapped to the short label its toString returns;
 * Centigrade and Fahrenheit share TEMP.
 */
package com.bradario.Multimeter.model.data;

public enum FuncUnit {
	DC("DC"),
	AC("AC"),
	OHM("RES"),
	F("CAP"),
	Hz("Hz"),
	Percent("DUTY"),
	Centigrade("TEMP"),
	Fahrenheit("TEMP"),
	Diode("DIODE"),
	Continuity("CONT"),
	HFEC("hFE"),
	ADP("ADP"),
	NCV("NCV");
	
	private String str;
	private FuncUnit(String string) {
		str = string;
	}
	@Override
	public String toString() {
		return str;
	}
}
