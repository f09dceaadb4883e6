/*
 * Agreement form component whose getters read title, simpleTerms, url and agree from the inherited
 * fields; changing agree also switches the SUBMIT_ORDER component.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * 电子服务协议类型的表单组件
 *
 */
public class AgreementComponent extends TradeComponent {

	public AgreementComponent(JSONObject data) {
		super(data);
	}

	public String getTitle() {
		return fields.getString("title");
	}

	public String getSimpleTerms() {
		return fields.getString("simpleTerms");
	}

	public String getUrl() {
		return fields.getString("url");
	}

	public boolean getAgree() {
		return fields.getBooleanValue("agree");
	}

	public void setAgree(boolean agree) {
		fields.put("agree", agree);
		// Agreeing sets the SUBMIT_ORDER component under ROOT to NORMAL and declining sets it to
		// DISABLE; it is refreshed before this component posts its own notification and joins the
		// engine's component set.
		TradeComponent component = FormEngine.getInstance().findComponent(ComponentTag.SUBMIT_ORDER, ComponentTag.ROOT);
		if (component != null) {
			component.setStatus(agree ? ComponentStatus.NORMAL : ComponentStatus.DISABLE);
			component.postSetNotification(LinkageType.REFRESH);
		}
		postSetNotification();
		FormEngine.getInstance().addComponent(this);
	}
	
}
