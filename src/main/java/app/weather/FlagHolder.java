/*
 * Holds one boolean, which is false until setFlag overwrites it.
 */
package app.weather;

public class FlagHolder {
	private boolean flag = false;

	public void setFlag(boolean isCancelled) {
		this.flag = isCancelled;
	}
}
