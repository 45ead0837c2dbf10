package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class DeviceId {

    private static final String logTag = DeviceId.class.getSimpleName();

    private static final String[] strings = {
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    // Restores the obfuscated string literals by XOR with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static volatile String current = "";

    /**
     * @return this install's id, as the SDK's start set it ("" before that).
     */
    public static String get() {
        return current;
    }

    public static void update(String id) {
        current = id;
    }

	public static String getTag() {
		return strings[0];
	}
	
	/**
	 * Count the number of non-null elements in a list. 
	 * @param objects An array of objects.
	 * @return The number that are not null.
	 */
	public static int countNonNull(Object... objects) {
		int count = 0;
		for(Object o : objects) {
			if(o != null) {
				++count;
			}
		}
		return count;
	}
	
	public static <T, U extends T, V> Map<U, V> filterByType(Map<T, V> input, Class<U> type) {
		Map<U, V> output = new HashMap<U, V>();
		for (Map.Entry<T, V> entry : input.entrySet()) {
			if (type.isInstance(entry.getKey())) {
				output.put(type.cast(entry.getKey()), entry.getValue());
			}
		}
		return output;
	}

	public static String stackTraceToString(Exception e) {
		StringWriter exceptionWriter = new StringWriter();
		PrintWriter out = new PrintWriter(exceptionWriter);
		out.println(e.getClass().getName() + strings[8] + e.getMessage());
		e.printStackTrace(out);
		return exceptionWriter.toString();
	}

	public static void deleteRecursively(File rootDirectory) {
		if (rootDirectory.isDirectory()) {
			for(File file : rootDirectory.listFiles()) {
				if (file != null) {
					deleteRecursively(file);
				}
			}
		}
		rootDirectory.delete();
	}

    /**
     * Test two objects for null-safe equality.
     * @param obj1 The first value
     * @param obj2 The second value
     * @return True if and only if the two objects are equal. 
     */
    public static boolean safeEquals(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }

    /**
     * Compare two objects. If they are both numbers, compare the numbers together,
     * otherwise perform regular equality.
     * @param obj1 The first value
     * @param obj2 The second value
     * @return True if and only if the two objects are equal.
     */
    public static boolean looseEquals(Object obj1, Object obj2) {
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return ValueComparator.numbersEqual((Number) obj1, (Number) obj2);
        } else {
            return safeEquals(obj1, obj2);
        }
    }

	public static String readFirstToken(File file) {
        String result = null;
        StrictMode.ThreadPolicy origThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            if (file.exists()) {
                Logger.debugRemote(logTag, strings[7] + file.getAbsolutePath());
                Scanner scanner = null;
                try {
                    scanner = new Scanner(file, strings[3]).useDelimiter(strings[2]);
                    result = scanner.hasNext() ? scanner.next().trim() : "";
                } catch(Exception e) {
                    Logger.debugRemoteThrowable(logTag, strings[4] + file.getAbsolutePath(), e);
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }
            } else {
                Logger.debugRemote(logTag, strings[6] + file.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(origThreadPolicy);
        }
        Logger.debugRemote(logTag, strings[1] + file.getAbsolutePath() + strings[5] + result + "");
        return result;
	}

}
