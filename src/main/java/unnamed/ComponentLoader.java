/*
 * Turns server JSON into form components kept in the shared FormState. A payload with a hierarchy
 * resets the engine state, builds the whole tree from the root key and binds linkage. Any other
 * payload reloads data into components already indexed and may merge new linkage. Either way the
 * resulting list is written back to the state, which findComponent scans.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用来生成表单组件并且管理其父子关系。
 * 加载组件和组件联动关系。
 */
public class ComponentLoader {
	
	/**
	 * Assigned by FormEngine.initState and nulled by reset; shared with the other helpers.
	 */
	protected FormState state;
	private Map<ComponentTag, ComponentFilter> rules;
	
	public ComponentLoader() {
		this.rules = new HashMap<ComponentTag, ComponentFilter>();
	}
	
	public void registerRule(ComponentTag componentTag, ComponentFilter rule) {
		this.rules.put(componentTag, rule);
	}
	
	public List<TradeComponent> load(JSONObject origin) {
		List<TradeComponent> output = null;
		if (origin != null) {
			// A failure returns output as it stood, which is null if the branch threw, and does
			// not write the list to the state.
			try {
				if (origin.getJSONObject("hierarchy") != null) {
					// 加载全部组件，首次表单呈现
					output = loadHierarchy(origin);
				} else {
					// 刷新部分组件或更新联动配置
					output = reloadComponents(origin);
				}
			} catch (Throwable e) {
				return output;
			}
			state.setComponentList(output);
		}
		return output;
	}
	
	/**
	 * 初始化表单组件，包括各个组件的数据及联动关系
	 * @return 表单组件列表
	 */
	private List<TradeComponent> loadHierarchy(JSONObject origin) {
		List<TradeComponent> output = null;
		if (origin != null) {
			FormEngine engine = FormEngine.getInstance();
			// Cleared before initState because unbindLinkage walks the old state's component list;
			// a fresh state would leave the old subscriptions in place.
			engine.clearLinkage();
			engine.initState();
			JSONObject data = origin.getJSONObject("data");
			JSONObject hierarchy = origin.getJSONObject("hierarchy");
			JSONObject linkage = origin.getJSONObject("linkage");
			// If any of the three is missing the result is null, though the state has already been
			// replaced.
			if (data != null && hierarchy != null && linkage != null) {
				state.setData(data);
				state.setHierarchy(hierarchy);
				state.setLinkage(linkage);
				JSONObject structure = hierarchy.getJSONObject("structure");
				JSONObject relation = linkage.getJSONObject("relation");
				JSONArray request = linkage.getJSONArray("request");
				if (structure != null) {
					state.setStructure(structure);
					state.setRelation(relation);
					state.setRequest(request);
					// 遍历构建组件树
					String rootComponentKey = hierarchy.getString("root");
					if (rootComponentKey != null && !rootComponentKey.isEmpty()) {
						output = buildComponentTree(rootComponentKey, null);
						state.setComponentList(output);
						// Binding looks components up in the index filled during the build, so it
						// must come after it.
						engine.applyLinkage();
					}
				}
			}
		}
		return output;
	}
	
	/**
	 * 重新加载部分表单组件数据
	 * @return 表单组件列表
	 */
	private List<TradeComponent> reloadComponents(JSONObject origin) {
		List<TradeComponent> output = state.getComponentList();
		Map<String, TradeComponent> index = state.getComponentIndex();
		if (origin != null && index != null) {
			JSONObject data = origin.getJSONObject("data");
			if (data != null) {
				for (Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, Object> entry = iterator.next();
					String componentKey = entry.getKey();
					// A value that is not an object throws here, outside the inner try, and ends
					// the reload; load catches it.
					JSONObject componentData = (JSONObject)entry.getValue();
					// 对应组件重新加载数据，如果组件不存在，忽略之
					TradeComponent component = index.get(componentKey);
					if (component != null) {
						try {
							// 重新反序列化组件
							component.reload(componentData);
						} catch (Throwable e) {
							continue;
						}
					}
				}
				// linkage中如有request或relation，清空之前的数据联动关系，重新配置。否则使用之前的联动关系。
				FormEngine engine = FormEngine.getInstance();
				JSONObject linkage = origin.getJSONObject("linkage");
				if (linkage != null){
					// Only a new request or relation triggers unbinding and rebinding; other keys
					// are merged without touching subscriptions.
					boolean enableReloadLinkage = (linkage.getJSONArray("request") != null || linkage.getJSONObject("relation") != null);
					if (enableReloadLinkage){
						engine.clearLinkage();
					}
					for (Iterator<Map.Entry<String, Object>> iterator = linkage.entrySet().iterator(); iterator.hasNext();){
						Map.Entry<String, Object> entry = iterator.next();
						// New keys overwrite stored ones and keys that were not sent stay, so
						// sending only request also rebinds the earlier relation.
						state.getLinkage().put(entry.getKey(), entry.getValue());
					}
					state.setRelation(state.getLinkage().getJSONObject("relation"));
					state.setRequest(state.getLinkage().getJSONArray("request"));
					if (enableReloadLinkage){
						engine.applyLinkage();
					}
				}
			}
		}
		return output;
	}
	
	/**
	 * Returns the first match in list order. The parent check applies only when parentTag is given
	 * and is not UNKOWN, and then a component without a parent never matches.
	 */
	public TradeComponent findComponent(ComponentTag selfTag, ComponentTag parentTag) {
		TradeComponent output = null;
		if (selfTag != null && state != null) {
			List<TradeComponent> components = state.getComponentList();
			if (components != null) {
				boolean checkParent = (parentTag != null && parentTag != ComponentTag.UNKOWN);
				for (Iterator<TradeComponent> iterator = components.iterator(); iterator.hasNext();) {
					TradeComponent component = iterator.next();
					ComponentTag targetTag = ComponentTag.fromTag(component.getTag());
					if (targetTag == selfTag) {
						if (!checkParent) {
							output = component;
							break;
						} else {
							TradeComponent targetParent = component.getParent();
							if (targetParent != null) {
								ComponentTag targetParentTag = ComponentTag.fromTag(targetParent.getTag());
								if (targetParentTag == parentTag) {
									output = component;
									break;
								}
							}
						}
					}
				}
			}
		}
		return output;
	}
	
	/**
	 * 内部递归构造组件树。
	 * 依据结构配置内容确认组件层级关系。
	 */
	private List<TradeComponent> buildComponentTree(String componentKey, TradeComponent parent) {
		List<TradeComponent> output = null;
		if (componentKey != null && !componentKey.isEmpty()) {
			
			// 收集当前组件及其全部子组件的列表
			output = new ArrayList<TradeComponent>();
			// 获得当前组件所需数据
			JSONObject data = state.getData();
			JSONObject structure = state.getStructure();
			// 组件索引
			Map<String, TradeComponent> index = state.getComponentIndex();
			// A missing data entry or a factory exception leaves current null. It is then kept out
			// of the list and the index, but its children are still built with a null parent.
			JSONObject componentData = data.getJSONObject(componentKey);
			TradeComponent current = null;
			try {
				current = ComponentFactory.create(componentData);
			} catch (Exception e){

			}
			// 组件关系引入组件树
			if (current != null) {
				current.setParent(parent);
				output.add(current);
				index.put(componentKey, current);
			}
			// 依次递归生成全部子组件
			JSONArray subComponentKeyArray = structure.getJSONArray(componentKey);
			if (subComponentKeyArray != null) {
				for (Object obj : subComponentKeyArray) {
					String subComponentKey = (String)obj;
					List<TradeComponent> subComponent = buildComponentTree(subComponentKey, current);
					if (subComponent != null) {
						output.addAll(subComponent);
					}
				}
			}
			if (current != null) {
				// 执行装饰
				String tagDesc = current.getTag();
				// The filter for this tag receives this component plus its descendants, for
				// example [a, c], and its result replaces that sublist; components it drops stay
				// in the index.
				ComponentFilter filter = rules.get(ComponentTag.fromTag(tagDesc));
				if (filter != null) {
					output = filter.filter(output);
				}
			}
		}
		return output;
	}
	
}
