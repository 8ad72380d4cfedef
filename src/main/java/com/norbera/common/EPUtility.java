/*
 * Holds static helpers that keep no state except the screen density, which GetDensity stores for
 * DP and GetDPSize. URN strings are split on ':' into activity, type and values by
 * ParseURNForTypeAndActivity, which ParseURN, IsUrnIdValid and DetailActivity build on. Dates and
 * times are read with fixed US-locale patterns: full date times in the zone named by the TIMEZONE
 * define, bare dates and times in GMT so their fields never shift. File copies and unzips go
 * through CopyStream, which fills a per-thread part file and renames it into place.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers used all over the app: URN parsing, date and time conversion (times are in the
 * conference zone, define TIMEZONE), density, asset/file copying and unzipping, hashes.
 */
public final class EPUtility
{
	/**
	 * Stays 1.0 until GetDensity runs, so DP and GetDPSize return their input unchanged before
	 * then.
	 */
	private static float density = 1.0f;

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private EPUtility()
	{
	}

	// ------------------------------------------------------------------ URNs

	/**
	 * Splits "urn:norbera:all:<activity>:<type>:<v1>[:<v2>...]"; values gets v1, v2, ... with the
	 * "|"-joined parts of one field (a|b|c) as values of their own.
	 */
	public static boolean ParseURNForTypeAndActivity(String urn, String[] activity, String[] type, ArrayList<String> values)
	{
		// Cleared first, so a false result always leaves values empty.
		if (values != null) values.clear();
		if (!IsURN(urn)) return false;
		// The -1 limit keeps trailing empty fields: "urn:a:all:detail:" splits into 5 parts,
		// giving type "".
		String[] parts = urn.split(":", -1);
		// "urn:a:b" has only 3 parts and has no activity field.
		if (parts.length < 4) return false;
		if (activity != null && activity.length > 0) activity[0] = parts[3];
		if (type != null && type.length > 0) type[0] = (parts.length > 4) ? parts[4] : "";
		if (values != null) {
			for (int i = 5; i < parts.length; i++) {
				// "urn:a:all:list:session:1|2:3" gives values 1, 2 and 3. Empty pieces are kept,
				// so "a||b" adds "a", "" and "b".
				values.addAll(Arrays.asList(parts[i].split("\\|", -1)));
			}
		}
		return true;
	}

	/**
	 * True when the URN names this activity and type (type "" matches an empty type field).
	 */
	public static boolean ParseURN(String urn, String activity, String type, ArrayList<String> values)
	{
		String[] act = new String[1];
		String[] typ = new String[1];
		ArrayList<String> vals = new ArrayList<String>();
		if (values != null) values.clear();
		if (!ParseURNForTypeAndActivity(urn, act, typ, vals)) return false;
		// The activity and type must match exactly, case included. Values are copied only on a
		// match, so a mismatch leaves the caller's list empty.
		if (!act[0].equals(activity) || !typ[0].equals(type)) return false;
		if (values != null) values.addAll(vals);
		return true;
	}

	public static boolean IsURN(String str)
	{
		// The prefix test ignores case, so "URN:" also counts.
		return str != null && str.toLowerCase(Locale.US).startsWith("urn:");
	}

	public static boolean IsHTTP(String str)
	{
		if (str == null) return false;
		String s = str.toLowerCase(Locale.US);
		return s.startsWith("http://") || s.startsWith("https://");
	}

	/**
	 * A URN of type "id" must carry a non-empty id value.
	 */
	public static boolean IsUrnIdValid(Activity activity, String urn)
	{
		String[] act = new String[1];
		String[] type = new String[1];
		ArrayList<String> values = new ArrayList<String>();
		if (!ParseURNForTypeAndActivity(urn, act, type, values)) return false;
		// Only "id" URNs are checked. An id that is all whitespace is rejected, and any other type
		// passes once it parses.
		if (type[0].equals("id")) {
			return values.size() > 0 && values.get(0).trim().length() > 0;
		}
		return true;
	}

	public static String GetLastPathItemFromString(String path)
	{
		if (path == null) return "";
		int idx = path.lastIndexOf('/');
		// "a/b/c.png" gives "c.png", a path with no '/' comes back whole, and a trailing '/' gives
		// "".
		return (idx >= 0) ? path.substring(idx + 1) : path;
	}

	/**
	 * Escapes a search word for the LIKE clauses the tables build.
	 */
	public static String ConditionSearchTermForQuery(String term)
	{
		if (term == null) return "";
		// Doubling single quotes lets the term sit inside a quoted SQL literal: "O'Neil" becomes
		// "O''Neil". The surrounding whitespace is trimmed first.
		return term.trim().replace("'", "''");
	}

	public static String CaptionOverride(Context context, String defineName, String fallback)
	{
		// Captions apply only when the define is exactly "true". An empty or null caption falls
		// back.
		if (ApplicationData.GetDefine(context, "EP_ENABLE_CAPTIONS").equals("true")) {
			String caption = ApplicationData.GetDefine(context, defineName);
			if (caption != null && !caption.equals("")) {
				return caption;
			}
		}
		return fallback;
	}

	// ------------------------------------------------------------------ credentials

	/** Content-server user name; kept hidden, empty here. */
	public static String GenAuthParam1()
	{
		return "";
	}

	/** Content-server password; kept hidden, empty here. */
	public static String GenAuthParam2()
	{
		return "";
	}

	// ------------------------------------------------------------------ screen

	public static void GetDensity(Activity activity)
	{
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
		// Also stores the dpi on NorbeRaActivity, so both values change together.
		NorbeRaActivity.iDensity = metrics.densityDpi;
	}

	public static int DP(int dp)
	{
		// With a density of 1.5, DP(10) is 15. Results are rounded to the nearest pixel.
		return Math.round(dp * density);
	}

	public static int GetDPSize(int px)
	{
		// This is the inverse of DP: 15 px at a density of 1.5 gives 10. Rounding means
		// DP(GetDPSize(x)) can differ from x by a pixel.
		return Math.round(px / density);
	}

	public static double ColorDifference(int color1, int color2)
	{
		int dr = Color.red(color1) - Color.red(color2);
		int dg = Color.green(color1) - Color.green(color2);
		int db = Color.blue(color1) - Color.blue(color2);
		// This is the straight-line distance in RGB with alpha ignored. Black against white gives
		// sqrt(3·255²), about 441.7, the largest possible value.
		return Math.sqrt(dr * dr + dg * dg + db * db);
	}

	/** The device language as the number EPLocal.SetLanguage takes. */
	public static int GetLocalForAtivLocal(Context context)
	{
		Locale locale = context.getResources().getConfiguration().locale;
		// A null locale counts as English, and any language not listed below also maps to English.
		String lang = (locale != null) ? locale.getLanguage() : "en";
		if (lang.equals("de")) return EPLocal.LANG_GERMAN;
		if (lang.equals("fr")) return EPLocal.LANG_FRENCH;
		if (lang.equals("es")) return EPLocal.LANG_SPANISH;
		if (lang.equals("it")) return EPLocal.LANG_ITALIAN;
		return EPLocal.LANG_ENGLISH;
	}

	// ------------------------------------------------------------------ dates and times

	private static TimeZone ConfZone(Context context)
	{
		String tz = ApplicationData.GetDefine(context, "TIMEZONE");
		// An empty define uses the device zone. TimeZone.getTimeZone gives GMT for an ID it does
		// not know.
		return (tz == null || tz.equals("")) ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
	}

	private static Date ParseDateTime(Context context, String dateTime)
	{
		if (dateTime == null) return null;
		String s = dateTime.trim();
		// The forms are tried longest first with strict parsing. A value with only hours and
		// minutes fails the first form and is read by the second, and a bare date falls through to
		// the third.
		String[] formats = { DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm", DATE_FORMAT };
		for (String f : formats) {
			SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
			sdf.setLenient(false);
			// Without a context the parser keeps the device zone instead of the conference zone.
			if (context != null) sdf.setTimeZone(ConfZone(context));
			try {
				return sdf.parse(s);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	private static Date ParseTime(String time)
	{
		if (time == null) return null;
		String s = time.trim();
		String[] formats = { "HH:mm:ss", "HH:mm" };
		for (String f : formats) {
			SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
			// In GMT the Date's fields equal the clock time written, so formatting it back in GMT
			// gives the same hours and minutes.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return sdf.parse(s);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	private static String FormatDate(String date, String format, String defaultFormat)
	{
		SimpleDateFormat in = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		// Parsing and formatting both in GMT keep the day from moving to a neighbour when the
		// device zone is applied.
		in.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			Date d = in.parse(date.trim());
			SimpleDateFormat out = new SimpleDateFormat((format == null || format.equals("")) ? defaultFormat : format, Locale.US);
			out.setTimeZone(TimeZone.getTimeZone("GMT"));
			return out.format(d);
		} catch (Exception e) {
			// On any failure the input comes back unchanged. ConvertDateToDayOfWeekPlusShortDate
			// relies on this to detect a failure.
			return date;
		}
	}

	/** <0, 0 or >0 as date1 ("yyyy-MM-dd") is before, equal to or after date2. */
	public static int CompareDate2(String date1, String date2)
	{
		// Any time part is dropped first, so two values on the same day compare as 0.
		String d1 = GetDateFromDateTime(date1);
		String d2 = GetDateFromDateTime(date2);
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return sdf.parse(d1).compareTo(sdf.parse(d2));
		} catch (Exception e) {
			// Values that cannot be parsed fall back to plain string order, which for zero-padded
			// yyyy-MM-dd gives the same order.
			return d1.compareTo(d2);
		}
	}

	public static String GetDateFromDateTime(String dateTime)
	{
		if (dateTime == null) return "";
		String s = dateTime.trim();
		int idx = s.indexOf(' ');
		return (idx >= 0) ? s.substring(0, idx) : s;
	}

	public static int GetTimeInMinutesFromTime(String time)
	{
		if (time == null) return 0;
		// Seconds are ignored: "9:05:30" gives 545, and "14" alone gives 840.
		String[] parts = time.trim().split(":");
		try {
			int h = Integer.parseInt(parts[0].trim());
			int m = (parts.length > 1) ? Integer.parseInt(parts[1].trim()) : 0;
			return h * 60 + m;
		} catch (NumberFormatException e) {
			// Text that is not a number, including an empty string, gives 0.
			return 0;
		}
	}

	public static int GetTimeInMinutesFromDateTime(String dateTime)
	{
		if (dateTime == null) return 0;
		String s = dateTime.trim();
		int idx = s.indexOf(' ');
		// Without a space the value is taken as a bare date and gives 0, unlike TimeSinceMidnight,
		// which reads it as a time.
		return (idx >= 0) ? GetTimeInMinutesFromTime(s.substring(idx + 1)) : 0;
	}

	/** Minutes since midnight of "HH:mm[:ss]" or "yyyy-MM-dd HH:mm[:ss]". */
	public static int TimeSinceMidnight(String time)
	{
		if (time == null) return 0;
		String s = time.trim();
		int idx = s.indexOf(' ');
		return GetTimeInMinutesFromTime((idx >= 0) ? s.substring(idx + 1) : s);
	}

	/** Minutes since midnight to "HH:mm:ss". */
	public static String TsiTo24HourTime(int minutes)
	{
		if (minutes < 0) minutes = 0;
		// 545 gives "09:05:00". Negative values become 0 above, while 1440 or more is not wrapped:
		// 1500 gives "25:00:00".
		return String.format(Locale.US, "%02d:%02d:00", minutes / 60, minutes % 60);
	}

	public static String TsiTo24HourTime(String minutes)
	{
		try {
			// Null or non-numeric input falls back to "00:00:00".
			return TsiTo24HourTime(Integer.parseInt(minutes.trim()));
		} catch (Exception e) {
			return TsiTo24HourTime(0);
		}
	}

	/** Conference-local "yyyy-MM-dd HH:mm:ss" to epoch ms; 0 when it cannot be read. */
	public static long GetTimeMs(Context context, String dateTime)
	{
		Date d = ParseDateTime(context, dateTime);
		return (d != null) ? d.getTime() : 0;
	}

	public static boolean InFuture(Context context, String dateTime)
	{
		Date d = ParseDateTime(context, dateTime);
		// Only strictly later moments count, and an unreadable value is never in the future.
		return d != null && d.getTime() > System.currentTimeMillis();
	}

	/** Conference-local date time to the UTC stamp iCal uses ("yyyyMMdd'T'HHmmss'Z'"). */
	public static String GetUTCFromDateTime2(Context context, String dateTime)
	{
		// The local time is read in the TIMEZONE zone and written in UTC. With a zone five hours
		// behind UTC, 09:00 local comes out as "...T140000Z".
		Date d = ParseDateTime(context, dateTime);
		if (d == null) return "";
		SimpleDateFormat out = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		out.setTimeZone(TimeZone.getTimeZone("UTC"));
		return out.format(d);
	}

	public static String GetLocalizedTime2(Context context, String time)
	{
		Date d = ParseTime(time);
		// Text that is not a time is returned as given, or "" for null.
		if (d == null) return (time == null) ? "" : time;
		String format = ApplicationData.Get(context).GetTimeFormat();
		// With no time format set, "14:05" shows as "2:05 PM".
		SimpleDateFormat out = new SimpleDateFormat((format == null || format.equals("")) ? "h:mm aa" : format, Locale.US);
		out.setTimeZone(TimeZone.getTimeZone("GMT"));
		return out.format(d);
	}

	public static String GetLocalizedShortDate2(Context context, String date)
	{
		if (date == null) return "";
		return FormatDate(date, ApplicationData.Get(context).GetDateFormat(), "MM/dd/yyyy");
	}

	public static String GetLocalizedLongDate2(Context context, String date)
	{
		if (date == null) return "";
		return FormatDate(date, ApplicationData.Get(context).GetLongDateFormat(), "EEEE, MMMM d");
	}

	/** "yyyy-MM-dd" to e.g. "Mon 06/15/2026" (day of week plus the short date format). */
	public static String ConvertDateToDayOfWeekPlusShortDate(Context context, String date)
	{
		if (date == null) return "";
		String day = FormatDate(date, "EEE", "EEE");
		// A failed parse returns the date unchanged, so the raw date is returned instead of an
		// empty day name.
		if (day.equals(date)) return date;
		return day + " " + GetLocalizedShortDate2(context, date);
	}

	// ------------------------------------------------------------------ files and assets

	/** Copies is to os until is ends; closes neither. */
	static void CopyAll(InputStream is, OutputStream os) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		// The copy stops once read returns -1 at the end of the stream. A read of 0 stops it too.
		while ((n = is.read(buf)) > 0) {
			os.write(buf, 0, n);
		}
	}

	/**
	 * The file beside path that a writer fills and then renames to path, so that a reader never finds path
	 * half-written; one per thread, so that two writers of path at once don't share it.
	 */
	static File PartFile(String path)
	{
		// The thread id makes the name differ per thread, for example path + ".12.part".
		return new File(path + "." + Thread.currentThread().getId() + ".part");
	}

	private static boolean CopyStream(InputStream is, String dstPath) throws IOException
	{
		File dst = new File(dstPath);
		File dir = dst.getParentFile();
		// Missing parent folders are created so the part file can be opened.
		if (dir != null && !dir.isDirectory()) dir.mkdirs();
		File part = PartFile(dstPath);
		OutputStream os = new FileOutputStream(part);
		try {
			CopyAll(is, os);
		} catch (IOException e) {
			os.close();
			// On a copy error the partial file is removed and the exception is passed on, so dst
			// is never touched.
			part.delete();
			throw e;
		}
		os.close();
		// The result is the rename's success. When the rename fails, the part file stays in place
		// and dst is unchanged.
		return part.renameTo(dst);
	}

	/** Copies an asset to the event folder under localFileName. */
	public static boolean CopyAssetToFile(Context context, String assetPath, String localFileName)
	{
		InputStream is = null;
		try {
			is = context.getAssets().open(assetPath);
			return CopyStream(is, ApplicationData.GetLocalPath(context, localFileName));
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("EPUtility", "CopyAssetToFile(" + assetPath + "): " + e.getLocalizedMessage());
			return false;
		} finally {
			// The stream is closed on every path, and close errors are ignored.
			if (is != null) try { is.close(); } catch (IOException e) { }
		}
	}

	public static boolean CopyFileToFile(Context context, String srcPath, String dstPath)
	{
		InputStream is = null;
		try {
			is = new FileInputStream(srcPath);
			return CopyStream(is, dstPath);
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("EPUtility", "CopyFileToFile(" + srcPath + "): " + e.getLocalizedMessage());
			return false;
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) { }
		}
	}

	/** The decoded asset image, or null when missing. */
	public static Bitmap CreateBitampFromAssets(Context context, String assetPath)
	{
		InputStream is = null;
		try {
			is = context.getAssets().open(assetPath);
			// BitmapFactory returns null for data it cannot decode, as well as on IOException
			// below.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) { }
		}
	}

	private static int UnzipStream(InputStream in, String destDir, String singleFileName) throws IOException
	{
		ZipInputStream zis = new ZipInputStream(in);
		int count = 0;
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					// In single-file mode folder entries are skipped, not created.
					if (singleFileName == null) new File(destDir, entry.getName()).mkdirs();
					continue;
				}
				// Entry names are joined to destDir as they stand, so nested names land in the
				// folders made above.
				String path = (singleFileName != null) ? singleFileName : new File(destDir, entry.getName()).getPath();
				// A ZipInputStream read ends at the end of the current entry, so this copies one
				// entry. The stream is not closed here, so the loop can go on to the next one.
				CopyStream(zis, path);
				count++;
				// In single-file mode only the first file entry is written, to the exact given
				// path.
				if (singleFileName != null) break;
			}
		} finally {
			// Closing the zip stream also closes the stream it wraps, so callers do not close in.
			zis.close();
		}
		return count;
	}

	/** Unzips the first file of a zipped asset to the event folder as localFileName. */
	public static boolean UnzipAssetToFile(Context context, String assetPath, String localFileName)
	{
		try {
			InputStream is = context.getAssets().open(assetPath);
			// True only when a file entry was written. An archive holding only folders returns
			// false.
			return UnzipStream(is, null, ApplicationData.GetLocalPath(context, localFileName)) > 0;
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.i("EPUtility", "UnzipAssetToFile(" + assetPath + "): " + e.getLocalizedMessage());
			return false;
		}
	}

	/** Unzips a zipped asset into the event folder's destDir (all entries, or just the first). */
	public static boolean UnzipAssetToFile(Context context, String assetPath, String destDir, boolean allEntries)
	{
		if (!allEntries) {
			// Here destDir is used as the target file name, so the first entry becomes a single
			// file with that name.
			return UnzipAssetToFile(context, assetPath, destDir);
		}
		try {
			InputStream is = context.getAssets().open(assetPath);
			return UnzipStream(is, ApplicationData.GetLocalPath(context, destDir), null) > 0;
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.i("EPUtility", "UnzipAssetToFile(" + assetPath + "): " + e.getLocalizedMessage());
			return false;
		}
	}

	/** Unzips dir + zipRelPath into dir. */
	public static boolean Unzip(String dir, String zipRelPath)
	{
		try {
			// The two parts are joined with no separator, so dir has to end with '/' or zipRelPath
			// has to start with one.
			InputStream is = new FileInputStream(dir + zipRelPath);
			return UnzipStream(is, dir, null) > 0;
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG) Log.e("EPUtility", "Unzip(" + dir + zipRelPath + "): " + e.getLocalizedMessage());
			return false;
		}
	}

	// ------------------------------------------------------------------ hashes

	private static String Hash(String algorithm, String text)
	{
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, so MD5 gives 32 characters and SHA-1
				// gives 40.
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing algorithm or encoding gives an empty result instead of an exception.
			return "";
		} catch (IOException e) {
			return "";
		}
	}

	public static String SHA1(String text)
	{
		return Hash("SHA-1", text);
	}

	public static String md5(String text)
	{
		return Hash("MD5", text);
	}
}
