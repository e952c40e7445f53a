package com.norbebex.comic.app.util;

import android.os.Environment;

import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.event.DownloadAbortedEvent;
import com.norbebex.comic.app.event.DownloadedEvent;
import com.norbebex.comic.app.event.DownloadingEvent;
import com.norbebex.comic.app.model.Download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import de.greenrobot.event.EventBus;

/**
 * One transfer of an item's archive into its folder. DownloadJob registers it in
 * PutetApplication.DownloadingList; it leaves the map when done or failed, while a paused item
 * keeps its stopped task there. A task made with a null download is idle and only tracks a paused
 * item.
 */
public class DownloadTask {

    private final Download download;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public DownloadTask(Download download) {
        this.download = download;
    }

    /**
     * <external>/Putet_Journal/putet_<contentType>_<itemID>, the folder of an item's files.
     */
    public static File getFolder(String contentType, int itemID) {
        return new File(Environment.getExternalStorageDirectory() + "/Putet_Journal/putet_" + contentType + "_" + itemID);
    }

    public synchronized void cancelDownload() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /**
     * Fetches the archive at url on a new thread, unless the task was cancelled meanwhile. A null
     * url (an item without archive) finishes the download at once.
     */
    void start(final String url) {
        if (cancelled) {
            return;
        }
        if (url == null) {
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(url);
            }
        }).start();
    }

    private void transfer(String url) {
        DownloadController downloadManager = PutetApplication.getInstance().downloadManager();
        File folder = getFolder(download.getContentType(), download.getItemID());
        File zip = new File(folder.getParentFile(), folder.getName() + ".zip");
        try {
            folder.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(zip);
            byte[] buffer = new byte[8192];
            long done = 0;
            int percent = 0;
            int n;
            try {
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The last percent is left for the unpacking.
                    if (length > 0 && done * 99 / length > percent) {
                        // Under the task's lock, so no progress is written once cancelDownload
                        // has returned.
                        synchronized (this) {
                            if (cancelled) {
                                break;
                            }
                            percent = (int) (done * 99 / length);
                            download.setStatus(1);
                            download.setDownloadPercent(percent);
                            downloadManager.update(download);
                        }
                        EventBus.getDefault().post(new DownloadingEvent(download.getItemID(), percent));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                return;
            }
            unzip(zip, folder);
            finish();
        } catch (IOException e) {
            if (!cancelled) {
                abort(e.toString());
            }
        } finally {
            zip.delete();
        }
    }

    private void finish() {
        getFolder(download.getContentType(), download.getItemID()).mkdirs();
        download.setStatus(2);
        download.setDownloadPercent(100);
        PutetApplication.getInstance().downloadManager().update(download);
        forget();
        EventBus.getDefault().post(new DownloadedEvent(download));
    }

    /**
     * Forgets a failed download: its row and files go, so the item can be downloaded again.
     */
    void abort(String error) {
        forget();
        PutetApplication.getInstance().downloadManager().delete(String.valueOf(download.getItemID()));
        File folder = getFolder(download.getContentType(), download.getItemID());
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        folder.delete();
        EventBus.getDefault().post(new DownloadAbortedEvent(download, error));
    }

    private void forget() {
        if (PutetApplication.DownloadingList.get(download.getItemID()) == this) {
            PutetApplication.DownloadingList.remove(download.getItemID());
        }
    }

    /**
     * Entries are written by their base name into the folder.
     */
    private void unzip(File zip, File folder) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                OutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()));
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
