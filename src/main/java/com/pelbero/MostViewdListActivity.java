/*
 * Lists six serials with name and thumbnail. Tapping one fetches that serial's most-viewed
 * episodes with MostViewdParser on a background thread and keeps up to ten that fall within a
 * per-serial episode limit. It then opens FlipActivity with that serial and the kept episode
 * numbers. ParseTask writes the activity's list and mostViewedList fields, and onPostExecute
 * filters list into mostViewedList.
 */
package com.pelbero;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbero.flip.DatabaseAccessor;
import com.evlarix.android.parsers.MostViewdParser;
import com.evlarix.android.social.Utils;

import java.util.ArrayList;
import java.util.List;

public class MostViewdListActivity extends TitlebarActivity {
	List<Episode> list;
	ArrayList<Integer> mostViewedList;
	ListView listView;
	private Utils utils;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.show_comments);
		utils = new Utils(getApplicationContext());
		findViewById(R.id.commentsBgImage).setVisibility(View.GONE);
		titleText.setText("Most Viewed");
		titleText.setTextSize(22);
		View rootLay=findViewById(R.id.rootLay);
		rootLay.setBackgroundColor(getResources().getColor(R.color.greyBackground));
		listView=(ListView)findViewById(R.id.listView1);
		listView.setAdapter(new MyBaseAdapter(getApplicationContext()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				utils.playTapSound();
				ParseTask task=new ParseTask(position + 1);
				task.execute();
			}
		});
		
	}
	
	private class MyBaseAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		DatabaseAccessor da;

		private MyBaseAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			da=DatabaseAccessor.getInstance();
		}

		@Override
		public int getCount() {
			// Fixed at six rows. Row position p shows serial p + 1 from DatabaseAccessor.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.most_viewd_item, null);
			ImageView mostViewdImage = (ImageView) view
					.findViewById(R.id.mostViewdImage);
			TextView mostViewdTxt = (TextView) view.findViewById(R.id.mostViewdText);
			mostViewdTxt.setText(da.getSerialAt(position + 1).name);
			switch (position + 1) {
			case 1:
				mostViewdImage.setImageResource(R.drawable.tarak_thumb);
				break;
			case 2:
				mostViewdImage.setImageResource(R.drawable.chidiya_thumb);
				break;
			case 3:
				mostViewdImage.setImageResource(R.drawable.fir_thumb);
				break;
			case 4:
				mostViewdImage.setImageResource(R.drawable.rk_thumb);
				break;
			case 5:
				mostViewdImage.setImageResource(R.drawable.lapata_thumb);
				break;
			case 6:
				mostViewdImage.setImageResource(R.drawable.golmal_thumb);
				break;
			default:
				break;
			}
			return view;
		}
	}

	class ParseTask extends AsyncTask<Void, Void, Void> {
		private MostViewdParser parser;
		private int serialNo;
		
		// List positions 2 and 6 map to swapped serial numbers.
		public ParseTask(int serialNo) {
			if(serialNo == 2)
				this.serialNo = 6;
			else if(serialNo == 6)
				this.serialNo = 2;
			else 
				this.serialNo = serialNo;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDialog.show();
			parser = new MostViewdParser();
			// Resetting the list here means each tap starts from an empty result.
			mostViewedList = new ArrayList<Integer>();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The views of the serial whose limits and pages are used below.
			list = parser.parse(serialNo);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progDialog.dismiss();
			int s1=0,s2=0,s3=0,s4=0,s5=0,s6=0;
			// Only the counter for this task's serial changes. Entries are taken in parser order
			// until ten pass the limit; for serial 3 with indexes 3, 18, 12, it keeps 3 and 12 and
			// skips 18.
			for(Episode ep : list) {
				switch (serialNo) {
				case 1:
					if(s1<10 && ep.index<=4) {
						mostViewedList.add(ep.index);
						s1++;
					}
					break;

				case 2:
					if(s2<10 && ep.index<=8) {
						mostViewedList.add(ep.index);
						s2++;
					}
					break;

				case 3:
					if(s3<10 && ep.index<=16) {
						mostViewedList.add(ep.index);
						s3++;
					}
					break;

				case 4:
					if(s4<10 && ep.index<=10) {
						mostViewedList.add(ep.index);
						s4++;
					}
					break;

				case 5:
					if(s5<10 && ep.index<=20) {
						mostViewedList.add(ep.index);
						s5++;
					}
					break;

				case 6:
					if(s6<10 && ep.index<=20) {
						mostViewedList.add(ep.index);
						s6++;
					}
					break;
				}
			}
			// An empty result, whether from no data or from every index exceeding the limit, gives
			// the toast and opens nothing.
			if(mostViewedList.size() == 0)
				Toast.makeText(getApplicationContext(), "Sab ke comics server is not reachable", Toast.LENGTH_SHORT).show();
			else {
				Intent intent = new Intent(getApplicationContext(), FlipActivity.class).putExtra("serialNo", serialNo);
				intent.putIntegerArrayListExtra("mostViewedList", mostViewedList);
				startActivity(intent);
			}
		}
	}
}
