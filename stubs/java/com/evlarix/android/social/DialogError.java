/*
 * Part of the Facebook stand-in: the dialog error a sign-in listener may be handed.
 */
package com.evlarix.android.social;

public class DialogError extends Exception {
}
