package unnamed;

import org.json.JSONObject;

public class GiftInfo extends ServerResponse {

	private String giftId;
	private String giftName;
	private String giftType;
	private long expiryDate;
	
	@Override
  protected boolean parseJson(JSONObject json) {
		boolean flag = false;
		try {
			if(json.has("giftId"))
				giftId = json.getString("giftId");
			if(json.has("giftName"))
				giftName = json.getString("giftName");
			if(json.has("giftType"))
				giftType = json.getString("giftType");
			// The key is read as spelled, "expriedDate". If it is missing, expiryDate stays 0. Any
			// exception makes parseJson return false.
			if(json.has("expriedDate"))
				expiryDate =  json.getLong("expriedDate");

			flag = true;
		} catch (Exception e) {
			flag = false;
		}
	  return flag;
  }

	public String getGiftId() {
		return giftId;
	}

	public String getGiftName() {
		return giftName;
	}
	
	public long getExpiryDate() {
		return expiryDate;
	}

}
