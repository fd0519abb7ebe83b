/*
 * Holds an asset and its display name; toString gives the name that spinners show.
 */
package plasma.remote.kbd.dialogs;

public class SpinnerItem{
	
	public SpinnerItem(String asset, String name) {
		this.asset = asset;
		this.name = name;
	}
	
	public String asset;
	public String name;
	
	@Override
	public String toString() {
		return name;
	}
	
}
