/*
 * Downloads a named file in the background and stores it in the app's private storage. The
 * constructor records a "download_status" of "1" in the "MyPref" preferences and starts BackTask.
 * BackTask asks a web service, through ServiceHandler, for the real file URL, streams the file
 * into the "cacheDir" directory and publishes progress steps to a notification. When the task
 * ends, changeVideoFolder copies the file into "videoDir", the notification shows the outcome and
 * the status goes back to "0".
 */
package com.fenrirex.atfal_elgana.assets;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StatFs;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.fenrirex.atfal_elgana.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DownloadVideo{

    Context       context;
    SharedPreferences pref;

    /**
     * The download starts as soon as the object is built. The address must not be null, since
     * equals is called on it. With an empty address only a toast is shown and the stored status is
     * left alone.
     */
    public DownloadVideo(String address, Context context){
        this.context = context;
        pref = this.context.getSharedPreferences("MyPref", context.MODE_PRIVATE);
        if(!address.equals("")){
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("download_status", "1");
            // The status is committed before execute, so it already reads "1" while the background
            // work runs.
            editor.commit();
            BackTask bt = new BackTask();
            bt.execute(address);
        }else{
            Toast.makeText(this.context, "No input url", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread. filename and mypath are set in the background and read again in onPostExecute.
     */
    private class BackTask extends AsyncTask<String,Integer, Void>{
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyManager;
        File mypath;
        String filename;

        /**
         * This becomes true only after the whole stream has been written and closed. It stays
         * false for low storage and for any exception.
         */
        Boolean resultProccessing=false;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            mNotifyManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
            mBuilder       = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle("File Download").setContentText("Download in progress").setSmallIcon(R.mipmap.ic_launcher);
            Toast.makeText(context, "Downloading the file... The download progress is on notification bar.", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                StatFs stat = new StatFs(context.getFilesDir().getPath());

                // Both values are cast to long before multiplying so the product cannot overflow
                // an int. For example, 4096-byte blocks times 10000 free blocks is 40,960,000
                // bytes.
                long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
                // Integer division gives whole megabytes, for example 40,960,000 / 1048576 = 39,
                // which passes the greater-than-20 check below.
                long megAvailable = bytesAvailable / 1048576;
                System.out.println("Megs :" + megAvailable);
                // Using internal storage
                if (megAvailable > 20){

                    ServiceHandler sh = new ServiceHandler();

                    List<NameValuePair> paras = new LinkedList<>();
                    paras.add(new BasicNameValuePair("name", params[0]));
                    // Making a request to url and getting response
                    String jsonStr = sh.makeServiceCall("http://downloads.example/test.php", 2, paras);
                    // The reply must be a JSON object with a string "url". Otherwise a
                    // JSONException falls through to the catch block and the notification reports
                    // an error.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String getContent = jsonObj.getString("url");
                    Log.e("test url : ",getContent+"");

                    URL url = new URL(getContent);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    InputStream is = con.getInputStream();

                    // get the filename
                    String pathr    = url.getPath();
                    // Takes the last path segment, so a path of /media/clip.mp4 gives clip.mp4.
                    // getPath leaves out any query string.
                    filename = pathr.substring(pathr.lastIndexOf('/') + 1);

                    ContextWrapper cw = new ContextWrapper(context);
                    // getDir creates the private directory if it does not exist yet.
                    File directory = cw.getDir("cacheDir", Context.MODE_PRIVATE);
                    mypath = new File(directory, filename);
                    FileOutputStream fos = new FileOutputStream(mypath);
                    int lenghtOfFile = con.getContentLength();
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;

                    // true while the matching progress step has not been published yet
                    Boolean unreported100 = true;
                    Boolean unreported80 = true;
                    Boolean unreported70 = true;
                    Boolean unreported60 = true;
                    Boolean unreported50 = true;
                    Boolean unreported40 = true;
                    Boolean unreported30 = true;
                    Boolean unreported20 = true;
                    Boolean unreported10 = true;
                    Boolean unreported0 = true;
                    int toatalProgress;

                    while ((count = is.read(data)) != -1) {
                        total+=count;
                        // Integer division truncates. For example, 5,000 of 48,000 bytes gives
                        // 500000 / 48000 = 10, so the 10 step is published. A step is matched only
                        // by equality, so one that a single read jumps over is never published.
                        toatalProgress = (int)((total*100)/lenghtOfFile);
                        if(toatalProgress == 0 && unreported0){
                            publishProgress(toatalProgress);
                            unreported0 = false;
                        }
                        if(toatalProgress == 10 && unreported10){
                            publishProgress(toatalProgress);
                            unreported10 = false;
                        }
                        if(toatalProgress == 20 && unreported20){
                            publishProgress(toatalProgress);
                            unreported20 = false;
                        }
                        if(toatalProgress == 30 && unreported30){
                            publishProgress(toatalProgress);
                            unreported30 = false;
                        }
                        if(toatalProgress == 40 && unreported40){
                            publishProgress(toatalProgress);
                            unreported40 = false;
                        }
                        if(toatalProgress == 50 && unreported50){
                            publishProgress(toatalProgress);
                            unreported50 = false;
                        }
                        if(toatalProgress == 60 && unreported60){
                            publishProgress(toatalProgress);
                            unreported60 = false;
                        }
                        if(toatalProgress == 70 && unreported70){
                            publishProgress(toatalProgress);
                            unreported70 = false;
                        }
                        if(toatalProgress == 80 && unreported80){
                            publishProgress(toatalProgress);
                            unreported80 = false;
                        }
                        if(toatalProgress == 100 && unreported100){
                            publishProgress(toatalProgress);
                            unreported100 = false;
                        }
                        // The percentage is computed before this chunk is written, so a published
                        // value counts bytes read.
                        fos.write(data, 0, count);
                    }
                    is.close();
                    fos.flush();
                    fos.close();
                    resultProccessing=true;
                }else{
                    Log.e("Error","Not found: no data storage");
                }

            }catch(Exception e){
                // Storage, network, JSON and file errors all end here with resultProccessing still
                // false.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The bar is determinate with a maximum of 100.
            mBuilder.setProgress(100, progress[0], false);
            // Every update uses notification id 0, so it replaces the same notification instead of
            // adding a new one.
            mNotifyManager.notify(0, mBuilder.build());
        }

        @Override
        protected void onPostExecute(Void result){
            // The && short-circuits, so the copy is attempted only after a complete download, when
            // filename and mypath are set.
            if(resultProccessing && changeVideoFolder(filename, mypath)){
                mBuilder.setContentText("Download complete");
            }else{
                mBuilder.setContentText("Download error");
            }
            // The status is reset to "0" whether the download succeeded or failed.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("download_status", "0");
            editor.commit();
            // A zero maximum and progress remove the bar, leaving only the result text.
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.notify(0, mBuilder.build());
        }

    }

    /**
     * Copies the downloaded file under the same name into the private "videoDir" directory. The
     * copy in "cacheDir" is not removed. It returns true only after the whole copy is flushed and
     * closed, and false on any exception.
     */
    private boolean changeVideoFolder(String filename, File myfile){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("videoDir", Context.MODE_PRIVATE);
        File fileNew = new File(directory, filename);

        try {

            FileOutputStream fout = new FileOutputStream(fileNew);
            FileInputStream fin = new FileInputStream(myfile);
            byte[] data = new byte[1024];
            int count;
            // The file is copied in 1024-byte chunks until read returns -1 at end of file.
            while ((count = fin.read(data)) != -1) {
                fout.write(data, 0, count);
            }
            fin.close();
            fout.flush();
            fout.close();
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }

    }

}
