package de.cyridex.smartvisu.data;

import java.util.HashMap;

/**
 * One language of the language file: its code, its display name and its texts by key.
 */
public class Language extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;

	public Language(String pCode, String pName) {
		code = pCode;
		name = pName;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	@Override
	public String toString() {
		return name;
	}
}
