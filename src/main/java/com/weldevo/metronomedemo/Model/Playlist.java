package com.weldevo.metronomedemo.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist is its number and its songs in play order.
 */
public class Playlist {
	private long id;
	private List<Song> songsList = new ArrayList<Song>();

	public Playlist(long id) {
		this.id = id;
	}

	public long GetId() {
		return id;
	}

	public List<Song> GetSongsList() {
		return songsList;
	}

	@Override
	public String toString() {
		return "" + id;
	}
}
