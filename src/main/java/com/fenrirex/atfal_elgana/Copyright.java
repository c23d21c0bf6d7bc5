/*
 * Shows the activity_copyright layout, sets its orientation from a boolean resource, and can
 * download a URL in the background into the external storage root. downloadFile hands a non-empty
 * URL to BackTask, an AsyncTask. Its onPreExecute builds a progress notification, and
 * doInBackground streams the response to storeDir/filename while publishing step percentages.
 * onProgressUpdate pushes those percentages into notification 0, and onPostExecute marks that
 * notification complete or failed, then toasts the private copy of the file as text. The task uses
 * context and storeDir, which are set in onCreate, so it can only run after onCreate.
 */
package com.fenrirex.atfal_elgana;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Copyright extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; BackTask uses it for the notification service, the builder
     * and its toasts.
     */
    Activity context;
    /**
     * Root of external storage as a path string, set in onCreate; BackTask checks that it exists
     * and writes the download into it.
     */
    String storeDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);

// check if it portrait only ro not
      Boolean Portrait_only = getResources().getBoolean(R.bool.portrait_only);
      // A true portrait_only locks portrait and a false one forces landscape, so the screen never
      // rotates freely.
      if(Portrait_only ==true)
      {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
       else
      {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}

        context=Copyright.this;

        storeDir = Environment.getExternalStorageDirectory().toString();

    }

    /**
     * Starts a new BackTask on each call, and an empty string gives a toast instead. A null url
     * throws at equals. The toast uses context, so onCreate must have run first.
     */
    public void downloadFile(String url) {


        if (!url.equals("")) {
            BackTask bt = new BackTask();
            bt.execute(url);
        } else {
            Toast.makeText(context, "No input url", Toast.LENGTH_LONG).show();
        }


    }

    private class BackTask extends AsyncTask<String, Integer, Void> {

        /**
         * Last path segment of the URL, set in doInBackground and reused by onPostExecute to open
         * the private copy; it stays null if the download fails before that point.
         */
        String filename;
        /**
         * Set true only after the whole stream has been copied and closed; onPostExecute picks its
         * message from it.
         */
        Boolean resultProccessing = false;
        NotificationManager mNotifyManager;
        NotificationCompat.Builder mBuilder;

        //1st, before any work done
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //build the notification

            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The same builder serves every progress update and the final message, all under
            // notification id 0.
            mBuilder = new NotificationCompat.Builder(context);

            mBuilder.setContentTitle("File Download")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.mipmap.ic_launcher);

            Toast.makeText(context, "Downloading the file... The download progress is on notification bar.", Toast.LENGTH_LONG).show();
        }

        //2nd: working in background
        @Override
        protected Void doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);//take only the first param from the input string array

                try {

                    File f = new File(storeDir);

                    // If the storage root is missing, nothing is fetched, resultProccessing stays
                    // false and onPostExecute reports an error.
                    if (f.exists()) {

                        HttpURLConnection c = (HttpURLConnection) url.openConnection();
                        InputStream is = c.getInputStream();

                        //extract the filename
                        String path = url.getPath();
                        // For a URL whose path is /media/clip.mp4, lastIndexOf('/') is 6 and
                        // filename becomes clip.mp4; a path ending in / gives an empty name.
                        filename = path.substring(path.lastIndexOf('/') + 1);
                        String path1 = storeDir + "/" + filename;
                        // Opened without append, so an existing file of the same name in the
                        // storage root is overwritten.
                        FileOutputStream fos = new FileOutputStream(path1);

                        int lenghtOfFile = c.getContentLength(); //to get entire length of file
                        // One flag per reported step, so each step is published at most once even
                        // when many reads land on the same percent.
                        Boolean unreported100 = true, unreported80 = true, unreported70 = true, unreported60 = true, unreported50 = true, unreported40 = true, unreported30 = true, unreported20 = true, unreported10 = true, unreported0 = true;
                        //to avoid looping on the steps

                        byte[] data = new byte[1024];//read 1024 bytes at a time
                        long total = 0;
                        int count;
                        while ((count = is.read(data)) != -1) {
                            total += count;
                            // Integer division of bytes so far by the total. Only exact hits on 0,
                            // 10 to 80 and 100 are published, so a read that jumps past a step
                            // skips it. For example, with 4000 bytes a first read of 1024 gives 25
                            // and a second gives 2048*100/4000 = 51, so 30, 40 and 50 are never
                            // sent.
                            int percent = (int) (total * 100 / lenghtOfFile);
                            if (percent == 0 && unreported0) {
                                publishProgress(percent);
                                unreported0 = false;
                            }
                            if (percent == 10 && unreported10) {
                                publishProgress(percent);
                                unreported10 = false;
                            }
                            if (percent == 20 && unreported20) {
                                publishProgress(percent);
                                unreported20 = false;
                            }
                            if (percent == 30 && unreported30) {
                                publishProgress(percent);
                                unreported30 = false;
                            }
                            if (percent == 40 && unreported40) {
                                publishProgress(percent);
                                unreported40 = false;
                            }
                            if (percent == 50 && unreported50) {
                                publishProgress(percent);
                                unreported50 = false;
                            }
                            if (percent == 60 && unreported60) {
                                publishProgress(percent);
                                unreported60 = false;
                            }
                            if (percent == 70 && unreported70) {
                                publishProgress(percent);
                                unreported70 = false;
                            }
                            if (percent == 80 && unreported80) {
                                publishProgress(percent);
                                unreported80 = false;
                            }
                            if (percent == 100 && unreported100) {
                                publishProgress(percent);
                                unreported100 = false;
                            }

                            // Each pass reopens this private file in overwrite mode and writes the
                            // bytes just read, so after the loop it holds only the last read, which
                            // onPostExecute reads back.
                            FileOutputStream fOut = openFileOutput(filename, Context.MODE_PRIVATE);
                            fOut.write(data, 0, count);
                            fOut.close();
                            // a toast must be shown on the main thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getBaseContext(), "file saved", Toast.LENGTH_SHORT).show();
                                }
                            });

                            // The same bytes also go to the external copy, which is the file this
                            // download produces.
                            fos.write(data, 0, count);//write it
                        }
                        // The streams are closed only on this path; if an exception is thrown, the
                        // catch below just prints the stack trace.
                        is.close();
                        fos.flush();
                        fos.close();

                        resultProccessing = true;

                    } else {
                        Log.e("Error", "Not found: " + storeDir);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;
        }

        //3rd update UI
        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Max 100 with a determinate bar, so the value shown is the percent published in
            // doInBackground.
            mBuilder.setProgress(100, progress[0], false);
            mNotifyManager.notify(0, mBuilder.build());
        }

        //4th post
        @Override
        protected void onPostExecute(Void result) {
            if (resultProccessing)
                mBuilder.setContentText("Download complete");
            else
                mBuilder.setContentText("Download error");
            // A zero max and zero progress remove the bar, leaving only the final text on
            // notification 0.
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.notify(0, mBuilder.build());

            try {

                // Reads the private copy one byte at a time, casting each byte to a char. If the
                // file cannot be opened or read, the empty catch drops the error and no toast
                // appears.
                FileInputStream fin = openFileInput(filename);
                int c;
                String temp = "";
                while ((c = fin.read()) != -1) {
                    temp = temp + Character.toString((char) c);
                }
                fin.close();

                Toast.makeText(getBaseContext(), "file read:" + temp, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
            }
        }
    }

}
