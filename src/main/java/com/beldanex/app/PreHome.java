/*
 * Shows the landing screen: onCreate starts GetPosts to fetch the category index in the
 * background, then fills ten ImageViews from bitmaps that Splash has already downloaded, looked up
 * by the same key names. GetPosts hands the category titles to the static onlyCatNames on the main
 * thread. The action-bar item opens CategoryDialogFragment, which lists those titles. Tapping a
 * title goes through the static closeDialogFragment, which dismisses the dialog, retitles the menu
 * item and starts Home with the title under "from". Static fields carry the dialog and menu item
 * between the fragment and the activity.
 */
package com.beldanex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreHome extends AppCompatActivity implements Constants{

    /**
     * Category titles in list order, with "All" first. GetPosts fills it on the main thread once the
     * index has arrived, and the dialog shows what it holds by the time it opens.
     */
    public static ArrayList<String> onlyCatNames = new ArrayList<String>();
    /**
     * Maps each category title to a new, empty list. GetPosts writes it from doInBackground,
     * putting "All" first. A title that appears twice in the index ends up as one key here but as
     * two entries in the name list.
     */
    public static HashMap<String, ArrayList<Integer>>  categories = new HashMap<String, ArrayList<Integer>>();
    /**
     * Kept static so the static closeDialogFragment can dismiss the instance on screen, which
     * onCreateDialog sets, also when it is restored after a rotation.
     */
    public static CategoryDialogFragment dialogFragment = null;
    /**
     * The menu item of the PreHome on screen, set when its menu is created. Its title is later
     * overwritten with the chosen category name.
     */
    public static MenuItem currentCategory = null;
    /**
     * Keys must match those in Splash.urlHashMap, because renderImages reads Splash.bitmapHashMap
     * with each key; a key Splash never filled gives a null bitmap.
     */
    HashMap<String, ImageView> imageViewHashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.full_name);
        setSupportActionBar(toolbar);

        // The task gets this activity as the Context for ServerCall and runs while the images
        // below are being set.
        GetPosts getPostsTask = new GetPosts(this);
        getPostsTask.execute();

        imageViewHashMap.put("logoPreHome", (ImageView) findViewById(R.id.logoPreHome));
        imageViewHashMap.put("doctorImagePreHome", (ImageView) findViewById(R.id.doctorImagePreHome));
        imageViewHashMap.put("leftImageBelowDoctorLayoutPreHome", (ImageView) findViewById(R.id.leftImageBelowDoctorLayoutPreHome));
        imageViewHashMap.put("rightImageBelowDoctorLayoutPreHome", (ImageView) findViewById(R.id.rightImageBelowDoctorLayoutPreHome));
        imageViewHashMap.put("technicalReportImage", (ImageView) findViewById(R.id.technicalReportImage));
        imageViewHashMap.put("rapidReferenceImage", (ImageView) findViewById(R.id.rapidReferenceImage));
        imageViewHashMap.put("clientEducationImage", (ImageView) findViewById(R.id.clientEducationImage));
        imageViewHashMap.put("clinicalStudiesImage", (ImageView) findViewById(R.id.clinicalStudiesImage));
        imageViewHashMap.put("caseReportsImage", (ImageView) findViewById(R.id.caseReportsImage));
        imageViewHashMap.put("catSeeingFishPreHome", (ImageView) findViewById(R.id.catSeeingFishPreHome));

        renderImages();


    }

    /**
     * Opens Home with no "from" extra, unlike closeDialogFragment, which always passes the chosen
     * title.
     */
    public void onClickProductsButton(View v) {
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
    }

    /**
     * Collects titles in its own catNames list off the main thread and copies them into
     * onlyCatNames only after a full parse, so the dialog never sees a half-built list.
     */
    public class GetPosts extends AsyncTask<String, Void, String> {
        private final String LOG_TAG = GetPosts.class.getSimpleName();
        private Context context;
        private ArrayList<String> catNames = new ArrayList<String>();

        GetPosts(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
                    }

        @Override
        protected String doInBackground(final String... args) {

            ServerCall call = new ServerCall(context);
            call.setUrl("http://vetshop.example/app/api/get_category_index/");

            // Passing null sends the request without parameters; the reply is parsed as a JSON
            // object holding a "categories" array.
            String result = call.call(null);
            String msgs = "";

            try {
                // A reply that is not a JSON object, lacks "categories" or has an entry without
                // "title" ends in ERROR. Any keys already put into categories stay there, while
                // onlyCatNames keeps its earlier contents.
                JSONObject jObject = new JSONObject(result);
                JSONArray jArray = jObject.getJSONArray("categories");

                // "All" is added before the loop so it is row 0 in the dialog; an index with
                // "Dogs" and "Cats" gives ["All", "Dogs", "Cats"].
                categories.put("All", new ArrayList<Integer>());
                catNames.add("All");

                for (int i = 0; i < jArray.length(); i++) {
                    categories.put(jArray.getJSONObject(i).getString("title"), new ArrayList<Integer>());
                    catNames.add(jArray.getJSONObject(i).getString("title"));
                }
                msgs = SUCCESS;
            } catch (JSONException e){
                Log.e(LOG_TAG, "Json Exception in getting category names.");
                msgs = ERROR;
            }


            return msgs;
        }

        @Override
        protected void onPostExecute(String msgs) {
            super.onPostExecute(msgs);
            // Runs on the main thread, where the dialogs read the names. A complete index replaces
            // the names of an earlier PreHome.
            if(msgs.equals(SUCCESS)) {
                onlyCatNames.clear();
                onlyCatNames.addAll(catNames);
            }
        }
    }



    //category name Code start
    public static class CategoryDialogFragment extends DialogFragment {
        /**
         * Builds the dialog from the cat_list layout and records this instance in dialogFragment,
         * so closeDialogFragment can dismiss whichever instance is actually showing.
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View catListView = getActivity().getLayoutInflater().inflate(R.layout.cat_list, null);
            builder.setView(catListView);
            Dialog dialog = builder.create();
            dialogFragment = this;

            ListView catList = (ListView) catListView.findViewById(R.id.catList);
            // The adapter gets a copy of onlyCatNames, so names that GetPosts hands on later show
            // the next time the dialog opens.
            catList.setAdapter(new CatListAdapter(getContext(), new ArrayList<String>(onlyCatNames)));

            // Reads the title from the tapped row's TextView rather than from the position. It
            // passes getContext(), the host activity, which closeDialogFragment uses to start
            // Home.
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    TextView catItemTextView = (TextView) view.findViewById(R.id.catItem);
                    closeDialogFragment(catItemTextView.getText().toString(), getContext());
                }
            });

            return dialog;
        }

        /**
         * Inflates a new cat_item row on every getView call and fills its catItem TextView with
         * the name at that position.
         */
        class CatListAdapter extends ArrayAdapter<String> {
            private final Activity context;
            private ArrayList<String> catNames;

            public CatListAdapter(Context context, ArrayList<String> catNames) {
                super(context, R.layout.cat_item, catNames);
                // The cast requires an Activity context, which the fragment's getContext()
                // provides while it is attached; any other Context throws ClassCastException.
                this.context = (Activity) context;
                this.catNames = catNames;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                LayoutInflater inflater = context.getLayoutInflater();
                // With a null root, the attach flag has no effect; the recycled view passed in is
                // ignored.
                View rowView = inflater.inflate(R.layout.cat_item, null, true);
                TextView catItemTextView = (TextView) rowView.findViewById(R.id.catItem);
                catItemTextView.setText(catNames.get(position));
                return rowView;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Only the R.id.dogs item is tracked; it is the one that opens the dialog and whose title
        // shows the chosen category.
        currentCategory = menu.findItem(R.id.dogs);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        boolean handled = false;

        // onCreateOptionsMenu has set it already. closeDialogFragment relies on this being
        // non-null.
        if(currentCategory == null) {
            currentCategory = item;
        }

        // Any other item is passed to the superclass, whose result becomes the return value.
        if (id == R.id.dogs ) {
            this.showCatList();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void showCatList(){
        //Create an instance of the dialog fragment and show it
        if(dialogFragment == null) {
            dialogFragment = new CategoryDialogFragment();
        }
        dialogFragment.show(getSupportFragmentManager(), COUNT);

    }

    /**
     * Needs dialogFragment and currentCategory to be non-null, which onCreateDialog and
     * onCreateOptionsMenu provide. Tapping "Cats" dismisses the dialog, sets the menu title to
     * "Cats" and starts Home with from="Cats".
     */
    public static void closeDialogFragment(String curCatName, Context context) {
        dialogFragment.dismiss();
        //Setting current category
        currentCategory.setTitle(curCatName);

        Intent intent = new Intent(context, Home.class);
        Bundle bundle = new Bundle();
        bundle.putString("from",curCatName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    //category name code end

    public void onClickHerePreHome(View v) {
    }

    public void renderImages() {
        // Copies the keys to an array and sets each mapped ImageView to the bitmap Splash stored
        // under that key.
        Object[] keys = imageViewHashMap.keySet().toArray();
        for(int i=0; i<keys.length;i++) {
            String cur_key = (String) keys[i];
            imageViewHashMap.get(cur_key).setImageBitmap(Splash.bitmapHashMap.get(cur_key));
        }
    }

}
