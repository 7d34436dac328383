/*
 * Static drawing helpers on top of MIDP Graphics and the Nokia DirectGraphics extension: a plain
 * or transformed image draw, a region draw done through a temporary clip, a widening stack of
 * horizontal lines, and a translucent fill over a 240x320 area. The only shared state is the pair
 * of point arrays that fillBackground reuses on each call.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil
{
	private static int[] xPoints=new int[4];
	private static int[] yPoints=new int[4];

	public GraphicsUtil()
	{
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int transform)
	{
		// Anchor 20 is the MIDP TOP | LEFT combination; a nonzero transform is passed straight to
		// DirectGraphics.
		if (transform == 0)
		{
			g.drawImage(image, x, y, 20);
		}
		else
		{
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(image, x, y, 20, transform);
		}
	}

	public static void drawRegion(Graphics g, Image image, int x, int y, int x_src, int y_src, int width, int height)
	{
		drawRegionClipped(g, image, x, y, x_src, y_src, width, height, 0);
	}

	// Draws the width x height part of the image at (x_src, y_src) to (x, y); transform is not applied
	public static void drawRegionClipped(Graphics g, Image image, int x, int y, int x_src, int y_src, int width, int height, int transform)
	{
		if (image == null)
			return;
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipwidth = g.getClipWidth();
		int clipheight = g.getClipHeight();
		// The clip limits the full image draw to the destination rectangle, and the caller's clip
		// is put back afterwards.
		g.setClip(x, y, width, height);
		drawImage(g, image, x - x_src, y - y_src, 0);
		g.setClip(clipx, clipy, clipwidth, clipheight);
	}

	/**
	 * Each row's line starts one pixel further left and is two pixels wider, so the right end also
	 * moves out by one. Rows step down, or up when direction is 2, until the width passes length
	 * or the row count passes height. For example, from x 10 the first row covers 10 to 10 and the
	 * second 9 to 11.
	 */
	public static void drawSlope(Graphics g, int startX, int startY, int length, int height, int direction)
	{
		int width = 0;
		int row = 0;
		int stepY = 1;
		if (direction == 2)
			stepY = -1;

		while (width <= length && row <= height)
		{
			g.drawLine(startX, startY, startX + width, startY);
			startX--;
			width += 2;
			startY += stepY;
			row++;
		}
	}

	/**
	 * STT is not read. The color argument is really an opacity level applied to the current
	 * Graphics color.
	 */
	public static void fillBackground(Graphics g, int STT, int color)
	{
		int MAX_OPACITY = 16;
		// level 0..16 scaled to an alpha value
		if(color > MAX_OPACITY)
			color = MAX_OPACITY;
		// Level 8 becomes alpha 128; level 16 becomes 256 and is capped to 255.
		color = (color < 0) ? 0: color << 4;
		if(color > 255)
			color = 255;
		int oldColor = g.getColor();
		xPoints[0] = 0;
		yPoints[0] = 0;
		xPoints[1] = 240;
		yPoints[1] = 0;
		xPoints[2] = xPoints[1];
		yPoints[2] = 320;
		xPoints[3] = 0;
		yPoints[3] = yPoints[2];
		// The alpha goes into the top byte over the current RGB color, so the current color must
		// have no alpha bits of its own.
		DirectUtils.getDirectGraphics(g).fillPolygon(xPoints, 0, yPoints, 0, 4, oldColor | color << 24);
	}
}
