package com.evlarix.android.social;

/**
 * Part of the Facebook stand-in: the error a sign-in listener may be handed.
 */
public class FacebookError extends RuntimeException {
}
