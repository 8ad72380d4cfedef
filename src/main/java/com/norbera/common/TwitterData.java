package com.norbera.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tweets from the TWITTER_SEARCH_URL feed (an Atom feed, one entry per tweet): downloads it into
 * the event folder, reads the stored copy, and renders tweets as HTML for the home page.
 */
public class TwitterData extends XmlData implements UrlFileStoreHandler {

	// One tweet: author, text, time, link.
	private static class Tweet {
		String author = "";
		String text = "";
		String published = "";
		String link = "";
	}

	private TwitterDataHandler handler = null;
	private ArrayList<Tweet> tweetList = new ArrayList<Tweet>();

	public TwitterData(TwitterDataHandler inHandler) {
		handler = inHandler;
	}

	/**
	 * The downloaded feed is stored under the last path item of its URL.
	 */
	private static String LocalFileName(String url) {
		String name = null;
		if (url != null && url.length() > 0) {
			// Only the last path segment names the local copy, e.g. a URL ending in
			// /search/feed.atom is stored as "feed.atom".
			name = Uri.parse(url).getLastPathSegment();
		}
		return (name == null) ? "" : name;
	}

	/**
	 * Reads the copy stored by the last download, if any.
	 */
	public boolean ReadTwitterData(Context context) {
		String fileName = LocalFileName(ApplicationData.GetDefine(context, "TWITTER_SEARCH_URL"));
		InputStream is = null;
		if (fileName.length() > 0) {
			is = OpenFileInputStream(context, fileName);
		}
		// A missing file or one that fails to parse reports failure and leaves the current tweet
		// list unchanged.
		if (is != null && Parse(is)) {
			if (ApplicationData.EP_DEBUG) Log.d("TwitterData", "ReadTwitterData - read stored " + fileName);
			handler.TwitterDataUpdate(context);
			return true;
		}
		if (ApplicationData.EP_DEBUG) Log.d("TwitterData", "ReadTwitterData - no stored twitter feed");
		handler.TwitterDataUpdateFailed();
		return false;
	}

	/**
	 * Parses an Atom feed: each entry gives author/name, title (the tweet text), published and
	 * the href of its link. The list is replaced only when the file parsed.
	 */
	private boolean Parse(InputStream is) {
		boolean bSuccess = false;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(is);
			ArrayList<Tweet> newList = new ArrayList<Tweet>();
			// The default factory is not namespace aware, so tags match by their literal name; an
			// entry written with a prefix is not found.
			NodeList entries = doc.getElementsByTagName("entry");
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element)entries.item(i);
				Tweet tweet = new Tweet();
				tweet.text = ChildText(entry, "title");
				tweet.published = ChildText(entry, "published");
				NodeList authors = entry.getElementsByTagName("author");
				if (authors.getLength() > 0) {
					tweet.author = ChildText((Element)authors.item(0), "name");
				}
				NodeList links = entry.getElementsByTagName("link");
				for (int l = 0; l < links.getLength(); l++) {
					Element link = (Element)links.item(l);
					String rel = link.getAttribute("rel");
					// The first link with rel "alternate" or no rel becomes the tweet's link;
					// other links are skipped.
					if (rel.equals("") || rel.equals("alternate")) {
						tweet.link = link.getAttribute("href");
						break;
					}
				}
				newList.add(tweet);
			}
			// The list is swapped in only once fully built, so a failed parse never leaves a
			// half-filled list.
			tweetList = newList;
			bSuccess = true;
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) Log.e("TwitterData", "Parse failed: " + e.getLocalizedMessage());
		} finally {
			try {
				// is is never null here: both callers check it before calling Parse.
				is.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
		return bSuccess;
	}

	private static String ChildText(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		if (list.getLength() > 0) {
			// getElementsByTagName searches all descendants, so the first match in document order
			// is used, even inside nested elements.
			return list.item(0).getTextContent().trim();
		}
		return "";
	}

	public int GetNumItems() {
		return tweetList.size();
	}

	public String GetAuthor(int index) {
		return tweetList.get(index).author;
	}

	public String GetText(int index) {
		return tweetList.get(index).text;
	}

	public String GetLink(int index) {
		return tweetList.get(index).link;
	}

	/**
	 * Tweets first .. first+count-1 as an HTML fragment, or null when there is none to show.
	 */
	public String GetTwitterItemsAsHtml(Context context, int first, int count) {
		ArrayList<Tweet> list = tweetList;
		// Returns null, not an empty div, when first is past the end or count is 0 or less.
		if (first >= list.size() || count <= 0) {
			return null;
		}
		String s = "<div class='tweets'>";
		// The loop stops at the list end, e.g. first 1 and count 5 over 3 tweets give tweets 1 and
		// 2.
		for (int i = first; i < list.size() && i < first + count; i++) {
			Tweet tweet = list.get(i);
			s += "<div class='tweet'>";
			if (tweet.link.length() > 0) {
				// Values are HTML-encoded so quotes and angle brackets in them stay text inside
				// the markup.
				s += "<a href='" + TextUtils.htmlEncode(tweet.link) + "'>";
			}
			s += "<div class='tweet_author'>" + TextUtils.htmlEncode(tweet.author) + "</div>";
			s += "<div class='tweet_text'>" + TextUtils.htmlEncode(tweet.text) + "</div>";
			if (tweet.link.length() > 0) {
				s += "</a>";
			}
			s += "</div>";
		}
		s += "</div>";
		return s;
	}

	public void UrlFileUpdate(Context context, String url, String path, String fileName) {
		InputStream is = OpenFileInputStream(context, fileName);
		if (is != null && Parse(is)) {
			handler.TwitterDataUpdate(context);
		} else {
			handler.TwitterDataUpdateFailed();
		}
	}

	/**
	 * Through ReadTwitterData this still ends in exactly one handler callback, success or failure.
	 */
	public void UrlFileUpdateFailed(Context context, String url, int httpStatus) {
		// On download failure the previously stored copy is read, if there is one.
		ReadTwitterData(context);
	}
}
