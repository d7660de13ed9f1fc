package com.bratator.utils;

import com.bratator.entity.GasStation;

import java.util.Comparator;

/**
 * Orders stations by their number of comments, most first. A count that is not a number compares
 * as equal, as in SortByPriceforRule.
 */
public class SortByCount implements Comparator<GasStation> {
	@Override
	public int compare(GasStation lhs, GasStation rhs) {
		try {
			return Integer.valueOf(rhs.getComment_count()).compareTo(Integer.valueOf(lhs.getComment_count()));
		} catch (Exception e) {
			return 0;
		}
	}
}
