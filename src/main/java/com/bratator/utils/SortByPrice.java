package com.bratator.utils;

import com.bratator.entity.GasStation;

import java.util.Comparator;

/**
 * Orders stations by price per litre, cheapest first. A price that is not a number compares as
 * equal, as in SortByPriceforRule.
 */
public class SortByPrice implements Comparator<GasStation> {
	@Override
	public int compare(GasStation lhs, GasStation rhs) {
		try {
			return Float.compare(Float.valueOf(lhs.getPrice()), Float.valueOf(rhs.getPrice()));
		} catch (Exception e) {
			return 0;
		}
	}
}
