/*
 * Collects a name and a comment and posts them for one serial as form fields to the server's
 * Comments endpoint. onCreate reads the serialNo extra and sets the title; serials 6 and 2 get
 * fixed titles, and others get the DatabaseAccessor name in upper case. The post button checks
 * that both fields are filled, then runs PostTask. PostTask shows the progress bar, sends the form
 * on a worker thread, hides the bar, shows a toast, and closes the screen on success.
 */
package com.pelbero;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelbero.flip.DatabaseAccessor;
import com.evlarix.android.social.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PostCommentActivity extends TitlebarActivity {

	EditText nameEdit, commentEdit;
	String name, comment;
	int serialNo;
	private Utils utils;
	
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.comment_add);
		utils = new Utils(getApplicationContext());
		// Defaults to serial 1 when the extra is absent.
		serialNo = getIntent().getIntExtra("serialNo", 1);
		DatabaseAccessor da = DatabaseAccessor.getInstance();
		if(serialNo == 6)
			titleText.setText("CHIDIYAGHAR");
		else if(serialNo == 2)
			titleText.setText("GOLMAAL HAI BHAI SAB GOLMAAL HAI");
		else
			titleText.setText(da.getSerialAt(serialNo).name.toUpperCase());
		
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		commentEdit = (EditText) findViewById(R.id.commentEdit);
		Button postBut = (Button) findViewById(R.id.postCommentBut);

		postBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.playTapSound();
				name = nameEdit.getText().toString();
				comment = commentEdit.getText().toString();
				// Only exactly empty text is refused; a field of spaces passes.
				if (!name.equals("") && !comment.equals("")) {
					PostTask task = new PostTask();
					task.execute();
				} else
					Toast.makeText(getApplicationContext(),
							"Please enter all the fields", Toast.LENGTH_SHORT)
							.show();
			}
		});
	}

	class PostTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progBar.setVisibility(View.VISIBLE);
			progBar.bringToFront();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			try {

				HttpParams httpParams = new BasicHttpParams();

				httpParams.setParameter("comment", comment);
				httpParams.setParameter("name", name);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("comment", comment));
				// The server field is "username" even though the local value is name; srno carries
				// the serial number as text.
				nameValuePairs.add(new BasicNameValuePair("username", name));
				nameValuePairs.add(new BasicNameValuePair("srno", serialNo + ""));

				HttpPost httppost = new HttpPost(
						BuildConfig.SERVER_URL + "Comments");
				// UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
				// body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Only a 2xx status counts as success; any other status or a thrown exception makes
				// the task return false.
				HttpResponse response = httpclient.execute(httppost);
				if (response != null) {
					EntityUtils.toString(response.getEntity());
					if (response.getStatusLine().getStatusCode() / 100 != 2)
						return false;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs on every path, including the early returns, so the client's connections are
				// released.
				httpclient.getConnectionManager().shutdown();
			}
			// Reached when no exception was thrown and either the status was 2xx or the response
			// was null.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progBar.setVisibility(View.GONE);
			if (result) {
				Toast.makeText(getApplicationContext(),
						"Comment posted successfully", Toast.LENGTH_SHORT)
						.show();
				// Closing the activity on success leaves the screen that opened it.
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Failed to post the comment", Toast.LENGTH_SHORT)
						.show();

			}
			super.onPostExecute(result);
		}
	}
}
