/*
 * Holder shared by the engine's helpers for one loaded form: the raw JSON parts and three views of
 * the built components.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表单状态值，记录表单全部数据。提供getter读取和setter设置。
 */
public class FormState {

	private JSONObject hierarchy;
	/**
	 * Maps a component key to a JSON array of its child keys.
	 */
	private JSONObject structure;
	/**
	 * Maps a component key to that component's JSON data.
	 */
	private JSONObject data;
	/**
	 * Merged key by key on partial reloads; SubmitBuilder also reads its common and signature
	 * entries.
	 */
	private JSONObject linkage;
	private JSONObject relation;
	private JSONArray request;
	/**
	 * Tree order from the last full load, after filters.
	 */
	private List<TradeComponent> componentList;
	/**
	 * Filled by FormEngine.addComponent; source of asynchronous submit data.
	 */
	private Set<TradeComponent> componentSet;
	/**
	 * Key to component, filled during the tree build; it may hold components a filter dropped from
	 * the list.
	 */
	private Map<String, TradeComponent> componentIndex;
	
	public FormState() {
		this.componentSet = new HashSet<TradeComponent>();
		this.componentIndex = new HashMap<String, TradeComponent>();
	}
	
	public void setHierarchy(JSONObject hierarchy) {
		this.hierarchy = hierarchy;
	}

	public JSONObject getStructure() {
		return this.structure;
	}
	
	public void setStructure(JSONObject structure) {
		this.structure = structure;
	}

	public JSONObject getData() {
		return this.data;
	}
	
	public void setData(JSONObject data) {
		this.data = data;
	}
	
	public JSONObject getLinkage() {
		return this.linkage;
	}
	
	public void setLinkage(JSONObject linkage) {
		this.linkage = linkage;
	}
	
	public JSONObject getRelation() {
		return this.relation;
	}
	
	public void setRelation(JSONObject relation) {
		this.relation = relation;
	}
	
	public JSONArray getRequest() {
		return this.request;
	}
	
	public void setRequest(JSONArray request) {
		this.request = request;
	}
	
	public Set<TradeComponent> getComponentSet() {
		return this.componentSet;
	}
	
	public Map<String, TradeComponent> getComponentIndex() {
		return this.componentIndex;
	}

	public List<TradeComponent> getComponentList() {
		return componentList;
	}

	public void setComponentList(List<TradeComponent> components) {
		this.componentList = components;
	}

}
