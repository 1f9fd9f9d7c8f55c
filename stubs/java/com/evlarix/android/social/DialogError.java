package com.evlarix.android.social;

/**
 * Part of the Facebook stand-in: the dialog error a sign-in listener may be handed.
 */
public class DialogError extends Exception {
}
