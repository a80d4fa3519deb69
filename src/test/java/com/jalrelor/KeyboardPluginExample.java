/*
 * Runs the plugin once under Robolectric, end to end. It registers an activity as Unity's and
 * initialises the plugin for the Chat object, then shows the keyboard. It types, deletes and
 * presses Done through the field's input connection, and finally clears and hides the field, with
 * every message printed as it is sent.
 */
package com.jalrelor;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;

/**
 * Does Unity's part: calls the plugin as a Unity script would, and types as an input method would,
 * since Robolectric has none. UnityPlayer prints each message that the plugin sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPluginExample
{
	@Test
	public void run()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		
		KeyboardPlugin plugin = new KeyboardPlugin();
		plugin.Init("Chat");
		System.out.println("SupportedOS: " + plugin.SupportedOS());
		plugin.ShowSoftKeyboard();
		
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// ShowSoftKeyboard appends the field as the content view's last child, so it is fetched
		// from there.
		WordComposer field = (WordComposer) content.getChildAt(content.getChildCount() - 1);
		InputConnection input = field.onCreateInputConnection(new EditorInfo());
		input.commitText("hello", 1);
		// commitText with cursor position 1 leaves the cursor after "hello", so this release
		// deletes the "o".
		input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		input.performEditorAction(EditorInfo.IME_ACTION_DONE);
		
		plugin.ClearInput();
		plugin.HideSoftKeyboard();
	}
}
