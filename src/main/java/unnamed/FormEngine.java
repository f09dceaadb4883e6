/*
 * Singleton facade that owns one ComponentLoader, LinkageBinder, ValidationChecker and
 * SubmitBuilder and gives them a single shared FormState. initState, called by the loader on a
 * full load, creates that state and hands it to all four. reset clears linkage and then nulls the
 * state everywhere. Other calls delegate directly to a helper.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class FormEngine {

	// 单例实例
	private static volatile FormEngine instance = null;
	
	/**
	 * Null until the first full load and after reset.
	 */
	private FormState state;
	private ComponentLoader loader;
	private LinkageBinder linkageBinder;
	private ValidationChecker validator;
	private SubmitBuilder submitBuilder;
	
	private FormEngine() {
		this.loader = new ComponentLoader();
		this.linkageBinder = new LinkageBinder();
		this.validator = new ValidationChecker();
		this.submitBuilder = new SubmitBuilder();
	}

	/**
	 * 获取引擎单例实例。
	 */
	public static FormEngine getInstance() {
		// Double-checked locking; the volatile field makes the constructed engine visible to other
		// threads.
		if (instance == null) {
			synchronized (FormEngine.class) {
				if (instance == null) {
					instance = new FormEngine();
				}
			}
		}
		return instance;
	}

	/**
	 * 加载交易表单组件。
	 * 支持两种格式：
	 * 1.完整的组件树形结构，包括组件等级关系、组件联动绑定关系以及组件数据
	 * 2.只包含组件更新内容，所有组件保持现状不变，更新单一或几个组件数据
	 */
	public List<TradeComponent> loadComponents(JSONObject origin) {
		return loader.load(origin);
	}
	
	/**
	 * 注册特定业务要求的组件装饰器，用于对默认组件加载过程进行定制与扩展。
	 */
	public void registerRule(ComponentTag componentTag, ComponentFilter rule) {
		loader.registerRule(componentTag, rule);
	}
	
	/**
	 * 通过tag标签查找组件。
	 */
	public TradeComponent findComponent(ComponentTag selfTag, ComponentTag parentTag) {
		return loader.findComponent(selfTag, parentTag);
	}
	
	/**
	 * 验证表单组件。
	 */
	public ValidationResult validate() {
		return validator.validate();
	}

	/**
	 * 生成最终提交订单字符串。
	 */
	public String getFinalSubmitString() {
		return submitBuilder.buildFinalSubmitString();
	}

	/**
	 * 生成异步提交订单字符串。
	 */
	public String getAsyncSubmitString(TradeComponent trigger) {
		return submitBuilder.buildAsyncSubmitString(trigger);
	}

	/**
	 * 将整个表单引擎重置到初始状态。
	 */
	public void reset() {
		// Linkage is cleared first because unbinding reads the state that is about to be dropped.
		clearLinkage();
		this.state = null;
		loader.state = null;
		linkageBinder.state = null;
		validator.state = null;
		submitBuilder.state = null;
	}

	/**
	 * 获取表单引擎状态。
	 */
	public FormState getState() {
		return this.state;
	}
	
	/**
	 * 向表单引擎主动添加组件。
	 */
	public void addComponent(TradeComponent component) {
		// Requires a loaded state; the set feeds asynchronous submit data, and re-adding an equal
		// component does not duplicate it.
		this.state.getComponentSet().add(component);
	}

	/**
	 * 初始化表单引擎状态。
	 */
	protected void initState() {
		this.state = new FormState();
		loader.state = this.state;
		linkageBinder.state = this.state;
		validator.state = this.state;
		submitBuilder.state = this.state;
	}
	
	/**
	 * 执行表单组件之间联动绑定。
	 */
	protected void applyLinkage() {
		linkageBinder.bindLinkage();
	}
	
	/**
	 * 清除表单组件之间的联动绑定关系。
	 */
	protected void clearLinkage() {
		linkageBinder.unbindLinkage();
	}

}
