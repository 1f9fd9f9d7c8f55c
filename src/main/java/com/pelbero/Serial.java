/*
 * Plain data holder for one serial: its index, name, episode count and prefix.
 */
package com.pelbero;

public class Serial {
	public int index;
	public String name;
	public int episode_count;
	public String prefix;
}
