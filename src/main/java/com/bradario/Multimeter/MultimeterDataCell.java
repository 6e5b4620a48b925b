package com.bradario.Multimeter;

/**
 * Plain holder for one decoded reading. The fields are filled and read elsewhere.
 */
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
	public int sun1;
	public int sun1_en;
	public int sun2;
	public int sun2_en;
	public int sun3;
	public int sun3_en;
	public int sun4;
	public int sun4_en;
}
