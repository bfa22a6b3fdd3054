/*
 * Offers four fixed buttons that each load a playlist into TickManager and close the screen. All
 * playlists are read once in onCreate into parr, and buttons a to d map to parr[0] to parr[3] in
 * the order PlaylistDS.getAll returns them. Back closes without loading.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.weldevo.metronomedemo.DataSource.MainDS;
import com.weldevo.metronomedemo.DataSource.PlaylistDS;
import com.weldevo.metronomedemo.Model.Playlist;

import java.util.List;

public class PlaylistLoadBoxesActivity extends Activity {
	
	MainDS ds;
	/**
	 * Filled in onCreate before any listener can fire; button d requires at least four playlists
	 * in this array.
	 */
	Playlist[] parr;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.playlist_load_button);
	    
	    ds = MainDS.GetInstance(this);
	    ds.open();
	    List<Playlist> playlists = PlaylistDS.getAll();
		parr = playlists.toArray(new Playlist[playlists.size()]);
	    ds.close();
	    
	    PlaylistLoadBoxesActivity.this.findViewById(R.id.playlist_load_buttonBack)
		.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
	    
	    PlaylistLoadBoxesActivity.this.findViewById(R.id.playlist_load_pl_a)
	   		.setOnClickListener(new View.OnClickListener() {   
	   			@Override
	   			public void onClick(View v) {
	   				// This activity is passed as the context for loading, then finish returns to
	   				// the previous screen.
	   				TickManager.GetInstance().LoadPlaylist(parr[0], PlaylistLoadBoxesActivity.this);
	    			finish();
	   			}
	   	});
	    
	    PlaylistLoadBoxesActivity.this.findViewById(R.id.playlist_load_pl_b)
			.setOnClickListener(new View.OnClickListener() {   
				@Override
				public void onClick(View v) {
					TickManager.GetInstance().LoadPlaylist(parr[1], PlaylistLoadBoxesActivity.this);
	    			finish();
				}
	   	});
	    
	    PlaylistLoadBoxesActivity.this.findViewById(R.id.playlist_load_pl_c)
			.setOnClickListener(new View.OnClickListener() {   
				@Override
				public void onClick(View v) {
					TickManager.GetInstance().LoadPlaylist(parr[2], PlaylistLoadBoxesActivity.this);
		    		finish();
				}
		});
	    
	    PlaylistLoadBoxesActivity.this.findViewById(R.id.playlist_load_pl_d)
			.setOnClickListener(new View.OnClickListener() {   
				@Override
				public void onClick(View v) {
	    			TickManager.GetInstance().LoadPlaylist(parr[3], PlaylistLoadBoxesActivity.this);
					finish();
				}
		});
	}
}
