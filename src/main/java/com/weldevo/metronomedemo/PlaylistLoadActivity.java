/*
 * Shows every saved playlist in a list; tapping one hands it to TickManager.LoadPlaylist and
 * closes the screen. The playlists are read once in onCreate between ds.open and ds.close and
 * copied into an array that backs PlayListAdapter, so the list does not refresh while the screen
 * stays open. The back button closes without loading anything.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.content.Context;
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

public class PlaylistLoadActivity extends Activity {
	
	MainDS ds;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.playlist_load);
	    
	    ds = MainDS.GetInstance(this);
	    
	    PlaylistLoadActivity.this.findViewById(R.id.playlist_load_buttonBack)
		.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
	    
	    ds.open();
	    // Reading happens inside the open/close pair, so afterwards the adapter holds only
	    // in-memory Playlist objects.
	    List<Playlist> playlists = PlaylistDS.getAll();
		Playlist[] parr = playlists.toArray(new Playlist[playlists.size()]);
	    ds.close();
	    
	    PlayListAdapter adapter = new PlayListAdapter(PlaylistLoadActivity.this, parr);
	    ((ListView) PlaylistLoadActivity.this.findViewById(R.id.playlist_load_listView)).setAdapter(adapter);
	    
	    findViewById(R.id.playlist_load_listView).setClickable(true);
	    ((ListView) findViewById(R.id.playlist_load_listView)).setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
		    	// The tapped item is read back from the list by position, which follows the array
		    	// order given to the adapter.
		    	Playlist listielement = (Playlist) ( (ListView) findViewById(R.id.playlist_load_listView))
		    		.getItemAtPosition(position);
				
				TickManager.GetInstance().LoadPlaylist(listielement, PlaylistLoadActivity.this);
				finish();
			}
	    });
	    
	}
	

	/**
	 * Fills each row of the playlist layout with a button labelled "PLAYLIST " plus the playlist's
	 * toString text.
	 */
	public class PlayListAdapter extends ArrayAdapter<Playlist> {
		
		private final Context context;
	    private final Playlist[] lists;

	    public PlayListAdapter(Context context, Playlist[] lists) {
	        super(context, R.layout.playlist_detail, lists);
	        this.context = context;
	        this.lists = lists;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	    	// Recycled rows are reused and only their label is reset; new rows are inflated
	    	// unattached, since ListView adds them itself.
	    	if (convertView == null) {
       
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.playlist_detail, parent, false);
	    	}
	        
	        Button button_name = convertView.findViewById(R.id.playlist_detail_title);
	    
	        button_name.setText("PLAYLIST " + lists[position].toString());
	         	
	    	return convertView;
	    }
	}
}
