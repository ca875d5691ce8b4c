/*
 * Gson model for one country entry. It has getters only, so its values come solely from
 * deserialization.
 */
package app.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {
	@Expose
	@SerializedName("id")
	private String id;
	@Expose
	@SerializedName("name")
	private String name;
	/**
	 * Filled from the JSON key country, not from a key named countryCode.
	 */
	@Expose
	@SerializedName("country")
	private String countryCode;
	@Expose
	@SerializedName("icon")
	private String icon;
	/**
	 * Filled from the all-lowercase JSON key displayedname.
	 */
	@Expose
	@SerializedName("displayedname")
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
