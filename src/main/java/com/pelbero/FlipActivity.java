/*
 * Shows the most-viewed episodes of one serial as pages in a FlipViewController. onCreate turns
 * the intent's integer list into Episode objects, computes two screen-scaled layout sizes and
 * picks the cached or bundled dynamic image. Only after that does it attach MyBaseAdapter, whose
 * getView reads all of these values. Each page loads one raw image resource, chosen by page parity
 * and episode index, and the flip-end listener keeps index in step with the visible page. The
 * comment button opens a dialog; its view-comments action first probes the server with
 * NetworkCheckTask and starts ShowCommentsActivity only if that probe succeeds.
 */
package com.pelbero;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.pelbero.flip.DatabaseAccessor;
import com.pelbero.flip.FlipEndListener;
import com.pelbero.flip.FlipViewController;
import com.evlarix.android.parsers.MostViewdParser;
import com.evlarix.android.social.ShareActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class FlipActivity extends ShareActivity {
    /**
     * Created in onCreate and added to the flipViewContainer layout; it also receives the
     * activity's resume and pause calls.
     */
    private FlipViewController flipView;
    /**
     * Page sizes are computed once in onCreate from the display. params1 is twice the height of
     * params2, so the single tall image matches the combined height of the half image plus the
     * dynamic banner.
     */
    LinearLayout.LayoutParams params1;
    LinearLayout.LayoutParams params2;
    ProgressDialog progDialog;
    /**
     * Caches the child views of one inflated page so recycled pages skip findViewById; it is
     * stored as the page view's tag.
     */
    public static class ViewHolder {
        ImageView image1;
        ImageView image2;
        ImageView dynamic;
        View firstImageLay;
        View dynamicLay;
    }

    private class MyBaseAdapter extends BaseAdapter {

        private LayoutInflater inflater;


        /**
         * The context is used only to obtain a LayoutInflater.
         */
        private MyBaseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One page per Episode, so list must be filled before this adapter is attached.
            return (list.size());
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Episode; code that needs the episode reads list
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            Episode episode = list.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                // A page is inflated only when there is no view to recycle. The layout params and
                // background are applied just once here because they are the same for every page.
                convertView = inflater.inflate(R.layout.l1, viewGroup, false);
                holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
                holder.image1.setLayoutParams(params1);
                holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
                holder.image2.setLayoutParams(params2);
                holder.dynamic = (ImageView) convertView.findViewById(R.id.dynamic);
                holder.dynamic.setLayoutParams(params2);
                holder.firstImageLay = convertView.findViewById(R.id.firstImageLay);
                holder.dynamicLay = convertView.findViewById(R.id.dyanmicLay);

                convertView.setBackgroundColor(0xffeef2f5);

                convertView.setTag(holder);
            } else {
                // For a recycled view, the holder set as its tag on creation supplies the child
                // views.
                holder = (ViewHolder) convertView.getTag();
            }

            // Even pages show the full-height image, odd pages the half image with the dynamic banner
            if (position % 2 == 0) {
                holder.firstImageLay.setVisibility(View.VISIBLE);
                holder.dynamicLay.setVisibility(View.GONE);
                // The resource name is the prefix plus 2·index−1; with prefix "d" and episode
                // index 3 this loads raw/d5.
                holder.image1.setImageURI(Uri.parse("android.resource://" + packageName + "/raw/" + imagePrefix + ((episode.index * 2) - 1)));
            } else {
                holder.dynamicLay.setVisibility(View.VISIBLE);
                holder.firstImageLay.setVisibility(View.GONE);
                // The odd branch loads 2·index, so episode index 3 loads raw/d6. Because parity
                // follows the page position, each episode shows only one of its two images.
                holder.image2.setImageURI(Uri.parse("android.resource://" + packageName + "/raw/" + imagePrefix + episode.index * 2));
                // Every odd page shows the same banner Uri, chosen once in onCreate.
                holder.dynamic.setImageURI(dynamicImageUri);
            }

            return convertView;
        }
    }

    MostViewdParser parser;

    String packageName;
    int jokeNo, serialNo;
    RatingBar ratingBar;
    int lastIndex;
    DatabaseAccessor da;
    Serial serial;
    /**
     * Either a file in the cache directory or a bundled raw resource, as decided in onCreate.
     */
    Uri dynamicImageUri;

    List<Episode> list;
    public DashboardActivity dbact;
    public NetworkCheckTask nct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progDialog = new ProgressDialog(this);
        progDialog.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 0);
        progDialog.setMessage("Loading...");

        Intent i = getIntent();
        // Falls back to serial 1 when the intent carries no serialNo.
        serialNo = i.getIntExtra("serialNo", 1);
        list = new ArrayList<Episode>();
        // The intent must carry a non-empty "mostViewedList": the loop reads it directly, and
        // list.get(0) below needs at least one entry.
        ArrayList<Integer> mostViewdList = getIntent().getIntegerArrayListExtra("mostViewedList");
        for (Integer integer : mostViewdList) {
            Episode ep = new Episode();
            ep.index = integer;
            // Each Episode gets only its index and the serial number as text; its other fields
            // stay unset.
            ep.serial = "" + serialNo;
            list.add(ep);
        }
        // jokeNo and lastIndex start at the first episode's index, index at twice it, as onFlipEnd sets it.
        jokeNo = list.get(0).index;
        lastIndex = jokeNo;
        index = list.get(0).index * 2;
        da = DatabaseAccessor.getInstance();
        // The accessor must know this serialNo, since its prefix names every raw image this screen
        // loads.
        serial = da.getSerialAt(serialNo);
        imagePrefix = serial.prefix;
        packageName = getApplication().getPackageName();
        // Use the downloaded image from the cache if present, otherwise the bundled one
        String dynamicImage = BuildConfig.SERVER_URL + "DownloadImage?srno=" + serialNo;
        // The cache file name is the decimal hashCode of the download URL. ImageDownloaderTask
        // uses the same naming when it saves the file, so an image stored there is found here.
        String filename = String.valueOf(dynamicImage.hashCode());
        File f = new File(getCacheDir(), filename);
        if (f.exists()) {
            dynamicImageUri = Uri.fromFile(f);
        } else {
            dynamicImageUri = Uri.parse("android.resource://" + packageName + "/raw/dynamic" + imagePrefix);
        }
        flipView = new FlipViewController(this);
        flipView.setBackgroundColor(getResources().getColor(R.color.greyBackground));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int dispWidth = display.getWidth();
        // Page height is scaled from a 320-wide reference: 205 units, or 195 on displays whose
        // height-to-width ratio is below 1.6.
        int dispHt = 205;
        int width = 320;
        float ratio = (float) display.getHeight() / dispWidth;
        if (ratio < 1.6)
            dispHt = 195;
        // The multiplication happens before the division, so integer division truncates only once.
        // For a 480×800 display the ratio is about 1.67, giving 205·480/320 = 307, so params2 is
        // 480×307 and params1 is 480×614.
        int desiredHt = dispHt * dispWidth / width;
        params2 = new LinearLayout.LayoutParams(dispWidth, desiredHt);
        params1 = new LinearLayout.LayoutParams(dispWidth, desiredHt * 2);
        // The views looked up below exist only once this layout is inflated, so the lookups must
        // follow this call.
        setContentView(R.layout.main);

        flipView.setAdapter(new MyBaseAdapter(getApplicationContext()));
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setVisibility(View.GONE);
        LinearLayout flipViewContainer = (LinearLayout) findViewById(R.id.flipViewContainer);
        // The flip view is created in code and inserted into the layout's container.
        flipViewContainer.addView(flipView);

        ImageView backBut = (ImageView) findViewById(R.id.backBut);
        backBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.playTapSound();
                finish();
            }
        });

        ImageView homeBut = (ImageView) findViewById(R.id.homeBut);
        homeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.playTapSound();
                // Opens the dashboard and finishes this screen, so the screen is not kept behind
                // it.
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ImageView shareJokeBut = (ImageView) findViewById(R.id.shareBut);
        shareJokeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.playTapSound();
                sharebut.performClick();
            }
        });

        ImageView commentBut = (ImageView) findViewById(R.id.commentBut);
        commentBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.playTapSound();
                commentDialog();
            }
        });

        flipView.setFlipEndListener(new FlipEndListener() {
            @Override
            public void onFlipEnd(int position) {
                // Keeps index at twice the shown episode's index, the same rule onCreate applies
                // to the first episode; position must be a valid list position.
                index = list.get(position).index * 2;

            }
        });
    }

    void commentDialog() {
        // A full-screen translucent dialog with post, view and cancel buttons; every button
        // dismisses it after acting.
        final Dialog alertDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        alertDialog.setContentView(R.layout.comment_dialogh);
        Button postComment = (Button) alertDialog.findViewById(R.id.postCommentBut);
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.playTapSound();

                // Posting opens PostCommentActivity at once, with no reachability check.
                Intent intent = new Intent(getApplicationContext(), PostCommentActivity.class).putExtra("serialNo", serialNo);
                startActivity(intent);

                alertDialog.dismiss();
            }
        });

        Button showComment = (Button) alertDialog.findViewById(R.id.viewCommentBut);
        showComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.playTapSound();
                Intent intent = new Intent(getApplicationContext(), ShowCommentsActivity.class).putExtra("serialNo", serialNo);
                // The task probes the server off the main thread and starts the intent only on
                // success; the dialog is dismissed without waiting for the result.
                NetworkCheckTask nct = new NetworkCheckTask(intent);
                nct.execute();
                alertDialog.dismiss();
            }
        });

        Button cancelBut = (Button) alertDialog.findViewById(R.id.cancelBut);
        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.playTapSound();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity's resume and pause on to the flip view.
        flipView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flipView.onPause();
    }

    /**
     * Runs a one-shot reachability probe and then starts its stored intent. An AsyncTask instance
     * can be executed only once, so a new task is made for each tap.
     */
    class NetworkCheckTask extends AsyncTask<Void, Void, Boolean> {

        Intent intent;

        public NetworkCheckTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Runs on a worker thread, because the probe does network I/O, which Android does not
            // allow on the main thread.
            return isNetworkAvailable();
        }


        boolean isNetworkAvailable() {
            boolean connected = false;
                try {
                    // Any IOException while opening or reading index.jsf, including an unknown
                    // host, leaves connected false.
                    URL url = new URL(BuildConfig.SERVER_URL + "index.jsf");
                    HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
                    urlConnect.getContent();
                    urlConnect.disconnect();
                    connected = true;
                }
                catch (UnknownHostException e){
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            return connected;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread. On success it starts the stored intent; otherwise it shows
            // a short toast and starts nothing.
            if(result){
                startActivity(intent);
            }
            else{
                Toast.makeText(getApplicationContext(), "Please check your Internet connection or your Internet is not working", Toast.LENGTH_SHORT).show();

            }
        }

    }

}
