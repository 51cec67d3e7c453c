/*
 * Robolectric tests that drive the extension the way the AIR runtime would. setUp builds a host
 * Activity, the extension, its context and the "command" function, and tearDown disposes the
 * extension so the static context does not leak into the next test. A test calls a command through
 * HostExample.call, builds the Chooser that showChooser started, and plays the system picker by
 * answering the chooser's pending activity-for-result. It then reads the status events the context
 * queued, as {code, level}. Destroying each chooser before the next one opens keeps
 * CHOOSER_ACTIVITY from pointing at a stale activity.
 */
package com.dravevel.fileBrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest
{
	private Activity air;
	private MyExtension extension;
	private FREContext context;
	private FREFunction command;
	
	@Before
	public void setUp()
	{
		air = Robolectric.buildActivity(Activity.class).setup().get();
		extension = new MyExtension();
		extension.initialize();
		context = extension.createContext(null);
		// Must come before any command call: the chooser is expected to be started from this
		// Activity, which is where startChooser looks for it.
		context.setActivity(air);
		command = context.getFunctions().get("command");
	}
	
	@After
	public void tearDown()
	{
		// Nulls MyExtension.AS3_CONTEXT so the next test starts without a context from this one.
		extension.dispose();
	}
	
	@Test
	public void createContextHandsOutTheCommandFunctionUntilDispose()
	{
		assertSame(context, MyExtension.AS3_CONTEXT);
		assertTrue(command instanceof AirCommand);
		extension.dispose();
		assertNull(MyExtension.AS3_CONTEXT);
	}
	
	@Test
	public void isTestVersionShowsTheDemoDialogWhileTheLicenceRefuses()
	{
		// The licence stub always refuses, so this call must show the demo dialog.
		HostExample.call(command, context, "isTestVersion");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("DEMO ANE!", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains(MyExtension.ANE_NAME));
	}
	
	@Test
	public void pickedImageIsCopiedAndScaledWithinTheBounds() throws Exception
	{
		File photo = writeImage("photo.png", 300, 100);
		ActivityController<Chooser> chooser = showChooser("image/*", true);
		
		// Chooser's onCreate has already launched the wrapped picker intent; the checks confirm it
		// wraps GET_CONTENT with the type, the title and the openable category.
		ShadowActivity.IntentForResult request = shadowOf(chooser.get()).getNextStartedActivityForResult();
		Intent target = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
		assertEquals("Pick", request.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
		assertEquals("image/*", target.getType());
		assertTrue(target.hasCategory(Intent.CATEGORY_OPENABLE));
		
		// The onResult level is "copyPath|resizedPath", and index 1 holds the level.
		String[] paths = pick(chooser, photo)[1].split("\\|");
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(paths[0]).toPath()));
		assertEquals(new File(air.getCacheDir(), "photo.png"), new File(paths[0]));
		byte[] jpeg = Files.readAllBytes(new File(paths[1]).toPath());
		// FF D8 is the JPEG start-of-image marker, which proves compress wrote JPEG even though
		// the source was PNG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		BufferedImage scaled = ImageIO.read(new File(paths[1]));
		// 300x100 fitted into 60x60 scales by min(0.2, 0.6) = 0.2, which gives 60x20.
		assertEquals(60, scaled.getWidth());
		assertEquals(20, scaled.getHeight());
		// The source is filled with 0xFFD020, so the centre pixel must keep a high red channel
		// after scaling and JPEG loss.
		assertTrue(new Color(scaled.getRGB(30, 10)).getRed() > 200);
		assertTrue(chooser.get().isFinishing());
	}
	
	@Test
	public void secondPathIsEmptyWithoutResize() throws Exception
	{
		String[] event = pick(showChooser("*/*", false), writeImage("photo.png", 30, 10));
		assertEquals("onResult", event[0]);
		// Without resize the second path is empty, so the level ends in a bare "|".
		assertEquals(new File(air.getCacheDir(), "photo.png").getAbsolutePath() + "|", event[1]);
	}
	
	@Test
	public void cancelledPickerOrFailedCopySendsAnError() throws Exception
	{
		ActivityController<Chooser> chooser = showChooser("*/*", false);
		// A cancel with null data must take the error path and still finish the chooser.
		shadowOf(chooser.get()).receiveResult(shadowOf(chooser.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("onError", context.takeStatusEvent()[0]);
		assertTrue(chooser.get().isFinishing());
		// Destroyed so that CHOOSER_ACTIVITY is cleared before the next chooser opens.
		chooser.pause().stop().destroy();
		
		// This file is never written, so openInputStream fails and its message names the file.
		String[] event = pick(showChooser("*/*", false), new File(air.getFilesDir(), "missing.png"));
		assertEquals("onError", event[0]);
		assertTrue(event[1].contains("missing.png"));
	}
	
	@Test
	public void isOpenIsTrueOnlyWhileTheChooserLives()
	{
		// The expected answer follows CHOOSER_ACTIVITY: false before any chooser, true while one
		// lives, false after destroy.
		assertFalse(HostExample.call(command, context, "isOpen").getAsBool());
		ActivityController<Chooser> chooser = showChooser("*/*", false);
		assertTrue(HostExample.call(command, context, "isOpen").getAsBool());
		chooser.pause().stop().destroy();
		assertFalse(HostExample.call(command, context, "isOpen").getAsBool());
	}
	
	@Test
	public void forceCloseFinishesTheOpenChooser()
	{
		// The first call runs with no chooser open and must not throw.
		HostExample.call(command, context, "forceClose");
		ActivityController<Chooser> chooser = showChooser("*/*", false);
		HostExample.call(command, context, "forceClose");
		assertTrue(chooser.get().isFinishing());
		chooser.pause().stop().destroy();
	}
	
	@Test
	public void withoutAContextResultAndErrorFallBackToToasts() throws Exception
	{
		ActivityController<Chooser> cancelled = showChooser("*/*", false);
		File photo = writeImage("photo.png", 30, 10);
		ActivityController<Chooser> picked = showChooser("*/*", false);
		// Disposing while both choosers are still waiting leaves no context, so the test expects
		// both outcomes to show as toasts and no event to reach the old context.
		extension.dispose();
		
		shadowOf(cancelled.get()).receiveResult(shadowOf(cancelled.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("File picker window closed!", ShadowToast.getTextOfLatestToast());
		shadowOf(picked.get()).receiveResult(shadowOf(picked.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals("Your device is currently too busy!", ShadowToast.getTextOfLatestToast());
		assertNull(context.takeStatusEvent());
	}
	
	@Test
	public void onlyTheFirstCallOfARunEmptiesTheCacheDir() throws Exception
	{
		// Resetting AirCommand's private static _activity makes the next call act as the first of
		// a run. The test relies on that field name and expects only that first call to empty the
		// cache dir.
		Field activity = AirCommand.class.getDeclaredField("_activity");
		activity.setAccessible(true);
		activity.set(null, null);
		
		File old = new File(air.getCacheDir(), "old.png");
		Files.write(old.toPath(), new byte[] {1});
		HostExample.call(command, context, "isOpen");
		assertFalse(old.exists());
		
		Files.write(new File(air.getCacheDir(), "old.png").toPath(), new byte[] {1});
		HostExample.call(command, context, "isOpen");
		assertTrue(old.exists());
	}
	
	private File writeImage(String $name, int $width, int $height) throws Exception
	{
		// The image is a solid colour, so any pixel of a scaled copy has a known expected colour.
		BufferedImage image = new BufferedImage($width, $height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < $width; x++)
			for (int y = 0; y < $height; y++)
				image.setRGB(x, y, 0xFFD020);
		File file = new File(air.getFilesDir(), $name);
		ImageIO.write(image, "png", file);
		return file;
	}
	
	private ActivityController<Chooser> showChooser(String $type, boolean $resize)
	{
		// The arguments are type, title, resize, a 60x60 bound and quality 90.
		HostExample.call(command, context, "showChooser", $type, "Pick", $resize, 60, 60, 90);
		return HostExample.startChooser(air);
	}
	
	/** The picker answers with $file; returns the status event that followed. */
	private String[] pick(ActivityController<Chooser> $chooser, File $file)
	{
		Intent request = shadowOf($chooser.get()).getNextStartedActivityForResult().intent;
		shadowOf($chooser.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile($file)));
		// The chooser finished in onActivityResult; destroying it clears CHOOSER_ACTIVITY before
		// the queued event is read.
		$chooser.pause().stop().destroy();
		return context.takeStatusEvent();
	}
}
