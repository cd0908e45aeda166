/*
 * Shows the detail of one post: the HTML description passed in by the caller, an image fetched in
 * the background, and a list of named document links read from the post's custom fields. onCreate
 * starts two background tasks. Each fills fields of the activity and then sends a message to
 * myHandler. Message 0 sets the image and message 1 builds the document list, both on the main
 * thread. Tapping a row opens that row's link with a view intent.
 */
package com.beldanex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Detail extends AppCompatActivity implements Constants{
    private ImageView imageView = null;
    private Bitmap bitmap = null;
    /**
     * Headings keep the server's order, and each heading is also a key into pdfs, whose value is
     * the link opened when that row is tapped. Both are filled off the main thread and read only
     * after message 1.
     */
    private ArrayList<String> pdfHeadings = new ArrayList<>();
    private HashMap<String, String> pdfs = new HashMap<>();
    /**
     * Replaced in onCreate by the "id" extra before GetPDFs reads it.
     */
    private int id = 115;

    /**
     * Message codes: 0 means bitmap is ready, 1 means pdfHeadings and pdfs are complete.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0 : {
                        imageView.setImageBitmap(bitmap);
                        break;
                    }
                    case 1 : {
                        showPdfList();
                        break;
                    }
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        // Expects the extras "description", "image" and "id", which the click handler in Home
        // puts.
        Bundle bundle = getIntent().getExtras();
        String desc = bundle.getString("description");

        TextView descTextView = (TextView) findViewById(R.id.descDetail);
        imageView = (ImageView) findViewById(R.id.imageDetail);
        id = bundle.getInt("id");

        ShowImage showImage = new ShowImage(this);
        showImage.execute(bundle.getString("image"));

        GetPDFs getPDFs= new GetPDFs(this);
        getPDFs.execute();

        descTextView.setText(Html.fromHtml(desc));
    }

    public class ShowImage extends AsyncTask<String, Void, String> {
        private Context context;

        ShowImage(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and only stores the result, because the view is touched
            // later through the handler.
            bitmap = ServerCall.getBitmap(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String pos) {
            super.onPostExecute(null);
            myHandler.sendEmptyMessage(0);
        }
    }

    public class GetPDFs extends AsyncTask<String, Void, String> {
        private Context context;

        GetPDFs(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
                String url = PREFIX_POST_ID_DATA + String.valueOf(id) + SUFFIX_PDF;
                ServerCall serverCall = new ServerCall(context);
                serverCall.setUrl(url);
                String jsonStr = serverCall.call(null);
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // The status is compared ignoring case; any other status leaves both
                    // collections empty, so the list is hidden later.
                    if(json.getString("status").equalsIgnoreCase("ok")) {
                        json = json.getJSONObject("post").getJSONObject("custom_fields");
                        Iterator key = json.keys();
                        // Each custom field becomes one row: its name is the heading and the first
                        // string of its array is the link, so a field A holding ["x", "y"] gives
                        // heading A opening x.
                        while(key.hasNext()) {
                            String pdfName = (String) key.next();
                            Log.e(LOG_TAG,pdfName);
                            pdfHeadings.add(pdfName);
                            pdfs.put(pdfName, json.getJSONArray(pdfName).getString(0));
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; rows added before it remain and are still
                    // shown.
                    Log.e(LOG_TAG, e.toString());
                }
                return null;
        }

        @Override
        protected void onPostExecute(String msgs) {
            super.onPostExecute(msgs);
            myHandler.sendEmptyMessage(1);
        }
    }

    public void showPdfList() {
        ListView listView = (ListView) findViewById(R.id.pdfList);
        // With no rows the list is hidden, but the adapter and the height are still set below.
        if(pdfHeadings.size() == 0) {
            listView.setVisibility(View.GONE);
        }
        PDFListAdapter listAdapter = new PDFListAdapter(this, pdfHeadings);
        listView.setAdapter(listAdapter);


        // Sizes the list to hold every row at once instead of scrolling within a fixed height.
        setListViewHeightBasedOnChildren(listView);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position gives the heading, and the heading gives its stored link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfs.get(pdfHeadings.get(position))));
                Detail.this.startActivity(browserIntent);
            }
        });
    }

    /**
     * Sets the list height to the sum of each row's natural height plus one divider between each
     * pair of rows; for three rows of 40 pixels and a divider of 2 this is 120 + 4 = 124.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if(adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Zero for both specs is an unspecified measure, so each row reports the height it
                // wants.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    class PDFListAdapter extends ArrayAdapter<String> {

        private final Activity context;

        public PDFListAdapter(Context context, ArrayList<String> headings) {
            super(context, R.layout.item_pdf, headings);
            this.context = (Activity) context;
        }

        @SuppressLint("ViewHolder")
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            // A new row view is inflated on every call; the view passed in is not reused.
            view = layoutInflater.inflate(R.layout.item_pdf, null, true);

            TextView name = (TextView) view.findViewById(R.id.namePdf);
            // Reads the outer pdfHeadings, which is the same list that was given to this adapter.
            name.setText(pdfHeadings.get(position));

            return view;
        }
    }

    public void onClick(View view) {
    }
}
