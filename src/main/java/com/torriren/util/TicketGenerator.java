/*
 * Turns a server challenge and a password into a login ticket: the MD5 digest of the challenge
 * bytes followed by the password bytes.
 */
package com.torriren.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TicketGenerator {
	public static final String AU_TYPE_MD5 = "MD5";

	/**
	 * 得到登录用ticket
	 * 
	 * @param servercode
	 *            服务器给的随机代码
	 * @param password
	 *            用户密码
	 * @param authenticateType
	 *            验证方式类型, 采用 ticketGenerator 内的常量, 目前可以传递的参数有:<BR>
	 *            <li><lu> AU_TYPE_MD5 采用MD5进行用户身份验证</lu></li>
	 * @return 身份验证码
	 */
	public static byte[] getTicket(byte[] servercode, String password,
			String authenticateType) {
		byte[] res = null;

		// Null or empty inputs, a type other than AU_TYPE_MD5, or a missing MD5 provider all
		// return null.
		if (servercode == null || servercode.length == 0 || password == null
				|| password.length() == 0) {
			return res;
		}

		if (authenticateType.equals(AU_TYPE_MD5)) {
			MessageDigest md5;
			try {
				md5 = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return res;
			}
			// getBytes uses the platform default charset, so the ticket for a non-ASCII password
			// depends on that encoding. The digest is 16 bytes.
			byte[] secbyte = password.getBytes();
			byte[] bs = new byte[servercode.length + secbyte.length];
			for (int i = 0; i < servercode.length; i++) {
				bs[i] = servercode[i];
			}
			for (int i = 0; i < secbyte.length; i++) {
				bs[servercode.length + i] = secbyte[i];
			}
			md5.update(bs);
			res = md5.digest();
		}
		return res;
	}

	public static void main(String[] args) {
		String msg = "dfsesf dfs df"; // server code
		String secrpt = "123456"; // user password

		byte[] res = TicketGenerator.getTicket(msg.getBytes(), secrpt,
				TicketGenerator.AU_TYPE_MD5);
		System.out.println(res);
	}
}
