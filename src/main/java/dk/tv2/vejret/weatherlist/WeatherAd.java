/*
 * Single-row section whose row type is the ad type given at construction. It never has a header or
 * read-more, the methods that would change its rows do nothing, and the content index equals the
 * row index.
 */
package dk.tv2.vejret.weatherlist;

public class WeatherAd implements WeatherSection {

	private final int adType;
	private WeatherSectionRow weatherSectionRow;
	
	public WeatherAd(int adType) {
		this.adType = adType;
	}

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
	 * The row is created on the first request and reused after that; the index is ignored, so any
	 * i returns that same row.
	 */
	@Override
	public WeatherSectionRow getRow(int i) {
		if (weatherSectionRow  == null) {
			WeatherSectionRowFactory weatherSectionRowFactory = new WeatherSectionRowFactory();
			weatherSectionRow = weatherSectionRowFactory.createRow(adType);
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
