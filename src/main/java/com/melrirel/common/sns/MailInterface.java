/*
 * Adds mail sending to SnsInterface, either to every contact or to one address.
 */
package com.melrirel.common.sns;

import com.melrirel.common.error.PiaoException;

public interface MailInterface extends SnsInterface{

	void sendMailToAllContact(String mailTitle, String mailContent) throws PiaoException;
	void sendMailToContact(String contactMail, String mailTitle, String mailContent) throws PiaoException;
}
