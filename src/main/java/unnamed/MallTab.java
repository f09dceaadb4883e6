/*
 * Lists the mall's tabs, each with a string key, a display title and the fragment class it shows.
 * Declaration order gives each tab its index. fromKey trims the key and resolves it through the
 * static map, returning null for a null or unknown key.
 */
package unnamed;

import com.taobao.reader.ui.mall.fragment.BookFragment;
import com.taobao.reader.ui.mall.fragment.BoyFragment;
import com.taobao.reader.ui.mall.fragment.CategorySetFragment;
import com.taobao.reader.ui.mall.fragment.GirlFragment;
import com.taobao.reader.ui.mall.fragment.GoodFragment;
import com.taobao.reader.ui.mall.fragment.RankSetFragment;

import java.util.HashMap;
import java.util.Map;

public enum MallTab {


	MallGood("mall_good", "精品", GoodFragment.class),

	MallBook("mall_book", "图书", BookFragment.class),
	
	MallGirl("mall_girl", "女频", GirlFragment.class),
	
	MallBoy("mall_boy", "男频", BoyFragment.class),
	
	MallRank("mall_rank", "榜单", RankSetFragment.class),
	
	MallCategory("mall_category", "分类", CategorySetFragment.class);

	/**
	 * Filled in the static block below. Each key must be unique, or a later tab replaces an
	 * earlier one.
	 */
	public static Map<String,MallTab> tabByKey = new HashMap<String,MallTab>();

	static {
		tabByKey.put(MallGood.getKey(), MallGood);
		tabByKey.put(MallBook.getKey(), MallBook);
		tabByKey.put(MallGirl.getKey(), MallGirl);
		tabByKey.put(MallBoy.getKey(), MallBoy);
		tabByKey.put(MallRank.getKey(), MallRank);
		tabByKey.put(MallCategory.getKey(), MallCategory);
	}

	private String key;
	private String description;
	private Class fragmentClass;

	private MallTab(String name, String des, Class clazz ) {
		this.key = name;
		this.description = des;
		this.fragmentClass = clazz;
	}
	

	public static MallTab fromKey(String key) {
		try {
			if(key != null) {
				// Example: " mall_rank " trims to mall_rank and gives MallRank.
				return tabByKey.get(key.trim());
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * The index follows declaration order, so MallGood is 0 and MallCategory is 5; reordering the
	 * constants changes every index.
	 */
	public int getIndex() {
		return this.ordinal();
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	public Class getFragmentClass() {
		return fragmentClass;
	}

	@Override
	public String toString() {
		// Example: MallBook prints as mall_book:1.
		return new StringBuilder().append(key).append(':').append(ordinal()).toString();
	}
}
