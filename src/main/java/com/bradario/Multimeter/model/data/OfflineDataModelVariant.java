/*
 * Reassembles a stream of two-byte flash words from the meter, spots the start and end of an
 * offline dump by runs of 0xFFFF marker words, and turns the dump into timestamped readings
 * written to a CSV file. handleData carries odd bytes between calls and feeds each data word to
 * acceptValidFlashDatas. When the closing marker run completes, doEndJob parses the collected
 * bytes with parseFlashDatas and then writes them with saveFlashDatasAfterParsed. Parsing keeps
 * state: gear words update mGear and the function and unit strings, and each later value word is
 * scaled with that gear's decimal code. Progress and completion are reported by broadcasts on the
 * stored Context.
 */
package com.bradario.Multimeter.model.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.MultimeterClient;
import com.bradario.Multimeter.MultimeterReceivedData;
import com.bradario.Multimeter.ble.BluetoothLeClient;
import com.bradario.Multimeter.tools.ByteTool;
import com.bradario.Multimeter.tools.DateUtil;
import com.bradario.Multimeter.tools.EndianUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfflineDataModelVariant {
	/**
	 * Debug messages are emitted only when this is true; info messages are gated by INFO.
	 */
	private static final boolean DEBUG = false;
	private static final boolean INFO = true;
	
	private static final int ERROR_NONE = 0x0000;
	/**
	 * Bytes per flash word; each word is read low byte first, then high byte.
	 */
	private static final int FLASH_ONE_DATA_LENGTH = 2;
	
	private Context mContext;
	private MultimeterClient mClient;
	/**
	 * Set only when the series reports offline date support; otherwise it keeps its earlier value,
	 * null at first.
	 */
	private Date mStartOfflineRecTime;
	private String sSavedFileName = "";
	private File sSavedFile;
	/**
	 * Parsed readings awaiting save; cleared after a successful CSV write or by clearDataList.
	 */
	private List<MultimeterReceivedData> sFlashDataList;
	/**
	 * Trailing odd byte from the previous handleData call, put in front of the next chunk so a
	 * word is never split across calls.
	 */
	private byte[] mDataLeft_flash;
	private int mDataLeftLength_flash = 0;
	/**
	 * Counts marker words: it rises to 10 to start collecting, each marker while collecting lowers
	 * it, and reaching 0 ends the dump.
	 */
	private int mMarkCount = 0;
	/**
	 * Previous and current collecting state; a change from true to false triggers doEndJob.
	 */
	private boolean lastGetting = false;
	private boolean onGetting = false;
	private boolean onMark = false;
	/**
	 * Until the first gear word arrives, the decimal code is 0, so values are whole numbers, and
	 * the FL* placeholder strings below fill mode, function and unit.
	 */
	private short mGear = (short) 0xf000;
	private String modeString = "FLM";
	private String funcString = "FLF";
	private String unitString = "FLU";
	/**
	 * Raw data bytes of the current dump, low then high byte per word, in arrival order.
	 */
	private ArrayList<Byte> mValidDataBuf;
	/**
	 * Header interval, multiplied by a word's position to time each reading.
	 */
	private int mOfflineRecInterval = 0;
	
	public OfflineDataModelVariant(MultimeterClient client, Context context) {
		mClient = client;
		mContext = context;
		sFlashDataList = new ArrayList<MultimeterReceivedData>();
		mValidDataBuf = new ArrayList<Byte>();
	}

	/**
	 * Example: with one leftover byte and DataLength 5, totalLength is 6, three words are consumed
	 * and nothing is carried; with DataLength 4, one byte is carried to the next call.
	 */
	public void handleData(MultimeterClient client, byte[] data, int DataLength){
		if(client == null || data == null || DataLength <=0){
			MSG_ERROR("handleReceivedData, Invalid argument");
			return;
		}
		
		// Sized to leftover plus new bytes so array() returns exactly the joined data.
		ByteBuffer byteBuffer = ByteBuffer.allocate(mDataLeftLength_flash + DataLength);
		if(mDataLeftLength_flash>0&& mDataLeft_flash != null){
			byteBuffer.put(mDataLeft_flash);
		}
		
		byteBuffer.put(data, 0, DataLength);
		byte[] receivedArray = byteBuffer.array();
		int totalLength = mDataLeftLength_flash + DataLength;
	
		int index = 0;
		while (totalLength >= FLASH_ONE_DATA_LENGTH) {
			byte lowByte = receivedArray[index++];
			byte highByte = receivedArray[index++];
			
			totalLength -= FLASH_ONE_DATA_LENGTH;
			
			// Saved before the marker logic so the end transition can be seen after it.
			lastGetting = onGetting;
			// Marker words (0xFFFF) are never stored as data.
			onMark = ((lowByte&0xff) == 0xff && (highByte&0xff) ==0xff);
			// Markers need not be consecutive: non-marker words outside a dump neither store nor
			// reset the count, and the tenth marker switches collecting on.
			if (onMark && !onGetting) {
				MSG_DEBUG("enter.nowMark:" + onMark + ",c:" + mMarkCount);
				mMarkCount++;
				onGetting = (mMarkCount>=10);
			} else if (onMark && onGetting) {
				MSG_DEBUG("leave.nowMark:" + onMark + ",c:" + mMarkCount);
				mMarkCount--;
				onGetting = (mMarkCount>0);
			}
			
			if (onGetting && !onMark) {
				//置入broadcast
				acceptValidFlashDatas(lowByte, highByte);
			}
			
			// Runs on the word that brings the count to zero; any later words in the same chunk
			// are still scanned.
			if(lastGetting && !onGetting) {
				//END GETTING DATA FROM FLASH
				doEndJob();
			}
		}
		
		// At most one byte can remain, since words are consumed in pairs.
		if(totalLength >0){
			ByteBuffer leftbuf = ByteBuffer.allocate(totalLength);
    		leftbuf.put(receivedArray, index, totalLength);
			mDataLeft_flash = leftbuf.array();

			mDataLeftLength_flash = totalLength;
		}else{
			mDataLeft_flash = null;
			mDataLeftLength_flash = 0;
		}
	}

	/**
	 * Stores one word and sends a progress broadcast with value 2 for it.
	 */
	void acceptValidFlashDatas(byte lowByte, byte highByte) {
		mValidDataBuf.add(lowByte);
		mValidDataBuf.add(highByte);
		Intent intent = new Intent("action_read_progress_value");
		intent.putExtra("extra_read_progress_value", 2);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Order matters: parsing fills sFlashDataList, which saving then writes and clears; LenPt is
	 * reset so the deprecated length reader starts fresh.
	 */
	void doEndJob() {
		LenPt = 0;
		mClient.setTransmitState(MultimeterClient.STATE_TRANSMIT_REAL_TIME);
		parseFlashDatas();
		saveFlashDatasAfterParsed(mClient);
		
		if(INFO) MSG_INFO("@Flash data transmit over ,send broadcast to saveData");

		Intent intent = new Intent("action_read_progress_end");
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * 将内存中的Flash数据量化成待显示数据
	 */
	void parseFlashDatas() {
		// Nothing collected means no header and no readings to read.
		if(mValidDataBuf == null || mValidDataBuf.size() == 0) return;
		
		if(INFO) MSG_INFO("@ParseFlashDatas");
		
		int ptIndex = 0;
		byte[] bufArr = new byte[mValidDataBuf.size()];
		for(int i=0; i<bufArr.length; i++){
			bufArr[i] = mValidDataBuf.get(i);
		}
		
		// Date header: seven date bytes read by parseDate plus one skipped byte, then a 4-byte
		// interval, a 12-byte prefix before the length field.
		if (((BluetoothLeClient)mClient).getBleSeries().isSurportOfflineDate()) {
			mStartOfflineRecTime = parseDate(bufArr, ptIndex);
			MSG_ERROR("&&&&&&&&&&&&mStartOfflineRecTime:"+DateUtil.dateToStr(mStartOfflineRecTime));
			ptIndex += 8;
			mOfflineRecInterval = parseInterval(bufArr, ptIndex);
			ptIndex += 4;
			MSG_ERROR("&&&&&&&&&&&&Interval:"+mOfflineRecInterval);
		}
		
		// Declared length is only logged; the loop bounds come from the buffer size.
		int receivedDataLen = EndianUtil.nextIntL(bufArr, ptIndex);
		ptIndex += 4;
		MSG_DEBUG("OfflineReceivedDataLen:"+receivedDataLen);
		
		int unit = 0;
		// ptIndex moves 2 per pass (once in the body, once in the update) and unit counts words,
		// gear words included. Example: 22 bytes after a 16-byte header give words at 16, 18, 20
		// as units 0, 1, 2; a trailing odd byte is skipped.
		for(; ptIndex+1 < bufArr.length; ptIndex+=1, unit+=1){
			byte b1 = bufArr[ptIndex];
			byte b2 = bufArr[ptIndex+1];
			parseOneUnit(b1, b2, unit);
			ptIndex +=1;
		}

		mValidDataBuf.clear();
		MSG_DEBUG("After parse mValidDataBuf size is:" + mValidDataBuf.size());
	}

	private void parseOneUnit(byte lowByte, byte highByte, int unit) {
		// A word whose high byte has top six bits 111100 is a gear word. Example: high 0xF0, low
		// 0xE2 give gear 0xF0E2: rate code 4 (no prefix), function code 3 (AC, ampere), decimal
		// code 2.
		if ((highByte & 0xfc) == 0xf0) {
			MSG_DEBUG("##### In Gear:");
			
			mGear = ByteTool.twoBytesToShort(highByte, lowByte);
			// rate code 0 is pico (last enum entry), 7 is giga (first enum entry)
			final String ratePrefix = RateUnit.values()[7 - ((mGear & 0x0038) >> 3)]
					.toString();
			// Bits 6 to 9 select the function; codes above 0x0d become "?". Duty cycle gets no
			// rate prefix, and hFE and ADP use their label as both function and unit.
			switch ((mGear & 0x03c0) >> 6) {
			case 0x00:
				funcString = FuncUnit.DC.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_volt);
				break;
			case 0x01:
				funcString = FuncUnit.AC.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_volt);
				break;
			case 0x02:
				funcString = FuncUnit.DC.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_ampere);
				break;
			case 0x03:
				funcString = FuncUnit.AC.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_ampere);
				break;
			case 0x04:
				funcString = FuncUnit.OHM.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_ohm);
				break;
			case 0x05:
				funcString = FuncUnit.F.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_farad);
				break;
			case 0x06:
				funcString = FuncUnit.Hz.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_Hz);
				break;
			case 0x07:
				funcString = FuncUnit.Percent.toString();
				unitString = mContext.getString(R.string.unit_percent);
				break;
			case 0x08:
				funcString = FuncUnit.Centigrade.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_centigrade);
				break;
			case 0x09:
				funcString = FuncUnit.Fahrenheit.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_fahrenheit);
				break;
			case 0x0a:
				funcString = FuncUnit.Diode.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_volt);
				break;
			case 0x0b:
				funcString = FuncUnit.Continuity.toString();
				unitString = ratePrefix+mContext.getString(R.string.unit_ohm);
				break;
			case 0x0c:
				funcString = (unitString = FuncUnit.HFEC.toString());
				break;
			case 0x0d:
				funcString = (unitString = FuncUnit.ADP.toString());
				break;
			default:
				funcString = (unitString = "?");
				break;
			}
		} else {
			// Top bit of the high byte is the sign, the other 15 bits the magnitude. Example:
			// decimal code 2, high 0x80, low 0x39 give magnitude 57, value -0.57, text "-0.57".
			short primValue = ByteTool.twoBytesToShort(highByte, lowByte);

			final boolean isNegativeInSign = ((highByte >> 7) == 0 ) ? false : true;
			final double magnitude = primValue & 0x7fff;
			
			double value = magnitude;
			final String pointFormat;

			// Decimal code 5 has no case, so the value stays unscaled and its text is the number
			// itself.
			switch (mGear & 0x7) {
			case 0x07:
				pointFormat = "OL";
				break;
			case 0x06:
				pointFormat = "UL";
				break;
			case 0x00:
				value = magnitude;
				pointFormat = "00000";
				break;
			case 0x01:
				value = magnitude / 10;
				pointFormat = "0000.0";
				break;
			case 0x02:
				value = magnitude / 100;
				pointFormat = "000.00";
				break;
			case 0x03:
				value = magnitude / 1000;
				pointFormat = "00.000";
				break;
			case 0x04:
				value = magnitude / 10000;
				pointFormat = "0.0000";
				break;
			default:
				pointFormat = "?";
				break;
			}
			
			// Overload and underload keep their label as text while Value still holds the signed
			// unscaled magnitude.
			final boolean isOverOrUnder =  pointFormat.equals("UL") || pointFormat.equals("OL");
			if (isNegativeInSign) {
				value = -value;
			}
			
			final double valueDouble = value;
			String valueString = pointFormat;
			
			if(!isOverOrUnder)
				valueString = String.valueOf(valueDouble);
		
			MultimeterReceivedData data = new MultimeterReceivedData();
			data.SourceDataLength = FLASH_ONE_DATA_LENGTH;
			// Index is the list position, so gear words leave no gaps in it.
			data.Index = sFlashDataList.size();
			data.Mode = modeString;
			data.Func = funcString;
			data.Unit = unitString;
			data.ValueString = valueString;
			data.Value = valueDouble;
			// Time is header start plus interval times word position, computed by
			// DateUtil.nextDate.
			data.initTime_Date(DateUtil.nextDate(mStartOfflineRecTime, mOfflineRecInterval*unit));
			MSG_DEBUG("In number,id:" + data.Index + ",Mode:" + modeString
					+ ",Func:" + funcString + ",Unit:" + unitString + ",Vs:"
					+ valueString + ",v:" + valueDouble);
			sFlashDataList.add(data);

		}
	}

	/**
	 * Returns null without writing when there are no readings, and null on a create or write
	 * failure; then the list is kept and getFlashDataFile still returns the earlier file.
	 */
	public File saveFlashDatasAfterParsed(MultimeterClient client) {
		if(sFlashDataList == null || sFlashDataList.size() <=0){
			return null;
		}
		
		if(INFO) MSG_INFO("@SaveFlashDatasAfterParsed");
		
		String nowDeviceName = sSavedFileName;
		// A name from preSetFileName wins over the device name and stays set for later saves.
		if(sSavedFileName == null || sSavedFileName.equals("")) {
			nowDeviceName =  client.getClientDeviceName();	
		}
		
		String time = DateFormat.format("yyMMdd_kkmmss", System.currentTimeMillis()).toString();
		nowDeviceName += "_" + time;
		
		File file;
		try {
			File sdFile = Environment.getExternalStorageDirectory();
			File outFile = new File(sdFile, "/multimeter/OfflineFiles");
			if (!outFile.exists())
				outFile.mkdirs();
			file = new File(outFile, "[Offline]_"+nowDeviceName + ".csv");
			MSG_DEBUG("file.isExists?:"+file.exists()+",can write?" +
					file.canWrite());
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter os = new OutputStreamWriter(fos, "utf-8");// IOException
			
			SharedPreferences preferences_persist = mContext.getSharedPreferences(
					"preference_persist", Context.MODE_PRIVATE);
			// A nonzero unit_use switches to abbreviated units; decimal_symbol 1 separates fields
			// with ";\t".
			int symbol = preferences_persist.getInt("unit_use", 0);
			//0 while equal to ohm whole, 1 while not whole
			int decimalsymbol = preferences_persist.getInt("decimal_symbol", 0);
			//0 while equal to period, 1 while comma
			String comma = ",\t";
			if(decimalsymbol == 1)
				comma = ";\t";
			String tempUnitString ;
			String ohm =  mContext.getString(R.string.unit_ohm);
			String ohm_abbr = mContext.getString(R.string.unit_ohm_abbr);
			
			String centigrade = mContext.getString(R.string.unit_centigrade);
			String centigrade_abbr = mContext.getString(R.string.unit_centigrade_abbr);
			String fahrenheit = mContext.getString(R.string.unit_fahrenheit);
			String fahrenheit_abbr = mContext.getString(R.string.unit_fahrenheit_abbr);
			for(int i=0; i<sFlashDataList.size(); i++){
				MultimeterReceivedData data = sFlashDataList.get(i);
				String flash_vs = data.ValueString;
				if(symbol == 0){
					tempUnitString =  data.Unit;
				}else {
					tempUnitString = data.Unit;
					// Ohm is replaced as a substring so prefixed units keep their prefix;
					// temperature units must match exactly.
					if(tempUnitString.contains(ohm))	
						tempUnitString = tempUnitString.replace(ohm, ohm_abbr);
					if(tempUnitString.equals(centigrade))	
						tempUnitString = centigrade_abbr;
					if(tempUnitString.equals(fahrenheit))	
						tempUnitString = fahrenheit_abbr;
				}
				
				// Any nonzero decimal_symbol turns "." into ",", while the separator changes only
				// for 1.
				if(decimalsymbol != 0) {
					flash_vs = flash_vs.replace(".", ",");	
				}
				// Columns: index, function, value, unit, Time, Date, ending in CRLF.
				String flash_line = i+comma+data.Func+comma+flash_vs+comma+tempUnitString+comma+data.Time+comma+data.Date+"\r\n";
				os.write(flash_line);
			}
					
			os.close();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.toString());
			MSG_ERROR("Create [Offline] file fail: "+nowDeviceName + ".csv ");
			return null;
		} catch (IOException e) {
			MSG_ERROR("Write [Offline] file fail: "+nowDeviceName + ".csv ");
			return null;
		}
		
		// Cleared only after both streams close, so a failed write leaves the readings for another
		// attempt.
		sFlashDataList.clear();
		sSavedFile = file;
		
		return file;
	}
	
	public void clearDataList() {
		sFlashDataList.clear();
	}

	/**
	 * Returns the live list, which the next successful save clears.
	 */
	public List<MultimeterReceivedData> getFlashDataList() {
		return sFlashDataList;
	}

	public void preSetFileName(String fileName) {
		sSavedFileName = fileName;
	}

	public File getFlashDataFile() {
		return sSavedFile;
	}
	
	/**
	 * Reads seven bytes from start, each in decimal and padded with "0" when under 10 (5 becomes
	 * "05", 12 stays "12"), and parses the joined string with DateUtil.StrToDate; a parse failure
	 * yields null.
	 */
	private Date parseDate(byte[] bytebuf,int start) {
		int ptIndex = start;
		String digits = "";
		digits += (bytebuf[ptIndex] < 10 ? "0"+bytebuf[ptIndex] : bytebuf[ptIndex]);
		digits += (bytebuf[++ptIndex] < 10 ? "0"+bytebuf[ptIndex] : bytebuf[ptIndex]);
		digits += (bytebuf[++ptIndex] < 10 ? "0"+bytebuf[ptIndex] : bytebuf[ptIndex]);
		digits += (bytebuf[++ptIndex] < 10 ? "0"+bytebuf[ptIndex] : bytebuf[ptIndex]);
		digits += (bytebuf[++ptIndex] < 10 ? "0"+bytebuf[ptIndex] : bytebuf[ptIndex]);
		digits += (bytebuf[++ptIndex] < 10 ? "0"+bytebuf[ptIndex] : bytebuf[ptIndex]);
		digits += (bytebuf[++ptIndex] < 10 ? "0"+bytebuf[ptIndex] : bytebuf[ptIndex]);
		try {
			return DateUtil.StrToDate(digits);
		} catch (ParseException e) {
			return null;
		}
	}
	
	private int parseInterval(byte[] bytebuf, int start) {
		return EndianUtil.nextIntL(bytebuf, start);
	}
	
	/**
	 * Write position in LenArr; reset in doEndJob.
	 */
	@Deprecated
	private int LenPt = 0;
	@Deprecated
	private byte[] LenArr = new byte[4];
	/**
	 * 预留代码，为了读写进度要求也需要使用低字节在前，高字节在后的
	 */
	@Deprecated
	private void acceptNParseFlashDatas(byte lowByte, byte highByte) {
		// First two words fill LenArr with a 4-byte length, low byte first; the next word logs it
		// once and moves LenPt past 4, and that word and each later one is parsed with unit 0.
		if(LenPt < LenArr.length) {
			LenArr[LenPt++] = lowByte;
			LenArr[LenPt++] = highByte;
		}else {
			if(LenPt == LenArr.length) {
				int DataSendLen = (LenArr[3] <<24) | (LenArr[2] <<16) | (LenArr[1] <<8) | (LenArr[0] << 0);
				LenPt ++;
				MSG_DEBUG("$$$$$$$$$$$$$$##### LenPt:" + DataSendLen);
			}
			parseOneUnit(lowByte,highByte, 0);
		}
		Intent intent = new Intent("action_read_progress_value");
		intent.putExtra("extra_read_progress_value", 2);
		mContext.sendBroadcast(intent);
	}

	private void MSG_ERROR(String msg) {
		Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + msg);
	}
	
	private void MSG_INFO(String msg) {
		Log.i(TAG, "[ " + TAG + " ] $$$:: " + msg);
	}
	
	private void MSG_DEBUG(String msg) {
		if (DEBUG) 
			Log.i(TAG, "[ Debug ][ " + TAG + " ] :: " + msg);
	}
	
	/**
	 * Instance field declared last but set when the object is built, before any logging method can
	 * run.
	 */
	private String TAG = OfflineDataModelVariant.class.getSimpleName();
}
