package unnamed;

import java.math.BigDecimal;

public class NumberFormatter {
	/**
	 * Rounds half up to the given number of decimals and keeps them all: format(1.5, 2) is "1.50".
	 */
	public static String format(double value, int digits) {
		return BigDecimal.valueOf(value).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * A price in fen shown in yuan with two decimals: formatPrice(1250) is "12.50".
	 */
	public static String formatPrice(long fen) {
		return format(fen / 100.0, 2);
	}
}
