package hu.briletix.pdfterminator.common;

import java.util.ArrayList;

public class PageReorderer {
	
	private ArrayList<PageDesctriptor> pages = new ArrayList<PageDesctriptor>();
	
	public static class PageDesctriptor{
		int pageNumber;
		Boolean isDuplex;
		
		public PageDesctriptor(int pageNumber, Boolean isDuplex) {
			this.pageNumber=pageNumber;
			this.isDuplex=isDuplex;
		}
	}
	
	public PageReorderer(){
	}

	public void addPage(PageDesctriptor page) {
		pages.add(page);
	}

	/**
	 * A page whose duplex flag is null inherits the most recent explicit flag. orphanPage flips on
	 * every duplex page, so it is true on the first page of each pair. If that page is the last
	 * one, or the next page is explicitly simplex, it is marked simplex. Marking it also stops
	 * later null pages from inheriting duplex, and the next duplex page starts a new pair.
	 */
	private void markDuplex() {
		Boolean duplex = false;
		boolean orphanPage = false;
		for (int i = 0; i < pages.size(); i++) {
			PageDesctriptor page = pages.get(i);
			if (page.isDuplex == null) {
				page.isDuplex = duplex;
			} else {
				duplex=page.isDuplex;
			}
			if (page.isDuplex) {
				orphanPage = !orphanPage;
				if (orphanPage) { 
					if (i == pages.size() -1 || (pages.get(i+1).isDuplex != null && pages.get(i+1).isDuplex == false)) {
							page.isDuplex = false;
							duplex = false;
							orphanPage = false;
					}
				}
			}
		}
	}

	/**
	 * The duplex flags are resolved in place. The stored list itself is returned, so callers see
	 * the same page objects.
	 */
	public ArrayList<PageDesctriptor> reorder() {
		markDuplex();
		return pages;
	}

}
