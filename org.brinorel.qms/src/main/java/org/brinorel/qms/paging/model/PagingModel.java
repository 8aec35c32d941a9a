package org.brinorel.qms.paging.model;

/**
 * Which page of a result list is shown: records per page, total records and the first record of
 * the page (0-based).
 */
public class PagingModel {

	private int recordsPerPage = 100;
	private int totalRecords;
	private int startPosition;

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	/**
	 * @param recordsPerPage the page size, at least 1
	 */
	public void setRecordsPerPage(int recordsPerPage) {
		// Changing the size does not move startPosition, so a page may then begin off a multiple
		// of the new size.
		this.recordsPerPage = Math.max(1, recordsPerPage);
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	/**
	 * Sets the number of records; a page that then lies past the end moves back to the last page.
	 * @param totalRecords the number of records
	 */
	public void setTotalRecords(int totalRecords) {
		this.totalRecords = Math.max(0, totalRecords);
		if (startPosition >= this.totalRecords) {
			// This moves to the start of the last page: 250 records at 100 a page give (249 / 100)
			// * 100 = 200, and 0 records give 0.
			startPosition = Math.max(0, (this.totalRecords - 1) / recordsPerPage * recordsPerPage);
		}
	}

	/**
	 * @return the position of the first record of the page
	 */
	public int getStartPosition() {
		return startPosition;
	}

	/**
	 * Shows the first page.
	 */
	public void firstPage() {
		startPosition = 0;
	}

	/**
	 * @return whether a page follows this one
	 */
	public boolean hasNextPage() {
		return startPosition + recordsPerPage < totalRecords;
	}

	/**
	 * @return whether a page comes before this one
	 */
	public boolean hasPreviousPage() {
		return startPosition > 0;
	}

	/**
	 * Shows the next page, if there is one.
	 */
	public void nextPage() {
		if (hasNextPage()) {
			startPosition += recordsPerPage;
		}
	}

	/**
	 * Shows the previous page, if there is one.
	 */
	public void previousPage() {
		// Clamped at 0, so any start below one page size goes to the first page.
		startPosition = Math.max(0, startPosition - recordsPerPage);
	}

	/**
	 * @return the position after the last record of the page
	 */
	public int getEndPosition() {
		// The end is capped at the total for a shorter last page: start 200 with 250 records gives
		// 250.
		return Math.min(totalRecords, startPosition + recordsPerPage);
	}
}
