/*
 * Serializable holder of one session's token, user id, sid, item id, nickname, time and free and
 * bought flags. isExpired compares the stored time with the current clock.
 */
package unnamed;

import java.io.Serializable;

public class UserSession implements Serializable {
	private static final long serialVersionUID = -1238435630306198811L;

	private String token;
	private String userId = "1";
	private String sid;
	private String itemId;
	private long time;
	private String userNick;
	private boolean free = false;

	private boolean bought = false;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * getTime boxes the primitive time and setTime unboxes its argument, so setTime(null) throws
	 * NullPointerException.
	 */
	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public void setFree(boolean isFree) {
		free = isFree;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isBought() {
		return bought;
	}

	public void setBought(boolean hasBuy) {
		bought = hasBuy;
	}

	// session expired after 30 min
	public boolean isExpired() {
		// 1800000 ms is 30 minutes. While time is still 0 the difference is the whole current
		// epoch time, so a session whose setTime was never called counts as expired.
		return (System.currentTimeMillis() - getTime()) > 1800000;
	}
}
