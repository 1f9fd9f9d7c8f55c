/*
 * Builds the episode list for all serials from the bundled search.xml asset, which is why it needs
 * a Context to reach the assets. Each serialNumber element sets the current serial from its first
 * attribute. Each name tag inside it becomes an Episode numbered from 1, and the closing
 * serialNumber tag resets the count. Errors are printed and the list read so far is returned.
 */
package com.evlarix.android.parsers;

import android.content.Context;

import com.pelbero.Episode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SerialParser {

	private String MY_DEBUG_TAG = "test";
	Context context;
	/**
	 * These counters are instance fields, so they keep their values between calls; episodeIndex is
	 * reset at each closing serialNumber tag.
	 */
	int serialIndex = 0, episodeIndex = 0;

	public SerialParser(Context context) {
		this.context = context;
	}

	public List<Episode> parse() {
		List<Episode> episodes = new ArrayList<Episode>();
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser myxml = factory.newPullParser();
			InputStreamReader reader = new InputStreamReader(context
					.getResources().getAssets().open("search.xml"));
			myxml.setInput(reader);
			int eventType = myxml.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG
						&& myxml.getName().equals("serialNumber")) {
					serialIndex = Integer.parseInt(myxml.getAttributeValue(0));
				} else if (eventType == XmlPullParser.START_TAG
						&& myxml.getName().equals("episode")) {
					// episode tags carry no data of their own
				} else if (eventType == XmlPullParser.START_TAG
						&& myxml.getName().equals("name")) {
					// Incremented before use, so two name tags under serial 7 give the episodes
					// (7, 1) and (7, 2).
					episodeIndex++;
					Episode episode = new Episode();
					episode.name = myxml.nextText();
					episode.index = episodeIndex;
					episode.serial = "" + serialIndex;
					episodes.add(episode);

				} else if (eventType == XmlPullParser.END_TAG
						&& myxml.getName().equals("serialNumber")) {
					episodeIndex = 0;
				}

				try {

					eventType = myxml.next();

				} catch (IOException e) {
					e.printStackTrace();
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
