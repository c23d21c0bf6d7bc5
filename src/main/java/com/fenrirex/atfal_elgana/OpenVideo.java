/*
 * Plays the video named by the "Key" extra: onCreate reads the key, and playVideo resolves
 * videoDir/key.mp4 in app-private storage, attaches a MediaController to the VideoView and starts
 * playback.
 */
package com.fenrirex.atfal_elgana;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class OpenVideo extends Activity {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_video);

        // The starting Intent must carry extras with "Key"; getExtras returns null when it has
        // none.
        Bundle extras = getIntent().getExtras();
        String key =extras.getString("Key");
        playVideo(key);

    }


    private void playVideo(String filename){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // the app's private videoDir
        File directory = cw.getDir("videoDir", Context.MODE_PRIVATE);
        // MainActivity starts this activity only after checking that this same path exists.
        File mypath=new File(directory,filename+".mp4");
        VideoView mVideoView = (VideoView) findViewById(R.id.videoView);




        MediaController videoMediaController = new MediaController(this);
        mVideoView.setVideoURI(Uri.fromFile(mypath));


        // Links the controller's play, pause and seek buttons to this VideoView;
        // setMediaController then attaches the controller to the view.
        videoMediaController.setMediaPlayer(mVideoView);

        mVideoView.setMediaController(videoMediaController);

        mVideoView.requestFocus();
        // Called without waiting for a prepared callback; VideoView begins playing once the file
        // has been prepared.
        mVideoView.start();
    }


}
