/*
 * Shows every stored song and returns the tapped one to the caller. Songs are loaded once in
 * onCreate with the data source open. Each row shows the name, or the id when the name is empty,
 * plus tempo, metre and subdivision. Tapping a row sets RESULT_OK with the song's id as the int
 * extra SelectedSong and finishes; PlaylistSaveActivity starts this screen with
 * startActivityForResult and reads that extra. Back finishes without setting a result, and the
 * caller only acts on RESULT_OK.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevo.metronomedemo.DataSource.MainDS;
import com.weldevo.metronomedemo.DataSource.SongDS;
import com.weldevo.metronomedemo.Model.Song;

import java.util.List;

public class PlaylistSongChooseActivity extends Activity {
	 MainDS ds;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.song_list_selectable);
		 ds = MainDS.GetInstance(this);
		 
		 findViewById(R.id.song_list_load_buttonBack).setOnClickListener(
			      new Button.OnClickListener() {
			 
			        public void onClick(View v) {
			            finish();
			          }      
			      });   
		
		 ds.open();
			
		 // Songs are read with the data source open, between open and close.
		 List <Song> songs = SongDS.getAll();
		 Song[] songsArr = SongDS.getAll().toArray(new Song[songs.size()]);		  
		  
		 ds.close();
		  		 
		 SongListAdapter adapter = new SongListAdapter(this, songsArr);
		 ((ListView) findViewById(R.id.song_list_load_listViewSongs)).setAdapter(adapter);
	}
	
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
			    rowView = inflater.inflate(R.layout.song_detail, parent, false);
	    	}
	    	else {
	        	rowView = convertView;
	        }
			
				((TextView)rowView.findViewById(R.id.song_detail_textViewTitle)).setText(("".equals(songs[position].GetName())) ? ("" + songs[position].GetId()) : songs[position].GetName());
				((TextView)rowView.findViewById(R.id.song_detail_tempo)).setText(""+songs[position].GetTempo());
				
				((TextView)rowView.findViewById(R.id.song_detail_metrum)).setText(songs[position].GetMetrumAsFraction());
				((TextView)rowView.findViewById(R.id.song_detail_division)).setText(songs[position].GetSubdivisonText());
			
				// The delete control is hidden because this screen only picks.
				rowView.findViewById(R.id.song_detail_buttonDelete).setVisibility(View.GONE);
				
				// The tag lets the click listener find which song the row stands for.
				rowView.findViewById(R.id.song_detail_clickableEnclosing).setTag(position);
				
				// The enclosing view takes the click itself, so the row acts through this
				// listener.
				rowView.findViewById(R.id.song_detail_clickableEnclosing).setClickable(true);
				rowView.findViewById(R.id.song_detail_clickableEnclosing).setFocusable(true);
				rowView.findViewById(R.id.song_detail_clickableEnclosing)
			        .setOnClickListener((View v) ->{
			        		// The tag holds the position the row was last bound to.
			        		int clickedPosition = (int)v.getTag();
		
				            // The song is looked up through the ListView at the tagged position.
				            Song clicked= (Song)(((ListView) findViewById(R.id.song_list_load_listViewSongs)).getItemAtPosition(clickedPosition));
				            
						    Intent intent = new Intent();
						    // Stored as an int because the caller reads it with getIntExtra and a
						    // -1 default.
						    intent.putExtra("SelectedSong", (int)clicked.GetId());
						    setResult(RESULT_OK, intent);
						    finish();
							}
			        );
	    	return rowView;
	    }
	  }
}
