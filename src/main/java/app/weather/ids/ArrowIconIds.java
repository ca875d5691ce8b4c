/*
 * Exposes two arrow drawable resource ids as constants, assigned in a static initializer.
 */
package app.weather.ids;

import com.seltevex.weather.italy.R;

public final class ArrowIconIds {
	public static final int arrowIconId;
	public static final int arrowIconAltId;
	static {
		arrowIconId = R.drawable.arrowicon3;
		arrowIconAltId = R.drawable.arrowicon4;
	}
}
