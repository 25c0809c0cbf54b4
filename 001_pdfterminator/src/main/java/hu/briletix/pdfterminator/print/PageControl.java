package hu.briletix.pdfterminator.print;

/**
 * <p>
 * Information governing the way of page rendering.
 * </p>
 */
public class PageControl {

	/**
	 * Stored as given and returned with any prefix up to the first '/' stripped.
	 */
	private String duplexModeName;
	private String mediaControlCommand;
	private Transformation transformation;
	/**
	 * Starts as a front side; the other flags start false, and the numbers start null until set.
	 */
	private Boolean frontPage = true;
	Boolean firstPage = false;
	private Boolean lastPage = false;
	private Integer sheetNumber;
	private Integer pageNumber;
		
	public PageControl() {}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getSheetNumber() {
		return sheetNumber;
	}

	public void setSheetNumber(Integer sheetNumber) {
		this.sheetNumber = sheetNumber;
	}
	
	/**
	 * <p>
	 * returns the Transformation of the pageControl.
	 * </p>
	 * 
	 * @return Transformation that can be applied at the page
	 */
	public Transformation getTransformation() {
		return transformation;
	}

	/**
	 * <p>
	 * Sets the transformation of the page. 
	 * </p>
	 * 
	 * @param transformation the transformation
	 */
	public void setTransformation(Transformation transformation) {
		this.transformation = transformation;
	}

	/**
	 * <p>
	 * The media(tray) control PS command name.
	 * </p>
	 * 
	 * @return medialControlCommand Ps command name
	 */
	public String getMediaControlCommand() {
		return getPSName(mediaControlCommand);
	}

	/**
	 * <p>
	 * Sets the PS command name.
	 * </p>
	 * 
	 * @param mediaControlCommand the medial control command for Ps command
	 */
	public void setMediaControlCommand(String mediaControlCommand) {
		this.mediaControlCommand = mediaControlCommand;
	}

	/**
	 * <p>
	 * Check the rendered page is Last or not
	 * </p>
	 * 
	 * @return lastPage true if the rendered page is the last one of the pdf document
	 */
	public Boolean isLastPage() {
		return lastPage;
	}

	/**
	 * <p>
	 * Set the rendered page is Last.
	 * </p>
	 * 
	 * @param lastPage true if the rendered page is the last one of the pdf document
	 */
	public void setLastPage(Boolean lastPage) {
		this.lastPage = lastPage;
	}

	/**
	 * <p>
	 * Check the rendered page is First or not
	 * </p>
	 * 
	 * @return firstPage true if the rendered page is the first one of the pdf document
	 */
	public Boolean isFirstPage() {
		return firstPage;
	}

	/**
	 * <p>
	 * Set the rendered page is First.
	 * </p>
	 * 
	 * @param firstPage  true if the rendered page is the first one of the pdf document
	 */
	public void setFirstPage(Boolean firstPage) {
		this.firstPage = firstPage;
	}

	/**
	 * <p>
	 * Check the rendered page is front side or not.
	 * </p>
	 * 
	 * @return frontPage true if the rendered page is the front-side one
	 */
	public Boolean isFrontPage() {
		return frontPage;
	}

	/**
	 * <p>
	 * Set the rendered page is front side.
	 * </p>
	 * 
	 * @param frontPage  true if the rendered page is the front-side one
	 */
	public void setFrontPage(Boolean frontPage) {
		this.frontPage = frontPage;
	}
	
	/**
	 * Keeps the text after the first '/', for example "*Duplex/DuplexNoTumble" becomes
	 * "DuplexNoTumble"; null and names without '/' pass through unchanged.
	 */
	private String getPSName(String name) {
		if (name != null) {
			int idx = name.indexOf('/');
			if (idx != -1) {
				name = name.substring(idx + 1);
			}
		}
		return name;
	}
	
	/**
	 * <p>
	 * The DuplexMode name from the Job.
	 * </p>
	 * 
	 * @return duplexModeName
	 */
	public String getDuplexModeName() {
		return getPSName(duplexModeName);
	}
	
	/**
	 * <p>
	 * Sets the DuplexModeName.
	 * </p>
	 * 
	 * @param duplexModeName the given DuplexModeName
	 */
	public void setDuplexModeName(String duplexModeName) {
		// The literal text "null" is stored as a real null, so isDuplexModeCommand then reports
		// false.
		if (duplexModeName != null && duplexModeName.equals("null")) {
			duplexModeName = null;
		}
		this.duplexModeName = duplexModeName;
	}

	/**
	 * Any mode other than the PPD duplex-off name counts as duplex, so a printer whose PPD has no
	 * off option yields an empty off name and every non-empty mode is duplex.
	 */
	public static boolean isDuplex(String mode) {
		if (mode == null) {
			throw new NullPointerException();
		}
		return !mode.equals(PostScriptPrinter.getCurrentInstance().getDuplexOff());
	}
	
	/**
	 * Throws NullPointerException when no duplex mode name is set; call isDuplexModeCommand first.
	 * The raw stored name is compared here, not the prefix-stripped one.
	 */
	public boolean isDuplex() {
		return isDuplex(duplexModeName);
	}

	public boolean isDuplexModeCommand() {
		return duplexModeName != null;
	}
	
	@Override
	public String toString() {
		return "PageControl{" +
				"duplexModeName=" + duplexModeName +
				", mediaControlCommand=" + mediaControlCommand +
				", frontPage=" + frontPage +
				", sheetNumber=" + sheetNumber +
				", pageNumber=" + pageNumber +
				'}';
	}
}
