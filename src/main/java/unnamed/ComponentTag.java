package unnamed;

import java.util.Locale;

/**
 * What a component of the order form stands for, named by the "tag" of its JSON: the enum name in
 * lower camel case (REAL_PAY is "realPay"). A tag that is not listed is UNKOWN.
 */
public enum ComponentTag {
	ROOT, ADDRESS, ORDER_GROUP, ORDER, ORDER_INFO, ORDER_PAY, ORDER_BOND, ITEM, ITEM_INFO, ITEM_PAY,
	QUANTITY, MEMO, INVALID_GROUP, AGENCY_PAY, ANONYMOUS, COUPON_CARD, TBGOLD, TMALL_POINT, TERMS,
	REAL_PAY, SUBMIT_ORDER, UNKOWN;

	private final String desc;

	ComponentTag() {
		StringBuilder builder = new StringBuilder();
		boolean upper = false;
		for (char c : name().toLowerCase(Locale.ROOT).toCharArray()) {
			if (c == '_') {
				upper = true;
			} else {
				builder.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		desc = builder.toString();
	}

	public static ComponentTag fromTag(String tag) {
		for (ComponentTag value : values()) {
			if (value.desc.equals(tag)) {
				return value;
			}
		}
		return UNKOWN;
	}
}
