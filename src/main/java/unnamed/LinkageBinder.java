/*
 * Wires components together from the state's linkage: bindLinkage reads relation and request, and
 * unbindLinkage undoes the topic side. Both depend on the state set by FormEngine.initState.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 组件之间联动关系绑定
 */
public class LinkageBinder {
	
	protected FormState state;
	
	protected void bindLinkage() {
		TopicBus notificationCenter = DefaultTopicBus.getInstance();
		Map<String, TradeComponent> index = state.getComponentIndex();
		JSONObject relation = state.getRelation();
		
		// 处理组件之间的主题、订阅关系
		if (relation == null) {
			// A null relation or request is replaced by an empty one stored back in the state, so
			// later reads get a non-null value.
			relation = new JSONObject();
			state.setRelation(relation);
		}
		// Each key is an observer and its value is an array of topic keys; for example {b:[a]}
		// makes b the watcher of a and subscribes b to a's topic. Keys missing from the index are
		// skipped.
		for (Map.Entry<String, Object> entry : relation.entrySet()) {
			String observer = entry.getKey();
			TradeComponent observerComponent = index.get(observer);
			if (observerComponent != null) {
				JSONArray topicArray = (JSONArray)entry.getValue();
				if (topicArray != null) {
					for (Object topic : topicArray) {
						TradeComponent topicComponent = index.get(topic);
						if (topicComponent != null) {
							// 组件主题与观察者关系
							topicComponent.setWatcher(observerComponent);
							// 消息中心的订阅关系
							notificationCenter.subscribe(topicComponent.getTopic(), observerComponent);
						}
					}
				}
			}
		}
		
		// 处理组件需要实施的独立的主动联动请求
		JSONArray request = state.getRequest();
		if (request == null) {
			request = new JSONArray();
			state.setRequest(request);
		}
		// Each request key marks its component for request-style linkage.
		for (Object obj : request) {
			String componentKey = (String)obj;
			TradeComponent component = index.get(componentKey);
			if (component != null) {
				// 设置为请求方式联动
				component.setLinkageType(LinkageType.REQUEST);
			}
		}
	}
	
	/**
	 * 清除所有组件联动信息
	 */
	protected void unbindLinkage() {
		TopicBus notificationCenter = DefaultTopicBus.getInstance();
		if (state != null) {
			Map<String, TradeComponent> index = state.getComponentIndex();
			List<TradeComponent> output = state.getComponentList();
			if (index != null && output != null) {
				for (TradeComponent component : output) {
					// 合成组件除外
					if (component.getType() != ComponentType.SYNTHETIC) {
						notificationCenter.clear(component.getTopic());
						component.setWatcher(null);
					}
				}
			}
		}
	}

}
