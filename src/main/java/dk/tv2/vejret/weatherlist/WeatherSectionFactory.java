/*
 * Builds the default list of six sections in display order: an untitled section with one content
 * row, the top ad, three headed sections, and the middle ad between the second and third headed
 * sections. Each headed section has a title and a read-more label but starts with no content rows
 * and no read-more row.
 */
package dk.tv2.vejret.weatherlist;

public class WeatherSectionFactory {
	private final WeatherSectionRowFactory rowFactory;

	public WeatherSectionFactory(WeatherSectionRowFactory rowFactory) {
		this.rowFactory = rowFactory;
	}

	public WeatherSection[] createDefaultWeatherSections() {
		return new WeatherSection[] {
				new ConcreteWeatherSection(1, false, false, null, null,
						rowFactory),
				new WeatherAd(WeatherSectionRow.AD_TOP),
				new ConcreteWeatherSection(0, true, false, "PROGNOSE",
						"FLERE DAGE", rowFactory),
				new ConcreteWeatherSection(0, true, false, "VEJRET FRA TV",
						"FLERE VEJRUDSIGTER", rowFactory),
				new WeatherAd(WeatherSectionRow.AD_MID),
				 new ConcreteWeatherSection(0, true, false, "VEJR NYHEDER",
						"FLERE NYHEDER", rowFactory)
		};
	}
}
