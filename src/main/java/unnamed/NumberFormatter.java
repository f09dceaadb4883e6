package unnamed;

import java.math.BigDecimal;

public class NumberFormatter {
	/**
	 * Rounds half up to the given number of decimals and keeps them all: format(1.5, 2) is "1.50".
	 */
	public static String format(double value, int digits) {
		return new BigDecimal(value).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
