package com.bradario.Multimeter.model;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.MultimeterClient;
import com.bradario.Multimeter.MultimeterReceivedData;
import com.bradario.Multimeter.model.data.FuncUnit;
import com.bradario.Multimeter.model.data.RateUnit;
import com.bradario.Multimeter.tools.ByteTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class OfflineDataModel {
	protected final static boolean Debug = false;

	protected final static boolean Info = true;
	private Context mContext;

	private List<MultimeterReceivedData> mFlashDataList;

	private File savedFile;
	/*
	temp bytes array for remaining data which reveived last time , but have less bytes than data stream length,
	they will be put in next data stream.
	 */
	private byte[] mDataLeft_flash;

	/**
	 * Data stored length
	 */
	private int mDataLeftLength_flash = 0;

	private byte[] LenArr =new byte[4];

	private int LenPt =0;

	private int markCount = 0;

	private boolean status = false;

	private boolean onGetting = false;

	private boolean onMark =false;

	private short gear = (short) 0xF000;

	private String ModeString = "FLM";
	private String FuncString = "FLF";
	private String unitString = "FLU";

	private int readbytescount=0;

	private static final int ERROR_NONE = 0;
	private String savedFileName ="";

	/**
	 * static value of FLASH data length max is 2 bytes.
	 */
	private static final int FLASH_ONE_DATA_LENGTH = 2;
	
	protected String TAG = "OfflineDataModel";

	public OfflineDataModel(Context ctxt) {
		mContext = ctxt;
		mFlashDataList = new ArrayList<MultimeterReceivedData>();
	}

	public List<MultimeterReceivedData> getFlashDataList(){
		return mFlashDataList;
	}

	public void handleData(MultimeterClient curClient, byte[] datain, int lengthDatain) {
		if (curClient == null || datain == null || lengthDatain <= 0) {
			MSG_ERROR("handleReceivedData, Invalid argument");
			return;
		}

		// Bytes held back from the previous call go first, so a two-byte word split across two
		// calls is rebuilt in order.
		ByteBuffer dataBuf = ByteBuffer.allocate(mDataLeftLength_flash + lengthDatain);
		if (mDataLeftLength_flash > 0 && mDataLeft_flash != null){
			dataBuf.put(mDataLeft_flash);
		}

		dataBuf.put(datain, 0, lengthDatain);

		final byte[] data = dataBuf.array();
		int remaining = lengthDatain + mDataLeftLength_flash;
		int idx;
		byte valA ,valB;
		// Bytes are consumed in pairs; with 3 held-back bytes and 4 new ones, three pairs are read
		// and one byte is kept for the next call.
		for (idx = 0; remaining >= FLASH_ONE_DATA_LENGTH; remaining -= FLASH_ONE_DATA_LENGTH ) {

			valA = data[idx++];
			valB = data[idx++];
			// status use to record status
			status = onGetting;

			//two bytes 0xFF 0xFF form a mark.
			//"mark" check the start of stream.
			//markCount record the markTiems ago.
			onMark = (valA&0xFF) == (0xFF) && (valB&0xFF)== (0xFF);

			// A 0xFF 0xFF pair counts up while not yet receiving and counts down once receiving,
			// so ten marks open a transfer and an equal run of marks closes it.
			if (onMark&& !onGetting){
				MSG_INFO("nowMark:"+onMark+"\uff0cc:"+markCount);
				markCount++;
				readbytescount=0;
			} else if(onMark && onGetting){
				MSG_INFO("nowMark:"+onMark+"\uff0cc:"+markCount);
				markCount--;
			}

			//judge the start state,empty mode
			if(markCount >= 10){
				onGetting = true;
			} else if (markCount <= 0){
				onGetting =false;
			}

			//notify the main activity
			if (status &&!onGetting){
				curClient.setTransmitState(MultimeterClient.STATE_TRANSMIT_REAL_TIME);
				// Resetting LenPt makes the next transfer collect its four length bytes again.
				LenPt=0;
				MSG_INFO("Flash data transmit over ,send broadcast to saveData");
				/**send broadcast*/
				final Intent intent = new Intent("action_read_progress_end");
				mContext.sendBroadcast(intent);
				saveFlashDatasAfterParsed(curClient);
			}

			// Mark pairs are never parsed as data; idx has already moved past this pair when it is
			// passed on.
			if (onGetting &&!onMark){
				parseStruct(curClient, data, valA, valB, idx);
			}
		}

		// An odd byte left at the end is kept for the next call rather than dropped.
		if (remaining > 0) {
			// there is some Data left,
			MSG_DEBUG("handleReceivedData, " + remaining + " bytes left");
			ByteBuffer leftDataBuf = ByteBuffer.allocate(remaining);
			leftDataBuf.put(data, idx, remaining);

			mDataLeft_flash = leftDataBuf.array();
			mDataLeftLength_flash = remaining;
		} else {
			//Remaining DataLeftLength_flash is zero.
			mDataLeft_flash = null;
			mDataLeftLength_flash = 0;
		}
	}

	/**
	 * The first two pairs after a transfer starts fill LenArr; later pairs are either a gear word
	 * or a measured value in the current gear.
	 */
	void parseStruct(MultimeterClient c, byte[] data, byte valA, byte valB, int i){
		/**
		 * This is used to parse the flash stream of Multimeter
		 * tag.1 length[0:1]  length is uint32
		 * tag.2 Gear Number, 2byte, tag identify the start of measuring, also the mode packet
		 * tag.2.1 The length of the gear Number equal the length of PD number
		 * tag.3-n Measured values.
		 */
		// this is to collect the length of flash,reserve 4 bytes.
		if(LenPt < LenArr.length) {
			LenArr[LenPt++] = valA;
			LenArr[LenPt++] = valB;
		}else {
			// LenPt is pushed past the array size, so the length is logged only once per transfer.
			if (LenPt == LenArr.length){
				// Bytes are sign-extended before shifting, so any byte at or above 0x80 sets all
				// higher bits of the logged length.
				int length = (LenArr[3]<<24)|(LenArr[2]<<16)|(LenArr[1]<<8)|(LenArr[0]);
				LenPt++;
				// Just show length ,No do more
				MSG_INFO(	"$$$$$$$$$$$$$$##### LenPt:" + length);

			}


			// A high byte whose top six bits are 111100 marks a gear word; any other pair is a
			// value.
			if((valB & 0xFc) == 0xF0){
				/*****
				 * Gear number, high byte starts with 1111 00
				 *
				 Rate unit, bits 3-5
								000 =   P
								001 =   N
								010 =   U
								011 =   m
								100 =   None
								101 =   K
								110 =   M
								111 =   G
				 		*/
				MSG_INFO(	"$$$$$$$$$$$$$$##### In Gear:" );
				// The high byte comes from valB; for example valB 0xF0 and valA 0x4A give gear
				// 0xF04A.
				gear = ByteTool.twoBytesToShort(valB, valA);

				// 解析模式
				String rateUnit ;
				// For gear 0xF04A, bits 3-5 are 1, giving rate unit n.
				int rUnit = (gear& 0x38)>>3;
				switch(rUnit){
				case 0:
					rateUnit = RateUnit.p.toString();
					break;
				case 1:
					rateUnit = RateUnit.n.toString();
					break;
				case 2:
					rateUnit = RateUnit.u.toString();
					break;
				case 3:
					rateUnit = RateUnit.m.toString();
					break;
				case 4:
					rateUnit = RateUnit.None.toString();
					break;
				case 5:
					rateUnit = RateUnit.K.toString();
					break;
				case 6:
					rateUnit = RateUnit.M.toString();
					break;
				case 7:
					rateUnit = RateUnit.G.toString();
					break;
				default:
					rateUnit = "?";
					break;
				}

			    /****
			     *  Function, bits 6-9
					000     DC Voltage
					001     AC Voltage
					010     DC Current
					011     AC Current
					100     Resistance
					101     Capacitance
					110     Frequency
					111     duty
					1000    temperature
					1001    temperature
					1010    Diode
					1011    On/Off
					1100    HFE
					1101    ADP
			     */

				int funcUnit = (gear& 0x3C0)>>6;

				switch(funcUnit){
				case 0:
					FuncString = FuncUnit.DC.toString();
					unitString =  rateUnit + mContext.getString(R.string.unit_volt);
					break;
				case 1:
					FuncString = FuncUnit.AC.toString();
					unitString = rateUnit + mContext.getString(R.string.unit_volt);
					break;
				case 2:
					FuncString = FuncUnit.DC.toString();
					unitString = rateUnit + mContext.getString(R.string.unit_ampere);
					break;
				case 3:
					FuncString = FuncUnit.AC.toString();
					unitString = rateUnit + mContext.getString(R.string.unit_ampere);
					break;
				case 4:
					FuncString = mContext.getString(R.string.unit_ohm);
					unitString = rateUnit + FuncString;
					break;
				case 5:
					FuncString = FuncUnit.F.toString();
					unitString = rateUnit +FuncString;
					break;
				case 6:
					FuncString = FuncUnit.Hz.toString();
					unitString = rateUnit +FuncString;
					break;
				case 7:
					FuncString =mContext.getString(R.string.unit_percent);
					unitString = FuncString;
					break;
				case 8:
					FuncString =mContext.getString(R.string.unit_centigrade);
					unitString = FuncString;
					break;
				case 9:
					FuncString = mContext.getString(R.string.unit_fahrenheit);
					unitString = rateUnit + FuncString;
					break;
				case 10:
					FuncString = FuncUnit.Diode.toString();
					unitString = rateUnit +FuncString;
					break;
				case 11:
					// Show the name but not unit,
					unitString = FuncString = FuncUnit.Continuity.toString();
					break;
				case 12:
					// Show the name but not unit,
					unitString = FuncString = FuncUnit.HFEC.toString();
					break;
				case 13:
					// Show the name but not unit,
					unitString = FuncString = FuncUnit.ADP.toString();
					break;
				default:
					FuncString = unitString = "?";
					break;
				}
			}else{
				/*
				Measured value: bit 7 of the high byte is the sign,
				the lower 15 bits are the magnitude.
				Gear bits 0-2 give the decimal places:
					0 - 4 : number of digits after the decimal point
					6 = UL
					7 = OL
				 */

				short combVal =  ByteTool.twoBytesToShort(valB,valA);
	            // The sign comes from bit 7 of the high byte and the magnitude from the low 15
	            // bits, so this is not two's complement.
	            boolean sign =	(valB>>7)!=0 ? true:false;
	            //undecimal trasform to double
	    		double value = combVal&0x7FFF;
				String  val = "?";

				// Decimal places come from the latest gear; for example magnitude 1234 with gear
				// bits 2 gives 12.34.
				switch((byte)(gear&0x07)){
				case 0: val ="00000";		break;
				case 1: val ="0000.0";value/=10;
				break;
				case 2: val ="000.00";value/=100;
				break;
				case 3: val ="00.000";value/=1000;
				break;
				case 4: val ="0.0000";value/=10000;
				break;
				case 6: val = "UL"; break; //underload
				case 7: val = "OL"; break; //overrrange
				case 5:
				default :  val = "?"; break;
				}

				if(sign){
					value= - value;
				}

				// overrrange or Underload keep their text
				if(!(val.equals("UL")||val.equals("OL"))){
					val=String.valueOf(value);
				}

				MultimeterReceivedData received =new MultimeterReceivedData();

				// The index is the list size before adding, so entries are numbered from 0 in
				// arrival order.
				final int dataIdx = mFlashDataList.size();

				ByteBuffer dataBuf = ByteBuffer.allocate(FLASH_ONE_DATA_LENGTH);
				// idx already points past the pair, so the two source bytes start two positions
				// before it.
				dataBuf.put(data, i-FLASH_ONE_DATA_LENGTH, FLASH_ONE_DATA_LENGTH);

				received.SourceData = dataBuf.array();
				received.SourceDataLength = FLASH_ONE_DATA_LENGTH;

				// current Index of this list.
				received.Index = dataIdx;
				received.Mode = ModeString;
				received.Func = FuncString;
				received.Unit = unitString;
				received.ValueString = val;
				received.Value = value;
				MSG_INFO( "In number,id:" + received.Index +
						  ",Mode:"+received.Mode + ",Func:"+received.Func +
						  ",Unit:"+received.Unit +",Vs:"+received.ValueString +
				 		  ",v:"+received.Value
						 );



				mFlashDataList.add(received);
			}
		}

		// flash mode modulate
		final Intent intent = new Intent("action_read_progress_value");
		intent.putExtra("extra_read_progress_value", FLASH_ONE_DATA_LENGTH);
		mContext.sendBroadcast(intent);

	}

	public File saveFlashDatasAfterParsed(MultimeterClient c){
		// saveOfflineData
		if(mFlashDataList== null || mFlashDataList.size() <=0) return null;
		File file;
		String fileName = "";
		// With no preset name, the device name is used; either way a time stamp down to seconds is
		// added.
		if(savedFileName == null||savedFileName.equals("")){
			fileName += c.getClientDeviceName()+"_"
						+ DateFormat.format("yyMMdd_kkmmss", System.currentTimeMillis());
		}else{
			fileName += savedFileName
			            + "_"
						+ DateFormat.format("yyMMdd_kkmmss", System.currentTimeMillis());

		}

		MSG_DEBUG("saveOfflineData, DataSize: " + mFlashDataList.size());

		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard,"/multimeter/OfflineFiles");
			MSG_ERROR("sdCard.isExists?:"+dir.exists()+",canWrite:"+dir.canWrite());

			if (!dir.exists()){
				// The mkdirs result is not checked; a failure shows up as FileNotFoundException
				// when the file is opened.
				dir.mkdirs();
			}
			// if already exists, will automatically overwrite
			file = new File(dir,"[Offline]_"+fileName+".csv");

			MSG_INFO("file.isExists?:"+file.exists()+",can write?"+file.canWrite());

			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos,"utf-8");

			for (int index = 0; index < mFlashDataList.size(); index++) {
				MultimeterReceivedData data = mFlashDataList.get(index);

				// Data storage format
				String value = index + ",\t" + data.Func + ",\t" + data.ValueString + ",\t" + data.Unit + "\r\n";
				outputStreamWriter.write(value);
			}

			// On a write error the streams are not closed and the list is kept, so the data stays
			// for a later save.
			outputStreamWriter.close();
			fos.close();
		} catch (FileNotFoundException e) {
			MSG_ERROR("Create [Offline] file fail: "+ fileName+ ".csv ");
			return null;
		} catch (IOException e) {
			MSG_ERROR("Write [Offline] file fail: "+ fileName+ ".csv ");
			return null;
		}

		// after save the data, clear it
		clearDataList();
		this.savedFile = file;

		return file;
	}

	@Deprecated
	private void sendDataBrocast(MultimeterClient client, MultimeterReceivedData data) {
		final Intent intent = new Intent("com.bradario.Multimeter.MultimeterClient.action_data_received");
		intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", client.getAddress());
		intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_INDEX", data.Index);
		intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_MODE", data.Mode);
		intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_FUNC", data.Func);
		intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUESTRING", data.ValueString);
		intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_UNIT", data.Unit);
		intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUE", data.Value);
		intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_TIME", data.Time);

		mContext.sendBroadcast(intent);
	}


	public void clearDataList(){mFlashDataList.clear();}

	public void preSetFileName(String fileName){
		this.savedFileName = fileName;
	}

	public File getFlashDataFile(){
		return this.savedFile;
	}

	protected void MSG_DEBUG(String msg){
		if(Debug)
			Log.i(TAG, "[ Multimeter ]==" +"[ "+TAG+" ]=$ "+ msg);
	}
	
	protected void MSG_ERROR(String msg){
		Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + msg);
	}
	
	protected void MSG_INFO(String msg){
		if(Info)
			Log.i(TAG, "[ "+TAG+" ] $$$:: "+ msg);
	}
}
