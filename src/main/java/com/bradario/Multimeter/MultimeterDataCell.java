/*
 * Plain field holder for one reading, with data and relative sums, dot, unit and polarity values,
 * a function type, and four digits each with an enable field.
 */
package com.bradario.Multimeter;

public class MultimeterDataCell {
	public double data_sum;
	public double relative_data_sum;
	public boolean auto_on;
	public boolean dltr_on;
	public int dot;
	public int relative_dot;
	public int unit; 
	public int relative_unit;
	public int polarity;
	
	public int dot_en;
	public int func_type;
	public int digit1;
	public int digit1_en;
	public int digit2;
	public int digit2_en;
	public int digit3;
	public int digit3_en;
	public int digit4;
	public int digit4_en;
}
