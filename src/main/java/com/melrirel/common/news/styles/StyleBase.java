/*
 * Base for the news display styles and a factory that maps each style type string to its subclass,
 * so a stored type key can be turned into an empty instance ready for fromJSON.
 */
package com.melrirel.common.news.styles;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONable;

public abstract class StyleBase implements JSONable, Serializable {

	private static final long serialVersionUID = -1939214432827096697L;

	public static final String DEFAULT_TEMPLATE = "default_template";

	public static final String PIAO_MSG_TEMPLATE = "piao_msg_template";

	public static final String USER_CIRCLE_TEMPLATE = "user_circle_template";

	public static final String SINGLE_USER_TEMPLATE = "single_user_template";
	
	public static final String TWO_PERSON_TEMPLATE = "two_person_template";

	/**
	 * Filled once in the static block, and DEFAULT_TEMPLATE has no entry.
	 */
	private static final Map<String, Class<? extends StyleBase>> styles = new HashMap<String, Class<? extends StyleBase>>();

	static {
		styles.put(PIAO_MSG_TEMPLATE, PiaoMsgStyle.class);
		styles.put(USER_CIRCLE_TEMPLATE, UserAndCircleStyle.class);
		styles.put(SINGLE_USER_TEMPLATE, OneUserStyle.class);
		styles.put(TWO_PERSON_TEMPLATE, TwoPersonStyle.class);
	}

	/**
	 * Returns null for an unregistered or null key, or when reflective construction throws, since
	 * the caught exception is discarded.
	 */
	public static StyleBase getStyle(String styleType) {
		Class<? extends StyleBase> clazz = styles.get(styleType);
		if (clazz != null) {
			try {
				return clazz.newInstance();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public abstract String getStyleType();

}
