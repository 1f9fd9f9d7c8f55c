/*
 * Part of the Facebook stand-in: the error a sign-in listener may be handed.
 */
package com.evlarix.android.social;

public class FacebookError extends RuntimeException {
}
