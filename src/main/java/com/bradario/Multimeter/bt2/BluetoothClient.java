/*
 * Connects to a multimeter over Bluetooth RFCOMM and receives its data. connect() starts a
 * ConnectThread, which builds an insecure socket by reflection and blocks in connect(). On success
 * it hands the socket to a CommunicateThread, which first reads and checks a 360-byte
 * identification block and then loops over reads, passing each chunk to handleReceivedData_B35.
 * Both worker threads report outcomes through setConnectionState, which cancels both threads,
 * updates mState and broadcasts the address, state and reason. The client's monitor guards the two
 * thread fields and mState, and cwrite only writes while the state is connected.
 */
package com.bradario.Multimeter.bt2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradario.Multimeter.MultimeterClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothClient extends MultimeterClient{

	/**
	 * Each field is cleared whenever its thread is cancelled, and a new thread replaces it only in
	 * connect or after a successful connect.
	 */
	private ConnectThread mConnectThread;
	private CommunicateThread mCommunicateThread;

	/**
	 * Stays null when there was no default adapter at construction, and connect() then returns
	 * false.
	 */
	private BluetoothDevice mDevice;

	private static final String BRADARIO_BLUETOOTH_ADDRESS_PREFIX = "00:02:5B";

	@Override
	protected void close() {
	}

	public BluetoothClient(Context context, String address) {
		super(context, address);

		TAG = "BluetoothClient";

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (adapter != null) {
			// Looks up the remote device by its address string; no radio traffic happens until a
			// ConnectThread connects.
			this.mDevice = adapter.getRemoteDevice(address);
			MSG_DEBUG("Constructor, Device: " + this.mDevice.getName() + " ( " + this.mDevice.getAddress() + " )");
		} else {
			MSG_ERROR("getDefaultAdapter fail");
		}

	}

	/**
	 * Returns true as soon as an attempt starts, not when the link is up; the outcome arrives
	 * later as a state-changed broadcast from setConnectionState.
	 */
	@Override
	public boolean connect() {
		if (this.mDevice == null){
			return false;
		}

		MSG_DEBUG("connect, Device: " + this.mDevice.getName() + " ( " + this.mDevice.getAddress() + " ), State = " + this.mState);

		// A pending attempt is abandoned by closing its socket, which makes its blocked connect
		// fail.
		if ((this.mState == STATE_CONNECTING) && (this.mConnectThread != null)) {
			this.mConnectThread.cancel();
			this.mConnectThread = null;
		}

		if (this.mCommunicateThread != null) {
			this.mCommunicateThread.cancel();
			this.mCommunicateThread = null;
		}

		// Set before start(), so a fast failure in run reports state 1 after it.
		setState(STATE_CONNECTING);

		this.mConnectThread = new ConnectThread(this.mDevice);
		this.mConnectThread.start();

		return true;
	}

	/**
	 * The thread reference is copied under the lock and the write runs outside it, so a slow write
	 * does not hold up disconnect or the worker threads' state changes.
	 */
	@Override
	public boolean cwrite(byte[] buffer) {
		CommunicateThread thread;
		synchronized (this) {
			if (this.mState != STATE_CONNECTED) {
				return false;
			}
			thread = this.mCommunicateThread;
		}
		return thread.write(buffer);
	}

	/**
	 * Sets the state without a broadcast. Cancelling the communicate thread closes its socket, so
	 * its blocked read fails and it reports the loss once this lock is released.
	 */
	@Override
	public synchronized boolean disconnect() {
		if (this.mConnectThread != null) {
			this.mConnectThread.cancel();
			this.mConnectThread = null;
		}

		if (this.mCommunicateThread != null) {
			this.mCommunicateThread.cancel();
			this.mCommunicateThread = null;
		}

		setState(STATE_DISCONNECTED);

		return true;
	}

	/**
	 * Runs on the worker threads and is synchronized on the client. Both threads are cancelled
	 * before the new state is stored, so a broadcast never reports a state while an old thread
	 * still holds an open socket.
	 */
	private synchronized void setConnectionState(int state, int reason) {
		MSG_DEBUG("setConnectionState, State = " + state + ", Reason = " + reason);

		if (this.mConnectThread != null) {
			this.mConnectThread.cancel();
			this.mConnectThread = null;
		}

		if (this.mCommunicateThread != null) {
			this.mCommunicateThread.cancel();
			this.mCommunicateThread = null;
		}

		setState(state);

		Intent i = new Intent("com.bradario.Multimeter.MultimeterClient.action_client_state_changed");
		i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", this.mAddress);
		i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.STATE", state);
		i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.REASON", reason);
		this.mContext.sendBroadcast(i);
	}

	private class ConnectThread extends Thread {

		private final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

		private BluetoothSocket mSocket;

		private BluetoothDevice mDevice;

		private static final boolean Debug = true;
		private static final String TAG = "ConnectThread";

		private void MSG_DEBUG(String message) {
			if (Debug) {
				Log.d(TAG, "[ Multimeter ][ " + TAG + " ] :: " + message);
			}
		}

		private void MSG_ERROR(String message) {
			Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + message);
		}

		/**
		 * Runs on the thread that calls connect(). Discovery is cancelled because an ongoing scan
		 * slows RFCOMM connections.
		 */
		public ConnectThread(BluetoothDevice device) {
			MSG_DEBUG("Create ConnectThread, Device: " + device.getName() + " ( " + device.getAddress() + " )");
			
			this.mDevice = device;
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				adapter.cancelDiscovery();
			}

			// The insecure variant is requested, and the socket targets a fixed RFCOMM channel
			// rather than a service lookup by UUID.
			boolean secure = false;
			this.mSocket = initSocket_byReflection(device, secure);
		}

		public void run() {
			MSG_DEBUG("run, Connect to: " + this.mDevice.getName() + " ( " + this.mDevice.getAddress() + " )");
			setName("ConnectThread - " + this.mDevice.getAddress());

			// A null socket means the reflective call failed, and that is reported as a failed
			// connect.
			if (this.mSocket == null) {
				MSG_ERROR("mSocket == null");
				setConnectionState(STATE_DISCONNECTED, REASON_CONNECT_FAIL);
				return;
			}

			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				adapter.cancelDiscovery();
			}

			try {
				// Blocks until the link is up or fails; a close from cancel() also ends it with an
				// IOException.
				this.mSocket.connect();
			} catch (IOException e) {
				MSG_ERROR("connect failed, Exception:" + e);
				try {
					this.mSocket.close();
				} catch (IOException e2) {
					MSG_ERROR("close failed, Exception:" + e2);
				}
				setConnectionState(STATE_DISCONNECTED, REASON_CONNECT_FAIL);
				return;
			}

			// This field is cleared first so that setConnectionState below does not cancel this
			// thread and close the socket that is handed to the CommunicateThread.
			synchronized (BluetoothClient.this) {
				mConnectThread = null;
			}

			// State 3 and the communicate thread are set together under the client lock, so cwrite
			// never sees state 3 without the thread.
			synchronized (BluetoothClient.this) {
				setConnectionState(STATE_CONNECTED, REASON_CONNECT_SUCCESS);

				mCommunicateThread = new CommunicateThread(this.mSocket);
				mCommunicateThread.start();
			}
		}

		public void cancel() {
			MSG_DEBUG("cancel, Device: " + this.mDevice.getName() + " ( " + this.mDevice.getAddress() + " )");
			try {
				if (this.mSocket != null)
					this.mSocket.close();
			} catch (IOException e) {
				MSG_ERROR("close failed, Exception:" + e);
			}
		}
	}

	private class CommunicateThread extends Thread {

		private BluetoothDevice mDevice;
		private BluetoothSocket mSocket;
		private InputStream mInStream;
		private OutputStream mOutStream;

		private static final boolean Debug = true;
		private static final String TAG = "CommunicateThread";

		private void MSG_DEBUG(String message) {
			if (Debug) {
				Log.d(TAG, "[ Multimeter ][ " + TAG + " ] :: " + message);
			}
		}

		private void MSG_ERROR(String message) {
			Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + message);
		}

		public CommunicateThread(BluetoothSocket socket) {
			this.mSocket = socket;
			this.mDevice = this.mSocket.getRemoteDevice();

			MSG_DEBUG("Create ConnectThread, Device: " + this.mDevice.getName() + " ( " + this.mDevice.getAddress() + " )");

			// If either stream fails, both stay null.
			try {
				this.mInStream = this.mSocket.getInputStream();
				this.mOutStream = this.mSocket.getOutputStream();
			} catch (IOException e) {
				MSG_ERROR("getInputStream / getOutputStream failed, Exception:" + e);
				this.mInStream = null;
				this.mOutStream = null;
			}
		}

		public void run() {
			MSG_DEBUG("run, Communicate with: " + this.mDevice.getName() + " ( " + this.mDevice.getAddress() + " )");

			int bytes = 0;
			// The buffer is reused for every read, and the returned count tells the handler how
			// many leading bytes are valid.
			final byte[] buffer = new byte[1024];
			
			// On failure checkAuthorization has already reported the disconnected state, so run
			// simply returns.
			if(! checkAuthorization()){	return;	}

			// The timer is only started after the identification block has been accepted.
			timer.start();

			// Runs until a read throws or the stream ends; then the state is set to 1 with reason 3.
			while (true) {
				try {
					// Read from the InputStream
					bytes = this.mInStream.read(buffer);
					// -1: the remote device closed the stream
					if (bytes < 0) {
						break;
					}
					handleReceivedData_B35(BluetoothClient.this, buffer, bytes);
				} catch (IOException e) {
					MSG_ERROR("read failed / connnection lost, Exception:" + e);
					break;
				}
			}
			setConnectionState(STATE_DISCONNECTED, REASON_CONNECTION_LOST);
		}

		/**
		 * Called from cwrite outside the client lock. It returns false only when the stream write
		 * throws.
		 */
		public boolean write(final byte[] buffer) {
			try {
				this.mOutStream.write(buffer);
				Intent i = new Intent("com.bradario.Multimeter.MultimeterClient.action_data_send");
				i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", mAddress);
				i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_LENGTH", buffer.length);
				i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA", buffer);
				
			} catch (IOException e) {
				MSG_ERROR("write failed, Exception:" + e);
				return false;
			}
			return true;
		}

		public void cancel() {
			MSG_DEBUG("cancel, Device: " + this.mDevice.getName() + " ( " + this.mDevice.getAddress() + " )");
			try {
				// The 100 ms pause comes before the streams and socket are closed. Closing them
				// makes a blocked read in run fail.
				sleep(100);
				this.mInStream.close();
				this.mOutStream.close();
				this.mSocket.close();
			} catch (IOException e) {
				MSG_ERROR("close failed, Exception:" + e);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the fixed 360-byte block the device sends first, then checks it and broadcasts
		 * firmware text. It returns true only on a match.
		 */
		protected boolean checkAuthorization() {
			// prepare
			final byte[] b_data = new byte[360];
			int offset = 0;
			int length = 40;
			int bytes = b_data.length;

			// read 360 bytes
			while ((offset < b_data.length) && (bytes >= 0)) {
				if ((b_data.length - offset) < length) {
					length = b_data.length - offset;
				}
				try {
					bytes = this.mInStream.read(b_data, offset, length);
					offset += bytes;
				} catch (IOException e) {
					MSG_ERROR("read failed / check machine, Exception:" + e);
					setConnectionState(1, 4);
					return false;
				}
			}

			// check machine by its identification string
			String machineName = new String(b_data, 320, 12);
			// The 12 bytes at offsets 320 to 331, decoded with the platform default charset, must
			// equal this string exactly.
			boolean result = machineName.equals("+3457 o1l2p.");

			// read firmware info
			String fwInfo = new String(b_data, 320 - 40, 12);
			// Firmware text comes from the 12 bytes one 40-byte row earlier, at offsets 280 to
			// 291. trim drops leading and trailing spaces and control bytes.
			fwInfo = fwInfo.trim();
			
			// broadcast firmware info
			Intent i = new Intent("MultimeterClient.action_view_firmware_update");
			// The firmware text travels in the CLIENT extra, and this broadcast is sent whether or
			// not the check passed.
			i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", fwInfo);
			mContext.sendBroadcast(i);

			// Only a failed check changes the state here; on success run goes on to start the
			// timer and read loop.
			if (result == false) {
				setConnectionState(1, 4);
			}
			return result;
		}
	}
	
	@Override
	public void sendCommand(int command, byte[] b_data){
		
	}
	
	private void Debug_RecievedData(byte[] b_data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b_data.length; i++) {
			sb.append(b_data[i] + ",");
			if (i < (360)) {
				if ((i + 1) % (40) == 0) {
					System.err.println(sb.toString() + "(" + i + "),");
					sb = new StringBuilder();
				}
			} else {
				if ((i + 1) == b_data.length) {
					System.err.println(sb.toString() + "(" + i + "),");
					break;
				}
				if (b_data[i + 1] == '+' || b_data[i + 1] == '-') {
					System.err.println(sb.toString() + "(" + i + "),");
					sb = new StringBuilder();
				}
			}
		}
		sb.append("over");
	}

	/**
	 * Looks up a public method by name that takes one int, and invokes it on the device with
	 * channel 1. Any reflection failure is printed and yields null, which ConnectThread.run
	 * reports as a failed connect.
	 */
	public BluetoothSocket initSocket_byReflection(BluetoothDevice device, boolean secure) {

		BluetoothSocket temp = null;

		final String methodName;
		if (secure) {
			methodName = "createRfcommSocket";
		} else {
			methodName = "createInsecureRfcommSocket";
		}

		final Class<? extends BluetoothDevice> clazz = device.getClass();

		try {
			final Method method = clazz.getMethod(methodName, new Class[] { int.class });
			// InvocationTargetException wraps any exception thrown by the socket factory itself.
			temp = (BluetoothSocket) method.invoke(device, new Object[] { 1 });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return temp;
	}
}
