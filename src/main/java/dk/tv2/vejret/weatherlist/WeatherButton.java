/*
 * Single-row section holding one BUTTON row with no header or read-more. Its row-changing methods
 * do nothing, and the content index equals the row index.
 */
package dk.tv2.vejret.weatherlist;

public class WeatherButton implements WeatherSection {

	private WeatherSectionRow weatherSectionRow;
	
	@Override
	public boolean hasHeader() {
		return false;
	}

	@Override
	public boolean hasReadMore() {
		return false;
	}

	@Override
	public void addHeader() {

	}

	@Override
	public void addReadMore() {

	}

	@Override
	public void removeReadMore() {

	}

	@Override
	public void setContentRowCount(int c) {
	}

	@Override
	public int getContentRowCount() {
		return 1;
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public int rowIndexToContentIndex(int i) {
		return i;
	}

	/**
	 * Created through a new factory on the first call; every index returns the same row.
	 */
	@Override
	public WeatherSectionRow getRow(int i) {
		if (weatherSectionRow == null) {
			WeatherSectionRowFactory rowFactory = new WeatherSectionRowFactory();
			weatherSectionRow = rowFactory.createRow(WeatherSectionRow.BUTTON);
		}
		
		return weatherSectionRow;
	}

	@Override
	public String getHeaderTitle() {
		return null;
	}

	@Override
	public String getReadMoreTitle() {
		return null;
	}

}
