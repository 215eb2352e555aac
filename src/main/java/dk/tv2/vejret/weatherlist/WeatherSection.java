/*
 * Contract for one list section: row count and access, mapping from row index to content index,
 * optional header and read-more rows, and their titles.
 */
package dk.tv2.vejret.weatherlist;

public interface WeatherSection {
	boolean hasHeader();

	boolean hasReadMore();

	void addHeader();

	void addReadMore();

	void removeReadMore();

	void setContentRowCount(int c);

	int getContentRowCount();

	int getRowCount();

	WeatherSectionRow getRow(int i);

	int rowIndexToContentIndex(int i);

	String getHeaderTitle();

	String getReadMoreTitle();
}
