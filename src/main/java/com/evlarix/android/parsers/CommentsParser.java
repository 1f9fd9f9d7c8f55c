/*
 * Downloads the comments for one serial from the server as XML and turns them into Episode
 * objects. A pull parser walks the events in order. Each userName tag sets the current author, and
 * each comment tag emits one Episode pairing that author with the comment text, so an author must
 * come before the comments it owns. Parser, URL and stream errors are printed, and the list built
 * so far is returned, which may be empty.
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

public class CommentsParser {

	private String MY_DEBUG_TAG = "test";
	private URL url;
	Context context;

	public List<Episode> parse(int serialNo) {
		List<Episode> episodes = new ArrayList<Episode>();
		try {

			// Holds the author for the comments that follow and starts empty, so a comment before
			// any userName tag gets no author name.
			String name = "";

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser myxml = factory.newPullParser();
			url = new URL(BuildConfig.SERVER_URL + "CommentsRes?srno=" + serialNo);
			InputStreamReader reader = new InputStreamReader(
					url.openStream());
			myxml.setInput(reader);
			int eventType = myxml.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG
						&& myxml.getName().equals("serialNumber")) {
					// the serial number tag carries nothing needed here
				} else if (eventType == XmlPullParser.START_TAG
						&& myxml.getName().equals("userName")) {
					name = myxml.nextText();
				} else if (eventType == XmlPullParser.START_TAG
						&& myxml.getName().equals("comment")) {
					Episode episode = new Episode();
					episode.name = name;
					// The Episode fields are reused here: serial carries the comment text, not a
					// serial number.
					episode.serial = myxml.nextText();
					episodes.add(episode);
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
