/*
 * Runs one file pick for AirCommand. onCreate records the activity in CHOOSER_ACTIVITY, reads the
 * picker type, title and resize options from its launching intent, and opens the system chooser.
 * When the picker answers, onActivityResult copies the content into the cache dir and, if asked,
 * writes a scaled JPEG beside it. It then reports both paths, or an error message, to AirCommand
 * and finishes, and onDestroy clears CHOOSER_ACTIVITY.
 */
package com.dravevel.fileBrowser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system file picker and hands the picked file back to AirCommand.
 */
public class Chooser extends Activity
{
	private static final int REQUEST_CODE = 6384;
	
	public static Activity CHOOSER_ACTIVITY; // the open chooser, null while none is open
	
	/**
	 * These are read in onCreate and used only by resize; width, height and quality are 0 when the
	 * intent lacks them.
	 */
	private boolean toResize;
	private int width;
	private int height;
	private int quality;
	
	@Override
	protected void onCreate(Bundle $savedInstanceState)
	{
		super.onCreate($savedInstanceState);
		// Set before the picker opens and kept until onDestroy, so CHOOSER_ACTIVITY is non-null
		// for the chooser's whole life.
		CHOOSER_ACTIVITY = this;
		
		Intent intent = getIntent();
		toResize = intent.getBooleanExtra("CHOOSER_TO_RESIZE", false);
		width = intent.getIntExtra("CHOOSER_WIDTH", 0);
		height = intent.getIntExtra("CHOOSER_HEIGHT", 0);
		quality = intent.getIntExtra("CHOOSER_QUALITY", 0);
		
		Intent target = new Intent(Intent.ACTION_GET_CONTENT);
		target.setType(intent.getStringExtra("CHOOSER_FILE_TYPE"));
		target.addCategory(Intent.CATEGORY_OPENABLE);
		
		startActivityForResult(Intent.createChooser(target, intent.getStringExtra("CHOOSER_TITLE")), REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int $requestCode, int $resultCode, Intent $data)
	{
		super.onActivityResult($requestCode, $resultCode, $data);
		
		// A back-out, a cancel and an answer without a URI all count as no pick; $requestCode is
		// not checked.
		if( $resultCode != RESULT_OK || $data == null || $data.getData() == null )
		{
			AirCommand.toDispatchFileChooserError("No file was picked!");
		}
		else
		{
			try
			{
				File picked = copyToCache($data.getData());
				// resize gives null for content that does not decode as an image, and that is
				// reported as an empty second path.
				File resized = toResize ? resize(picked) : null;
				
				AirCommand.toDispatchFileChooserResult(picked.getAbsolutePath(), (resized == null) ? "" : resized.getAbsolutePath());
			}
			catch (Exception e)
			{
				// Errors from copying or resizing are reported by their message; a missing source
				// file, for instance, gives a message that names that file.
				AirCommand.toDispatchFileChooserError(e.getMessage());
			}
		}
		
		// Every path reaches this, so the chooser closes after one answer.
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		CHOOSER_ACTIVITY = null;
		super.onDestroy();
	}
	
	/**
	 * Copies the picked content into the cache dir under the picked file's name.
	 */
	private File copyToCache(Uri $uri) throws Exception
	{
		String name = $uri.getLastPathSegment();
		Cursor cursor = getContentResolver().query($uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
		if( cursor != null )
		{
			if( cursor.moveToFirst() ) name = cursor.getString(0);
			cursor.close();
		}
		
		File file = new File(getCacheDir(), name);
		InputStream in = getContentResolver().openInputStream($uri);
		OutputStream out = new FileOutputStream(file);
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while ( (count = in.read(buffer)) != -1 )
			{
				out.write(buffer, 0, count);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
		
		return file;
	}
	
	/**
	 * Writes a JPEG copy scaled to fit within width x height, keeping the aspect ratio.
	 * Returns null when the file is no image.
	 */
	private File resize(File $picked) throws Exception
	{
		Bitmap bitmap = BitmapFactory.decodeFile($picked.getAbsolutePath());
		if( bitmap == null ) return null;
		
		// The smaller ratio fits both bounds: 300x100 in 60x60 gives min(0.2, 0.6) = 0.2, so
		// 60x20. Smaller images are scaled up, and bounds of 0 end as 1x1 through Math.max.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		
		// For photo.png this writes resized_photo.png.jpg next to the copy.
		File file = new File(getCacheDir(), "resized_" + $picked.getName() + ".jpg");
		OutputStream out = new FileOutputStream(file);
		try
		{
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		finally
		{
			out.close();
		}
		
		return file;
	}
}
