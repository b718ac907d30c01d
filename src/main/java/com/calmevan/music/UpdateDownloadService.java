/*
 * Each start command runs download on a new thread and then stops the service for that start id.
 * download streams the response body into filesDir/update.apk, broadcasts start, percentage, done
 * or failure codes with a progress value, and stores the path only after a complete write.
 */
package com.calmevan.music;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.Crypto;
import app.ads.StringResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Downloads the update file and reports its progress: 7366 started, 7344 with the percentage,
 * 7361 done, 7333 failed.
 */
public class UpdateDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            download();
            // stopSelf with the start id stops the service only if no later start command has
            // arrived.
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    public void download() {
        File file = new File(getFilesDir(), MusicApplication.UPDATE_FILE_NAME);
        send(7366, 0);
        // The base address comes from a string resource, with "update" appended.
        String url = StringResources.get(this, R.string.ConcertBehindAccommodatingBecoming) + "update";
        try (Response response = Crypto.get(url)) {
            // contentLength is -1 when the server sends no length, and then no percentage is
            // broadcast.
            long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Multiplying before dividing keeps integer precision: 4096 of 16384 bytes
                        // gives 25.
                        send(7344, (int) (done * 100 / total));
                    }
                }
            }
            // The path is stored only after both streams have closed, so it names a completely
            // written file.
            MusicApplication.setUpdateFilePath(this, file.getPath());
            send(7361, 100);
        } catch (IOException e) {
            e.printStackTrace();
            // On any IOException the path is not stored, and receivers get 7333 with progress 0.
            send(7333, 0);
        }
    }

    public void send(int state, int progress) {
        Intent intent = new Intent(StringResources.get(this, R.string.NeededEcommerceScienceDelivering));
        intent.putExtra(StringResources.get(this, R.string.OfferingInfrastructureSlow), state);
        intent.putExtra(StringResources.get(this, R.string.ImplementOperatedForcingWill), progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
