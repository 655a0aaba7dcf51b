/*
 * Stand-in for the version info type generated from the SmartCheck web service schema, which no
 * public registry serves: one name/value pair of a device's version information.
 */
package de.autinity.device.smartcheck.generated.v1_16_0;

public class VersionInfoType {
	private String name;
	private String value;

	public VersionInfoType(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
