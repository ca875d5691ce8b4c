/*
 * Gson model for one continent entry. The JSON key continent fills the name and the key list fills
 * countries, which stays null when that key is absent.
 */
package app.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContinentGroup {

	@Expose
	@SerializedName("continent")
	private String continent;
	@Expose
	@SerializedName("list")
	private List<Country> countries = null;

	/**
	 * @return the continent
	 */
	public String getContinent() {
		return continent;
	}

	/**
	 * @return the countries
	 */
	public List<Country> getCountries() {
		return countries;
	}
}
