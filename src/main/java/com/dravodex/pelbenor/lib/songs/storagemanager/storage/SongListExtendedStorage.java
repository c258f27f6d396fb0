/*
 * Gives static access to one SongListExtendedDbHelper, created once when the class loads from the
 * context returned by Configuration.getContext(), so that context must be available before the
 * first call. The put methods turn the helper's separate insert and update into an upsert by
 * looking up first. putSongs applies a batch where each song is either stored or removed.
 */
package com.dravodex.pelbenor.lib.songs.storagemanager.storage;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.songs.model.Song;
import com.dravodex.pelbenor.lib.songs.model.SongListExtended;

import java.util.List;

public class SongListExtendedStorage {

    /**
     * Built eagerly during class initialization. If the constructor throws, the class fails to
     * initialize and every later static call fails with it.
     */
    private static SongListExtendedStorage _instance = new SongListExtendedStorage();
    private SongListExtendedDbHelper songListExtendedDbHelper = null;

    private SongListExtendedStorage() {
        try {
            songListExtendedDbHelper = new SongListExtendedDbHelper(Configuration.getContext());
        } catch(Throwable throwable) {
            Log.e("ToneBox", "Error initializing SongListExtendedDbHelper", throwable);
            throw new RuntimeException(throwable);
        }
    }

    public static SongListExtended getListExtended(int appModuleId) {
        return _instance.songListExtendedDbHelper.findList(appModuleId);
    }

    /**
     * Lookup and write are two separate statements, so two callers writing the same module at once
     * could both see no row and both try to insert.
     */
    public static void putListExtended(SongListExtended songListExtended) {
        SongListExtended existingListExtended = getListExtended(songListExtended.getAppModuleId());
        if(existingListExtended == null) {
            _instance.songListExtendedDbHelper.insertList(songListExtended);
        } else {
            _instance.songListExtendedDbHelper.updateList(songListExtended);
        }
    }

    public static List<Song> getSongs(int appModuleId, int offset, int limit) {
        return _instance.songListExtendedDbHelper.getSongs(appModuleId, offset, limit);
    }

    public static void removeAllSongs(int appModuleId) {
        _instance.songListExtendedDbHelper.removeAllSongsFromList(appModuleId);
    }

    public static void putSong(int appModuleId, Song song) {
        // The lookup is by song id across all modules, matching the table-wide primary key.
        Song existingSong = _instance.songListExtendedDbHelper.findSong(song.getId());
        if (existingSong == null) {
            _instance.songListExtendedDbHelper.insertSong(appModuleId, song);
        } else {
            _instance.songListExtendedDbHelper.updateSong(appModuleId, song);
        }
    }

    /**
     * Entries are applied in list order. A song marked as an incremental remove is deleted by id
     * from whichever module holds it, whatever appModuleId is. A null list changes nothing.
     */
    public static void putSongs(int appModuleId, List<Song> songList) {
        if (songList != null) {
            for (int i=0; i<songList.size(); i++) {
                Song song = songList.get(i);
                if (song.isIncrementalTypeRemove()) {
                    _instance.songListExtendedDbHelper.removeSong(song.getId());
                } else {
                    putSong(appModuleId, song);
                }
            }
        }
    }

}
