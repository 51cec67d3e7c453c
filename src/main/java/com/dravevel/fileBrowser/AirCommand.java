/*
 * Runs the commands an AIR app sends to this native extension, by name. It shows a registration
 * alert, starts the Chooser activity with options taken from the call arguments, closes that
 * activity or reports whether it is open. Chooser results go back to AIR as status events on the
 * stored AS3 context, or as a toast when that context is null. The static activity reference is
 * set on every call and read by the static dispatch methods, so a command must run before a toast
 * can be shown. The first call in a process also deletes the app cache directory.
 */
package com.dravevel.fileBrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.myflashlab.Conversions;

import java.io.File;

public class AirCommand implements FREFunction
{
	private static final int REQUEST_CODE = 6384;
	
	/**
	 * Static, so it stays null only until the first call in the process; that null is what
	 * triggers the cache trim.
	 */
	private static Activity _activity; // this is the activity of AIR
	private boolean isDialogCalled = false;
	private boolean isDialogClicked = false;
	
	private enum commands {isTestVersion, showChooser, forceClose, isOpen}
	
	private void showTestVersionDialog() 
	{
		// The alert shows only when no demo extension is present and this extension's name is not
		// registered.
		if( com.myflashlab.dependency.overrideAir.MyExtension.hasAnyDemoAne() || com.myflashlab.dependency.overrideAir.MyExtension.isAneRegistered(MyExtension.ANE_NAME) )
		{
			// do nothing
		}
		else
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_activity);
			
			// set title
			dialogBuilder.setTitle("DEMO ANE!");
			
			// set dialog message
			dialogBuilder
				.setMessage("The library '"+MyExtension.ANE_NAME+"' is not registered!")
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog,int id) 
					{
						dialog.dismiss();
						isDialogClicked = true;
					}
				  });
			
			AlertDialog myAlert = dialogBuilder.create();				
			myAlert.show();
			
			// Set once the alert is shown; isDialogClicked turns true only after the user presses
			// OK.
			isDialogCalled = true;
		}
	}
	
	@Override
	public FREObject call(FREContext $context, FREObject[] $params) 
	{	
		String command = Conversions.AirToJava_String($params[0]);
		FREObject result = null;
		
		
		// make sure to trim the cache directory of the app
        // any time the entire project starts or restarts
        if ( _activity == null ) {
            trimCache($context.getActivity());
        }
		
		
		
		_activity = $context.getActivity();
		
		// The first argument must match an enum constant exactly, case included, such as
		// "showChooser".
		switch ( commands.valueOf(command) ) 
		{
			case isTestVersion:
			{
				showTestVersionDialog();
				break;
			}
			
			case showChooser:
			{
				// Arguments 1 to 6 are, in order: file type, title, resize flag, width, height and
				// quality.
				Intent intent = new Intent(_activity, Chooser.class);
				
				intent.putExtra("CHOOSER_FILE_TYPE", Conversions.AirToJava_String($params[1]));
				intent.putExtra("CHOOSER_TITLE", Conversions.AirToJava_String($params[2]));
				intent.putExtra("CHOOSER_TO_RESIZE", Conversions.AirToJava_Boolean($params[3]));
				intent.putExtra("CHOOSER_WIDTH", Conversions.AirToJava_Integer($params[4]));
				intent.putExtra("CHOOSER_HEIGHT", Conversions.AirToJava_Integer($params[5]));
				intent.putExtra("CHOOSER_QUALITY", Conversions.AirToJava_Integer($params[6]));
				
				_activity.startActivity(intent);
				
				break;
			}
			
			case forceClose:
			{
				// A non-null static reference means the Chooser activity is open, so closing it
				// here ends the chooser.
				if( Chooser.CHOOSER_ACTIVITY != null ) Chooser.CHOOSER_ACTIVITY.finish();
				break;
			}
			
			case isOpen:
			{
				result = Conversions.JavaToAir_Boolean(Chooser.CHOOSER_ACTIVITY != null);
				break;
			}
			
			default:
			{
				result = Conversions.JavaToAir_String("command not found!");
				break;
			}
		}
		
		return result;
	}
	
	public static void toDispatchFileChooserResult(String $path1, String $path2)
	{
		if( MyExtension.AS3_CONTEXT != null )
		{
			// Both paths travel in one event level joined by a pipe, so "a.jpg" and "b.jpg" arrive
			// as "a.jpg|b.jpg".
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onResult", $path1+"|"+$path2);
		}
		else
		{
			Toast.makeText(_activity, "Your device is currently too busy!",Toast.LENGTH_LONG).show();
		}	
	}
	
	public static void toDispatchFileChooserError(String $err)
	{
		if( MyExtension.AS3_CONTEXT != null )
		{
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onError", $err);
		}
		else
		{
			Toast.makeText(_activity, "File picker window closed!",Toast.LENGTH_SHORT).show();
		}
	}
	
	private static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            // Any exception while deleting is caught and dropped, so a failed trim never stops the
            // command.
            if( dir != null && dir.isDirectory() )
                deleteDir(dir);
        }catch (Exception e) {
        }
    }
	
	private static boolean deleteDir(File dir) {
        if( dir != null && dir.isDirectory() ) {
            String[] children = dir.list();
            // Deletes children depth-first and stops at the first failure, leaving the remaining
            // entries in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir( new File(dir, children[i]) );
                if (!success)
                    return false;
            }
        }
        // Runs after the children are gone, so it removes the now-empty directory itself, or a
        // plain file.
        return dir.delete();
    }
	
	private void toTrace(String $msg)
	{
		// Sends the message to the shared trace helper, tagged with the extension name and this
		// class name.
		com.myflashlab.dependency.overrideAir.MyExtension.toTrace( MyExtension.ANE_NAME ,  getClass().getSimpleName() , $msg);
	}
}
