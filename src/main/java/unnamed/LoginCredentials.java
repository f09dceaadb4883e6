/*
 * Holds a user name, password and check code for a login, plus a validity flag.
 */
package unnamed;

public class LoginCredentials  {
	private String userName; //用户名
	private String password; //密码
	private String checkCode; //校验码
	/**
	 * Starts true and no method here changes it, so isValid returns true for every instance.
	 */
	private boolean valid=true; //是否有效的登录凭据

	public String getUserName() {
		return userName;
	}



	public void setUserName(String userName) {
		this.userName = userName;
	}



	public String getPassword() {
		return password;
	}



	public void setPassword(String password) {
		this.password = password;
	}



	public String getCheckCode() {
		return checkCode;
	}



	public void setCheckCode(String checkCodeStr) {
		checkCode = checkCodeStr;
	}



	public boolean isValid() {
		return valid;
	}


}
