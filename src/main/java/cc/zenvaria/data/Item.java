/*
 * Serializable holder for an image address and its pixel width and height.
 */
package cc.zenvaria.data;

import java.io.Serializable;

public class Item implements Serializable
{
	public String url;
	public int width;
	public int height;
}
