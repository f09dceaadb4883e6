package unnamed;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * A component of the order form, read from its JSON: "tag", "id", "type", "status", "submit",
 * "quark" (the price that the component adds to the order) and its "fields". Its topic on the
 * DefaultTopicBus is its key; its views and the components that watch it subscribe there, and
 * postSetNotification tells them that it changed.
 */
public class TradeComponent implements Observer {

	protected JSONObject data;
	protected JSONObject fields;
	protected ComponentType type;
	private TradeComponent parent;
	private TradeComponent watcher;
	private LinkageType linkageType = LinkageType.REFRESH;

	/** A component that the form builds itself; it has no data of its own. */
	public TradeComponent() {
		this.data = new JSONObject();
		this.fields = new JSONObject();
	}

	public TradeComponent(JSONObject data) {
		reload(data);
	}

	/** Takes the component's new data, as the first load and a partial reload give it. */
	public void reload(JSONObject data) {
		this.data = data;
		JSONObject newFields = data.getJSONObject("fields");
		this.fields = newFields != null ? newFields : new JSONObject();
		String typeName = data.getString("type");
		this.type = ComponentType.BIZ;
		for (ComponentType value : ComponentType.values()) {
			if (value.name().equalsIgnoreCase(typeName)) {
				this.type = value;
			}
		}
	}

	public String getTag() {
		return data.getString("tag");
	}

	public String getId() {
		return data.getString("id");
	}

	/** The key of the component in the form data, "tag_id". */
	public String getKey() {
		return getTag() + "_" + getId();
	}

	public String getTopic() {
		return getKey();
	}

	public ComponentType getType() {
		return type;
	}

	/** The status named by "status" ("normal", "disable", "hidden"); NORMAL when absent. */
	public ComponentStatus getStatus() {
		String status = data.getString("status");
		if (status != null) {
			for (ComponentStatus value : ComponentStatus.values()) {
				if (status.toUpperCase(Locale.US).startsWith(value.name())) {
					return value;
				}
			}
		}
		return ComponentStatus.NORMAL;
	}

	public void setStatus(ComponentStatus status) {
		data.put("status", status.name().toLowerCase(Locale.US));
	}

	/** Whether the final order submits this component. */
	public boolean isSubmit() {
		return data.getBooleanValue("submit");
	}

	public TradeComponent getParent() {
		return parent;
	}

	public void setParent(TradeComponent parent) {
		this.parent = parent;
	}

	/** The component that shows the sum this component's price goes into (the pay component). */
	public void setWatcher(TradeComponent watcher) {
		this.watcher = watcher;
	}

	public void setLinkageType(LinkageType linkageType) {
		this.linkageType = linkageType;
	}

	public String getQuark() {
		return data.getString("quark");
	}

	/** Sets this component's price and moves its watcher's price by the difference. */
	public void setQuark(String quark) {
		String oldQuark = getQuark();
		data.put("quark", quark);
		if (watcher != null && oldQuark != null) {
			watcher.setQuark(formatPrice(parsePrice(watcher.getQuark()) - parsePrice(oldQuark)
					+ parsePrice(quark)));
		}
	}

	/** A new price is valid when it is a number and leaves the watcher's price not negative. */
	protected boolean isValidQuark(TradeComponent component, String newQuark) {
		double price;
		try {
			price = Double.parseDouble(newQuark);
		} catch (RuntimeException e) {
			return false;
		}
		TradeComponent sum = component.watcher;
		if (sum != null) {
			price = parsePrice(sum.getQuark()) - parsePrice(component.getQuark()) + price;
		}
		return price >= 0;
	}

	/** Tells the views and watchers: a request to the server when so linked, else a refresh. */
	public void postSetNotification() {
		postSetNotification(linkageType);
	}

	public void postSetNotification(LinkageType type) {
		LinkageAction action = type == LinkageType.REQUEST ? LinkageAction.REQUEST : LinkageAction.REFRESH;
		DefaultTopicBus.getInstance().publish(getTopic(), new LinkageEvent(action, this));
	}

	/** A watched component changed: this one's views show the new values. */
	@Override
	public void update(Observable observable, Object event) {
		if (event instanceof LinkageEvent && ((LinkageEvent) event).getAction() == LinkageAction.REFRESH) {
			postSetNotification(LinkageType.REFRESH);
		}
	}

	/** The data that the final order submits for this component. */
	public JSONObject convertToFinalSubmitData() {
		return data;
	}

	/** The data that an order adjustment sends for this component. */
	public JSONObject convertToAsyncSubmitData() {
		return data;
	}

	private static double parsePrice(String price) {
		try {
			return price == null ? 0 : Double.parseDouble(price);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String formatPrice(double price) {
		return String.format(Locale.US, "%.2f", price);
	}

	@Override
	public String toString() {
		return "TradeComponent [key=" + getKey() + ", type=" + type + ", status=" + getStatus()
				+ ", quark=" + getQuark() + "]";
	}
}
