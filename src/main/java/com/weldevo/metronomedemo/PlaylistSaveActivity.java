/*
 * Edits which songs a playlist holds and in what order, then writes that list back to the
 * database. A spinner picks the playlist, and each selection reloads selectedSongs from storage
 * and redraws the list. The add button starts PlaylistSongChooseActivity for a result, and
 * onActivityResult appends the returned song at the end. Row buttons in SongListAdapter move or
 * delete entries in selectedSongs, then rebuild the adapter. Save deletes the chosen playlist's
 * stored song links and recreates one per song in list order, so the stored order matches the
 * screen.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevo.metronomedemo.DataSource.MainDS;
import com.weldevo.metronomedemo.DataSource.PlaylistDS;
import com.weldevo.metronomedemo.DataSource.PlaylistSongDS;
import com.weldevo.metronomedemo.DataSource.SongDS;
import com.weldevo.metronomedemo.Model.Playlist;
import com.weldevo.metronomedemo.Model.Song;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSaveActivity extends Activity{
	
	
	SongListAdapter adapter = null;
	/**
	 * In-memory list being edited. It stays null until the spinner's first selection fills it, and
	 * every edit changes it before save writes it out.
	 */
	List<Song> selectedSongs;
	/**
	 * Request code for the song chooser, matched again in onActivityResult.
	 */
	public static final int SONG_SELECT = 4563;
	/**
	 * Fetched again in several callbacks; every database read or write here sits between ds.open()
	 * and ds.close().
	 */
	MainDS ds;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
	  ds = MainDS.GetInstance(this);
      if (requestCode == SONG_SELECT && resultCode == RESULT_OK){
    	  // -1 is the fallback when the extra is missing, so it marks a failed pick.
    	  int songId = data.getIntExtra("SelectedSong", -1) ;
    	  if (songId == -1) {
    		  Toast.makeText(this, "Error during song selection - please try again", Toast.LENGTH_SHORT).show();
    		  return ;
    	  }
    	  
    	  ds.open();
    	 
    	  Song picked = SongDS.getById(songId);
    	  // The new song's order is the current size, which puts it last: with three songs (orders
    	  // 0 to 2) it gets 3.
    	  picked.SetOrder(selectedSongs.size());
    	  selectedSongs.add(picked); 
    	  ds.close();
    	  // Rebuilds the adapter so the new row and the song count appear.
    	  redrawSongList();
    	  Toast.makeText(this, R.string.toast_playlist_songadded, Toast.LENGTH_LONG).show();
      }
	}
	
	@Override
	protected void onResume() {
		ds = MainDS.GetInstance(this);
		super.onResume();
	}
	
	/**
	 * Playlist last loaded by the spinner listener.
	 */
	Playlist currentPlaylist;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_save);
		ds = MainDS.GetInstance(this);
		
		
		 findViewById(R.id.playlist_save_buttonSave).setOnClickListener(

			      (View v) -> {
			    	  // A spinner position becomes a playlist id by adding one, the same mapping
			    	  // used when setting the selection below: position 0 saves to id 1.
			    	  int id =((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).getSelectedItemPosition() + 1;
			    	  ds.open();
			    	  // Old links are removed first so the recreated rows replace the playlist's
			    	  // content instead of adding to it; an empty list leaves the playlist with no
			    	  // songs.
			    	  PlaylistSongDS.deleteByPlaylist(id); 
			    	  
			    	  for (int i = 0; i < selectedSongs.size(); i++){
			    		  // Each song is stored with its order value, so the saved order follows
			    		  // the values kept by the reorder and delete methods.
			    		  PlaylistSongDS.create(id, selectedSongs.get(i).GetId(), selectedSongs.get(i).GetOrder());
			    	  }
			    	  ds.close();
			    	  Toast.makeText(this, R.string.toast_playlist_save, Toast.LENGTH_LONG).show();
			    	  finish();
				}
		      );
		
		 findViewById(R.id.playlist_save_buttonAddSong).setOnClickListener(

			      (View v) -> {
				    	 	Intent intent = new Intent();
				            intent.setClass(PlaylistSaveActivity.this,PlaylistSongChooseActivity.class);
				            // The picked song comes back through onActivityResult under
				            // SONG_SELECT.
				            startActivityForResult(intent,SONG_SELECT);
				}
		      );
		 
		 findViewById(R.id.playlist_save_listViewSongs).setClickable(false);
		 
		 ds.open();
		 // Spinner entries follow getAll's order; since positions are turned into ids by adding
		 // one, this order is what ties each position to a playlist.
		 List <Playlist> lists = PlaylistDS.getAll();
		 String [] listsName = new String[lists.size()];
		 
		 for (int i = 0; i < listsName.length; i++){
			 listsName[i] = lists.get(i).toString();
		 }
		 ds.close();
		 
		 findViewById(R.id.playlist_save_choosePlaylist).setClickable(true);
		((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setAdapter(new PlaylistAdapter((Spinner)findViewById(R.id.playlist_save_choosePlaylist),this,android.R.layout.simple_spinner_item,listsName));
		 
		
		// An explicit SelectedPlaylist extra wins; with no extras, or with 0 (getLong's result for
		// a missing key), the playlist TickManager holds is shown, or the first one if it has
		// none. An extra of 3 selects position 2.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			 if (TickManager.GetInstance().GetCurrentPlaylist() == null)
				((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection(0);
			 else 
				((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection((int)TickManager.GetInstance().GetCurrentPlaylist().GetId() - 1);
		 }
		else { 
			long selectedPl = extras.getLong("SelectedPlaylist");
			if (selectedPl == 0) {
				 if (TickManager.GetInstance().GetCurrentPlaylist() == null)
					((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection(0);
				 else 
					((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection((int)TickManager.GetInstance().GetCurrentPlaylist().GetId() - 1);
			}
			else 
				((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setSelection((int)selectedPl - 1);
		}
		
		 ((Spinner) findViewById(R.id.playlist_save_choosePlaylist)).setOnItemSelectedListener(
				    
			new AdapterView.OnItemSelectedListener() {

			    // Also fires for the initial selection, which is what first fills selectedSongs;
			    // picking another playlist replaces the list and drops unsaved edits.
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	ds = MainDS.GetInstance(PlaylistSaveActivity.this);
			    	ds.open();
			    	// Same position-plus-one mapping as the save button.
			    	currentPlaylist = PlaylistDS.getById(position + 1); 
			    	selectedSongs = currentPlaylist.GetSongsList();
			    	ds.close();
			    	redrawSongList();
			    }

			   

			    public void onNothingSelected(AdapterView<?> parent) {
			    }           
			});
		 		 
	}
	
	/**
	 * Builds a fresh adapter from an array snapshot of selectedSongs, so it must be called after
	 * every change to the list. The count is blank and the title reads no-song when empty,
	 * singular for one song, plural otherwise.
	 */
	private void redrawSongList(){
    	adapter = new SongListAdapter(PlaylistSaveActivity.this, selectedSongs.toArray(new Song[selectedSongs.size()]));
    	((ListView) findViewById(R.id.playlist_save_listViewSongs)).setAdapter(adapter);	
    	   	
    	TextView title = findViewById(R.id.playlist_save_song_title);
    	
    	if (selectedSongs.size() == 0){
    		((TextView) findViewById(R.id.playlist_save_song_count)).setText("");
    		title.setText(R.string.playlist_song_nosong);
    	}
    	else {
        	((TextView) findViewById(R.id.playlist_save_song_count)).setText(""+ selectedSongs.size());
        	if (selectedSongs.size() == 1)
        		title.setText(R.string.playlist_song_song);
        	else
        		title.setText(R.string.playlist_song_songs);
    	}    	    	
    }
	
	/**
	 * Swaps a song with the one above and moves their order values by one each: at position 2 with
	 * orders 1 and 2, the upper song gets 2 and the lower 1, then both trade slots. Position 0
	 * returns early since nothing is above it.
	 */
	private void reorderSongUp(int position){
		if (position == 0)	return ;
		
		selectedSongs.get(position - 1).SetOrder(selectedSongs.get(position - 1).GetOrder() + 1);
		selectedSongs.get(position).SetOrder(selectedSongs.get(position).GetOrder() - 1);
		
		Song temp = selectedSongs.get(position - 1);
		selectedSongs.set(position - 1, selectedSongs.get(position));
		selectedSongs.set(position, temp);
	}
	
	
	/**
	 * Mirror of reorderSongUp; the last position returns early since nothing is below it.
	 */
	private void reorderSongDown(int position){
		if (position == selectedSongs.size() - 1)	return ;
		
		selectedSongs.get(position + 1).SetOrder(selectedSongs.get(position + 1).GetOrder() - 1);
		selectedSongs.get(position).SetOrder(selectedSongs.get(position).GetOrder() + 1);
		
		Song temp = selectedSongs.get(position + 1);
		selectedSongs.set(position + 1, selectedSongs.get(position));
		selectedSongs.set(position, temp);
	}
	
	/**
	 * Removes the song and renumbers the rest from 0, so orders stay dense: deleting index 1 of
	 * A(0), B(1), C(2) leaves A(0), C(1). The caller redraws afterwards.
	 */
	private void deleteSong(int position){
		selectedSongs.remove(position);
		
		List<Song> temp = new ArrayList<Song>(); 
		int i = 0;
		for (Song s : selectedSongs){
			s.SetOrder(i ++);
			temp.add(s);
		}
		selectedSongs = temp;
		
		Toast.makeText(PlaylistSaveActivity.this, R.string.toast_playlist_songdeleted, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Pairs a row index with its song inside SongListAdapter.
	 */
	static public class ViewHolder {
		Song song;
	}
	
	/**
	 * Rows for the edited list, each with move-up, move-down and delete controls acting on
	 * selectedSongs.
	 */
	public class SongListAdapter extends ArrayAdapter<Song> {
		private final Context context;
		public final ViewHolder[] holders;

		
		public SongListAdapter(Context context, Song[] songs) {
			super(context, R.layout.song_detail_orderable_minimal, songs);
			this.context = context;
            // One holder per song, at the same index as the adapter position.
            holders = new ViewHolder[songs.length];
            for (int i = 0; i < songs.length; i++){
            	holders[i] = new ViewHolder();
            	holders[i].song = songs[i];	            	
            }
            
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;

            // Only the inflate depends on convertView. Row text, tags, visibilities and listeners
            // are set on every call, so a recycled row shows the position it is bound to now.
            if (convertView == null) {
		        LayoutInflater inflater = (LayoutInflater) context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        rowView = inflater.inflate(R.layout.song_detail_orderable_minimal, parent, false);
            }
            else 
            	rowView = convertView;
			
				((TextView)rowView.findViewById(R.id.song_detail_textViewTitle)).setText(("".equals(holders[position].song.GetName())) ? ("" + holders[position].song.GetId()) : holders[position].song.GetName());
				((TextView)rowView.findViewById(R.id.song_detail_songNumber)).setText(""+ (position + 1));
				
				// Click listeners read the row position from these tags.
				rowView.findViewById(R.id.song_detail_MoveUp).setTag(position);
				rowView.findViewById(R.id.song_detail_MoveDown).setTag(position);
				rowView.findViewById(R.id.song_detail_delete).setTag(position);
				
				// Hidden on the first row, matching reorderSongUp's early return there.
				rowView.findViewById(R.id.song_detail_MoveUp).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				// Move-down shows on every row but the last.
				rowView.findViewById(R.id.song_detail_MoveDown).setVisibility(position == holders.length - 1 ? View.GONE : View.VISIBLE);
				
				rowView.findViewById(R.id.song_detail_MoveUp)
	            	.setOnClickListener((View v) ->{		                	
	                	// Every edit is followed by redrawSongList, which rebuilds this adapter
	                	// from the changed list.
	                	reorderSongUp((int)v.getTag());
	                	Log.d("M", v.getTag()+"");
	                	redrawSongList();
					}
	            );
	            
	            rowView.findViewById(R.id.song_detail_MoveDown)
	            	.setOnClickListener((View v) ->{		                	
	                	reorderSongDown((int)v.getTag());
	                	redrawSongList();
					}
	            );
	            
	            rowView.findViewById(R.id.song_detail_delete)
	        	.setOnClickListener((View v) ->{		                	
	            	// Delete runs deleteSong and then rebuilds the adapter from the shorter list.
	            	deleteSong((int)v.getTag());
	            	redrawSongList();
				}
	            );
            
			return rowView;		
		    }
	}

	/**
	 * Shows playlist names; the closed spinner uses the stock row, while dropdown rows add a radio
	 * button.
	 */
	public class PlaylistAdapter extends ArrayAdapter<String> {

		Spinner spinner = null;
		String [] headers = null;
		public PlaylistAdapter(Spinner spinner, Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			
			this.spinner = spinner;
			headers = objects;
		}
		
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call, so the radio mark is set from the spinner's current
			// selection every time.
			View view = getLayoutInflater().inflate(R.layout.spinner_singletextandradio, parent, false);
			
			((TextView)view.findViewById(R.id.spinner_singletextandradio_text)).setText(headers[position]);
			((RadioButton)view.findViewById(R.id.spinner_singletextandradio_radio)).setChecked(spinner.getSelectedItemPosition() == position);
			return view;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

	}


}
