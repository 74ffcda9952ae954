/*
 * Creates one MarketService when the class loads; getMarketService returns that same instance to
 * every caller.
 */
package com.melsanix.main.util;

import com.melsanix.main.network.MarketService;

public class Singletons {

	private static MarketService marketService = null;
	
	static{
	
					marketService = new MarketService();
	           
	}
	
	public static MarketService getMarketService() {
		if(marketService != null)
			return marketService;
		else
			return null;
	}
}
