/*
 * Lists the Meike tabs, each with a key, a title, a fragment class and a numeric id. Home uses its
 * own fragment, and every other tab shares MookCategoryFragment. fromKey looks up the trimmed key
 * in the static map and returns null for a null or unknown key.
 */
package unnamed;

import com.taobao.reader.ui.mook.fragment.MookCategoryFragment;
import com.taobao.reader.ui.mook.fragment.MookHomePageFragment;

import java.util.HashMap;
import java.util.Map;

public enum MeikeCategory {
	
	Home("meike_home", "推荐", MookHomePageFragment.class,-2),

	Fashion("meike_fashion", "时尚", MookCategoryFragment.class,2),

	Art("meike_art", "文艺", MookCategoryFragment.class,4),
	
	Life("meike_life", "生活", MookCategoryFragment.class,1),
	
	Fun("meike_fun", "有趣", MookCategoryFragment.class,6),
	
	Pictorial("meike_pictorial", "画报", MookCategoryFragment.class,3),
	
	Read("meike_read", "读书", MookCategoryFragment.class,7);

	public static Map<String,MeikeCategory> tabByKey = new HashMap<String,MeikeCategory>();

	static {
		tabByKey.put(Home.getKey(), Home);
		tabByKey.put(Fashion.getKey(), Fashion);
		tabByKey.put(Art.getKey(), Art);
		tabByKey.put(Life.getKey(), Life);
		tabByKey.put(Fun.getKey(), Fun);
		tabByKey.put(Pictorial.getKey(), Pictorial);
		tabByKey.put(Read.getKey(), Read);
	}

	private String key;
	private String description;
	private Class fragmentClass;
	/**
	 * The id is stored but has no getter here; Home has -2 and the others have positive values.
	 */
	private int id;

	private MeikeCategory(String name, String des, Class clazz,int id  ) {
		this.key = name;
		this.description = des;
		this.fragmentClass = clazz;
		this.id = id;
	}
	

	public static MeikeCategory fromKey(String key) {
		try {
			if(key != null) {
				return tabByKey.get(key.trim());
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}

		return null;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}


	@Override
	public String toString() {
		// The text is the key and the ordinal, so Art gives meike_art:2.
		return new StringBuilder().append(key).append(':').append(ordinal()).toString();
	}
}
