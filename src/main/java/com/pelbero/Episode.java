/*
 * Public-field record of one joke, set and read by callers.
 */
package com.pelbero;

/**
 * Episode model 
 *
 */
public class Episode {
	public String name;
	public String serial;
	public int index;
	public String imagePrefix;
	public int rating;
}
