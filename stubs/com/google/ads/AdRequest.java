/*
 * Stand-in for the ads SDK, which no registry serves: a request for an ad, with its keywords.
 */
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
	private final Set<String> mKeywords = new LinkedHashSet<String>();
	
	public AdRequest addKeyword(String keyword) {
		mKeywords.add(keyword);
		return this;
	}
	
	Set<String> getKeywords() {
		return mKeywords;
	}
}
