/*
 * Holds one video's metadata and builds it from a JSON item whose fields are read by dotted paths
 * through JSONObjectWrapper. parseFromJson requires snippet.title, snippet.publishedAt and
 * contentDetails.videoId and returns null when any of them comes back null. It then fills in the
 * description, the author and a thumbnail chosen by screen density. Static helpers take a video id
 * from a URL, first from its v query parameter and then from /v/ or short-link paths. Formatting
 * methods turn the publish date into relative text and the duration into clock form.
 */
package com.dravodex.pelbenor.lib.core.model;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.json.JSONObjectWrapper;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class YoutubeVideo implements Serializable
{

    private static final long serialVersionUID = -287669025678768079L;
	
	private String title;
	private String youtubeId;
	private Date publishingDate;
	private String url;
	private String description = "";
	private String author = "";
	private String bigThumbnail = null;
	private int durationSeconds = 0;
	
	/**
	 * Static and shared by all instances; each constructor call replaces it with the locale date
	 * format from Configuration.getContext().
	 */
	static DateFormat dateFormat;
	
	public YoutubeVideo()
	{
		dateFormat = android.text.format.DateFormat.getDateFormat(Configuration.getContext());
	}
	
	/**
	 * True only when the URL parses and has a v query parameter; path-style links give false here,
	 * because only videoIdFromUrl is consulted.
	 */
	public static boolean validateVideoUrl(String videoUrl)
	{
		try
		{
			String videoId = YoutubeVideo.videoIdFromUrl(videoUrl);
			return (videoId != null);
		}
		catch (RuntimeException e)
		{
			// A malformed URL is not a video URL.
			return false;
		}
	}
	
	/**
	 * Returns the value of the first v parameter in the query, so a query of v=abc&t=5 gives abc,
	 * or null when there is none.
	 */
	public static String videoIdFromUrl(String videoUrl)
	{		
        String videoId = null;
		try
		{
			URI uri = new URI(videoUrl);
	        List<NameValuePair> parameters = URLEncodedUtils.parse(uri,"UTF-8");
	        for(int i=0;i<parameters.size();i++)
	        {
	        	NameValuePair parameter = parameters.get(i);
	        	if ("v".equals(parameter.getName()))
	        	{
	        		videoId = parameter.getValue();
	        		break;
	        	}
	        }
		}
        catch (URISyntaxException e)
        {
        	// validateVideoUrl relies on this RuntimeException to report false.
        	throw new RuntimeException("URL bad formatted: " + videoUrl);
        } 
		return videoId;
	}
	
	/**
	 * Tries the query parameter first, then the /v/ path and then the short link; the capture
	 * stops at &, ?, # or /, so a path of abc?t=5 yields abc. Returns null when nothing matches,
	 * and a malformed URI still throws from videoIdFromUrl before any pattern runs.
	 */
	public static String parseYoutubeIdFromUrl(String videoUrl)
	{
		String youtubeId = YoutubeVideo.videoIdFromUrl(videoUrl);

		if (youtubeId == null)
		{
			//No "v" query parameter: try youtube.com/v/<id> and youtu.be/<id> links
	        String youtubePattern = "youtube.com\\/v\\/([^&?#\\/]+)";
	        String youtubeShortLinkPattern = "youtu.be\\/([^&?#\\/]+)";

	        Pattern compiledPattern = Pattern.compile(youtubePattern);
	        Matcher matcher = compiledPattern.matcher(videoUrl);

	        if(matcher.find ())
	        {
	        	youtubeId = matcher.group(1); 
	        }
	        else
	        {
	        	compiledPattern = Pattern.compile(youtubeShortLinkPattern);
	        	matcher = compiledPattern.matcher(videoUrl);
	        	if(matcher.find ())
	        	{
	        		youtubeId = matcher.group(1); 
	        	}
	        }
		}

		return youtubeId;
	}
		
	public static YoutubeVideo parseFromJson(JSONObject youtubeVideoJson)
	{
		// Created up front and replaced by null at the first missing required field; the optional
		// fields are read only once all three required ones exist.
		YoutubeVideo youtubeVideo = new YoutubeVideo();
		
		JSONObjectWrapper jsonWrapper = new JSONObjectWrapper(youtubeVideoJson);
	
		//Title
		String videoTitle = jsonWrapper.getString("snippet.title");
		if (videoTitle == null)
		{
			youtubeVideo = null;
		}
		else
		{
			youtubeVideo.setTitle(videoTitle);
			
			//Publish Date
			String publishingDateString = jsonWrapper.getString("snippet.publishedAt");
			if (publishingDateString == null)
			{
				youtubeVideo = null;
			}
			else
			{
				youtubeVideo.setPublishingDate(publishingDateString);
				
				String youtubeId = jsonWrapper.getString("contentDetails.videoId");
				if (youtubeId == null)
				{
					youtubeVideo = null;
				}
				else
				{
					youtubeVideo.setYoutubeId(youtubeId);
					// The watch URL is built from the id, not taken from the JSON.
					youtubeVideo.setUrl("https://www.youtube.com/watch?v=" + youtubeId);
					String youtubeDescription = jsonWrapper.getString("snippet.description");
					// A missing description or author becomes an empty string through the setters.
					youtubeVideo.setDescription(youtubeDescription);

					String youtubeAuthor = jsonWrapper.getString("snippet.channelTitle");
					youtubeVideo.setAuthor(youtubeAuthor);
					
					String youtubeThumbnail = null;
					
					//Prefer the high resolution thumbnail on high density screens
					if (Configuration.isDensityHigh())
					{
						youtubeThumbnail = jsonWrapper.getString("snippet.thumbnails.high.url");
					}
					
					// Falls back from high, which is tried only on high-density screens, to medium
					// and then to default; the result can still be null, which getThumbnailUrl
					// handles.
					if (StringHelper.isNullOrEmpty(youtubeThumbnail))
					{
						youtubeThumbnail = jsonWrapper.getString("snippet.thumbnails.medium.url");
						if (StringHelper.isNullOrEmpty(youtubeThumbnail))
						{
							youtubeThumbnail = jsonWrapper.getString("snippet.thumbnails.default.url");
						}
					}
					
					youtubeVideo.setBigThumbnail(youtubeThumbnail);
				}
			}
		}
		return youtubeVideo;
	}

	public void setUrl(String url) 
	{
		this.url = url;
	}
	
	public String getUrl() 
	{
		return url;
	}	

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle() 
	{
		return this.title;
	}
	
	public void setYoutubeId(String youtubeId)
	{
		this.youtubeId = youtubeId;
	}

	public String getYoutubeId() 
	{
		return this.youtubeId;
	}	
	
	public Date getPublishingDate()
	{
		return this.publishingDate;
	}	
	
	public void setPublishingDate(String publishingDateString)
	{
		//Parses dates like 2013-11-29T00:17:13.000Z; falls back to now on failure
		SimpleDateFormat parser=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
		// The trailing Z is UTC.
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The pattern needs a fractional-seconds part, so a timestamp ending in ss followed
		// directly by Z also fails and falls back to the current time.
		try
		{
			this.publishingDate = parser.parse(publishingDateString);
		} catch (ParseException e)
		{
			this.publishingDate = new Date();
		}
	}

	public String getFormattedPublishingDate()
	{
		return DateUtil.stringRelativeToNow(this.publishingDate);
	}
	
	public void setDescription(String description)
	{
		if (StringHelper.isNullOrEmpty(description))
		{
			this.description = "";
		}
		else
		{
			this.description = description;
		}
	}
	
	public String getDescription()
	{
		return this.description;
	}	
	
	public void setAuthor(String author)
	{
		if (StringHelper.isNullOrEmpty(author))
		{
			this.author = "";
		}
		else
		{
			this.author = author;
		}
	}
	
	public String getAuthor()
	{
		return this.author;
	}		
	
	public void setBigThumbnail(String bigThumbnail)
	{
		this.bigThumbnail = bigThumbnail;
	}
	
	public String getBigThumbnail()
	{
		return bigThumbnail;
	}
	
	public String getThumbnailUrl()
	{
		// With no stored thumbnail, the default image URL is built from the video id.
		return (bigThumbnail != null) ? bigThumbnail : "http://img.youtube.com/vi/"+this.youtubeId+"/default.jpg";
	}	
	
	public void setDurationSeconds(int durationSeconds)
	{
		this.durationSeconds = durationSeconds;
	}
	
	public int getDurationSeconds()
	{
		return this.durationSeconds;
	}	
	
	public String getFormattedDuration()
	{
		String formattedDuration = "";
		if (this.durationSeconds > 0)
		{
			// E.g. 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05"; 125
			// seconds gives "2:05". Zero or a negative value gives an empty string.
			int hours = durationSeconds / 3600;
			int minutes = (durationSeconds % 3600) / 60;
			int seconds = durationSeconds - (hours * 3600) - (minutes * 60);
			if (hours > 0)
			{
				formattedDuration = String.format("%d:%02d:%02d", hours, minutes, seconds);
			}
			else
			{
				formattedDuration = String.format("%d:%02d", minutes, seconds);
			}
		}
		return formattedDuration;
	}	
}
