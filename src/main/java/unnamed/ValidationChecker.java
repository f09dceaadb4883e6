/*
 * Runs each INPUT component's own validation in list order and returns the first failing result,
 * or a valid result when none fails or nothing is loaded.
 */
package unnamed;

import java.util.List;

/**
 * 表单验证类。
 * 校验表单组件内数据合法性。
 */
public class ValidationChecker {
	
	protected FormState state;
	
	/**
	 * 验证表单组件
	 */
	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		result.setValid(true);
		if (state != null) {
			List<TradeComponent> output = state.getComponentList();
			if (output != null) {
				for (TradeComponent component : output) {
					if (component.getType() == ComponentType.INPUT) {
						// Assumes every INPUT-typed component is an InputComponent.
						InputComponent inputComponent = (InputComponent)component;
						ValidationResult inputResult = inputComponent.validate();
						if (!inputResult.isValid()) {
							result = inputResult;
							break;
						}
					}
				}
			}
		}
		return result;
	}

}
