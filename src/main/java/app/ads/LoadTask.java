/*
 * Background task whose doInBackground always throws AbstractMethodError.
 */
package app.ads;

import android.os.AsyncTask;

public class LoadTask extends AsyncTask<Void, Void, Void> {
    @Override // android.os.AsyncTask
    protected Void doInBackground(Void... params) {
        throw new AbstractMethodError();
    }
}
