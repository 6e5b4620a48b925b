/*
 * Holds one meter reading (index, mode, function, value as text and as a number, unit) plus the
 * time and date stamped when the object is built, and passes it between Android components as a
 * Parcelable. writeToParcel and CREATOR must keep the same field order. Only Index, Mode, Func,
 * ValueString, Unit and Value cross the parcel.
 */
package com.bradario.Multimeter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradario.Multimeter.tools.DateUtil;

public class MultimeterReceivedData implements Parcelable
{
	//all original data
	public byte[] SourceData = null;
	public int    SourceDataLength      = 0;
	public int    Index = 0;
	public String Mode          = null;
	public String Func          = null;
	public String ValueString   = null;
	public String Unit          = null;
	public double Value         = 0;

	public String Time;
	public String Date;

	//-------------------------------------------------------------------
	public MultimeterReceivedData()
	{
		initTime_Date();
	}

	public void initTime_Date()
	{
		long time = System.currentTimeMillis();
		Time = DateUtil.getFormateTime(time);
		Date = DateUtil.getFormateDate(time);
	}

	/**
	 * A null date clears both Time and Date to empty strings instead of stamping the current
	 * clock.
	 */
	public void initTime_Date(java.util.Date ti)
	{
		if (ti == null)
		{
			Time = "";
			Date = "";
			return;
		}

		long time = ti.getTime();
		Time = DateUtil.getFormateTime(time);
		Date = DateUtil.getFormateDate(time);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order here must match the reads in createFromParcel; SourceData, SourceDataLength,
		// Time and Date are not written.
		dest.writeInt(Index);
		dest.writeString(Mode);
		dest.writeString(Func);
		dest.writeString(ValueString);
		dest.writeString(Unit);
		dest.writeDouble(Value);
	}

	public static final Parcelable.Creator<MultimeterReceivedData> CREATOR = new Parcelable.Creator<MultimeterReceivedData>()
	{
		@Override
		public MultimeterReceivedData createFromParcel(Parcel source)
		{
			// The no-arg constructor stamps the current clock, so a rebuilt object's Time and Date
			// show when it was unparceled, and its SourceData stays null.
			MultimeterReceivedData data = new MultimeterReceivedData();
			data.Index = source.readInt();
			data.Mode = source.readString();
			data.Func = source.readString();
			data.ValueString = source.readString();
			data.Unit = source.readString();
			data.Value = source.readDouble();
			return data;
		}

		@Override
		public MultimeterReceivedData[] newArray(int size)
		{
			return new MultimeterReceivedData[size];
		}
	};
}
