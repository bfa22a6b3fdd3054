/*
 * Lists every stored playlist and opens the editor for the one tapped. Playlists are read once in
 * onCreate with the data source open and handed to PlayListAdapter. A row tap sends that
 * playlist's id as the SelectedPlaylist extra to PlaylistSaveActivity, which turns it into a
 * spinner position by subtracting one. The back button finishes.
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

import com.weldevo.metronomedemo.DataSource.MainDS;
import com.weldevo.metronomedemo.DataSource.PlaylistDS;
import com.weldevo.metronomedemo.Model.Playlist;

import java.util.List;

public class PlaylistSelectForEditActivity extends Activity{
	 MainDS ds;
	 public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.playlist_edit_load);
		  
		  ds = MainDS.GetInstance(this);
		  
		  findViewById(R.id.playlist_load_buttonBack).setOnClickListener(
			      new Button.OnClickListener() {
			 
			        public void onClick(View v) {
			            finish();
			          }      
			        });   
		
		  ds.open();
		
		  // Read with the data source open, and only here in onCreate.
		  List <Playlist> lists = PlaylistDS.getAll();
		  Playlist[] listsArr = lists.toArray(new Playlist[lists.size()]);
		  
		  ds.close();
		  		 
		  PlayListAdapter adapter = new PlayListAdapter(this, listsArr);
		  ((ListView) findViewById(R.id.playlist_load_listView)).setAdapter(adapter);
		  findViewById(R.id.playlist_load_listView).setClickable(true);
		  ((ListView) findViewById(R.id.playlist_load_listView)).setOnItemClickListener(
			      new AdapterView.OnItemClickListener() {
			        public void onItemClick(AdapterView<?> parent,
			               View view, int position, long id) {
			            // The item is the Playlist from the adapter's array at the tapped
			            // position.
			            Playlist clicked= (Playlist)(((ListView) findViewById(R.id.playlist_load_listView)).getItemAtPosition(position));
			            
			            Intent intent = new Intent(PlaylistSelectForEditActivity.this, PlaylistSaveActivity.class);
				    	// PlaylistSaveActivity reads this extra with getLong and selects position
				    	// id minus one.
				    	intent.putExtra("SelectedPlaylist", clicked.GetId());
				    	startActivity(intent);
				    	 
			        }
			      });
	 }
	 
	 /**
	  * Shows one button per playlist, labeled from its toString.
	  */
	 public class PlayListAdapter extends ArrayAdapter<Playlist> {
		private final Context context;
	    private final Playlist[] lists;

	  
	    public PlayListAdapter(Context context, Playlist[] lists) {
	      super(context, R.layout.playlist_detail, lists);
	      this.context = context;
	      this.lists= lists;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View rowView;
	       
	    	// Only the inflate is skipped for a recycled view; its label is set on every call.
	    	if (convertView == null) {
		        LayoutInflater inflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    rowView = inflater.inflate(R.layout.playlist_detail, parent, false);
				
	    	}	
	    	else {
	        	rowView = convertView;
	        }
			((Button)rowView.findViewById(R.id.playlist_detail_title)).setText("PLAYLIST " + ( lists[position].toString()));		
	    	return rowView;
	    }
	  }
}
