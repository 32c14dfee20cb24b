/*
 * Holds the server's base address and hands it out through a static getter.
 */
package com.albelio.orange;

public class GetServerUrl {
	static String url = "https://server.example:8080/aoduo";
	static public String getUrl() {
		return url;
	}
}
