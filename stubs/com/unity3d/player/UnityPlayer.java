/*
 * Only prints each message, where Unity delivers it to the game object.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * A stand-in for Unity's UnityPlayer, which Unity supplies at run time. It holds only what the
 * plugin calls: the activity that the host sets, and UnitySendMessage, which prints each message
 * that Unity would receive as one line on standard output.
 */
public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		System.out.println(gameObject + " " + methodName + " \"" + message + "\"");
	}
}
