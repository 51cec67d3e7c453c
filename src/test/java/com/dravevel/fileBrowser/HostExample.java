/*
 * Plays both the AIR runtime and Android for one scripted run of the extension, reading its inputs
 * from system properties. It checks the licence, opens a chooser, answers the picker with -Dpick
 * or a cancel, and reports isOpen before and after. It then opens a second chooser and closes it
 * with forceClose. Each command's Boolean result is printed, and queued status events are drained
 * and printed with the size and image dimensions of each path. call and startChooser are shared
 * with FileBrowserTest.
 */
package com.dravevel.fileBrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the AIR runtime and Android for one run of the extension:
 * mvn -B test -Dtest=HostExample -Dpick=example/photo.png -Dresize=true -Dwidth=64 -Dheight=64 -Dquality=80
 * Inputs: -Dtype, -Dtitle, -Dpick (none: the user backs out), -Dresize, -Dwidth, -Dheight, -Dquality.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
	@Test
	public void run() throws Exception
	{
		// the AIR runtime: the app's Activity, then the extension and its context
		Activity air = Robolectric.buildActivity(Activity.class).setup().get();
		MyExtension extension = new MyExtension();
		extension.initialize();
		FREContext context = extension.createContext(null);
		// The Activity must be set before any command that opens a chooser, because startChooser
		// reads the chooser's intent from it.
		context.setActivity(air);
		FREFunction command = context.getFunctions().get("command");
		
		print("isTestVersion", call(command, context, "isTestVersion"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		
		// An empty value means the user backs out of the picker.
		String pick = System.getProperty("pick", "");
		print("showChooser", showChooser(command, context));
		// Chooser's onCreate opens the picker at once, so the request read below is already
		// pending.
		ActivityController<Chooser> chooser = startChooser(air);
		print("isOpen", call(command, context, "isOpen"));
		
		// the system picker answers with the picked file, or a cancel
		ShadowActivity.IntentForResult request = shadowOf(chooser.get()).getNextStartedActivityForResult();
		Intent target = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println("picker: " + request.intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + ", type " + target.getType() + ", answer " + (pick.isEmpty() ? "cancel" : pick));
		if( pick.isEmpty() ) shadowOf(chooser.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		else shadowOf(chooser.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pick))));
		// Only a chooser that called finish is destroyed; if it is still alive, the isOpen printed
		// next stays true.
		destroyIfFinished(chooser);
		print("isOpen", call(command, context, "isOpen"));
		printEvents(context);
		
		print("showChooser", showChooser(command, context));
		chooser = startChooser(air);
		print("isOpen", call(command, context, "isOpen"));
		// forceClose should finish the chooser, which destroyIfFinished then tears down.
		print("forceClose", call(command, context, "forceClose"));
		destroyIfFinished(chooser);
		print("isOpen", call(command, context, "isOpen"));
		printEvents(context);
		
		// Nulls MyExtension.AS3_CONTEXT, ending the run.
		extension.dispose();
	}
	
	/** Calls the extension's function with ActionScript values made from $args. */
	static FREObject call(FREFunction $command, FREContext $context, Object... $args)
	{
		FREObject[] params = new FREObject[$args.length];
		for (int i = 0; i < $args.length; i++)
		{
			if( $args[i] instanceof Boolean ) params[i] = FREObject.newObject((Boolean) $args[i]);
			else if( $args[i] instanceof Integer ) params[i] = FREObject.newObject((Integer) $args[i]);
			else params[i] = FREObject.newObject((String) $args[i]);
		}
		return $command.call($context, params);
	}
	
	/** Creates the Chooser that the AIR app's Activity started, from its started intent. */
	static ActivityController<Chooser> startChooser(Activity $air)
	{
		// getNextStartedActivity consumes the started intent, so each showChooser call pairs with
		// exactly one startChooser.
		return Robolectric.buildActivity(Chooser.class, shadowOf($air).getNextStartedActivity()).setup();
	}
	
	private static FREObject showChooser(FREFunction $command, FREContext $context)
	{
		return call($command, $context, "showChooser", System.getProperty("type", "*/*"), System.getProperty("title", "Pick a file"),
			Boolean.parseBoolean(System.getProperty("resize", "false")), Integer.getInteger("width", 0), Integer.getInteger("height", 0), Integer.getInteger("quality", 80));
	}
	
	private static void destroyIfFinished(ActivityController<Chooser> $chooser)
	{
		if( $chooser.get().isFinishing() ) $chooser.pause().stop().destroy();
	}
	
	private static void print(String $name, FREObject $result)
	{
		// Every non-null result is read as a Boolean.
		System.out.println($name + " -> " + (($result == null) ? "null" : $result.getAsBool()));
	}
	
	private static void printEvents(FREContext $context) throws Exception
	{
		// Drains the queue oldest first until takeStatusEvent gives null.
		for (String[] event = $context.takeStatusEvent(); event != null; event = $context.takeStatusEvent())
		{
			System.out.println("status event: " + event[0] + " \"" + event[1] + "\"");
			if( !event[0].equals("onResult") ) continue;
			// "copy|" splits to just the copy path, because split drops trailing empty strings;
			// the isEmpty check skips the empty first path of a level that starts with "|".
			for (String path : event[1].split("\\|"))
			{
				if( path.isEmpty() ) continue;
				// ImageIO.read gives null for a file that is not an image, so only its size is
				// printed.
				BufferedImage image = ImageIO.read(new File(path));
				System.out.println("  " + path + ": " + new File(path).length() + " bytes" + ((image == null) ? "" : ", " + image.getWidth() + "x" + image.getHeight()));
			}
		}
	}
}
