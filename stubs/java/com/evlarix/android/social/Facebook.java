/*
 * Stand-in for the Facebook sign-in and posting service, which is not rebuilt here: sign-in
 * completes at once with a local token, and requests post nothing anywhere.
 */
package com.evlarix.android.social;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

	private String appId;
	private String accessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		accessToken = "stand-in:" + appId;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		return "";
	}
}
