/*
 * Validation outcome made of a flag and an error message; a new instance starts invalid with a
 * null message.
 */
package unnamed;

public class ValidationResult {
	
	private String errorMsg;
	private boolean valid;
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public void setValid(boolean valid) {
		this.valid = valid;
	}

}
