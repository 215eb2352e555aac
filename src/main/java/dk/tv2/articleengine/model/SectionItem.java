/*
 * Holds one feed item's fields, builds the URL its full content loads from, and derives age
 * information from its updated date. getLoadUrl picks a URL form by type: one type passes the
 * identifier through sha1Hash and bytesToHex, and the default form URL-encodes it. isNewStory and
 * getTimeString both rest on timeDiffSeconds, the seconds from updated to now, unless an
 * alternative time label was set. The Parcelable code writes and reads fields in one fixed order,
 * with a marker byte before the optional time label.
 */
package dk.tv2.articleengine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

final class SectionItem implements ISectionItem {

	/**
	 * Rebuilds items through the private Parcel constructor, which must read fields in exactly the
	 * order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<ISectionItem> CREATOR = new Parcelable.Creator<ISectionItem>(){

		@Override
		public ISectionItem createFromParcel(Parcel source) {
			return new SectionItem(source);
		}

		@Override
		public ISectionItem[] newArray(int size) {
			return new ISectionItem[size];
		}
		
	};
	
	private String title; 
	private String identifier;
	private String imgUrl;
	private Date updated;
	private int type; 
	private String articleBody;
	private String articleUrl;
	private String timeLabel;
    private boolean breakingNews = false;
    private boolean hasVideo = false;
	
	public SectionItem(){
		
	}
	
	private SectionItem(Parcel in){
		this.title=in.readString();
		this.identifier=in.readString();
		this.imgUrl=in.readString();
		// A date written as 0 because it was null comes back as a Date at epoch zero, not as null.
		this.updated=new Date(in.readLong());
		this.type=in.readInt();
		this.articleBody=in.readString();
		this.articleUrl=in.readString();
		// A marker byte of 1 means a time label follows. With 0, nothing more is read and
		// timeLabel stays null.
		if(in.readByte()==1)
			this.timeLabel=in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.identifier);
		dest.writeString(this.imgUrl);
		dest.writeLong(this.updated!=null?updated.getTime():0);
		dest.writeInt(this.type);
		dest.writeString(this.articleBody);
		dest.writeString(this.articleUrl);
		if(this.timeLabel!=null){
			dest.writeByte((byte)1);
			dest.writeString(this.timeLabel);
		}else{
			dest.writeByte((byte)0);
		}
	}
	
	private String sha1Hash( String toHash )
	{
		// only hash strings which look like urls
		if (!toHash.startsWith("http://") && !toHash.startsWith("https://"))
		{
			return toHash;
		}

	    String hash = null;
	    try
	    {
	        // SHA-1 yields 20 bytes, which bytesToHex turns into 40 upper-case hex characters.
	        MessageDigest digest = MessageDigest.getInstance( "SHA-1" );
	        byte[] bytes = toHash.getBytes("UTF-8");
	        digest.update(bytes, 0, bytes.length);
	        bytes = digest.digest();

	        hash = bytesToHex( bytes );
	    }
	    catch( NoSuchAlgorithmException e )
	    {
	        e.printStackTrace();
	    }
	    catch( UnsupportedEncodingException e )
	    {
	        e.printStackTrace();
	    }
	    // Stays null if either exception was caught.
	    return hash;
	}

	private String bytesToHex(byte[] bytes) {
	    StringBuilder sb = new StringBuilder();
	    for( byte b : bytes )
	    {
	        // %02X keeps leading zeros, so the byte 10 becomes "0A". A negative byte prints as its
	        // unsigned value, so -1 becomes "FF".
	        sb.append( String.format("%02X", b) );
	    }
	    return sb.toString();
	}
	
	/**
	 * type chooses the feed. An I2 link puts the identifier in the URL as is, and a DeCms link passes
	 * it through sha1Hash first. Any other type URL-encodes it inside a braced filter value.
	 */
	@Override
	public String getLoadUrl() {
		
		String url = null;
		switch(type){
			case SECTIONITEM_I2_LINK:
				url = "http://rss.newsfeed.example/mobil/get.php/article_id-"+identifier+"/detaillevel-contentext.xml";
				break;
			case SECTIONITEM_DECMS_LINK:
				url="https://docs-api.newsfeed.example/document/"+sha1Hash(identifier)+"?access_token=YOUR_ACCESS_TOKEN";
				break;
			default:
				String paramStr = null;
				try {
					// The braces and the identifier are all percent-encoded, so identifier 12
					// becomes %7Bair_time%7D%7B12%7D.
					paramStr = URLEncoder.encode("{air_time}{"+identifier+"}", "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = "http://feed.theplatform.com/f/EHsYJC/OnZ2W6uzh2X8?form=json&byCustomValue="+paramStr+"&sort=:in_time";
				break;
		}
		return url;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title=title;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier=identifier;
	}

	@Override
	public String getImgUrl() {
		return this.imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl=imgUrl;
	}

	@Override
	public Date getUpdated() {
		return this.updated;
	}

	public void setUpdated(Date updated) {
		this.updated=updated;
	}

	@Override
	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type=type;
	}


	/**
	 * Positive when updated lies in the past, with milliseconds truncated to whole seconds before
	 * the cast to int.
	 */
	private int timeDiffSeconds(){
		Date endDate = new Date();
		long diffInMs = endDate.getTime() - this.updated.getTime();
		return (int)TimeUnit.MILLISECONDS.toSeconds(diffInMs);
	}
	
	@Override
	public boolean isNewStory() {

		// New means updated less than one hour (3600 s) ago.
		return (timeDiffSeconds() < 3600);
	}

	@Override
	public String getTimeString() {

		// A label set through setAlternativeTimeLabel takes precedence over the computed age.
		if (this.timeLabel != null) return this.timeLabel;

		int seconds = timeDiffSeconds();
		int min = 0;
		int h= 0;
		int days = 0;
		StringBuilder timeString = new StringBuilder();

		// Each coarser unit is computed only once the finer one passes its limit, and each is
		// taken from seconds directly, so 7250 s gives min 120 and h 2.
		if (seconds > 59)
			min = seconds/60;

		if (min > 59)
			h = seconds/3600;

		if (h > 23)
			days = seconds/86400;

		// Only the largest unit reached is shown: 90 s gives "1 min", 7250 s gives "2 timer", and
		// 200000 s gives "2 dage". Plural endings are added only for values above 1.
		if (seconds < 60){
			timeString.append(seconds).append(" sekund");
			if (seconds > 1)
				timeString.append("er");
		}else if (min < 60){
			timeString.append(min).append(" min");
		}
		else if (h < 24){
			timeString.append(h).append(" time");
			if (h > 1)
				timeString.append("r");
		}else{
			timeString.append(days).append(" dag");
			if (days > 1)
				timeString.append("e");
		}

		return timeString.toString();
	}

	@Override
	public String getArticleBody() {
		return this.articleBody;
	}

	public void setArticleBody(String articleBody) {
		this.articleBody=articleBody;
	}

	@Override
	public String getArticleUrl() {
		return this.articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl=articleUrl;
	}

    /**
     * Written to the parcel behind its marker byte. Once set, getTimeString returns it instead of
     * the computed age.
     */
    public void setAlternativeTimeLabel(String timeLabel) {
        this.timeLabel=timeLabel;
    }

    @Override
    public boolean isHasVideo() {
        return hasVideo;
    }

    @Override
    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    @Override
    public boolean isBreakingNews() { return breakingNews; }

    @Override
    public void setBreakingNews(boolean breakingNews) {
        this.breakingNews = breakingNews;
    }


}
