package com.fenrirex.atfal_elgana;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.fenrirex.atfal_elgana.assets.DownloadVideo;

import java.io.File;

public class MainActivity extends Activity {

    ImageButton fenrirex,icon1, icon2,icon3,icon4,icon5,icon6,icon7, icon8, icon9, icon10,icon11 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // check if it portrait only ro not
        Boolean Portrait_only = getResources().getBoolean(R.bool.portrait_only);
        if(Portrait_only ==true)
        {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
         else
        {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}


        // View Capture of each image in the design
        fenrirex = (ImageButton) findViewById(R.id.fenrirexBtn);

        // The view IDs run imageButton, imageButton2 … imageButton11; the first has no numeric
        // suffix.
        icon1 = (ImageButton) findViewById(R.id.imageButton);
        icon2 = (ImageButton) findViewById(R.id.imageButton2);
        icon3 = (ImageButton) findViewById(R.id.imageButton3);
        icon4 = (ImageButton) findViewById(R.id.imageButton4);
        icon5 = (ImageButton) findViewById(R.id.imageButton5);
        icon6 = (ImageButton) findViewById(R.id.imageButton6);
        icon7 = (ImageButton) findViewById(R.id.imageButton7);
        icon8 = (ImageButton) findViewById(R.id.imageButton8);
        icon9 = (ImageButton) findViewById(R.id.imageButton9);
        icon10 = (ImageButton) findViewById(R.id.imageButton10);
        icon11 = (ImageButton) findViewById(R.id.imageButton11);




        // call the function checkAvailability(KeyStringName)
        //  the string KeyStringName ( can be a,b,c,d,e,f,g,h,i,j,k) matches the name of the video file without extention

        icon1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("a");

                    }
                }
        );
        icon2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("b");

                    }
                }
        );
        icon3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("c");
                    }
                }
        );
        icon4.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("d");

                    }
                }
        );
        icon5.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("e");

                    }
                }
        );
        icon6.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("f");

                    }
                }
        );
        icon7.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("g");

                    }
                }
        );
        icon8.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("h");

                    }
                }
        );
        icon9.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("i");
                    }
                }
        );
        icon10.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("j");

                    }
                }
        );
        icon11.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAvailability("k");

                    }
                }
        );


        fenrirex.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MainActivity.this, Copyright.class);
                        startActivity(i);
                    }
                }
        );



    }

    /**
     * Passes the key to OpenVideo as the "Key" extra; OpenVideo builds the same videoDir/key.mp4
     * path from it.
     */
    private void sendKey(String key){
        Intent intent = new Intent(getApplicationContext(), OpenVideo.class);
        intent.putExtra("Key",key);
        startActivity(intent);

    }

    /**
     * Key "c", for example, resolves to videoDir/c.mp4. An existing file plays at once even
     * offline, and the network is checked only when the file is missing.
     */
    private void checkAvailability(String key){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // the app's private videoDir
        File directory = cw.getDir("videoDir", Context.MODE_PRIVATE);
        File mypath=new File(directory,key+".mp4");
        if (mypath.exists()){
            sendKey(key);
        }else if(isOnline()){

                SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                // A fresh install has no download_status yet: "0" lets the first tap start a download.
                String downloadOnOff = settings.getString("download_status", "0");
                // Any other stored value still shows the loading dialog but starts no new
                // download; nothing in this class writes download_status.
                if (downloadOnOff.equals("0")){
                    showLoadingAlert();
                        // The constructor call alone triggers the download; the instance is not
                        // kept, and it receives the application context rather than this activity.
                        new DownloadVideo(key,getApplicationContext());
                }else
                    {showLoadingAlert();}

        }else{
            showNoConnectionAlert();
        }
    }

    /**
     * Each call creates a new dialog, which the closeBtn in the loading layout dismisses; the
     * dialog does not track the download.
     */
    private void showLoadingAlert(){
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.setContentView(R.layout.loading);
        ImageButton image = (ImageButton) dialog.findViewById(R.id.closeBtn);
        image.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    private void showNoConnectionAlert() {

        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.setContentView(R.layout.no_internet);
        // A transparent window background, so only the no_internet layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageButton image = (ImageButton) dialog.findViewById(R.id.closeBtn);


        image.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }


// to check if the phone is connected or not
    public boolean isOnline() {

        // A connection that is still being set up counts as online, so a tap at that moment takes
        // the download branch.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which yields false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
