/*
 * Shows cities as rows of a letter header and a name, and maps letters to list positions for a
 * fast-scroll index. getView asks getPositionForSection for the first row of its city's letter, so
 * the header shows only on that row. The list is expected to be sorted so that each letter's
 * cities sit together.
 */
package cn.bratator.changcity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.bratator.changcity.db.City;

import com.bratator.R;

import java.util.List;

/** The cities sorted by letter, each letter's first city under a header with the letter. */
public class ItemBeanAdapter extends BaseAdapter implements SectionIndexer {
	private final Context context;
	/**
	 * Replaced by updateListView, never changed in place; the adapter does not copy it.
	 */
	private List<City> list;

	public ItemBeanAdapter(Context context, List<City> list) {
		this.context = context;
		this.list = list;
	}

	public void updateListView(List<City> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.changecity_item, parent, false);
		}
		City city = list.get(position);
		TextView letter = (TextView) convertView.findViewById(R.id.city_letter);
		letter.setText(String.valueOf(city.getLetter()));
		// Example: with Anqing, Beijing and Baoding at rows 0 to 2, row 2 finds B first at row 1,
		// so its header is GONE, while rows 0 and 1 show A and B.
		letter.setVisibility(getPositionForSection(city.getLetter()) == position ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.city_name)).setText(city.getCity());
		return convertView;
	}

	/** the position of the first city of the letter, or -1 when no city has it */
	@Override
	public int getPositionForSection(int letter) {
		// A linear scan on every call, so each getView walks the list up to the row's letter.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getLetter() == letter) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the letter's char code, e.g. 66 for B, which is the same number
		// getPositionForSection takes.
		return list.get(position).getLetter();
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
