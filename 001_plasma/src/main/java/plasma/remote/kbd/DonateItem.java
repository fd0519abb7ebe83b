/*
 * Describes a donation option by id, text and price, with a listener for search progress. Items
 * sort by id, and toString gives the text shown in lists.
 */
package plasma.remote.kbd;

public class DonateItem implements Comparable<DonateItem> {

	
	public static interface ItemListener {
		void onStartSearch();
		
		void onServiceFound(boolean success);
		
		void onItemFound(DonateItem item);
		
		void onStopSearch();
	}
	
	public String id;
	public String txt;
	public String price;
	
	public DonateItem() {
		
	}
	
	public DonateItem(String id, String txt, String price) {
		this.id = id;
		this.txt = txt;
		this.price = price;
	}
	
	@Override
	public String toString() {
		return txt;
	}

	@Override
	public int compareTo(DonateItem another) {
		return id.compareTo(another.id);
	}
}
