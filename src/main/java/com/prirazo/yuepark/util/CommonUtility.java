/*
 * Static helpers without state of their own: Java serialization of the search history to Base64
 * text and back, byte and hex handling for the lock's frames, the intent filter for
 * BluetoothLEService's broadcasts, and text, screen-density and package lookups.
 */
package com.prirazo.yuepark.util;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Base64;
import android.widget.EditText;

import com.prirazo.yuepark.data.ParkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class CommonUtility {

	/**
	 * Serializes the search history into Base64 text for the preferences.
	 */
	public static String SceneList2String(List<ParkInfo> list) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// The list goes out as one object, so it and every element in it must be serializable, or
		// writeObject throws.
		out.writeObject(list);
		out.close();
		// String2SceneList decodes with the same Base64.DEFAULT flag.
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Reads back what SceneList2String wrote; null text (nothing saved) gives null.
	 */
	public static Object String2SceneList(String text) throws IOException, ClassNotFoundException {
		if (text == null) {
			return null;
		}
		// Text that is not valid Base64 or not a serialized object stream throws here, and the
		// caller gets the exception.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** The lock protocol sends characters as their ASCII byte. */
	public static byte charToByteAscii(char ch) {
		// Keeps only the low eight bits: 'A' (65) gives 65, while a character above 255 loses its
		// high bits.
		return (byte) ch;
	}

	public static char byteAsciiToChar(byte b) {
		// The mask reads the byte unsigned: (byte) 0xC8, which is -56, gives char 200, not a
		// negative value.
		return (char) (b & 0xFF);
	}

	public static byte[] byteMerger(byte[] first, byte[] second) {
		// An empty array gives a copy of the other one; a null array throws.
		byte[] merged = new byte[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}

	/** Lower-case hex of the bytes, two digits each; null gives "". */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				// The mask stops sign extension: byte -1 prints as ff, and 10 as 0a.
				sb.append(String.format("%02x", b & 0xFF));
			}
		}
		return sb.toString();
	}

	/** The four broadcasts BluetoothLEService sends about the lock's connection and data. */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_RECEICE");
		return intentFilter;
	}

	public static String checkEditText(EditText editText) {
		return editText.getText().toString().trim();
	}

	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0,
		// giving 5; system metrics are used, not a context's.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, an empty name comes back instead of an exception.
			return "";
		}
	}
}
