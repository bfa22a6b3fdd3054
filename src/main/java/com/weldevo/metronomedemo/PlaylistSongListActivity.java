/*
 * Shows the songs of the playlist TickManager currently holds and loads the tapped one for
 * playing. onCreate reads that playlist's songs and label from TickManager, so a current playlist
 * must be set before this screen opens. Rows are numbered from one; the playing song is
 * highlighted and the others alternate backgrounds. Tapping a row passes its position to
 * TickManager.LoadSongFromPlaylist, shows a toast and closes. The edit button opens
 * PlaylistSaveActivity without extras, so the editor starts on the same current playlist.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.metronomedemo.DataSource.MainDS;
import com.weldevo.metronomedemo.Model.Song;

import java.util.List;

public class PlaylistSongListActivity extends Activity{
	
	 MainDS ds;
	 public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.playlist_list);
		  
		  ds = MainDS.GetInstance(this);
		  
		  findViewById(R.id.playlist_list_back).setOnClickListener(
			      new Button.OnClickListener() {
			 
			        public void onClick(View v) {
			            finish();
			          }      
			      });  

		  findViewById(R.id.playlist_list_edit).setOnClickListener(
			      new Button.OnClickListener() {
			 
			        public void onClick(View v) {
			        	// With no extras, the editor selects TickManager's current playlist.
			        	Intent intent = new Intent(PlaylistSongListActivity.this, PlaylistSaveActivity.class);
				    	startActivity(intent);
			          }      
			      });  
		
		  ds.open();
				
		  // List indices here are the positions later passed to LoadSongFromPlaylist, so row 0
		  // loads the first song.
		  List <Song> singleList = TickManager.GetInstance().GetCurrentPlaylist().GetSongsList();
		  Song[] songsArr = singleList.toArray(new Song[singleList.size()]);

		  ds.close();

		  SongListAdapter adapter = new SongListAdapter(this, songsArr);
		  ((TextView)findViewById(R.id.playlist_list_listenum)).setText(TickManager.GetInstance().GetCurrentPlaylist().toString());
		  
		  ((ListView) findViewById(R.id.playlist_list_listView)).setAdapter(adapter);
		  findViewById(R.id.playlist_list_listView).setClickable(false);
		  ((ListView) findViewById(R.id.playlist_list_listView)).setOnItemClickListener(
			      new AdapterView.OnItemClickListener() {
			        public void onItemClick(AdapterView<?> parent,
			               View view, int position, long id) {
			            // Negative positions are ignored before reaching TickManager.
			            if (position < 0) return ;
			            
			            // The row position is used as the song's index in the current playlist.
			            TickManager.GetInstance().LoadSongFromPlaylist(position);
			            
			            // The toast uses the application's context, so it keeps showing
			            // after this screen finishes.
			            Toast.makeText(MetronomeApplication.getAppContext(), R.string.toast_playlist_songloaded, Toast.LENGTH_LONG).show();
			            finish();
			        }
			      }
			      );         	 
	 }
	 

		
		/**
		 * Rows for the current playlist, with numbering and playback highlight.
		 */
		public class SongListAdapter extends ArrayAdapter<Song> {
			private final Context context;
		    private final Song[] songs;
		  
		    public SongListAdapter(Context context, Song[] songs) {
		      super(context, R.layout.song_detail, songs);
		      this.context = context;
		      this.songs= songs;
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	View rowView;
		       
		    	if (convertView == null) {
			        LayoutInflater inflater = (LayoutInflater) context
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    // Rows are built from the song_listed_element layout.
				    rowView = inflater.inflate(R.layout.song_listed_element, parent, false);
		    	}
		    	else 
		        	rowView = convertView;
					((TextView)rowView.findViewById(R.id.song_listed_title)).setText(("".equals(songs[position].GetName())) ? ("" + songs[position].GetId()) : songs[position].GetName());
					((TextView)rowView.findViewById(R.id.song_listed_number)).setText("" + (position + 1));
					
					// The song being played gets the selected background and shows its note icon.
					// Other rows hide the icon and alternate backgrounds by even and odd position.
					if (TickManager.GetInstance().GetCurrentPlayedSong() == position) {
						rowView.findViewById(R.id.song_listed_enclosing).setBackgroundResource(R.drawable.listed_selected_background);
						rowView.findViewById(R.id.song_listed_note).setVisibility(View.VISIBLE);
					}
					else {
						rowView.findViewById(R.id.song_listed_note).setVisibility(View.GONE);
						// Even positions get one background and odd the other, so rows 0 and 2
						// match and row 1 differs.
						if (position % 2 == 0)	rowView.findViewById(R.id.song_listed_enclosing).setBackgroundResource(R.drawable.listed_0_background);
						else	rowView.findViewById(R.id.song_listed_enclosing).setBackgroundResource(R.drawable.listed_1_background);
					}
					
					// The row is tagged with its position. The highlight and numbering above are
					// set again each time the row is bound.
					rowView.setTag(position);
		    
		    	return rowView;
		    }
		  }
}
