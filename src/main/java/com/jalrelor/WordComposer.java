/*
 * Provides an invisible single-line text field that takes soft keyboard input for the game. It is
 * fully transparent and ignores touches. It reports the Done action and the Back key to the Unity
 * object named in gameObject. ShowKeyboard and HideKeyboard drive the system input method manager.
 * onCreateInputConnection wraps each new input connection so that releasing a delete key edits the
 * text.
 */
package com.jalrelor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

class WordComposer extends EditText {
	/**
	 * Name of the Unity object that gets this view's messages; KeyboardPlugin assigns it after
	 * construction.
	 */
	public String gameObject;
    public WordComposer(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setBackgroundColor(Color.TRANSPARENT);
        setPrivateImeOptions("defaultInputmode=korean");
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        
        // Zero alpha hides the field while it can still hold focus and receive typed text.
        setAlpha(0.0f);
        
        setOnEditorActionListener(new TextView.OnEditorActionListener() {

        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        	   // On Done, Unity gets an empty payload and the text is cleared; returning true
        	   // consumes the action, and any other action returns false for default handling.
        	   if (actionId == EditorInfo.IME_ACTION_DONE) {
        		   UnityPlayer.UnitySendMessage(gameObject, "OnKeyboardTextSend", "");
        		   v.setText("");
        	       return true;
        	   }
        	   return false;
        	}

        }); 

        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
       // Consumes every touch without calling super, so EditText's own touch handling never runs.
       return true;
    }
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// No action check is made, so one Back press sends a message for both its down and up
		// events. Returning true stops the input method from using Back to close the keyboard.
		if ( event.getKeyCode() ==  KeyEvent.KEYCODE_BACK)
		 {
			 UnityPlayer.UnitySendMessage(this.gameObject, "OnKeyboardStateChanged", "bypass back button while game");
		     return true;
		 }
		 else
			 return false;
	}
		
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	     // Applies the same Back interception as dispatchKeyEventPreIme.
	     if ( keyCode ==  KeyEvent.KEYCODE_BACK)
	     {
	         UnityPlayer.UnitySendMessage(this.gameObject, "OnKeyboardStateChanged", "bypass back button while game");
	         return true;
	     }
	     else
	    	 return false;
	}
	
	public void ShowKeyboard()
	{
		Activity activity = UnityPlayer.currentActivity;
		InputMethodManager inputMethodManager =
				(InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED asks for the keyboard even when the system would not show it on its own.
			inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
	}
	
	public void HideKeyboard()
	{
		Activity activity = UnityPlayer.currentActivity;
		InputMethodManager inputMethodManager =
				(InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			  // Hides by the decor view's window token, which covers the whole activity window
			  // rather than only this view.
			  inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
	
	public void ClearInput()
	{
		this.setText("");
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// These values match the input type and Done option set in the constructor.
		outAttrs.actionLabel = null;
		outAttrs.label = "Composer";
		outAttrs.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
		
		// The wrapper is built anew around each connection from super, which also fills outAttrs.
		mInputConnection = new EditableInputConnection(super.onCreateInputConnection(outAttrs), true);
		
		mInputConnection.mEditText = this;
		return mInputConnection;
	}
	
	/**
	 * Holds the most recent wrapper; each new connection replaces it.
	 */
	private EditableInputConnection mInputConnection;
	
	public class EditableInputConnection extends InputConnectionWrapper
	{
	    public EditText mEditText;

	    public EditableInputConnection(InputConnection target, boolean mutable) {
	        super(target, mutable);
	    }

	    // Translates delete key releases into text deletions; other key events are consumed without effect
	    @Override
	    public boolean sendKeyEvent(KeyEvent event) 
	    {
	        // Only a key release acts, so one press deletes one character: Delete removes one
	        // before the cursor (1, 0), and Forward Delete removes one after it (0, 1).
	        if (event.getAction() == KeyEvent.ACTION_UP) 
	        {
	        	 if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
	        	 {
		            super.deleteSurroundingText(1, 0);
		            return true;
	              }
	        	  else if (event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL)
	        	  {
		            super.deleteSurroundingText(0, 1);
		            return true;
	        	  }
	        }
	        return false;
	    }
	}
}
