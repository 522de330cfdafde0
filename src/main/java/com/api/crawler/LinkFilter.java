/*
 * Decides whether a given URL string is accepted.
 */
package com.api.crawler;

public interface LinkFilter {
	 public boolean accept(String url);
}
