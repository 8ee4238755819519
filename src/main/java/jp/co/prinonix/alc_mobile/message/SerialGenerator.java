/*
 * Turns a "yyyy/mm/dd hh:mm:ss" timestamp and a pattern string into a 19-character code of four
 * 4-character digit groups joined by hyphens. It returns "" if anything cannot be parsed. It
 * counts days since a fixed origin, then divides that count, the seconds of the day and a number
 * from the pattern in turn by a divisor taken from the timestamp's seconds. Each remainder carries
 * into the next step, like long division.
 */
package jp.co.prinonix.alc_mobile.message;

import java.util.Calendar;

public class SerialGenerator {
	public String buildSerial(String date, String pattern) {
    	String serial = "";

    	try {
    		String yyyy_mm_dd = "";
    		String hh_mm_ss = "";
    		// Any other length leaves both parts empty, so the substring calls below throw and the
    		// method returns "".
    		if (date.length() == "yyyy/mm/dd hh:mm:ss".length()) {
    			yyyy_mm_dd = date.substring(0, "yyyy/mm/dd".length());
    			hh_mm_ss = date.substring("yyyy/mm/dd ".length());
    		}

    		long second_of_day = 24L * 60L * 60L;

    		// 2001/01/01 00:00:00 JST
    		int origin_year = Integer.parseInt("2001");
    		int origin_month = Integer.parseInt("01");
    		int origin_day_of_month = Integer.parseInt("01");
    		int origin_hour_of_day = 0;
    		int origin_minute = 0;
    		int origin_second = 0;
    		// The origin and the input both go through toJstMillis, so the same fixed shift
    		// applies to both before days are counted.
    		long origin_seconds = toJstMillis(origin_year, origin_month, origin_day_of_month, origin_hour_of_day, origin_minute, origin_second) / 1000L;

    		// 2001/01/01
    		long origin_days = origin_seconds / second_of_day;

    		// yyyy/mm/dd hh:mm:ss
    		int year = Integer.parseInt(yyyy_mm_dd.substring(0, 4));
    		int month = Integer.parseInt(yyyy_mm_dd.substring(5, 7));
    		int day_of_month = Integer.parseInt(yyyy_mm_dd.substring(8, 10));
    		int hour_of_day = Integer.parseInt(hh_mm_ss.substring(0, 2));
    		int minute = Integer.parseInt(hh_mm_ss.substring(3, 5));
    		int second = Integer.parseInt(hh_mm_ss.substring(6, 8));
    		long seconds = toJstMillis(year, month, day_of_month, hour_of_day, minute, second) / 1000L;

    		long second_of_days = seconds % 86400L;
    		long dif_days = (seconds - second_of_days) / 86400L;

    		///// 2001/01/01からの経過日数
    		long f1 = dif_days - origin_days + 1;

    		///// パターン番号
    		long f3 = Long.parseLong(pattern.substring(0, 1) + pattern.substring(2, 5)) + 548L;

    		///// 除数（秒 + 11）
    		long f4 = Long.parseLong(hh_mm_ss.substring(6, 8)) + 11L;

    		long f1_mod = f1 % f4;
    		long f1_div = (f1 - f1_mod) / f4;

    		long a = f1_mod * 100000L + second_of_days;
    		long a_mod = a % f4;
    		long a_div = (a - a_mod) / f4;

    		long b = a_mod * 10000L + f3;
    		long b_mod = b % f4;
    		long b_div = (b - b_mod) / f4;

    		long a_div_low = a_div % 10000L;
    		long a_div_high = (a_div - a_div_low) / 10000L;

    		// Each part is zero-padded and then cut to its last digits, so an f1_div of 2 becomes
    		// "002". Larger values lose their leading digits.
    		String _f1 = "000" + f1_div;
    		String _f2 = "0" + a_div_high;
    		String _f3 = "0000" + a_div_low;
    		String _f4 = "0000" + b_div;
    		String _f5 = "00" + f4;
    		String _f5_mod = "00" + b_mod;
    		serial = _f1.substring(_f1.length() - 3)
    			+ _f2.substring(_f2.length() - 1) + "-"
    			+ _f3.substring(_f3.length() - 4) + "-"
    			+ _f4.substring(_f4.length() - 4) + "-"
    			+ _f5.substring(_f5.length() - 2)
    			+ _f5_mod.substring(_f5_mod.length() - 2);
    	}
    	catch(Exception ex) {
        	serial = "";
        }

    	return serial;
    }

	private static long toJstMillis (int year, int month, int day, int hourOfDay, int minute, int second) {
		Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // Calendar months are zero-based, hence month - 1.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);

        long utcMillis = cal.getTime().getTime();

        // JSTの場合
        int offset = 9 * 3600 * 1000;

        return utcMillis + offset;
    }
}
