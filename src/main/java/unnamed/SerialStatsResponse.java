/*
 * Gson-mapped array of per-item stats, each pairing an itemId with the integer sent under
 * "isDone".
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SerialStatsResponse extends ServerResponse {
	@Expose
	@SerializedName("serialStats")
	public SerialStat[] serialStats;

	public static class SerialStat {
		@Expose
		@SerializedName("itemId")
		public long itemId;

		@Expose
		@SerializedName("isDone")
		public int done;
	}
}
