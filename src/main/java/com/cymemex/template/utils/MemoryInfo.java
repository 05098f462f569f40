/*
 * Logs a snapshot of Java heap and native heap usage in megabytes to the debug log, tagged with an
 * optional caller label.
 */
package com.cymemex.template.utils;

import android.os.Debug;
import android.util.Log;

public class MemoryInfo {

	private static String TAG = "MemoryInfo";
	private static boolean log = true;
	
	public static void print() {
		print("");
	}
	
	public static void print(String text) {
		// Integer division by 1024 first drops any sub-kilobyte remainder, then float division
		// gives fractional megabytes: 5,767,168 bytes becomes 5632 KB and then 5.5 MB.
		float max = Runtime.getRuntime().maxMemory() / 1024 / 1024.0f;
		float total = Runtime.getRuntime().totalMemory() / 1024 / 1024.0f;
		float free = Runtime.getRuntime().freeMemory() / 1024 / 1024.0f;
		
		float nativeAllocated = Debug.getNativeHeapAllocatedSize() / 1024 / 1024.0f;
		float nativeFree = Debug.getNativeHeapFreeSize() / 1024 / 1024.0f;
		
		// vm is the Java heap in use (totalMemory minus freeMemory); nativeHeap is allocated minus
		// free native size; their sum is the last logged line.
		float vm = total - free;
		float nativeHeap = nativeAllocated - nativeFree;
		float vmAndNativeHeap = vm + nativeHeap;
		
		// log is always true here, so every call writes to the debug log.
		if(log) {
			StringBuilder sb = new StringBuilder();
			sb.append("MemoryInfo(");
			sb.append(text);
			sb.append(")");
			sb.append("\n");
			sb.append("MaxMemory : ");
			sb.append(max);
			sb.append("MB ");
			sb.append("\n");
			sb.append("TotalMemory : ");
			sb.append(total);
			sb.append("MB ");
			sb.append("\n");
			sb.append("FreeMemory : ");
			sb.append(free);
			sb.append("MB ");
			sb.append("\n");
			sb.append("NativeHeapAllocatedSize : ");
			sb.append(nativeAllocated);
			sb.append("MB ");
			sb.append("\n");
			sb.append("NativeHeapFreeSize : ");
			sb.append(nativeFree);
			sb.append("MB ");
			sb.append("\n");
			sb.append("NativeHeapSize : ");
			sb.append(Debug.getNativeHeapSize() / 1024 / 1024.0f);
			sb.append("MB ");
			sb.append("\n");
			sb.append("VM + NativeHeep = ");
			sb.append(vmAndNativeHeap);
			sb.append("MB");
			Log.d(TAG, sb.toString());
		}
	}

}
