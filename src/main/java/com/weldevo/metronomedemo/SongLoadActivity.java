/*
 * Lists every saved song and lets the user load one into TickManager or delete it. onCreate opens
 * the database through MainDS, reads all songs via SongDS, closes it and gives the array to
 * SongListAdapter. Each row shows the song name, or its id when the name is empty, along with
 * tempo, metre and subdivision. Tapping a row loads that song and closes the screen. The delete
 * button asks for confirmation, then deletes the song and rebuilds the list with a new adapter.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.metronomedemo.DataSource.MainDS;
import com.weldevo.metronomedemo.DataSource.SongDS;
import com.weldevo.metronomedemo.Model.Song;

import java.util.List;

public class SongLoadActivity extends Activity{
	MainDS ds;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_load);
	
		ds = MainDS.GetInstance(this);
		findViewById(R.id.song_load_buttonBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		// Every SongDS call in this file is made between ds.open and ds.close.
		ds.open();
		List<Song> songs = SongDS.getAll();
		Song[] s =SongDS.getAll().toArray(new Song[songs.size()]);
		ds.close();
		SongListAdapter adapter = new SongListAdapter(this,s);
		((ListView)findViewById(R.id.song_load_listViewSongs)).setAdapter(adapter);
	}

	/**
	 * Row adapter over a fixed Song array; after a delete it is replaced, not updated.
	 */
	public class SongListAdapter extends ArrayAdapter<Song> {
		private final Context context;
		private final Song[] songs;

		public SongListAdapter(Context context, Song[] songs) {
			super(context, R.layout.song_detail, songs);
			this.context=context;
			this.songs=songs;
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView= inflater.inflate(R.layout.song_detail, parent,false);
			}
			// recycled rows are bound again so they show the song at this position
			((TextView)convertView.findViewById(R.id.song_detail_textViewTitle)).setText("".equals(songs[position].GetName()) ? ""+songs[position].GetId() : songs[position].GetName());
			((TextView)convertView.findViewById(R.id.song_detail_tempo)).setText(""+songs[position].GetTempo());
			((TextView)convertView.findViewById(R.id.song_detail_metrum)).setText(songs[position].GetMetrumAsFraction());
			((TextView)convertView.findViewById(R.id.song_detail_division)).setText(songs[position].GetSubdivisonText());
			LinearLayout layout = convertView.findViewById(R.id.song_detail_clickableEnclosing);
			// Rows are recycled, so the position is stored as a tag. Each bind overwrites it, and
			// a click reads the position the row currently shows.
			layout.setTag(position);
			layout.setClickable( true );
			layout.setFocusable( true );
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (int) v.getTag(); 
					Song song = (Song) ((ListView)findViewById(R.id.song_load_listViewSongs)).getItemAtPosition(position);
					TickManager.GetInstance().LoadSongSet(song);
					Toast.makeText(SongLoadActivity.this, R.string.toast_song_loaded, Toast.LENGTH_LONG).show();
					finish();
				}
			});
			convertView.findViewById(R.id.song_detail_buttonDelete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// The position comes from the button's parent row at click time, so it matches
					// the row's current content.
					int itemPosition = ((ListView)findViewById(R.id.song_load_listViewSongs)).getPositionForView((View) v.getParent());
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(SongLoadActivity.this);
					DialogInterface.OnClickListener popupHandler = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Both dialog buttons share this handler, but only the positive one
							// acts; the negative one just lets the dialog close.
							if(which == DialogInterface.BUTTON_POSITIVE){
								ds.open();
								SongDS.delete(songs[itemPosition]);
								List<Song> songs1 = SongDS.getAll();
								Song[] s1 =SongDS.getAll().toArray(new Song[songs1.size()]);
								ds.close();
								// songs is final, so a new adapter over the reloaded array
								// replaces this one.
								SongListAdapter adapter1 = new SongListAdapter(SongLoadActivity.this,s1);
								((ListView)findViewById(R.id.song_load_listViewSongs)).setAdapter(adapter1);
							}
						}
					};
					MyAlertDialog.setMessage(getText(R.string.dialog_song_delete_prompt)+": "+songs[itemPosition].GetName()+"?")
					.setPositiveButton(getText(R.string.dialog_song_delete_yea), popupHandler)
					.setNegativeButton(getText(R.string.dialog_song_delete_nay), popupHandler)
					.show();
					
				}
			});
			return convertView;
		}
	}
}
