/*
 * Pairs a LinkageAction with the component that triggered it; the no-argument constructor defaults
 * the action to REFRESH and leaves the trigger null.
 */
package unnamed;

public class LinkageEvent {
	
	private LinkageAction action;
	// 触发事件的组件
	private TradeComponent trigger;
	
	public LinkageEvent() {
		this.action = LinkageAction.REFRESH;
	}
	
	public LinkageEvent(LinkageAction action, TradeComponent trigger) {
		this.action = action;
		this.trigger = trigger;
	}
	
	public LinkageAction getAction() {
		return this.action;
	}
	
	public void setAction(LinkageAction action) {
		this.action = action;
	}
	
}
