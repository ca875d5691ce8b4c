package app.weather;

import a8.a_2;
import a8.c_2;

/**
 * Exposes getters only; no method here sets a field, so each stays null until set by other means.
 */
public class Country {
	@a_2
	@c_2("id")
	private String id;
	@a_2
	@c_2("name")
	private String name;
	@a_2
	@c_2("country")
	private String countryCode;
	@a_2
	@c_2("icon")
	private String icon;
	@a_2
	@c_2("displayedname")
	private String displayedName;

	/**
	 * @return the countryCode
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * @return the displayedName
	 */
	public String getDisplayedName() {
		return displayedName;
	}

	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
