package cn.bratator.changcity.db;

/** A city of the city picker: its name (without 市) and its pinyin, whose first letter sorts it. */
public class City {
	private final String city;
	private final String pinyin;

	public City(String city, String pinyin) {
		this.city = city;
		this.pinyin = pinyin;
	}

	public String getCity() {
		return city;
	}

	public String getPinyin() {
		return pinyin;
	}

	/** the capital first letter of the pinyin */
	public char getLetter() {
		return Character.toUpperCase(pinyin.charAt(0));
	}
}
