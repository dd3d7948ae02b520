/*
 * Static helpers for the app: converting between dp and pixels, looking up a string resource by
 * name, checking whether a package is installed, describing a Unix timestamp as relative time, MD5
 * hex hashing, reading a stream into text, picking a map entry by iteration position,
 * Java-serializing an object to bytes, and parsing server date strings. The helpers do not depend
 * on each other. sScale is read from App.getInstance() when the class loads, so the application
 * instance must exist before any member here is first used.
 */
package se.braretro.mentometer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import se.braretro.mentometer.App;

public class ACUtils {

	/**
	 * Captured once at class load. Only dp2px and px2dp use it; the Context-based converters read
	 * the metrics again on each call.
	 */
	private static final float sScale = App.getInstance().getResources().getDisplayMetrics().density;

	public static int dp2px(int dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5. Negative inputs are truncated toward zero instead.
		return (int) (dp * sScale + 0.5f);
	}

	public static int dp2px(float dp) {
		return (int) (dp * sScale + 0.5f);
	}

	public static int px2dp(int px) {
		// Truncates rather than rounds: 5 px at density 1.5 is 3.33, which gives 3.
		return (int) (px / sScale);
	}

	/**
	 * Get String resources By name
	 */
	public static String getStringResourceByName(Context context ,String name) {
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no string has that name, and getString(0) then throws
		// Resources.NotFoundException.
		int resId = context.getResources().getIdentifier(packageName + ":string/" + name, null, null);
		return context.getString(resId);
	}	

	/** This method converts density independent pixels to device specific pixels. */
	public static int convertToDensityPixels(Context context, int pixels) {
		// applyDimension returns a float, and the cast truncates it, unlike
		// convertFromDensityPixels, which rounds.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, context.getResources().getDisplayMetrics()); 
	}

	/** This method converts dp unit to equivalent device specific value in pixels. */	
	public static int convertFromDensityPixels(Context context, int densityPixels) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (densityPixels * metrics.density + 0.5);      
	}

	/**
	 * Checks whether an application with the given package name is installed.
	 * @param context
	 * @param packageName
	 * @return If package exist
	 */
	public static boolean isIntentAvailable(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();

		// Walks every installed application and returns on the first exact package-name match.
		List<ApplicationInfo> list =  packageManager.getInstalledApplications(0);

		for (int i=0; i < list.size(); i++) {
			ApplicationInfo info =	list.get(i);
			if ((info.packageName).equals(packageName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Encodes the string as UTF-8 and returns the string unchanged
	 * @param string
	 * @return the given string
	 */
	public static String stringToUTF8(String string){
		try {
			string.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}

	public static String timeAgoInWords(double timeStamp) {
		boolean isAbout = false;
		// Integer division of the milliseconds gives whole seconds, so timeStamp must be in
		// seconds.
		double currentTimeStamp = (System.currentTimeMillis()/1000);
		// Rounds to whole minutes before bucketing: a 90-second difference gives 1.5, which rounds
		// to 2.
		double intervalInMinutes = Math.round((currentTimeStamp - timeStamp)/60);
		// A timestamp in the future is made positive and later prefixed with "About" instead of
		// suffixed with "ago".
		if(intervalInMinutes < 0) {
			isAbout = true;
			intervalInMinutes *= -1;
		}
		String intervalInWords;
		// The buckets are minutes up to 60, hours from 90, days from 1440, months of 43200 minutes
		// (30 days) and years of 525600 minutes (365 days). For example, 150 minutes is 2.5 hours,
		// which rounds to "3 Hours ago".
		if (intervalInMinutes <= 60) {
			intervalInWords = Math.round(intervalInMinutes) + " Minutes";
		} else if (intervalInMinutes <= 89) {
			intervalInWords = "1 Hour";
		} else if (intervalInMinutes >= 90 && intervalInMinutes <= 1439) {
			intervalInWords = Math.round(intervalInMinutes / 60) + " Hours";
		} else if (intervalInMinutes >= 1440 && intervalInMinutes <= 2879) {
			intervalInWords = "1 Day";
		} else if (intervalInMinutes >= 2880 && intervalInMinutes <= 43199) {
			intervalInWords = Math.round(intervalInMinutes / 1440) + " Days";
		} else if (intervalInMinutes >= 43200 && intervalInMinutes <= 86399) {
			intervalInWords = "1 Month";
		} else if (intervalInMinutes >= 86400 && intervalInMinutes <= 525599) {
			intervalInWords = Math.round(intervalInMinutes / 43200) + " Months";
		} else if (intervalInMinutes >= 525600 && intervalInMinutes <= 1051199) {
			intervalInWords = "1 Year";
		} else {
			intervalInWords = Math.round(intervalInMinutes / 525600) + " Years";
		}
		return isAbout ? "About " + intervalInWords : intervalInWords + " ago";
	}


	/**
	 * Convert string to MD5 string
	 */
	public static String stringToMD5(String in){
		String out = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			// String.getBytes() uses the platform default charset, which is UTF-8 on Android.
			digest.update(in.getBytes());
			byte[] a = digest.digest();
			int len = a.length;
			// Two lowercase hex digits per byte, so the 16-byte digest becomes 32 characters.
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				// Masking before the shift keeps negative bytes from sign-extending: 0xAB gives
				// "a" and then "b".
				sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(a[i] & 0x0f, 16));
			}
			out =  sb.toString();
		}
		catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}

		// Null only when MD5 is unavailable.
		return out;
	}

	public static String makeStringFromStream(InputStream stream) {
		String line = null;
		// A null stream returns null. Otherwise every line gets a "\n", so the text always ends
		// with a newline, and "\r\n" endings become "\n".
		if (stream != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			StringBuilder sb = new StringBuilder();

			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Closed in finally, so the caller's stream is closed even when reading fails.
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}else {
			return line;
		}
	}


	/**
	 * The position follows the map's iteration order, so it is only meaningful for ordered maps. A
	 * negative position, or one at or beyond the size, returns null.
	 */
	public static Object getKeyFromHashMapAt(Map<Object, Object> map, int at) {
		for(Map.Entry<Object, Object> entry : map.entrySet()) {
			if(at-- == 0)
				return entry.getKey();
		}
		return null;
	}

	public Object getValueFromHashMapAt(Map<Object, Object> map, int at) {
		for(Map.Entry<Object, Object> entry : map.entrySet()) {
			if(at-- == 0)
				return entry.getValue();
		}
		return null;
	}


	/**
	 * writeObject throws NotSerializableException for non-Serializable objects. Closing a
	 * ByteArrayOutputStream has no effect, so toByteArray still returns the written bytes.
	 */
	public static byte[] getBytes(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.flush();
		oos.close();
		bos.close();
		byte[] data = bos.toByteArray();
		return data;
	}

	/**
	 * Create server-side date from string
	 * @param dateString
	 * @return the parsed date, or null for an empty value
	 */
	public static Date createDateFromString(String dateString){
		Date date = null;
		String stringToParse = "", result = "0000", datePart = null;
		boolean isSummertime = false;
		int n = 0;

		// Null, empty or literal "null" input returns null.
		if(dateString != null && !dateString.equals("null") && !dateString.equals("") && !dateString.equals(null)){

			// Drops a six-character prefix and a two-character suffix, as in "/Date(1000+0100)/".
			stringToParse = dateString.substring(6, dateString.length()-2);
			// Requiring n>0 means a sign at index 0 belongs to the millisecond count, not an
			// offset.
			n = stringToParse.indexOf("+");

			// Handle a positive timezone offset

			if(n>0) {
				isSummertime = true;
				char[] dat = stringToParse.toCharArray();
				datePart = String.copyValueOf(dat, 0, n);
				// Exactly four offset characters must follow the sign, or copyValueOf throws.
				result = String.copyValueOf(dat, n+1, 4);
			}

			// Handle a negative timezone offset

			else {
				n = stringToParse.indexOf("-");

				if(n>0) {
					char [] dat = stringToParse.toCharArray();
					datePart = String.copyValueOf(dat, 0, n);
					result = String.copyValueOf(dat, n+1, 4);
				}
			}
			/* Parse the timezone offset */
			char[] dat = result.toCharArray();
			// All four offset digits are parsed as hhmm. Example: "0130" gives 130, which is 1 hour
			// 30 minutes, or 5,400,000 ms; "1000" gives 10 hours.
			result = String.copyValueOf(dat, 0, 4);
			int ofset = Integer.valueOf(result);
			int rest = ofset % 100;
			ofset = ofset / 100;
			ofset = ofset * 60;
			ofset = ofset + rest;
			ofset = 60000 * ofset;
			// A negative offset subtracts: "-0500" is 300 minutes, giving -18,000,000 ms.
			if(!isSummertime)
				ofset = ofset * -1;

			long miliseconds;
			// With an offset, "1000+0100" gives 1000 + 3,600,000. Without one, the whole text is
			// parsed as milliseconds.
			if(datePart != null)
				miliseconds = Long.valueOf(datePart) + ofset;
			else
				miliseconds = Long.valueOf(stringToParse);

			/* Create the date from miliseconds loaded from the server */
			date = new Date(miliseconds);
		}
		return date;
	}

	/**
	 * Returns the consumer friendly device name
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// This avoids repeating the manufacturer when the model name already begins with it.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			// Only the first character is uppercased; the rest is kept as is.
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	//Converts int to boolean
	public static boolean convertIntToBoolean (int value){
		// Any nonzero value, including a negative one, maps to true.
		if(value == 0){
			return false;
		} else {
			return true;
		}
	}
}
