/*
 * Filters the full city list kept in all by the typed text and shows the matches through the base
 * adapter. The filter builds a new list, and its results step hands that list to updateListView,
 * so all is never replaced and each search starts again from every city.
 */
package cn.bratator.changcity;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import cn.bratator.changcity.db.City;

import java.util.ArrayList;
import java.util.List;

/** The cities whose name holds the typed text or whose pinyin starts with it. */
public class SearchCityAdapter extends ItemBeanAdapter implements Filterable {
	private final List<City> all;

	public SearchCityAdapter(Context context, List<City> all) {
		super(context, all);
		this.all = all;
	}

	@Override
	public City getItem(int position) {
		return (City) super.getItem(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence text) {
				// Empty or blank text is contained in every name, so it brings back all cities.
				String s = text.toString().trim().toLowerCase();
				List<City> found = new ArrayList<City>();
				for (City c : all) {
					if (c.getCity().contains(s) || c.getPinyin().startsWith(s)) {
						found.add(c);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence text, FilterResults results) {
				updateListView((List<City>) results.values);
			}
		};
	}
}
