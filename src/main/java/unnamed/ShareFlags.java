/*
 * Holds the fields of one share message, plus static helpers that filter arrays of share types. A
 * share type is an OR of the FLAG_ constants, and each flag names one piece of content a message
 * carries. filterByMask keeps types built only from the given bits, filterBySuperset keeps types
 * that contain the given bits, and matchTypes orders source types by a preference list. Each
 * helper returns a new array, which is empty rather than null when the input is null or empty.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShareFlags {
	public static int FLAG_TITLE = 1 << 0;
	public static int FLAG_DESCRIPTION = 1 << 1;
	public static int FLAG_CONTENT = 1 << 2;
	public static int FLAG_ICON = 1 << 3;
	public static int FLAG_THUMBNAIL = 1 << 4;
	public static int FLAG_IMAGE_URL = 1 << 5;
	public static int FLAG_EXTRA = 1 << 6;
	public static int FLAG_IMAGE_DATA = 1 << 7;
	public static int FLAG_WEBPAGE = 1 << 8;

	/**
	 * Bit combination of FLAG_ values chosen for this message; senders test its bits to decide
	 * which fields to send.
	 */
	public int shareType;

	public String title;

	public String description;

	public String summary;

	public byte[] imageData;

	public String imageUrl;

	public byte[] thumbData;

	/**
	 * 图片的描述
	 */
	public String imageTitle;

	public String sourceName;

	public String appName;

	public String linkUrl;

	/**
	 * 根据掩码过滤
	 */
	public static int[] filterByMask(int[] types, int maskType) {
		int[] values = new int[] {};
		if (types == null || types.length == 0)
			return values;
		List<Integer> avaiableTypes = new LinkedList<Integer>();
		// A type passes only when it has no bit outside maskType; for example, mask 0b0111 keeps
		// 0b0101 but drops 0b1001.
		int notMask = ~maskType;
		for (int type : types) {
			if ((notMask & type) == 0) {
				avaiableTypes.add(type);
			}
		}
		values = new int[avaiableTypes.size()];
		int index = 0;
		for (int type : avaiableTypes) {
			values[index++] = type;
		}
		return values;
	}

	/**
	 * 找出包含target全部标志位的类型
	 */
	public static int[] filterBySuperset(int[] types, int target) {
		int[] values = new int[] {};
		if (types == null || types.length == 0)
			return values;
		List<Integer> avaiableTypes = new LinkedList<Integer>();
		for (int type : types) {
			// Keeps types that have every target bit set, so a target of 0 matches all types.
			if ((target & type) == target) {
				avaiableTypes.add(type);
			}
		}
		values = new int[avaiableTypes.size()];
		int index = 0;
		for (int type : avaiableTypes) {
			values[index++] = type;
		}
		return values;
	}

	/**
	 * 按copyTypes的顺序返回包含其标志位的类型，每个类型只取一次
	 */
	public static int[] matchTypes(int[] sourceTypes, int[] copyTypes) {
		int[] values = new int[] {};
		if (sourceTypes == null || sourceTypes.length == 0
				|| copyTypes == null || copyTypes.length == 0)
			return values;
		List<Integer> avaiableTypes = new LinkedList<Integer>();
		List<Integer> copies = new LinkedList<Integer>();
		for (int type : sourceTypes) {
			copies.add(type);
		}
		// Each copyTypes entry claims, in source order, every remaining source type that contains
		// its bits, and removes those types so a later entry cannot take them again. Source types
		// that no entry matches are left out. Example: sources {3, 7} with copyTypes {4, 1} gives
		// {7, 3}.
		for (int maskType : copyTypes) {
			if (copies.size() <= 0)
				break;
			Iterator<Integer> it = copies.iterator();
			while (it.hasNext()) {
				int copyType = it.next();
				if ((maskType & copyType) == maskType) {
					avaiableTypes.add(copyType);
					it.remove();
				}
			}
		}

		values = new int[avaiableTypes.size()];
		int index = 0;
		for (int type : avaiableTypes) {
			values[index++] = type;
		}
		return values;
	}

	public static boolean isEmpty(int[] types) {
		return types == null || types.length == 0;
	}
}
