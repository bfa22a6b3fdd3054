package com.weldevo.metronomedemo.Model;

/**
 * One stored song: tempo, time signature, bar split, subdivision and volume. Order is the song's
 * place in a playlist.
 */
public class Song {
	private long id;
	private String name = "";
	private int tempo;
	private int metrumUpper;
	private int metrumLower;
	private int[] bar;
	private int subdivision;
	private int volume;
	private int order;

	public long GetId() {
		return id;
	}

	public void SetId(long id) {
		this.id = id;
	}

	public String GetName() {
		return name;
	}

	public void SetName(String name) {
		this.name = name;
	}

	public int GetTempo() {
		return tempo;
	}

	public void SetTempo(int tempo) {
		this.tempo = tempo;
	}

	public int GetMetrumUpper() {
		return metrumUpper;
	}

	public void SetMetrumUpper(int metrumUpper) {
		this.metrumUpper = metrumUpper;
	}

	public int GetMetrumLower() {
		return metrumLower;
	}

	public void SetMetrumLower(int metrumLower) {
		this.metrumLower = metrumLower;
	}

	public int[] GetBar() {
		return bar;
	}

	public void SetBar(int[] bar) {
		this.bar = bar;
	}

	public int GetSubdivision() {
		return subdivision;
	}

	public void SetSubdivision(int subdivision) {
		this.subdivision = subdivision;
	}

	public int GetVolume() {
		return volume;
	}

	public void SetVolume(int volume) {
		this.volume = volume;
	}

	public int GetOrder() {
		return order;
	}

	public void SetOrder(int order) {
		this.order = order;
	}

	/**
	 * The signature as the metronome screen's spinners show it: the lower label is 64 divided by
	 * the stored note, so note 16 shows as 4.
	 */
	public String GetMetrumAsFraction() {
		return metrumUpper + "/" + (64 / metrumLower);
	}

	/**
	 * Subdivision n plays n + 1 ticks a beat; none shows as "-".
	 */
	public String GetSubdivisonText() {
		return subdivision == 0 ? "-" : (subdivision + 1) + "x";
	}
}
