package app.weather;

import a8.a_2;
import a8.c_2;

import java.util.List;

public class ContinentGroup {

	@a_2
	@c_2("continent")
	private String continent;
	@a_2
	@c_2("list")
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
		// Returns null, the field's initial value, when no list has been set.
		return countries;
	}
}
