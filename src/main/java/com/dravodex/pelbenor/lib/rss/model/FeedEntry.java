package com.dravodex.pelbenor.lib.rss.model;

import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.MD5Helper;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndContent;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;

import java.util.Date;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A single feed item. The code, image URL and summary are derived lazily and cached after the
 * first computation.
 */
public class FeedEntry {
	private String feedUrl;
	private String code;
	private Date date;
	private String author;
	private String title;
	private String content;
	private String link;
	
	private String imageUrl = null;
	private boolean imageUrlCalculated = false;
	private String summary = null;
	private boolean summaryCalculated = false;

	/**
	 * Takes its locale date format when the entry is built.
	 */
	private java.text.DateFormat dateFormat = DateFormat.getDateFormat(Configuration.getContext());

	public FeedEntry(String feedUrl, String code, Date date, String author, String title, String content, String link){
		this.feedUrl = feedUrl;
		
		this.code = code;
		this.date = date;
		this.author = author;
		this.title = title;
		this.content = content;
		this.link = link;
	}
	
	/**
	 * setImageUrl and setSummary mark both values as computed, even when null. Those values are
	 * then never derived from the content.
	 */
	public FeedEntry(String feedUrl, String code, Date date, String author, String title, String content, String link, String imageUrl, String summary){
		this(feedUrl, code, date, author, title, content, link);
		setImageUrl(imageUrl);
		setSummary(summary);
	}
	
	public static FeedEntry fromSyndEntry(String feedUrl, SyndEntry syndEntry){
		Date date = syndEntry.getPublishedDate();
		// Date falls back from published, to updated, to now, so it is never null.
		if(date == null){
			date = syndEntry.getUpdatedDate();
		}
		if(date == null){
			// Could not determine date. Using current one
			date = new Date();
		}
		
		String author = "";
		if(syndEntry.getAuthor()!=null){
			author = syndEntry.getAuthor().trim();
		}
		
		String title = "";
		if(syndEntry.getTitle()!=null){
			title = syndEntry.getTitle().trim();
		}
		
		String content = "";
		if(syndEntry.getContents()!=null && syndEntry.getContents().size()>0){
			SyndContent syndContent = (SyndContent) syndEntry.getContents().get(0);
			if(syndContent.getValue()!=null){
				content = syndContent.getValue().trim();				
			}
		}
		// An empty first content block falls back to the description.
		if("".equals(content)){
			if(syndEntry.getDescription()!=null && syndEntry.getDescription().getValue()!=null){
				content = syndEntry.getDescription().getValue().trim();
			}
		}
		
		String link = "";
		if(syndEntry.getLink()!=null){
			link = syndEntry.getLink().trim();
		}
		
		return new FeedEntry(feedUrl
						,	null			// Code is generated when accessed for the first time getCode() is invoked
						,	date
						,	author
						,	title
						,	content
						,	link);
	}

	public String getFeedUrl() {
		return feedUrl;
	}
	public void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	public String getCode() {
		// Computed once and then kept, so a random code stays stable for this object.
		if(code==null){
			generateCode();
		}
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

	public Date getDate() {
		return date;
	}
	public String getFormattedDate() {
		Date today = new Date();
		// Dates older than a week use the locale date. Newer ones use relative text such as
		// "3 hours ago". The date must not be null.
		if (today.getTime() - date.getTime() > DateUtils.WEEK_IN_MILLIS) { // It's older than 7 days
			return dateFormat.format(date);
		}
		return DateUtils.getRelativeTimeSpanString(date.getTime(), today.getTime(), DateUtils.SECOND_IN_MILLIS).toString();
	}	
	public void setDate(Date date) {
		this.date = date;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageUrl() {
		// A null result is cached as well, so the content is parsed at most once.
		if(imageUrlCalculated){
			return imageUrl;
		} else {
			if(!StringHelper.isNullOrEmpty(content)){
				org.jsoup.nodes.Document jsoupNodeDocument = Jsoup.parse(content);
				Elements imgElements = jsoupNodeDocument.select("img");
				for(int i=0;i<imgElements.size();i++){
					Element img = imgElements.get(i);
					
					if(img!=null){
						String imgURL = img.attr("src");
						String imgWidth = img.attr("width");
						String imgHeight = img.attr("height");
						
						imgURL = makeImageUrlValid(imgURL, imgWidth, imgHeight);
						if(!StringHelper.isNullOrEmpty(imgURL)){
							return setImageUrl(imgURL);
						}
						// else: go on searching, other img tags may hold a valid url
					}
				}
			}
			
			return setImageUrl(null);
		}
	}
	public String makeImageUrlValid(String imgURL, String stringWidth, String stringHeight) {
		String parsedUrl = null;
		
		// Empty branches reject the image by leaving parsedUrl null.
		if(StringHelper.isNullOrEmpty(imgURL)){
			
		} else if(imgURL.contains("doubleclick.net")){					// Ad
			
		} else if(imgURL.contains("ads.pheedo.com")){					// Ad
			
		} else if(imgURL.contains("stats.wordpress.com")){				// Wordpress stats
			
		} else if(!isDimensionValid(stringWidth)){						// Reject because width
			
		} else if(!isDimensionValid(stringHeight)){						// Reject because height
			
		} else if(imgURL.contains("data:") && imgURL.contains(";base64,")){
			// image is inmediate. Sorry, not implemented
		} else {
			parsedUrl = imgURL;
			if(!parsedUrl.startsWith("http://")
			&& !parsedUrl.startsWith("https://")){
				if(parsedUrl.startsWith("//")){
					parsedUrl = "http:"+parsedUrl;
				} else {
					parsedUrl = "http://"+parsedUrl;
				}
			}
			
			Uri urlUri = Uri.parse(parsedUrl);
			if(StringHelper.isNullOrEmpty(urlUri.getHost())){
				// Invalid image url: let's try to substitute the host with the one in the feed's link
				if(StringHelper.isNullOrEmpty(getLink())){
					// We can't try to fix the host, as we don't have the link
					parsedUrl = null;
				} else {
					Uri linkUri = Uri.parse(this.getLink());
					
					if(StringHelper.isNullOrEmpty(linkUri.getHost())){
						// We can't try to fix the host, as we don't have a valid link
						parsedUrl = null;
					} else {
						String hostAndImage = linkUri.getHost()+imgURL;
						if(!StringHelper.isNullOrEmpty(linkUri.getScheme())){
							parsedUrl = linkUri.getScheme()+"://"+hostAndImage;
						} else {
							parsedUrl = "http://"+hostAndImage;
						}
					}
				}
			}
		}
		return parsedUrl;
	}
	public String setImageUrl(String imageUrl) {
		imageUrlCalculated = true;
		this.imageUrl = imageUrl;
		return this.imageUrl;
	}
	
	public String getSummary() {
		// A null content returns "" without caching. A null summary given to the constructor is
		// returned as null.
		if(summaryCalculated){
			return summary;
		} else {
			if(content==null){
				return "";
			} else {
				Document docDescription = Jsoup.parse(content);
				String onlyText = docDescription.text();
				if(onlyText == null){
					setSummary("");
				} else {
					setSummary(onlyText.trim());
				}
				return summary;
			}
		}
	}
	public void setSummary(String summary) {
		this.summary = summary;
		summaryCalculated = true;
	}

	/* **************************************************************************
	 * Auxiliary
	 * **************************************************************************/

	private boolean isDimensionValid(String stringDimension) {
		// A non-numeric size parses to 0 and is accepted. Any non-zero value below 10, negatives
		// included, is rejected.
		if(stringDimension!=null && !"".equals(stringDimension)){
			int dimension = 0;
			try {
				dimension = Integer.parseInt(stringDimension);
			} catch(NumberFormatException e){}
			
			if(dimension != 0 && dimension < 10){
				// Image rejected: to small
				return false;
			} else {
				// Image is valid
				return true;
			}
		} else {
			// size is not defined: image is valid
			return true;
		}
	}

	/**
	 * Digest of feedUrl plus title and link, so the same item in the same feed always gets the
	 * same code. A null feedUrl is joined as the text "null". Content is used only when title and
	 * link are both empty. If content is also empty, a random number is used, which differs for
	 * every new object.
	 */
	private void generateCode() {
		// Get digest source
		String source = "";
		String titleText;
		if(title==null){
			titleText = "";
		} else {
			titleText = title;
		}
		String linkText;
		if(link==null){
			linkText = "";
		} else {
			linkText = link;
		}
		String title_link = titleText + linkText;
		
		if(!"".equals(title_link)){
			source = title_link;
		} else {
			// No title nor link?¿ That's weird: lets assign source text the value of the content
			if(content==null){
				source = "";
			} else {
				source = content;
			}
			
			if("".equals(source)){
				// FAIL! no source text for generating a digest
				// lets generate a random one
				source = Integer.toString(new Random().nextInt());
			}
		}
		
		/* From now on, it is guaranteed that 
		 * source is not empty
		 */
		
		// Prefix the feedUrl to the digest source
		source = feedUrl+source;
		
		// generate code
		code = MD5Helper.md5(source);
	}

	public boolean isEmpty() {
		// Emptiness depends on the title alone.
		return title==null || "".equals(title);
	}
	
}
