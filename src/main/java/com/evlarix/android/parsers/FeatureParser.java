/*
 * Fetches the featured list from the server's GetFeatures endpoint and returns the text of every
 * name tag in document order, duplicates included. Errors from the parser, URL or stream are
 * printed and end the walk, so the caller gets whatever was collected, possibly an empty list.
 */
package com.evlarix.android.parsers;

import com.pelbero.BuildConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeatureParser {

	private String MY_DEBUG_TAG = "test";
	private URL url;

	public ArrayList<String> parseFeature() {
		ArrayList<String> featuredList = new ArrayList<String>();
		try {

			String title = "";

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser myxml = factory.newPullParser();
			url = new URL(BuildConfig.SERVER_URL + "GetFeatures");
			InputStreamReader reader = new InputStreamReader(url.openStream());
			myxml.setInput(reader);
			int eventType = myxml.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				/* Each featured entry is read from its "name" tag */
				if (eventType == XmlPullParser.START_TAG
						&& myxml.getName().equals("name")) {
					// nextText leaves the parser on the closing tag, so the next call to next
					// moves past the element rather than reading it again.
					title = myxml.nextText();
					featuredList.add(title);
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

		return featuredList;
	}

}
