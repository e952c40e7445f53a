package com.norbebex.comic.app.util;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.model.Download;
import com.norbebex.comic.app.model.Errors;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Buys an item through /items/{id}/download_content and hands the archive URL of the answer to a
 * DownloadTask. Built with an item id only, it just records the purchase of an item that has no
 * archive; ids whose call failed wait in DownloadController's pending list for the next such job.
 */
public class DownloadJob extends Job {

    private Download download;
    private int itemID;

    public DownloadJob(Download download) {
        super(new Params(1));
        this.download = download;
        this.itemID = download.getItemID();
    }

    public DownloadJob(int itemID) {
        super(new Params(1));
        this.itemID = itemID;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        if (download == null) {
            record();
            return;
        }
        // Registered before the call, so a pause meanwhile finds the task and stops it.
        final DownloadTask task = new DownloadTask(download);
        PutetApplication.DownloadingList.put(itemID, task);
        downloadContent(itemID, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject result, Response response) {
                PutetApplication.getInstance().storeDiamonds(result);
                JsonElement url = result.get("url");
                task.start(url == null || url.isJsonNull() ? null : url.getAsString());
            }

            @Override
            public void failure(RetrofitError error) {
                task.abort(errorMessage(error));
            }
        });
    }

    private void record() {
        final DownloadController downloadManager = PutetApplication.getInstance().downloadManager();
        String ids = downloadManager.getPendingContentItemIDs(String.valueOf(itemID));
        downloadManager.pushPendingContentItemIDs(null);
        for (final String id : ids.split(",")) {
            downloadContent(Integer.parseInt(id), new Callback<JsonObject>() {
                @Override
                public void success(JsonObject result, Response response) {
                    PutetApplication.getInstance().storeDiamonds(result);
                    makeFolder(id);
                }

                @Override
                public void failure(RetrofitError error) {
                    downloadManager.pushPendingContentItemIDs(downloadManager.getPendingContentItemIDs(id));
                    makeFolder(id);
                }
            });
        }
    }

    /**
     * The feed opens a downloaded item only when its folder exists. Runs from the reply, once the
     * caller has saved the row that names the content type.
     */
    private static void makeFolder(String id) {
        List<Object> rows = PutetApplication.getInstance().downloadManager().select(id);
        if (rows.size() > 0) {
            DownloadTask.getFolder(((Download) rows.get(0)).getContentType(), Integer.parseInt(id)).mkdirs();
        }
    }

    private static void downloadContent(int id, Callback<JsonObject> callback) {
        PutetApplication app = PutetApplication.getInstance();
        String token = app.getSharedPreferences("User", Context.MODE_PRIVATE).getString("authentication_token", null);
        NetworkEngine.getInstance().downloadContentItems(id, "YOUR_API_KEY", app.DeviceID(), "android", app.UserID(), token, callback);
    }

    private static String errorMessage(RetrofitError error) {
        try {
            Errors errors = (Errors) error.getBodyAs(Errors.class);
            if (errors != null && errors.getError() != null) {
                return errors.getError();
            }
        } catch (RuntimeException e) {
            // not an error body
        }
        return error.getMessage();
    }

    @Override
    protected void onCancel() {
    }
}
