package dk.tv2.articleengine.model;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * VideoParser is used to parse video information and return it
 * as a Video object
 *
 */

public class VideoParser extends DataParser{

    /**
     * Method supporting the parsing of video information
     *
     * @param inputStream The inputStream containing the data
     * @return the parsed video, or null if none was found
     */

	public Video parse(InputStream inputStream){

        Video videoResult = null;

        //get a document from the inputStream and validate it
        Document doc = super.getDocument(inputStream);

        if (doc == null || doc.getElementsByTagName("source").getLength() <= 0)
            return videoResult;

        // Only the first source element is used, and any others are ignored.
        Node videoNode = doc.getElementsByTagName("source").item(0);

        // only sources with a splash image are used
        if (videoNode.getAttributes().getNamedItem("splash") == null)
            return videoResult;

        videoResult = new Video();

        // The splash check does not cover these reads, so materialId and materialName must be
        // present on the source.
        videoResult.setIdentifier(videoNode.getAttributes().getNamedItem("materialId").getNodeValue());
        videoResult.setImageUrl(videoNode.getAttributes().getNamedItem("splash").getNodeValue());
        videoResult.setTitle(videoNode.getAttributes().getNamedItem("materialName").getNodeValue());

        return videoResult;
	}
}
