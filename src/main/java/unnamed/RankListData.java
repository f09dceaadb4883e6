package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

/**
 * Gson-mapped list of rank groups; each group has two int type fields and its own array of
 * RankData.RankInfo.
 */
public class RankListData extends BaseDataDO {
	@Expose
	@SerializedName("ranks")
	public RankGroup[] ranks;
	
	public static class RankGroup {
		@Expose
		@SerializedName("initType")
		public int initType ;
		@Expose
		@SerializedName("rankBookType")
		public int rankBookType;
		@Expose
		@SerializedName("ranks")
		public RankData.RankInfo[] ranks;
	}
}
