/*
 * Loads every post from the server into static parallel lists, shows the posts as a list filtered
 * by category, and opens Detail for a tapped post. GetPosts fetches all post ids and then each
 * post. It stores each post's fields at the post's index and adds that index to "All" and to each
 * of its category lists. On success it sends a message to myHandler, which calls loadData. The
 * title of the menu item currentCategory holds the selected category name. The category dialog
 * sets that title, and loadList and getOriginalPosition read it.
 */
package com.beldanex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity implements Constants {
    // Attrs
    private static ListView list = null;
    private static ListAdapter listAdapter = null;
    /**
     * Read from PreHome when Home is first loaded; categories must already hold a list for "All"
     * and for every category title a post can carry, because GetPosts adds to these lists without
     * creating any.
     */
    private static ArrayList<String> onlyCatNames = PreHome.onlyCatNames;
    private static HashMap<String, ArrayList<Integer>> categories = PreHome.categories;
    /**
     * ids and the five lists below are parallel: index i holds the i-th post's id, joined category
     * names, image address, title, excerpt and full content.
     */
    private static ArrayList<Integer> ids = new ArrayList<>();
    private static ArrayList<String> itemCats = new ArrayList<String>();
    private static ArrayList<String> locations = new ArrayList<String>();
    private static ArrayList<String> headers = new ArrayList<String>();
    private static ArrayList<String> subHeaders = new ArrayList<String>();
    private static ArrayList<String> descriptions = new ArrayList<String>();
    /**
     * Static so that the static methods and nested classes can reach the dialog, the menu item and
     * an activity context.
     */
    public static CategoryDialogFragment dialogFragment = null;
    public static MenuItem currentCategory = null;
    public static Context context = null;

    /**
     * Any message, whatever its code, builds the list; GetPosts sends one only after a successful
     * load.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.full_name);
        setSupportActionBar(toolbar);

        GetPosts getPosts = new GetPosts(this);
        getPosts.execute();
        context = this;
    }

    public void loadData() {
        // The category shown comes from the "from" extra when the intent carries extras, otherwise
        // it is "All".
        Bundle bundle = getIntent().getExtras();
        String selectedCat = "All";
        if(bundle != null) {
            selectedCat = bundle.getString("from");
        }

        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        list = (ListView) findViewById(R.id.list);
        listAdapter = new ListAdapter(this, categories.get(selectedCat));
        // Relies on currentCategory being already set by the options menu, because its title names
        // the shown category for later position mapping.
        currentCategory.setTitle(selectedCat);
        list.setAdapter(listAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Home.this.getBaseContext(), Detail.class);
                Bundle bundle = new Bundle();
                // Maps the row position within the shown category to the post's index in the
                // parallel lists; the three extras match what Detail reads.
                int originalPosition = getOriginalPosition(position);
                bundle.putString("description", descriptions.get(originalPosition));
                bundle.putString("image", locations.get(originalPosition));
                bundle.putInt("id", ids.get(originalPosition));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the adapter for the category named by the title of currentCategory, or for "All"
     * when no menu item is set, and shows that category's post count in a toast.
     */
    public static void loadList() {
        String curCat = "All";
        if(currentCategory != null) {
            curCat = currentCategory.getTitle().toString();
        }
        listAdapter = new ListAdapter(context, categories.get(curCat));
        Toast.makeText(context, String.valueOf(categories.get(curCat).size()), Toast.LENGTH_SHORT).show();
        list.setAdapter(listAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The title of this menu item serves as the selected category name throughout this class.
        currentCategory = menu.findItem(R.id.dogs);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // If no menu item holds the category yet, the first selected item takes that role.
        if(currentCategory == null) {
            currentCategory = item;
        }

        if (id == R.id.dogs) {
            showCatList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showCatList() {
        // One fragment is reused each time the dialog opens; onCreateDialog also replaces it with
        // the instance that built the dialog.
        if(dialogFragment == null) {
            dialogFragment = new CategoryDialogFragment();
        }
        dialogFragment.show(getSupportFragmentManager(), COUNT);
    }

    /**
     * With a category selected, list position p is replaced by the p-th index stored for that
     * category: if its list is [2, 5, 7], position 1 gives post index 5. With no category the
     * position is returned as is, which matches "All" because GetPosts adds every index there in
     * order.
     */
    public static int getOriginalPosition(int position) {
        if(currentCategory != null) {
            ArrayList<Integer> posts = categories.get(currentCategory.getTitle().toString());
            position = posts.get(position);
        }
        return position;
    }

    public static void closeDialogFragment(String curCatName) {
        dialogFragment.dismiss();
        // The title must be set before loadList, which reads it to choose the category.
        currentCategory.setTitle(curCatName);
        loadList();
    }

    /**
     * Adapts a category's list of post indices; bitmaps and imageViews are sized to that list and
     * indexed by row position, not by post index.
     */
    static class ListAdapter extends ArrayAdapter<Integer> {
        public final String LOG_TAG = ListAdapter.class.getSimpleName();
        private final Activity context;
        public Bitmap [] bitmaps;
        public ImageView [] imageViews;

        public ListAdapter(Context context, ArrayList<Integer> posts) {
            super(context, R.layout.item, posts);
            this.context = (Activity) context;
            bitmaps = new Bitmap[posts.size()];
            imageViews = new ImageView[posts.size()];
        }

        @SuppressLint("ViewHolder")
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            // A fresh row is inflated on every call and a new image download starts each time, so
            // a row that scrolls back into view fetches its image again.
            view = layoutInflater.inflate(R.layout.item, null, true);

            ImageView imageItem = (ImageView) view.findViewById(R.id.imageItem);
            TextView headerItem = (TextView) view.findViewById(R.id.headerItem);
            TextView subHeaderItem = (TextView) view.findViewById(R.id.descItem);
            TextView itemCatsTV = (TextView) view.findViewById(R.id.itemCats);

            int originalPosition = getOriginalPosition(position);
            Log.e(LOG_TAG, locations.get(originalPosition));
            ShowImage showImage = new ShowImage(context);
            showImage.execute(locations.get(originalPosition), String.valueOf(position));
            // Keeps the newest view built for this row, so the downloaded bitmap is set on that
            // view.
            imageViews[position] = imageItem;
            headerItem.setText(headers.get(originalPosition));
            subHeaderItem.setText(Html.fromHtml(subHeaders.get(originalPosition)));
            itemCatsTV.setText(itemCats.get(originalPosition));

            return view;
        }

        /**
         * The message code is the row position, carried back from ShowImage so that both arrays
         * are indexed alike.
         */
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                imageViews[msg.what].setImageBitmap(bitmaps[msg.what]);
            }
        };

        public class ShowImage extends AsyncTask<String, Void, String> {
            private final String LOG_TAG = ShowImage.class.getSimpleName();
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
                // The parameters are the image address and the row position as a string; the
                // position is returned so onPostExecute can pass it on as the message code.
                bitmaps[Integer.parseInt(params[1])] = ServerCall.getBitmap(params[0]);
                return params[1];
            }

            @Override
            protected void onPostExecute(String pos) {
                super.onPostExecute(null);
                myHandler.sendEmptyMessage(Integer.parseInt(pos));
            }
        }
    }

    public class GetPosts extends AsyncTask<String, Void, String> {
        private final String LOG_TAG = GetPosts.class.getSimpleName();
        private Context context;

        GetPosts(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Every visit loads the posts anew: drop those of an earlier visit
            ids.clear();
            headers.clear();
            subHeaders.clear();
            descriptions.clear();
            itemCats.clear();
            locations.clear();
            // Category lists are cleared in place rather than replaced, so categories keeps the
            // keys it got from PreHome.
            for(ArrayList<Integer> posts : categories.values()) {
                posts.clear();
            }

            ServerCall serverCall = new ServerCall(context);
            serverCall.setUrl(GET_ALL_POST_IDS);

            String jsonStr = serverCall.call(null);
            // A failure here stops the whole load with ERROR, which onPostExecute shows in a
            // toast.
            try {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray posts = json.getJSONArray("posts");
                for(int i=0; i<posts.length(); i++) {
                    ids.add(posts.getJSONObject(i).getInt("id"));
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Json Exception in getting post ids");
                return ERROR;
            }

            // Each post is fetched on its own; index i is both the post's position in ids and the
            // value stored in its category lists.
            for(int i=0; i<ids.size(); i++) {
                serverCall.setUrl(PREFIX_POST_ID_DATA + String.valueOf(ids.get(i)) + SUFFIX_EXCLUDE_AUTHOR);

                jsonStr = serverCall.call(null);
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    JSONObject data = json.getJSONObject("post");

                    String itemCat = "";
                    headers.add(data.getString("title"));
                    subHeaders.add(data.getString("excerpt"));
                    descriptions.add(data.getString("content"));

                    JSONArray catInPost = data.getJSONArray("categories");
                    // Every post goes into "All" in fetch order, so "All" holds 0, 1, 2 and
                    // onward.
                    categories.get("All").add(i);
                    for(int j=0; j<catInPost.length(); j++) {
                        String category = catInPost.getJSONObject(j).getString("title");
                        categories.get(category).add(i);
                        // Joins category titles with a comma and a space: titles A then B give "A,
                        // B", and a post with no categories gets an empty string.
                        if(itemCat.length() == 0) {
                            itemCat += category;
                        } else {
                            itemCat += ", " + category;
                        }
                    }
                    itemCats.add(itemCat);

                    JSONArray attachments = data.getJSONArray("attachments");
                    // A post with no attachment has no image to show
                    locations.add(attachments.length() == 0 ? "" : attachments.getJSONObject(0).getString("url"));
                } catch (JSONException e) {
                    // One bad post stops the load; entries already added stay until the next load
                    // clears them, and the list is not built.
                    Log.e(LOG_TAG, "Json Exception in getting post id="+String.valueOf(ids.get(i)));
                    return ERROR;
                }
            }

            return SUCCESS;
        }

        @Override
        protected void onPostExecute(String msgs) {
            super.onPostExecute(msgs);
            // SUCCESS leads to loadData through the handler; any other result is shown in a toast.
            if(msgs != null && context != null) {
                if(msgs.equalsIgnoreCase(SUCCESS)) {
                    myHandler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(context, msgs, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows the category names from PreHome in a list; tapping one closes the dialog and reloads
     * the home list for that name.
     */
    public static class CategoryDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.cat_list, null);
            builder.setView(view);
            Dialog dialog = builder.create();
            // Records this instance so that closeDialogFragment dismisses the fragment that built
            // this dialog.
            dialogFragment = this;
            ListView listView = (ListView) view.findViewById(R.id.catList);
            // The adapter works on a copy of onlyCatNames, so changes to the adapter leave the
            // shared list alone.
            CatListAdapter listAdapter = new CatListAdapter(getContext(), new ArrayList<String>(onlyCatNames));
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The text shown on the tapped row is taken as the category name, so it must
                    // match a key of categories.
                    TextView textView = (TextView) view.findViewById(R.id.catItem);
                    closeDialogFragment(textView.getText().toString());
                }
            });
            return dialog;
        }

        class CatListAdapter extends ArrayAdapter<String> {

            private final Activity context;
            private ArrayList<String> catNames;

            public CatListAdapter(Context context, ArrayList<String> names) {
                super(context, R.layout.cat_item, names);
                this.context = (Activity) context;
                catNames = names;
            }

            @SuppressLint("ViewHolder")
            public View getView(int position, View view, ViewGroup parent) {
                LayoutInflater layoutInflater = context.getLayoutInflater();
                // A new row is inflated on each call, and the view passed in is ignored.
                view = layoutInflater.inflate(R.layout.cat_item, null, true);

                TextView textView = (TextView) view.findViewById(R.id.catItem);
                textView.setText(catNames.get(position));

                return view;
            }
        }
    }

}
