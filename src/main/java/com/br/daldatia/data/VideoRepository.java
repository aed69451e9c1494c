/*
 * Keeps a local Video table in step with a remote SOAP video service and tracks whether every
 * video has been watched. downloadVideos asks the server for changes newer than the latest stored
 * DataAtualizacao and upserts each returned video as unwatched through saveVideo. It then clears a
 * flag kept in shared preferences. syncWatchedVideos reports completion for the patient once
 * allVideosWatched holds, and sets that flag from the server's reply. getVideosFrom reads the
 * visible list, updateVideo writes back changes such as the watched mark, and every database
 * access sits between a useDatabase(1) and a useDatabase(2) call.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.br.daldatia.objects.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRepository extends DatabaseAccess {

    /**
     * Kept only to reach the default SharedPreferences that hold the watched-synced flag.
     */
    private Context context;

    public VideoRepository(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Assistido is always written as 0, whatever the video carries, so a newly inserted video
     * starts unwatched.
     */
    public void insertVideo(Video video) {

        useDatabase(1);

        ContentValues values = new ContentValues();
        values.put("CodVideo", video.getCodVideo());
        values.put("Url", video.getUrl());
        values.put("Excluido", video.isExcluido() ? 1 : 0);
        values.put("DataCadastro", video.getDataCadastro());
        values.put("DataAtualizacao", video.getDataAtualizacao());
        values.put("Assistido", 0);

        database.insert("Video", null, values);

        useDatabase(2);
    }

    /**
     * Rewrites every column except the key on the rows whose CodVideo matches; an update that
     * matches nothing adds no row, which is why saveVideo checks hasVideo first.
     */
    public void updateVideo(Video video) {
        useDatabase(1);

        ContentValues values = new ContentValues();
        values.put("Url", video.getUrl());
        values.put("Excluido", video.isExcluido() ? 1 : 0);
        values.put("DataCadastro", video.getDataCadastro());
        values.put("DataAtualizacao", video.getDataAtualizacao());
        values.put("Assistido", video.isAssistido() ? 1 : 0);

        database.update("Video", values, "CodVideo = ?", new String[]{"" + video.getCodVideo()});

        useDatabase(2);
    }

    /**
     * Returns non-deleted videos, unwatched ones first and then by DataAtualizacao text from
     * newest to oldest, skipping the first index entries.
     */
    public ArrayList<Video> getVideosFrom(int index){
        ArrayList<Video> result = new ArrayList<Video>();

        useDatabase(1);

        Cursor cursor = database.query("Video", new String[] {"CodVideo", "Url", "Excluido", "DataCadastro", "DataAtualizacao", "Assistido"},
                "Excluido = ? ", new String[] {"0"}, null, null, "Assistido ASC, DataAtualizacao DESC", null);

        while(cursor.moveToNext()){
            Video video = new Video();

            video.setCodVideo(cursor.getInt(0));
            video.setUrl(cursor.getString(1));
            video.setExcluido(cursor.getInt(2) == 1);
            video.setDataCadastro(cursor.getString(3));
            video.setDataAtualizacao(cursor.getString(4));
            video.setAssistido(cursor.getInt(5) == 1);

            result.add(video);

        }
        cursor.close();
        useDatabase(2);

        // With 5 rows, index 2 gives rows 2 to 4 and index 5 gives an empty sublist; index 6 takes
        // this branch and returns an empty list instead of letting subList throw.
        if(index > result.size()) return new ArrayList<Video>();
        else {
            // The sublist is copied so the returned list does not share storage with result.
            return new ArrayList<Video>(result.subList(index, result.size()));
        }
    }

    public void downloadVideos(){


        String lastUpdateDate = lastUpdateDate();

        // An empty table yields null, which is sent as an empty string.
        lastUpdateDate = lastUpdateDate == null ? "" : lastUpdateDate;

        String namespace = "Video_Manager";
        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("urn:" + namespace, "getVideos");
        request.addProperty("dataatualizacao",lastUpdateDate);

        Object response = callWebService(request, namespace, 0);

        if (!requestFailed && response != null) {
            try {

                // The reply text is parsed as a JSON array of objects with keys codvideo, url,
                // excluido, datacadastro and dataatualizacao. A parse or key error jumps to the
                // catch, which keeps the videos already saved but skips the flag reset below.
                JSONArray jsonArray = new JSONArray(response.toString());

                //se tiver videos, marca eles como não assistidos e salva no
                //banco, depois marca que os videos assistidos não estão
                //sincronizados.
                if(jsonArray.length() != 0) {
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject obj            = (JSONObject) jsonArray.get(i);
                        Video video               = new Video();
                        video.setCodVideo         (obj.getInt   ("codvideo"));
                        video.setUrl              (obj.getString("url"));
                        video.setExcluido         (obj.getInt   ("excluido") == 1);
                        video.setDataCadastro     (obj.getString("datacadastro"));
                        video.setDataAtualizacao  (obj.getString("dataatualizacao"));
                        // Every downloaded video is stored as unwatched, so updateVideo also
                        // resets Assistido on a video that was already watched locally.
                        video.setAssistido        (false);

                        saveVideo(video);
                    }

                    // New or changed videos mean an earlier watched report no longer holds, so
                    // syncWatchedVideos may report again once they are all watched.
                    setWatchedSynced(false);
                }
            } catch (Exception ex) {
                com.crash.reporting.CrashReporter.logException(ex);
            }
        }
    }

    /**
     * Upserts by CodVideo; the table declares no key constraint, so inserting without this check
     * would duplicate rows.
     */
    private void saveVideo(Video video){
        if(!hasVideo(video.getCodVideo())) insertVideo(video);
        else updateVideo(video);
    }

    private boolean hasVideo(int CodVideo){
        useDatabase(1);

        Cursor cursor = database.query("Video", new String[] {"CodVideo"},
                "CodVideo = ?", new String[] {"" + CodVideo}, null, null, null, null);

        // True when at least one row carries this CodVideo.
        boolean hasVideo = cursor.moveToNext();
        cursor.close();
        useDatabase(2);

        return hasVideo;
    }
    /**
     * Reads the greatest DataAtualizacao by text order across all rows, deleted ones included, or
     * null on an empty table.
     */
    private String lastUpdateDate(){
        useDatabase(1);
        Cursor cursor = database.query("Video", new String[] {"DataAtualizacao"},
                null, null, null, null, "DataAtualizacao DESC", "1");

        String result = null;

        if(cursor.moveToNext()) {
            result = cursor.getString(0);
        }

        cursor.close();
        useDatabase(2);

        return result;
    }

    public boolean allVideosWatched(){
        boolean allWatched;
        boolean localHasBeenZeroed;
        try {
            useDatabase(1);
                Cursor cursor = database.rawQuery("SELECT count(*) FROM Video", null);
                cursor.moveToFirst();
                // A table with no rows at all counts as not watched, so an empty or wiped table
                // never reports completion.
                localHasBeenZeroed = cursor.getInt(0) == 0;
                cursor.close();

                cursor = database.query("Video",
                        new String[]{"CodVideo", "Assistido", "Excluido"},
                        "Assistido = ? AND Excluido = ?", new String[]{"0", "0"}, null, null, null);

                // True when no row is both unwatched and not deleted. For example, three rows that
                // are all deleted give true, because the count is 3 and no unwatched visible row
                // exists.
                allWatched =  !cursor.moveToNext() ;

                cursor.close();
        }
        finally {
            // The finally block keeps useDatabase(2) paired with useDatabase(1) even when a query
            // throws.
            useDatabase(2);
        }
        return allWatched && !localHasBeenZeroed;
    }

    public boolean isWatchedSynced(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so an absent key counts as not yet synced.
        return sp.getBoolean("videos_assistidos_sinc", false);
    }

    public void setWatchedSynced(boolean value){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("videos_assistidos_sinc", value);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }


    public void syncWatchedVideos(){
        // The flag stops repeat reports after a success, and allVideosWatched holds the report
        // back until every visible video is watched.
        if(!isWatchedSynced() && allVideosWatched()){
            int codpaciente = getCodPaciente();

            String namespace = "VideoLog_Manager";
            org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("urn:" + namespace, "insertVideoLog");
            request.addProperty("codpaciente", codpaciente);

            Object response = callWebService(request, namespace, 0);

            // A null reply without a request failure is logged as an error.
            if (!requestFailed && response == null) {
                com.crash.reporting.CrashReporter.logException(new RuntimeException("Erro de sincronização dos videos assistidos"));
            }

            // Only the exact reply "true" marks the report as synced; anything else, null
            // included, stores false so the next call tries again.
            setWatchedSynced(response != null && response.toString().equals("true"));
        }
    }

}
