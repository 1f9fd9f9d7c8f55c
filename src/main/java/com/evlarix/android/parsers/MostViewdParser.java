/*
 * Fetches the most-viewed listing from the server and keeps only the episodes of one requested
 * serial. The parser records the serial from each SerialNumber tag's first attribute and assigns
 * the EpisodeNumber tags that follow to it, so the order of these tags in the document decides the
 * grouping. Each match is added twice, and errors are printed before the partial list is returned.
 */
package com.evlarix.android.parsers;

import android.content.Context;

import com.pelbero.BuildConfig;
import com.pelbero.Episode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MostViewdParser {

	private String MY_DEBUG_TAG = "test";
	private URL url;
	Context context;
	/**
	 * Shared with parse: holds the serial of the latest SerialNumber tag and keeps its value
	 * between calls on the same instance.
	 */
	String serialNo = "";

	public List<Episode> parse(int serNo) {
		List<Episode> episodes = new ArrayList<Episode>();
		
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser myxml = factory.newPullParser();
			url = new URL(BuildConfig.SERVER_URL + "GetMostViewed");
			InputStreamReader reader = new InputStreamReader(
					url.openStream());
			myxml.setInput(reader);
			int eventType = myxml.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG
						&& myxml.getName().equals("SerialNumber")) {
					serialNo=myxml.getAttributeValue(0);
					
					
				} 
				if (eventType == XmlPullParser.START_TAG
						&& myxml.getName().equals("EpisodeNumber")) {
					String epNo = myxml.nextText();
					// Compared as text: serNo 5 matches "5" but not "05".
					if(serialNo.equals(""+serNo))
					{
						Episode episode = new Episode();
						episode.index=Integer.parseInt(epNo);
						episode.serial=serialNo;
						// Added twice: each entry is one flip page, and an episode has two.
						episodes.add(episode);
						// Both entries are the same object, so a change to one page's Episode also
						// shows on the other.
						episodes.add(episode);
					}
				}

				try {

					eventType = myxml.next();

				} catch (IOException e) {
					e.printStackTrace();
					// The stream failed: stop with what was read.
					break;
				}
			}
			reader.close();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return episodes;
	}
	
}
