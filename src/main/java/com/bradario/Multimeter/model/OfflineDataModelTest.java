package com.bradario.Multimeter.model;

import android.content.Context;
import android.util.Log;

import com.bradario.Multimeter.MultimeterClient;

import java.io.File;
import java.nio.ByteBuffer;

public class OfflineDataModelTest {
	byte[] offlineBuffer;
	String TAG = "OfflineDataModel";
	private File savedFile;
	Context mContext;
	private String savedFileName ="";
	int markCount =0;
	boolean status =false;
	boolean onMark = false;
	boolean onGetting = false;
	int readbytescount = 0;
	
	public OfflineDataModelTest(Context ctxt) {
		mContext = ctxt;
	}
	
	public void collectFlashData(MultimeterClient c, byte[] data, int dataLength) {
		if(c== null|| data == null|| dataLength <= 0)	return;
		// Only the first dataLength bytes of data are valid.
		for(int i=0; i<dataLength; i++){
			// status use to record status
			status = onGetting;
			//a single 0xFF byte is a mark.
			//markCount record the markTiems ago.
			onMark = (data[i]&0xFF) == (0xFF);
			if (onMark && !onGetting){
				markCount++;
				onGetting = markCount >= 20;
			} else if(onGetting && onMark){
				markCount--;
				// After a mark, onGetting becomes true only when the count falls to zero or below.
				onGetting = markCount <= 0;
			}
			if (onGetting){
				readbytescount++;
				System.err.print(",("+readbytescount+")"+String.format("%02X", data[i]));
				// split the line
				if(readbytescount %2 ==0){
					System.err.println();
				}

				// Each byte read while receiving is appended to the buffer once.
				int leftBytesCount = 1;
				ByteBuffer dataBuf;
				if(offlineBuffer == null){
					dataBuf = ByteBuffer.allocate(leftBytesCount);
				}else{
					dataBuf =  ByteBuffer.allocate(leftBytesCount + offlineBuffer.length);
					dataBuf.put(offlineBuffer);

				}

				dataBuf.put(data ,i,leftBytesCount);

				offlineBuffer = dataBuf.array();
			}

			// The save happens before handleFlashData, and the return drops any bytes after the
			// closing mark.
			if (status &&!onGetting){
				System.err.println("111"+"."+"Flash data transmit over ,send broadcast to saveData");

				c.setTransmitState(MultimeterClient.STATE_TRANSMIT_REAL_TIME);
				savedFile = saveFlashReceivedData(savedFileName);
				handleFlashData(offlineBuffer);
				// saved data is handled, drop the buffer
				offlineBuffer = null;
				return;
			}
		}
	}

	void MSG_INFO(String msg){
			Log.i(TAG, "[ "+TAG+" ] $$$:: "+ msg);
	}
	void  handleFlashData(byte[] offlineBuffer){

	}
	public File saveFlashReceivedData(String savedFileName2) {

		return null;
	}

}
