/*
 * Checks the plugin and its WordComposer field by reading the lines UnityPlayer prints. Each test
 * initialises the plugin for a Chat object and shows the field. It then drives the field through
 * its input connection or key events and compares the captured lines and the field text. setUp
 * must run first so that the activity, content view and output capture exist. sent() drains the
 * capture, so each assertion sees only the messages sent since the previous one.
 */
package com.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.unity3d.player.UnityPlayer;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPluginTest
{
	private Activity activity;
	private ViewGroup content;
	private KeyboardPlugin plugin;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	/**
	 * Kept so tearDown can put the real standard output back after each test.
	 */
	private final PrintStream standardOutput = System.out;
	
	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Set before the plugin is used, as a Unity host would do.
		UnityPlayer.currentActivity = activity;
		plugin = new KeyboardPlugin();
		// Autoflush makes each printed message readable by sent() as soon as it is sent.
		System.setOut(new PrintStream(output, true));
	}
	
	@After
	public void tearDown()
	{
		System.setOut(standardOutput);
	}
	
	/** What UnityPlayer printed since the last call, a line a message. */
	private String sent()
	{
		String messages = output.toString();
		output.reset();
		return messages;
	}
	
	private WordComposer showField()
	{
		plugin.ShowSoftKeyboard();
		return (WordComposer) content.getChildAt(content.getChildCount() - 1);
	}
	
	private boolean keyboardShown()
	{
		// Robolectric's shadow InputMethodManager records whether soft input was last shown or
		// hidden.
		return shadowOf((InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}
	
	@Test
	public void typingSendsTheWholeTextAndDeletesOnKeyRelease()
	{
		plugin.Init("Chat");
		WordComposer field = showField();
		assertSame(content, field.getParent());
		assertTrue(field.isFocused());
		assertTrue(keyboardShown());
		
		InputConnection input = field.onCreateInputConnection(new EditorInfo());
		input.commitText("he", 1);
		input.commitText("llo", 1);
		// Each commit reports the field's whole text, not only the committed piece.
		assertEquals("Chat OnKeyboardInputReceived \"he\"\nChat OnKeyboardInputReceived \"hello\"\n", sent());
		
		field.setSelection(2);
		// A key press alone is not handled and changes nothing; deletion happens only on release.
		assertFalse(input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
		assertEquals("hello", field.getText().toString());
		assertTrue(input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)));
		// With the cursor at 2, after "he", the release removes the "e".
		assertEquals("hllo", field.getText().toString());
		assertTrue(input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL)));
		// Forward delete removes the "l" after the cursor, turning "hllo" into "hlo".
		assertEquals("hlo", field.getText().toString());
		assertEquals("Chat OnKeyboardInputReceived \"hllo\"\nChat OnKeyboardInputReceived \"hlo\"\n", sent());
	}
	
	@Test
	public void doneSendsTheTextAndEmptiesTheField()
	{
		plugin.Init("Chat");
		WordComposer field = showField();
		InputConnection input = field.onCreateInputConnection(new EditorInfo());
		input.commitText("hi", 1);
		// Discards the typing messages so the next assertion sees only what Done sends.
		sent();
		
		input.performEditorAction(EditorInfo.IME_ACTION_DONE);
		// Emptying the field is reported in turn as an input of the empty text.
		assertEquals("Chat OnKeyboardTextSend \"\"\nChat OnKeyboardInputReceived \"\"\n", sent());
		assertEquals("", field.getText().toString());
	}
	
	@Test
	public void backIsCaughtBeforeTheInputMethod()
	{
		plugin.Init("Chat");
		WordComposer field = showField();
		
		// Back is consumed before the input method sees it and reported as a state change; other
		// keys pass through unreported.
		assertTrue(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Chat OnKeyboardStateChanged \"bypass back button while game\"\n", sent());
		assertFalse(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals("", sent());
	}
	
	@Test
	public void hideDetachesTheFieldUntilShownAgain()
	{
		plugin.Init("Chat");
		WordComposer field = showField();
		field.onCreateInputConnection(new EditorInfo());
		
		plugin.HideSoftKeyboard();
		assertNull(field.getParent());
		assertFalse(keyboardShown());
		field.setText("x");
		// While the field is detached, text changes send no message.
		assertEquals("", sent());
		// A second hide while already hidden must not throw, and the keyboard stays hidden.
		plugin.HideSoftKeyboard();
		assertFalse(keyboardShown());
		
		// Showing again reattaches the same field with its text kept, so committing "y" after "x"
		// reports "xy".
		assertSame(field, showField());
		assertSame(content, field.getParent());
		EditorInfo info = new EditorInfo();
		field.onCreateInputConnection(info).commitText("y", 1);
		assertEquals("defaultInputmode=korean", info.privateImeOptions);
		assertEquals("Chat OnKeyboardInputReceived \"xy\"\n", sent());
	}
	
	@Test
	public void clearInputEmptiesTheField()
	{
		plugin.Init("Chat");
		WordComposer field = showField();
		field.setText("hi");
		
		plugin.ClearInput();
		assertEquals("", field.getText().toString());
	}
	
	@Test
	public void keyboardHeightIsScaledToA1280PixelScreen()
	{
		plugin.Init("Chat");
		View decor = activity.getWindow().getDecorView();
		int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		decor.layout(0, 0, decor.getWidth(), displayHeight + displayHeight / 4);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		// Growing the layout by a quarter of the display height is expected to send no message.
		assertEquals("", sent());
		
		decor.layout(0, 0, decor.getWidth(), displayHeight + 300);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		// 300 pixels more is expected to report the keyboard as open with the scaled height.
		assertEquals("Chat OnKeyboardOpen \"817\"\n", sent());
	}
	
	@Test
	public void nothingIsShownBeforeInitOrOnSdk17()
	{
		int children = content.getChildCount();
		plugin.ShowSoftKeyboard();
		// ShowSoftKeyboard before Init adds no view.
		assertEquals(children, content.getChildCount());
		
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
		try
		{
			plugin.Init("Chat");
			assertFalse(plugin.SupportedOS());
			plugin.ShowSoftKeyboard();
			assertEquals(children, content.getChildCount());
		}
		finally
		{
			// Restored in finally so the re-Init below runs at the real SDK level even if an
			// assertion fails.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		
		plugin.Init("Chat");
		// Support follows the SDK level in force when Init runs again.
		assertTrue(plugin.SupportedOS());
	}
}
