/*
 * Connects a Unity game to Android's soft keyboard. Init records the Unity object name, builds a
 * hidden WordComposer on the UI thread and starts watching layout passes to report the keyboard
 * height. ShowSoftKeyboard attaches the composer to the activity with a watcher that forwards each
 * text change to Unity. HideSoftKeyboard detaches both, and ClearInput empties the text. All view
 * work is posted to the UI thread, and the three actions return at once on OS versions that
 * CheckOSVersion marks unsupported, so Init must be called first.
 */
package com.jalrelor;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.unity3d.player.UnityPlayer;

public class KeyboardPlugin
{
	/**
	 * Must run before the other methods, since it sets supportedOSVersion and unityObject and is
	 * the only place the composer is created.
	 */
	public void Init(final String gameObject)
	{
		CheckOSVersion();
		
		unityObject = gameObject;
		
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() {
			public void run() {
				wordComposer = new WordComposer(activity, null);
				wordComposer.gameObject = gameObject;
			}});
		
		
		final View activityRootView = activity.getWindow().getDecorView().getRootView();
	    
		// Runs on every layout pass and reports each time the gap is large, so Unity can get
		// repeated open messages while the keyboard stays up, and no message when it closes.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();

		        activityRootView.getWindowVisibleDisplayFrame(r);
		        
		        Display display = activity.getWindowManager().getDefaultDisplay();
		        int displayHeight = display.getHeight();


		        // The gap between the root view height and the visible frame is taken as the
		        // keyboard height. For example, with a display height of 1920 and a gap of 800,
		        // 800 is above 480 and is scaled to 800 * 1280 / 1920 = 533.
		        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		        if (heightDiff > displayHeight/4)
		        { 
		        	// Scale the keyboard height to a 1280-pixel reference screen height
		        	heightDiff = heightDiff  * 1280 / displayHeight;
		            UnityPlayer.UnitySendMessage(gameObject, "OnKeyboardOpen", String.valueOf(heightDiff));
		        }
		    }
		});
	}
	
	private void CheckOSVersion()
	{
		// API level 17 and below are treated as unsupported.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 )
			supportedOSVersion = false;
		else
			supportedOSVersion = true;
	}
	
	public boolean SupportedOS()
	{
		return supportedOSVersion;
	}
	
	public void ShowSoftKeyboard()
	{
		if ( supportedOSVersion == false ) return;
		
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() {
			public void run() {
			      // A null textWatcher means the composer is not attached, so the view and watcher
			      // are added only once per show, and a repeated call only refocuses.
			      if (textWatcher == null)
			      {
			    	  activity.addContentView(wordComposer,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			    	  textWatcher = new TextWatcher(){
				    		@Override
				    		public void onTextChanged(CharSequence s, int start, int before, int count){
				    		}
				    		@Override
				    		public void beforeTextChanged(CharSequence s, int start, int count, int after){
				    		}
				    	   @Override
				    	   public void afterTextChanged(Editable s) {
				    		   UnityPlayer.UnitySendMessage(unityObject, "OnKeyboardInputReceived", s.toString() );
				    	   }           
				      };
				      wordComposer.addTextChangedListener(textWatcher);
			      }
			      // The composer is focused before the keyboard is requested, so input goes to it.
			      wordComposer.setFocusableInTouchMode(true);
			      wordComposer.setFocusable(true);
			      wordComposer.requestFocus();
			      wordComposer.ShowKeyboard();
		}}); 
	}
	
	public void HideSoftKeyboard()
	{
		if ( supportedOSVersion == false ) return;
		
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() {
			public void run() {
				// Detaches only if a show attached it; the watcher is then reset so the next show
				// adds the view again.
				if ( textWatcher != null && wordComposer != null )
				{
					 wordComposer.removeTextChangedListener(textWatcher);
					 ViewGroup group = (ViewGroup) wordComposer.getParent();

					 group.removeView(wordComposer);
					 textWatcher = null;
				}
				wordComposer.HideKeyboard();
		      }}); 
	}
	
	public void ClearInput()
	{
		if ( supportedOSVersion == false ) return;
		
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() {
			public void run() {
				wordComposer.ClearInput();
		      }}); 		
	}
	
	/**
	 * Non-null only while the composer is in the activity's view tree.
	 */
	private TextWatcher textWatcher;
	private WordComposer wordComposer;
	private String unityObject;
	
	private boolean supportedOSVersion;
}
