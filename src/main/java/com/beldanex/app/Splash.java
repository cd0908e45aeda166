/*
 * Shows a bundled splash image, then downloads the PreHome images in the background into the
 * static bitmapHashMap, under the same keys PreHome's renderImages reads. onCreate fills
 * urlHashMap with a file name per key before starting ShowImage. ShowImage fetches each file
 * through getBitmap on a worker thread. When it finishes, it messages myHandler, which starts
 * PreHome, so PreHome opens only after every download call has returned.
 */
package com.beldanex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;

public class Splash extends AppCompatActivity implements Constants{
    /**
     * Key to file name within the server's uploads folder; getBitmap builds the full URL.
     */
    public static HashMap<String, String> urlHashMap = new HashMap<>();
    public static HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();

    /**
     * Created during activity construction, so it runs on the main thread. Any message starts
     * PreHome; the message's "what" value is not checked.
     */
    Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            Intent intent = new Intent(getBaseContext(), PreHome.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The image is decoded before the stream closes, so an error on close is ignored.
        BufferedInputStream ims = new BufferedInputStream(getResources().openRawResource(R.raw.splash_image));
        ImageView splachBackground = (ImageView) findViewById(R.id.launcherIcon);
        Bitmap bitmap = BitmapFactory.decodeStream(ims);
        try {
            ims.close();
        } catch (IOException e) {
        }
        splachBackground.setImageBitmap(bitmap);

        urlHashMap.put("logoPreHome", "logo.jpg");
        urlHashMap.put("doctorImagePreHome", "doc.png");
        urlHashMap.put("leftImageBelowDoctorLayoutPreHome", "vetran1.jpg");
        urlHashMap.put("rightImageBelowDoctorLayoutPreHome", "vetran2.jpg");
        urlHashMap.put("technicalReportImage", "technicalReport.jpg");
        urlHashMap.put("rapidReferenceImage", "rapidRefrenceSheet.jpg");
        urlHashMap.put("clientEducationImage", "clientedupieces.jpg");
        urlHashMap.put("clinicalStudiesImage", "clinicalStudies.jpg");
        urlHashMap.put("caseReportsImage", "casereports.jpg");
        urlHashMap.put("catSeeingFishPreHome", "footer.jpg");

        // Started only after urlHashMap is filled, because doInBackground reads its keys.
        ShowImage myTask = new ShowImage(this);
        myTask.execute();
    }



    public class ShowImage extends AsyncTask<String, Void, String> {
        private Context context;
        ShowImage(Context context) { this.context = context; }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            Object[] keys =  Splash.urlHashMap.keySet().toArray();
            for(int i=0; i<keys.length;i++) {
                String cur_key = (String) keys[i];
                Splash.bitmapHashMap.put(cur_key, getBitmap(Splash.urlHashMap.get(cur_key)));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msgs) {
            super.onPostExecute(msgs);
            // Sending a message leaves starting PreHome to myHandler.
            myHandler.sendEmptyMessage(0);
        }
    }

    public Bitmap getBitmap(String imageName) {
        // Appends the file name to a fixed uploads-folder URL; "logo.jpg" becomes that folder's
        // logo.jpg.
        return ServerCall.getBitmap("http://vetshop.example/app/wp-content/uploads/2016/03/" + imageName);
    }
}
