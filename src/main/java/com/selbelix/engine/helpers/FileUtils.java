/*
 * Reads and writes files in the app's internal files directory and in the asset bundle, and
 * decodes bitmaps at a requested size through DensityUtils. The read helpers swallow I/O errors
 * and return null or false. copyStreamToFile lets errors propagate after closing its streams.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
	/**
	 * Returns null when the asset cannot be opened or read, otherwise whatever decodeStreamScaled
	 * returns.
	 */
	public static Bitmap loadBitmapFromAssets(String name, Context c, int targetWidth, int targetHeight, int devicePixelWidth)
	{
		Bitmap bitmap = null;
		InputStream in = null;

		try
		{
			in = c.getAssets().open(name);

			bitmap = DensityUtils.decodeStreamScaled(in, targetWidth, targetHeight, devicePixelWidth);
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (in != null) 
			{
				try 
				{
					in.close();
				} 
				catch (IOException e) 
				{
				}
			}
		}

		return bitmap;
	}

	public static File getFile(String fileName, Context c) 
	{
		return new File(c.getFilesDir(), fileName);
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory.
	 */
	public static void deleteRecursively(File f) 
	{
		if (!f.exists())
			return;
		
		if(f.isDirectory()) 
		{
			for(File c : f.listFiles())
				deleteRecursively(c);
		}
		f.delete();
	}

	public static void copyStreamToFile(InputStream source, String target, Context c, boolean closeSource) 
		throws IOException 
	{
		OutputStream out = null;

		try 
		{
			File output = getFile(target, c);
			// false truncates an existing file instead of appending to it.
			out = new BufferedOutputStream(new FileOutputStream(output, false));

			byte[] buffer = new byte[4096];
			for (int bytesRead = source.read(buffer); bytesRead != -1; bytesRead = source.read(buffer))
				out.write(buffer, 0, bytesRead);

			out.flush();
		} 
		finally 
		{
			// The output stream is closed in every case, but the source only when the caller hands
			// it over with closeSource.
			if (closeSource) 
			{
				try 
				{
					source.close();
				} 
				catch (IOException e) 
				{
				}
			}

			if (out != null) 
			{
				try 
				{
					out.close();
				} 
				catch (IOException e) 
				{
				}
			}
		}
	}

	public static Bitmap loadBitmapFromFile(String fileName, Context c, int targetWidth, int targetHeight, int devicePixelWidth) 
	{
		Bitmap bitmap = null;
		InputStream in = null;

		// A missing file yields null without opening a stream.
		if (getFile(fileName, c).exists()) 
		{
			try 
			{
				File file = getFile(fileName, c);
				in = new BufferedInputStream(new FileInputStream(file));

				bitmap = DensityUtils.decodeStreamScaled(in, targetWidth, targetHeight, devicePixelWidth);
			} 
			catch (IOException e) 
			{
			} 
			finally 
			{
				if (in != null) 
				{
					try 
					{
						in.close();
					} 
					catch (IOException e) 
					{
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * An asset counts as present if it can be opened; any exception counts as absent.
	 */
	public static boolean assetExists(String fileName, Context c) 
	{
		boolean exists = false;
		try 
		{
			InputStream is = c.getAssets().open(fileName);
			is.close();
			exists = true;
		} 
		catch (Exception e) { }

		return exists;
	}

	public static void deleteFile(String fileName, Context c) {
		deleteRecursively(getFile(fileName, c));
	}
}
