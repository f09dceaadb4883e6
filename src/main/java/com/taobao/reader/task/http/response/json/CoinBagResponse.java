/*
 * Plain JSON holders. LotteryInfoBody has a begin/end time window, a current time, a lottery flag
 * and min/max counts. LotteryResult has three strings.
 */
package com.taobao.reader.task.http.response.json;

public class CoinBagResponse {
	
	public static class LotteryInfoBody {
		public long beginTime;
		
		public long endTime;
		
		public boolean lottery;
		
		public int minLotteryCount;
		
		public int maxLotteryCount;
		
		public long currentTime;
	}
	
	public static class LotteryResult {
		public String name;
		public String type;
		public String val;
	}
}
