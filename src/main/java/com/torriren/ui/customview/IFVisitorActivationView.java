/*
 * Callbacks for a visitor activation view: register, email or SNS login, and cancel.
 */
package com.torriren.ui.customview;

public interface IFVisitorActivationView {

	public void onClickReg();
	
	public void onLoginByEmail(String email, String pwd);
	
	public void onLoginBySns(String snsName, String auth_data);
	
	public void onCancel();

}
