package app.weather;

import java.util.ArrayList;

public class Region {
	private ArrayList<Country> countries;
	private String name;

	/**
	 * @return the countries
	 */
	public ArrayList<Country> getCountries() {
		return countries;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param countries
	 *            the countries to set
	 */
	public void setCountries(ArrayList<Country> countries) {
		// Keeps the caller's list itself, so later changes to that list show through getCountries.
		this.countries = countries;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
