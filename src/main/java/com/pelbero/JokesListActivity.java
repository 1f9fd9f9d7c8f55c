/*
 * Lists the episode names of one serial, taken from DatabaseAccessor, with a background and image
 * prefix chosen by serial number. Tapping a row runs CheckImageTask, which asks the server for the
 * current dynamic image id. When that id differs from the one saved for the serial, the task
 * downloads the image into the cache. Afterwards it opens MainActivity with the row position,
 * serial and prefix, and then saves the id. The arrow buttons move the list one row from its first
 * visible row.
 */
package com.pelbero;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelbero.flip.DatabaseAccessor;
import com.evlarix.android.social.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class JokesListActivity extends TitlebarActivity {

    private Utils utils;
    int selectedCell = 0;
    /**
     * Replaced by setViewBackground for serials 1 to 6; any other serial keeps this default.
     */
    String imagePrefix="d";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jokes_list);
        utils = new Utils(getApplicationContext());

        Intent i = getIntent();
        // Must be read before setViewBackground, which selects by it; when the extra is missing,
        // serial 1 is used.
        serialNo = i.getIntExtra("serialNo", 1);

        setViewBackground();

        titleText.setVisibility(View.GONE);

        final ListView lv = (ListView) findViewById(R.id.jokesListView);
        DatabaseAccessor da = DatabaseAccessor.getInstance();
        // Adapter rows follow this list's order; the tapped row's position, not an Episode field,
        // becomes jokeNo for MainActivity.
        List<Episode> episodes = da.getJokesList(serialNo);
        List<String> jokesList = new ArrayList<String>();
        for (Episode episode : episodes) {
            jokesList.add(episode.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.joke_list_item, R.id.episodeNme, jokesList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                utils.playTapSound();
                // A new task is made for each tap, since an AsyncTask runs only once. Its
                // constructor shows the progress dialog, so the task must be created on the main
                // thread.
                CheckImageTask checkImageTask = new CheckImageTask(position);
                checkImageTask.execute();

            }
        });

        ImageView upArrowBut = (ImageView) findViewById(R.id.upArrowBut);
        upArrowBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.playTapSound();
                // get current cell
                selectedCell = lv.getFirstVisiblePosition();
                selectedCell--;
                lv.setSelection(selectedCell);
            }
        });

        ImageView downArrowBut = (ImageView) findViewById(R.id.downArrowBut);
        downArrowBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.playTapSound();
                selectedCell = lv.getFirstVisiblePosition();
                selectedCell++;
                lv.setSelection(selectedCell);
            }
        });
    }
    int serialNo;


    void setViewBackground() {

        final ImageView backgroundimage = (ImageView) findViewById(R.id.backgroundImage);
        // A serialNo with no matching case leaves both the background image and imagePrefix
        // unchanged.
        switch (serialNo) {
            case 1:
                backgroundimage.setImageResource(R.drawable.tarak_1);
                imagePrefix="d";
                break;
            case 2:
                backgroundimage.setImageResource(R.drawable.golmaal_1);
                imagePrefix="g";
                break;
            case 3:
                backgroundimage.setImageResource(R.drawable.fir_1);
                imagePrefix="f";
                break;
            case 4:
                backgroundimage.setImageResource(R.drawable.rkl_1);
                imagePrefix="r";
                break;
            case 5:
                backgroundimage.setImageResource(R.drawable.lapata_1);
                imagePrefix="l";
                break;
            case 6:
                backgroundimage.setImageResource(R.drawable.chidiyaghar_1);
                imagePrefix="c";
                break;
        }
    }


    void savePreferences(String checkImageID){
        // Uses one key per serial in the private "comicPrefs" file, for example "checkImage2" for
        // serial 2. commit writes synchronously, and a null id removes the key, as putString does
        // with null.
        SharedPreferences settings = getSharedPreferences("comicPrefs",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("checkImage"+serialNo, checkImageID);
        editor.commit();
    }

    String getPreferences(){
        SharedPreferences settings = getSharedPreferences("comicPrefs",MODE_PRIVATE);
        // Returns "" when no id is stored for this serial, so the first check compares the
        // server's id against "".
        String checkImageID = settings.getString("checkImage"+serialNo, "");
        return checkImageID;
    }
    class CheckImageTask extends AsyncTask<Void, Void, Boolean> {

        int jokeNo;
        String checkImageID;

        /**
         * Shows the progress dialog at construction; onPostExecute dismisses it.
         */
        public CheckImageTask(int jokeNo) {
            progDialog.show();
            this.jokeNo = jokeNo;

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            HttpClient httpclient = new DefaultHttpClient();

            try {
                // The response body is passed through Html.fromHtml to strip markup, leaving the
                // plain-text id that is compared below.
                HttpGet httpGet = new HttpGet(BuildConfig.SERVER_URL + "ImageDownloadCheck?srno="+serialNo);
                HttpResponse response = httpclient.execute(httpGet);
                if (response != null) {
                    String ret = EntityUtils.toString(response.getEntity());
                    checkImageID = Html.fromHtml(ret).toString();
                    // Download the image again only when the server reports a new one
                    if(getPreferences().equals(checkImageID)){
                        return true;
                    }
                    else {
                        ImageDownloaderTask download = new ImageDownloaderTask(true, getApplicationContext());
                        // Runs synchronously inside this background task; a failed download stores
                        // no id, so the next tap tries again. The URL matches the one FlipActivity
                        // hashes to find the cached file.
                        if (download.downloadBitmap(BuildConfig.SERVER_URL + "DownloadImage?srno=" + serialNo) == null)
                            checkImageID = null;
                    }

                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                // After a failure, checkImageID can still be null. onPostExecute ignores the
                // result, so MainActivity opens either way, and saving null clears the stored id.
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // Also reached when the response is null, which leaves checkImageID null.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed before MainActivity starts; the prefix sent is the one chosen in
            // setViewBackground.
            progDialog.dismiss();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);

            intent.putExtra("jokeNo", jokeNo);
            intent.putExtra("serialNo", serialNo);
            intent.putExtra("imagePrefix", imagePrefix);
            startActivity(intent);


            // Saved after MainActivity starts; when the id already matched, this rewrites the same
            // value.
            savePreferences(checkImageID);
            super.onPostExecute(result);
        }

    }
}
