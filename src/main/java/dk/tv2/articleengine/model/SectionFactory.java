package dk.tv2.articleengine.model;

/**
 * Factory used to create instances of sections
 */
public class SectionFactory {

    /**
     * Creates a section with the provided parameters
     *
     * @param title The title of the section
     * @param identifier  The unique identifier of the section
     * @param url The url for the section
     * @param type The type of the section items
     * @param options Any options for the section and the section items
     * @return a newly created section
     */
	public ISection createSection(String title, int identifier, String url, int type, String options){
		
		// Unlike the JSON parsers, this sets no version. options is passed on as given, including
		// null.
		Section s  = new Section();
		s.setTitle(title);
		s.setIdentifier(identifier);
		s.setUrl(url);
        s.setType(type);
        s.setOptions(options);
		
		return s;
	}
}
