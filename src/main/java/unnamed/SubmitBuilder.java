/*
 * Builds submit payloads from component data plus the stored linkage's common and signature, then
 * gzips and Base64-encodes the JSON. Final submit takes every indexed, non-synthetic component
 * whose isSubmit is true. Asynchronous submit takes the state's component set and names the
 * trigger as operator. The string methods catch any failure and return an empty string.
 */
package unnamed;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * 生成表单组件的提交数据。
 */
public class SubmitBuilder {
	
	protected FormState state;
	
	/**
	 * 生成异步提交数据。
	 */
	public JSONObject buildAsyncSubmitData(TradeComponent trigger) {
		JSONObject output = null;
		try {
			// Without a loaded state the result is null, and the string method then returns an
			// empty string.
			if (state != null) {
				output = this.buildSubmitData(state.getComponentSet(), trigger);
			}
		} catch (Throwable t) {
		}
		return output;
	}
	
	/**
	 * 生成压缩后的异步提交数据字符串
	 */
	public String buildAsyncSubmitString(TradeComponent trigger) {
		String output = "";
		try {
			JSONObject json = buildAsyncSubmitData(trigger);
			if (json == null) {
				return output;
			}
			String inputString = JSONObject.toJSONString(json);
			output = this.compress(inputString);
		} catch (Throwable t) {
		}
		return output;
	}
	
	/**
	 * 生成最终提交数据。
	 */
	public JSONObject buildFinalSubmitData() {
		JSONObject output = null;
		if (state != null) {
			Map<String, TradeComponent> index = state.getComponentIndex();
			if (index != null) {
				int size = index.size();
				List<TradeComponent> result = new ArrayList<TradeComponent>(size);
				// Index values include components that a filter removed from the list.
				for (TradeComponent component : index.values()) {
					// 排除不能独立提交的组件
					if (component.getType() != ComponentType.SYNTHETIC && component.isSubmit()) {
						result.add(component);
					}
				}
				output = this.buildSubmitData(result, null);
			}
		}
		return output;
	}

	/**
	 * 生成压缩后的提交数据字符串
	 */
	public String buildFinalSubmitString() {
		String output = "";
		try {
			JSONObject json = buildFinalSubmitData();
			String inputString = JSONObject.toJSONString(json);
			output = this.compress(inputString);
		} catch (Throwable t) {
		}
		return output;
	}
	
	/**
	 * 按照各组件的提交数据，生成json格式对象。
	 */
	private JSONObject buildSubmitData(Collection<?> collection, TradeComponent trigger) {
		JSONObject data = new JSONObject();
		for (Object obj : collection) {
			TradeComponent component = (TradeComponent)obj;
			JSONObject json;
			// A null trigger selects each component's final conversion; any other trigger selects
			// its asynchronous one.
			if (trigger == null){
				// 如果没有指定触发组件，说明是最终提交
				json = component.convertToFinalSubmitData();
			} else {
				// 如果指定触发组件，说明是异步提交
				json = component.convertToAsyncSubmitData();
			}
			// Components that convert to null are left out of data.
			if (json != null) {
				data.put(component.getKey(), json);
			}
		}
		JSONObject linkage = new JSONObject();
		// Requires a stored linkage; an empty signature is omitted.
		JSONObject common = state.getLinkage().getJSONObject("common");
		String signature = state.getLinkage().getString("signature");
		if (common != null){
			linkage.put("common", common);
		}
		if (signature != null && !signature.isEmpty()){
			linkage.put("signature", signature);
		}
		// Example: keys a and b with trigger b give {data:{a:…,b:…}, linkage:{…}, operator:"b"}.
		JSONObject submitData = new JSONObject();
		submitData.put("data", data);
		submitData.put("linkage", linkage);
		if (trigger != null){
			submitData.put("operator", trigger.getKey());
		}
		return submitData;
	}
	
    /**
     * 对生成的json字符串进行gzip压缩，base64编码返回
     */
	private String compress(String str) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(str.length());
		GZIPOutputStream gos = new GZIPOutputStream(os);
		gos.write(str.getBytes("utf-8"));
		// Closing the gzip stream writes its trailer, so it must come before toByteArray.
		gos.close();
		byte[] compressed = os.toByteArray();
		os.close();
		// Base64.DEFAULT inserts line breaks into the output.
		return Base64.encodeToString(compressed, Base64.DEFAULT);
	}

}
