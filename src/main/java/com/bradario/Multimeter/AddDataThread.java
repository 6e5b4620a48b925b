/*
 * Loads one data source into a chart screen on a background thread. It looks up the XY series, the
 * table row list and the adapter for an address from MultimeterChartActivity. It then fills them
 * from a client's received readings or, for any other address, from a local CSV file. Each point
 * is added to the series on this thread, while each table row map is posted to the UI thread to be
 * appended to the list. Unless a lookup fails, it ends by sending MESSAGE_ADD_DATA_COMPLETE with
 * the address to the activity's handler. The CSV separator and the unit-symbol display come from
 * the decimal_symbol and unit_use settings in preference_persist.
 */
package com.bradario.Multimeter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.achartengine.model.XYSeries;

class AddDataThread extends Thread
{
    private static final boolean INFO = true;
    
    private final MultimeterChartActivity chartActivity;
    private String TAG = "AddDataThread";
    /**
     * Both are reloaded from preferences at the start of each file read and steer how
     * parseLineData splits and rewrites fields.
     */
    private int decimalSymbolChoose = 0;
    private int unitSymbolChoose = 0;
    private SharedPreferences sp;
    private String mAddress;
    
    public AddDataThread(MultimeterChartActivity activity, String address)
    {
        chartActivity = activity;
        MSG_INFO("Create AddDataThread, Address: " + address);
        
        sp = chartActivity.getSharedPreferences("preference_persist", Context.MODE_PRIVATE);
        mAddress = address;        
    }
    
    public void run()
    {
        MSG_INFO("run, Begin add data, address: " + mAddress);
        setName("AddDataThread - " + mAddress);
        
        XYSeries series = chartActivity.getXYSeries(mAddress);
        final List<HashMap<String, Object>> datalist = chartActivity.getDataList(mAddress);
        SimpleAdapter simpleAdapter = chartActivity.getSimpleAdapter(mAddress);
        // All three must exist for the address; if any is null the thread returns without sending
        // the completion message.
        if(series == null || datalist == null || simpleAdapter == null) {
        	MSG_ERROR("run, series/datalist/adapter not found");
        	return;
        }
        
        // Addresses for which cc.isClientAddress is true are read from the client's in-memory
        // list; every other address is treated as a file path.
        if(chartActivity.cc.isClientAddress(mAddress)) {
        	MultimeterClient client = chartActivity.cc.getClient(mAddress);
        	if(client != null) {
        		List<MultimeterReceivedData> receivedDatalist = client.getReceivedData();
            	for(int i = 0;i < receivedDatalist.size();i++) {
            		MultimeterReceivedData data = receivedDatalist.get(i);
            		// The chart uses the reading's Index as x and its numeric Value as y.
            		series.add(data.Index,data.Value);
                	
                	final HashMap<String, Object> map = new HashMap<String, Object>();	
                	map.put("index", Integer.toString(data.Index));
                	map.put("function", data.Func);
                	map.put("value", data.ValueString);
                	map.put("unit", data.Unit);
                	map.put("time", data.Time);
                	map.put("date", data.Date);
                	// The list backs the on-screen adapter, so it is only changed on the UI
                	// thread; map is final so the Runnable can capture it.
                	chartActivity.runOnUiThread(new Runnable()
                	{	
                	 public void run() {	
                		datalist.add(map);
                	 }
                    });
            	}
            	
        	}
        }
        else {
        	openLocalFile2(mAddress,series,datalist);
        }
        
        // The completion message carries the address as obj, telling the handler that loading has
        // finished; it is sent even if the client was null.
        chartActivity.mHandler.obtainMessage(MultimeterChartActivity.MESSAGE_ADD_DATA_COMPLETE,0,0,mAddress).sendToTarget();
    }
    
	/**
	 * Only paths ending in .csv are read; any other path returns at once with nothing added. The
	 * file is decoded as UTF-8 and passed to parseLineData one line at a time. A failure to open
	 * it or a read error stops loading, and the reader is closed once the loop ends.
	 */
	void openLocalFile2(String url,XYSeries series, List<HashMap<String, Object>> datalist)
	{
		if(!url.endsWith(".csv")) {
			return;
		}
		BufferedReader br = null;
		// 打开文件
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(url), "utf-8"));		
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		String line = null;
		// Read once per file, so a settings change takes effect on the next load.
		decimalSymbolChoose = sp.getInt("decimal_symbol", 0);
		unitSymbolChoose = sp.getInt("unit_use", 0);
		
		while(true) {
			try {
				line = br.readLine();
				if(line == null) {
					break;
				}

				parseLineData(line,series,datalist);
			} 
			catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		try {
			br.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	private boolean parseLineData(String line,XYSeries series, List<HashMap<String, Object>> datalist)
	{
		String[] lineData = null;
		// A nonzero decimal_symbol means the comma is the decimal mark, so fields are separated by
		// semicolons instead.
		if(decimalSymbolChoose != 0) {
			lineData = line.split(";");
		}
		else {
			lineData = line.split(",");
		}
		
		String index ="0";
		String func = "";
		String value = "0";
		String unit = "";
		String time = "";
		String date = "";
		
		// The column count picks the layout: 6 is index, function, value, unit, time, date; 5
		// drops date; 4 also drops time; 3 is index, value, unit with no function. Any other count
		// rejects the line.
		if(lineData.length == 6) {
			index=lineData[0];
			func=lineData[1];
			value=lineData[2];
			unit=lineData[3];
			time=lineData[4];
			date=lineData[5];
		}
		else if(lineData.length == 5) {	
			index=lineData[0];
			func=lineData[1];
			value=lineData[2];
			unit=lineData[3];
			time=lineData[4];
		} 
		else if(lineData.length == 4) {	
			index=lineData[0];
			func=lineData[1];
			value=lineData[2];
			unit=lineData[3];
		}
		else if(lineData.length == 3){
			index=lineData[0];
			value=lineData[1];
			unit=lineData[2];
		}
		else {
			MSG_ERROR("Unexpected line, column: " + lineData.length + ", line: " + line);
			return false;
		}

		// A line whose index is not a number, such as a header row, is skipped.
		int num;
		try {
			num = Integer.parseInt(index);
		}
		catch (NumberFormatException e) {
			MSG_ERROR("Unexpected line, index: " + index + ", line: " + line);
			return false;
		}
		// A value that cannot be parsed leaves v at 0 on the chart, while the table still shows
		// the original text.
		double v = 0;

		try {
			if(decimalSymbolChoose != 0) {
				value = value.replace(",", ".");
			}
			v = Double.parseDouble(value);
		} 
		catch (Exception e) {
		}
		
		// With unit_use set, unit words are shown as symbols, so kOhm becomes kΩ.
		if(unitSymbolChoose != 0) {
			if(unit.contains("Ohm")) {
				unit = unit.replace("Ohm", "Ω");
			}
			if(unit.contains("centigrade")) {
				unit = unit.replace("centigrade", "℃");
			}
			if(unit.contains("fahrenheit")) {
				unit = unit.replace("fahrenheit", "℉");
			} 
		}
		
		series.add(num,v);

		final HashMap<String, Object> map = new HashMap<String, Object>();			
		map.put("index", index);
		map.put("function", func);
		map.put("value", value);
		map.put("unit", unit);
		map.put("time", time);
		map.put("date", date);
		chartActivity.runOnUiThread(new Runnable()
		{	
		 public void run() {	
			datalist.add(map);
		 }
        });
		
		return true;
	}
	/**
	 * Reads the file in 1024-byte chunks decoded with the platform charset and splits them on
	 * CRLF. Any unfinished tail is carried into the next chunk, and the last tail is parsed once
	 * the end of the file is reached.
	 */
	@Deprecated
    private void openLocalFile(String url,XYSeries series, List<HashMap<String, Object>> datalist)
    {
        if(!url.endsWith(".csv")) {
        	return;
        }
		try {
			File f= new File(url);
            FileInputStream fis= new FileInputStream(f);
            
            byte[] buf = new byte[1024];
            int n = 0;
            String content ="";
            decimalSymbolChoose = sp.getInt("decimal_symbol", 0);
    		unitSymbolChoose = sp.getInt("unit_use", 0);
            while(true) {
            	n = fis.read(buf, 0, 1024);
            	if(n > 0){
            		String newStr = new String(buf, 0, n);
            		newStr = content + newStr;
            		int len = newStr.length();
            		int index = 0;
                	// 解析各行数据
                	do {
                		// 跳过一个回车换行码
                		int newIndex = newStr.indexOf("\r\n", index);
                		if(newIndex > 0) {
                			String line = newStr.substring(index, newIndex);
                			boolean success = parseLineData(line,series,datalist);
                			if(success) {
                				index = newIndex + 2;
                			}
                		}               
                		if(newIndex < 0 || index >= len) {
                			break;
                		}
                		
                	}while(true);

                	if(index < len) {
                		// 存在未解析完的数据，把它保存起来，加到下次读取的数据前面
                		content = newStr.substring(index, len);
                	}
                	else {
                		content = "";
                	}
            	}
            	else {
            		// 已经读取到文件的末尾，处理后扔在buffer中的最后一行数据
            		if(content != null && content.length() > 0) {
            			parseLineData(content,series,datalist);
            	     
            		}
            		
            	}
            	
            	if(n <= 0) {
            		break;
            	}
            }
            fis.close();                                          
        } catch(Exception e) {
            MSG_ERROR("Open Local File fail, Exception: " + e);
        } 
    }
	private void MSG_ERROR(String m)
	{
		Log.e(TAG, "[ Multimeter ][ "+TAG+" ] :: Error :: " + m);
	}
    
    private void MSG_INFO(String m)
    {
        // INFO is a compile-time true, so these lines are always logged.
        if(INFO)
        	Log.i(TAG, "[ "+TAG+" ] $$$:: " + m);
    }
}
