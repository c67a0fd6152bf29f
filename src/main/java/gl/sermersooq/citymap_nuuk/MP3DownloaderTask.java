package gl.sermersooq.citymap_nuuk;

import android.os.AsyncTask;

/**
 * Runs SimStim.downloadMP3 with the source URL and the sound file's name off the main thread. The
 * result is ignored.
 */
public class MP3DownloaderTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected Boolean doInBackground(String... params) {
    	return SimStim.downloadMP3(params[0], params[1]);
    }
}
