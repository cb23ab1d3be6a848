/*
 * Picks black or white text to contrast with a colour, classifies a colour as dark or light, and
 * darkens a colour. Both checks use the same weighted brightness and the same 215 threshold.
 */
package app.util;

import android.graphics.Color;

public class ColorUtils
{
	public static int getContrastColor(int colorCode)
	{
		if (android.R.color.transparent == colorCode)
		{
			return Color.WHITE;
		}
		int r = Color.red(colorCode);  
		int g = Color.green(colorCode);  
		int b = Color.blue(colorCode);
		
		// Perceived brightness on the 0..255 scale, with weights that sum to 1. White
		// (255,255,255) gives 255, and mid-grey (128,128,128) gives 128.
		int brightness = (int) Math.sqrt(r * r * .241 + g * g * .691 + b * b * .068);

		// Both this branch and the fall-through return white, so only a brightness of 215 or more
		// selects black.
		if (brightness <= 40)
		{
			return Color.WHITE;
		}

		// color is light
		if (brightness >= 215)
		{
			return Color.BLACK;
		}

		return Color.WHITE;
	}

	public static Brightness getBrightness(int colorCode)
	{
		if (android.R.color.transparent == colorCode)
		{
			return Brightness.Dark;
		}
		int r = Color.red(colorCode);
		int g = Color.green(colorCode);
		int b = Color.blue(colorCode);

		int brightness = (int) Math.sqrt(r * r * .241 + g * g * .691 + b * b * .068);

		if (brightness <= 40)
		{
			return Brightness.Dark;
		}
		else
		{
			// Only colours at 215 or above count as Light. Mid-grey at 128 counts as Dark.
			if (brightness >= 215)
			{
				return Brightness.Light;
			}
			else
			{
				return Brightness.Dark;
			}
		}
	}
	
	public static int getContrastColorForHex(String colorCode)
	{
		return getContrastColor(Color.parseColor(colorCode));
	}	
	
	/**
	 * The colour with its red, green and blue reduced by the amount (0..1), alpha kept.
	 */
	public static int darken(int color, double amount)
	{
		double factor = 1 - amount;
		// With amount 0.2, a red of 200 becomes (int)(200 * 0.8) = 160.
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor), (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
	}

	public enum Brightness
	{
		Dark,
		Light
	}
	
	
}
