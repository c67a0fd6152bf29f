/*
 * Runs SimStim.performSync off the UI thread, with the first string argument as the URL, and
 * returns its boolean result.
 */
package gl.sermersooq.citymap_nuuk;

import android.os.AsyncTask;

public class JSONDownloaderTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected Boolean doInBackground(String... params) {
    	String url = params[0];
    	return SimStim.performSync(url);
    }
    
    @Override
    protected void onPostExecute(Boolean success) {
        isCancelled();
    }
}
