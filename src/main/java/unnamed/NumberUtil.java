/*
 * Lenient number parsing that returns 0 on bad input, plus helpers for two-decimal price strings.
 */
package unnamed;

import android.text.TextUtils;

public class NumberUtil {
	public static long parseLong(String in) {
		// Every '+' is removed, and a leading '-' removes every '-' and flips the sign: "+-12"
		// becomes "12" with sign -1, giving -12. Null or unparsable input gives 0.
		long out = 0;
		int sign = 1;
		try {
			if(in != null) {
				in = in.replace("+", "");
				if(in.startsWith("-")) {
					in = in.replace("-", "");
					sign = -1;
				}
			}
			out = Long.parseLong(in);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return out*sign;
	}
	
	public static int parseInt(String in) {
		int out = 0;
		try {
			// Null throws NumberFormatException here, so it also yields 0.
			out = Integer.parseInt(in);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	public static float parseFloat(String in) {
		float out = 0;
		try {
			out = Float.parseFloat(in);
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * 检查并格式化为形如12.34的格式
	 */
	public static String formatPrice(String price) {
		// Truncates, never rounds: "12.3456" gives "12.34", "12.3" gives "12.30", "12" gives
		// "12.00".
		if (TextUtils.isEmpty(price)) {
			price = "0.00";
		} else if (price.indexOf(".") < 0) {
			price += ".00";
		} else if (price.indexOf(".") != price.length() - 3) {
			String temp;
			temp = price.substring(price.indexOf("."));
			if (temp.length() > 3) {
				price = price.substring(0, price.indexOf(".") + 3);
			} else if (temp.length() < 3) {
				while (price.indexOf(".") != price.length() - 3) {
					price += "0";
				}
			}
		}
		return price;
	}
	public static String toYuanString(String price) {
		// Reads the input as cents: "1234" gives "12.34", "34" gives "0.34", "5" gives "0.05".
		if(TextUtils.isEmpty(price)) {
			return "0.00";
		} else {
			if(price.length() >= 3) {
				return (price.substring(0, price.length()-2) + "." + price.substring(price.length()-2));
			} else if(price.length() == 2) {
				return "0." + price;
			} else {
				return "0.0" + price;
			}
		}
	}
}
