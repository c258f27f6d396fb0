package com.dravodex.pelbenor.lib.songs.model;

/**
 * One song of a SONGS module: its id, title, audio URL, list position and length in seconds.
 */
public class Song {

	public static final String INCREMENTAL_TYPE_ADD = "ADD";
	public static final String INCREMENTAL_TYPE_MODIFY = "MODIFY";
	public static final String INCREMENTAL_TYPE_REMOVE = "REMOVE";

	private String id;
	private String title;
	private String url;
	private int position;
	private int durationSeconds;

	/**
	 * Set only while applying a downloaded page; not stored. Null means the song is not a removal.
	 */
	private String auxIncrementalType;

	public Song(String id, String title, String url, int position, int durationSeconds) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.position = position;
		this.durationSeconds = durationSeconds;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getPosition() {
		return position;
	}

	public int getDurationSeconds() {
		return durationSeconds;
	}

	public void setAuxIncrementalType(final String auxIncrementalType) {
		this.auxIncrementalType = auxIncrementalType;
	}

	public boolean isIncrementalTypeRemove() {
		return INCREMENTAL_TYPE_REMOVE.equals(auxIncrementalType);
	}
}
