package com.bratator.utils;

import com.bratator.entity.GasStation;

import java.util.Comparator;

/**
 * Orders stations by distance in km, nearest first. A distance that is not a number compares as
 * equal, as in SortByPriceforRule.
 */
public class SortByDistance implements Comparator<GasStation> {
	@Override
	public int compare(GasStation lhs, GasStation rhs) {
		try {
			return Float.compare(Float.valueOf(lhs.getDistance()), Float.valueOf(rhs.getDistance()));
		} catch (Exception e) {
			return 0;
		}
	}
}
