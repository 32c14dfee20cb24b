/*
 * Mutable holder for an update's version, description and URL strings. Each stays null until its
 * setter runs.
 */
package com.albelio.orange;

public class UpdateInfo {
	private String version;
	private String description;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
