/*
 * Holds the parsed overlay response, which Gson fills by field name. It has an array of image
 * frames, the geographic meta used for bounds, and the frame range to animate.
 */
package dk.tv2.vejret.model.overlays;

public class OverlayDataSet {
    private ImageMeta[] data;
    private OverlayMeta meta;
    // indicate index from which to start/stop forecast iteration
    private int iterateFrom = -1;
    /**
     * Both default to -1, which is not a valid index, so the range must be set before
     * startOverlay. That loop runs from iterateFrom up to iterateTo inclusive.
     */
    private int iterateTo   = -1;

    public int getIterateTo() {
        return iterateTo;
    }
    public void setIterateTo(int iterateTo) {
        this.iterateTo = iterateTo;
    }
    public int getIterateFrom() {
        return iterateFrom;
    }
    public void setIterateFrom(int iterateFrom) {
        this.iterateFrom = iterateFrom;
    }
    public OverlayMeta getMeta() {
        return meta;
    }
    public ImageMeta[] getData() {
        return data;
    }

    /**
     * The center plus or minus each delta gives the overlay's corners in makeBounds.
     */
    public class OverlayMeta {
        private  double    centerLat;
        private  double    centerLon;
        private  double    deltaLat;
        private  double    deltaLon;

        public double getCenterLat() {
            return centerLat;
        }
        public double getCenterLon() {
            return centerLon;
        }
        public double getDeltaLat() {
            return deltaLat;
        }
        public double getDeltaLon() {
            return deltaLon;
        }
    }

    /**
     * One animation frame: its url is loaded as the overlay image, and its timestamp is shown
     * through makeReadableTimestamp.
     */
    public class ImageMeta {
        private String timestamp;
        private String url; // one value for each iteration.

        public String getUrl() {
            return url;
        }
        public String getTimestamp() {
            return timestamp;
        }
    }
}
