/*
 * A section that keeps an ordered list of rows: an optional header first, then content rows, then
 * an optional read-more row last. hasHeader and hasReadMore check the row types at the two ends
 * instead of stored flags, and setContentRowCount rebuilds the list while keeping both.
 */
package dk.tv2.vejret.weatherlist;

import java.util.ArrayList;

final class ConcreteWeatherSection implements WeatherSection {

	private final ArrayList<WeatherSectionRow> rows;
	private final WeatherSectionRowFactory rowFactory;
	final String headerTitle, readMoreTitle;
	
	public ConcreteWeatherSection(int contentRowCount, boolean hasHeader,
			boolean hasReadMore,String headerTitle, String readMoreTitle,
			WeatherSectionRowFactory rowFactory) {
		rows = new ArrayList<WeatherSectionRow>();
		this.rowFactory = rowFactory;
		this.headerTitle = headerTitle;
		this.readMoreTitle = readMoreTitle;
		buildRows(contentRowCount, hasHeader, hasReadMore);
	}

	/**
	 * Content rows are added first and the header is inserted at index 0, giving the order header,
	 * content, read-more; two content rows with both extras make four rows.
	 */
	private void buildRows(int contentRowCount, boolean hasHeader,
			boolean hasReadMore) {
		rows.clear();
		for (int i = 0; i < contentRowCount; i++) {
			rows.add(rowFactory.createRow(WeatherSectionRow.CONTENT));
		}
		if (hasHeader) {
			addHeader();
		}
		if (hasReadMore) {
			addReadMore();
		}
	}

	@Override
	public boolean hasHeader() {
		return !rows.isEmpty() && rows.get(0).getType() == WeatherSectionRow.HEADER;
	}

	@Override
	public boolean hasReadMore() {
		return !rows.isEmpty()
				&& rows.get(rows.size() - 1).getType() == WeatherSectionRow.READMORE;
	}

	@Override
	public void addHeader() {
		if (!hasHeader()) {
			rows.add(0, rowFactory.createRow(WeatherSectionRow.HEADER));
		}
	}

	@Override
	public void addReadMore() {
		if (!hasReadMore()) {
			rows.add(rowFactory.createRow(WeatherSectionRow.READMORE));
		}
	}

	@Override
	public void removeReadMore() {
		if (hasReadMore()) {
			rows.remove(rows.size() - 1);
		}
	}

	@Override
	public void setContentRowCount(int c) {
		// Both flags are read as arguments before buildRows clears the list, which is how an
		// existing header and read-more survive the rebuild.
		buildRows(c, hasHeader(), hasReadMore());
	}

	@Override
	public int getContentRowCount() {
		// Derived from the list size: four rows with a header and a read-more mean two content
		// rows.
		return rows.size() - (hasHeader() ? 1 : 0) - (hasReadMore() ? 1 : 0);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public WeatherSectionRow getRow(int i) {
		return rows.get(i);
	}

	@Override
	public int rowIndexToContentIndex(int i) {
		// With a header, row 1 maps to content 0, and the header row itself maps to -1.
		return (hasHeader() ? i - 1: i);
	}

	@Override
	public String getHeaderTitle() {
		return headerTitle;
	}

	@Override
	public String getReadMoreTitle() {
		return readMoreTitle;
	}
}
