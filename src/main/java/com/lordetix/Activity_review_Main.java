/*
 * Lists the words the signed-in user has saved for review, grouped by unit, and lets the user open
 * or remove a word. onCreate reads the term name and language from DBHelper and the session id
 * from the SESSION preferences, then starts ReviewListTask. Its onPostExecute splits the flat
 * server list into one ReviewIndexBean per unit (newlist) and a parallel list of word lists
 * (answerlist). Review_Adapter shows these as unit rows, each holding a Review_Sub_Adapter, and
 * the side letter index jumps to a unit through map_RightHead. Removing a word goes through a
 * confirm dialog, drops the word from its unit's list and runs ReviewremoveTask with the same
 * session.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.CustomListView;
import com.custom.view.SwipeViewLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.review.ReviewBean;
import module.review.ReviewIndexBean;
import module.review.SwipeLayoutInterface;
import module.user.JsonParser;

public class Activity_review_Main extends ActivityBase {

    Context cnx = this;
    LayoutInflater inflater;
    RelativeLayout addv;
    RelativeLayout RelativeLayoutlisting;
    LinearLayout LinearLayoutheader;
    CustomListView list_review;
    ProgressBar pb_review;
    TextView tv_grade, tv_grade_title;

    /**
     * Flat word list from the server; ReviewListTask replaces it on its background thread and
     * reads it again on the UI thread, where it may be null, which onPostExecute checks.
     */
    public List<ReviewBean> list;
    List<ReviewBean> unitlist;
    /**
     * One entry per distinct unit, in first-seen order; position i here lines up with
     * answerlist.get(i) and with row i of list_review.
     */
    List<ReviewIndexBean> newlist;
    /**
     * Words grouped per unit, parallel to newlist; the inner lists are the same objects
     * Review_Sub_Adapter removes words from.
     */
    List<List<ReviewBean>> answerlist;
    List<ReviewBean> datalist;
    List<ReviewBean> sublist;
    private Toast toast;
    Review_Adapter adapter;

    /**
     * Maps the title of each unit entry to its row in list_review; ReviewListTask fills it and the
     * side letter index reads it.
     */
    public HashMap<String, Integer> map_RightHead;
    LetterIndexView sideIndex;
    DBHelper db;
    LinearLayout review_linear;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private ArrayList<String> mData;
    private TreeSet<Integer> sectionHeader;
    String termName;
    int swapflg = 0;
    /**
     * Session id read from the SESSION preferences under "jid"; it is empty when none is stored
     * and is passed to both tasks.
     */
    String session = "";
    /**
     * Row chosen by the last letter touch, kept in a field so the posted Runnable can read it.
     */
    int swapvalue;
    String language;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        map_RightHead = new HashMap<String, Integer>();
        inflater = getLayoutInflater();
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_review,
                null);
        db = DBHelper.getInstance(this);
        db.open();
        // Term name of the default user, shown in both grade text views below.
        termName = db.getUser_default().termName;
        db.close();
        
        SharedPreferences login = getSharedPreferences("SESSION", 0);
        session = login.getString("jid", "");
        list = new ArrayList<ReviewBean>();
        newlist = new ArrayList<ReviewIndexBean>();
        // RelativeLayoutwrapper, textViewheader and the bottom views are inherited; this screen's
        // layout is added inside the wrapper and the bottom bar is hidden.
        RelativeLayoutwrapper.addView(addv);
        textViewheader.setText(getResources().getString(R.string.review_title));
        lin_bottom.setVisibility(View.GONE);
        line_bottom.setVisibility(View.GONE);

        RelativeLayoutlisting = (RelativeLayout) findViewById(R.id.RelativeLayoutlisting);
        list_review = (CustomListView) findViewById(R.id.list_review);
        sideIndex = (LetterIndexView) findViewById(R.id.sideIndex);
        pb_review = (ProgressBar) findViewById(R.id.progressBar_review);
        // The progress bar stays hidden until a task's onPreExecute shows it.
        pb_review.setVisibility(View.GONE);
        tv_grade_title = (TextView) findViewById(R.id.textView_grade_title);
        tv_grade_title.setVisibility(View.GONE);
        tv_grade = (TextView) findViewById(R.id.text_gradename);
        tv_grade.setText(termName);
        tv_grade_title.setText(termName);
        db = DBHelper.getInstance(this);
        db.open();

        if (db.getLang() != null) {
            language = db.getLang();
        }
        db.close();

        if (language != null && language.length() > 0
                && language.equalsIgnoreCase("chin")) {
            setLocale("zh");
        } else {
            setLocale("zh");
        }
        imageViewback.setVisibility(View.VISIBLE);
        // The back image plays the blink animation, and finish is delayed 200 ms so the animation
        // can start before the screen closes.
        imageViewback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageViewback.startAnimation(startBlicking1());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
        // Loading starts only after the views are bound, because the task's callbacks use
        // pb_review, list_review and sideIndex.
        new ReviewListTask(this, session).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Flat adapter with one item_alphabets row per unit entry, showing that entry's title.
     */
    public class Review_Adapter1 extends BaseAdapter {
        Activity context;
        List<ReviewBean> list;
        List<ReviewIndexBean> unitlist;

        public Review_Adapter1(Activity_review_Main context,
                List<ReviewBean> list, List<ReviewIndexBean> un) {
            this.context = context;
            this.list = list;
            this.unitlist = un;
        }

        @Override
        public int getCount() {
            return unitlist.size();
        }

        @Override
        public Object getItem(int position) {
            return unitlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView textView_word;
            public TextView textViewheading;
            ImageView imageView1;
            ListView list_review_item;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView,
                ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a new view and holder are built only when convertView is null,
            // and otherwise the holder stored as the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_alphabets, null);
                holder.textViewheading = (TextView) convertView
                        .findViewById(R.id.textView_alpha);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ReviewIndexBean movie = unitlist.get(position);
            holder.textViewheading.setText("" + movie.getTitle());
            return convertView;
        }
    }

    /**
     * Main list adapter with one row per entry of newlist; answerlist.get(position) supplies that
     * row's words, so both lists must have the same length and order.
     */
    public class Review_Adapter extends BaseAdapter {
        Activity context;
        List<ReviewIndexBean> unitlist;
        List<List<ReviewBean>> list;

        public Review_Adapter(Activity context,
                List<List<ReviewBean>> answerlist, List<ReviewIndexBean> un) {
            this.context = context;
            this.list = answerlist;
            this.unitlist = un;

        }

        @Override
        public int getCount() {
            return unitlist.size();
        }

        @Override
        public Object getItem(int position) {
            return unitlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView textView_word;
            public TextView textViewheading;
            ImageView imageView1;
            ListView list_review_item;
        }

        /**
         * A new Review_Sub_Adapter is made on every call, so a redrawn unit row always shows the
         * current contents of its inner list.
         */
        @SuppressLint("ViewHolder")
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_review_main, null);
                holder.textViewheading = (TextView) convertView
                        .findViewById(R.id.textViewheading);
                holder.list_review_item = (ListView) convertView
                        .findViewById(R.id.list_review_item);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ReviewIndexBean movie = unitlist.get(position);
            holder.textViewheading.setText("" + movie.getUnitname());

            // The empty listener makes the unit row handle its own clicks, so a click on the row
            // does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Each unit row shows its words in a nested list sized to fit its content
            Review_Sub_Adapter adapter = new Review_Sub_Adapter(
                    Activity_review_Main.this, list.get(position));
            holder.list_review_item.setAdapter(adapter);
            AppConstants.setListHeight(holder.list_review_item);
            return convertView;
        }

    }

    /**
     * Adapter for the words of one unit; it holds the inner list from answerlist itself, so
     * removing an item here changes the grouped data.
     */
    public class Review_Sub_Adapter extends BaseAdapter {
        Activity context;
        List<ReviewBean> list;

        public Review_Sub_Adapter(Activity_review_Main context, List<ReviewBean> reviews) {
            this.context = context;
            this.list = reviews;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is ignored, so each word gets
            // its own swipe layout and listeners.
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.item_review_subfile, null);
            final SwipeViewLayout swipeLayout = (SwipeViewLayout) v
                    .findViewById(R.id.swipe_layout);
            TextView textView_word = (TextView) v
                    .findViewById(R.id.textView_word);
            TextView textView_desc = (TextView) v
                    .findViewById(R.id.textView_desc);
            ImageView imageView_close = (ImageView) v
                    .findViewById(R.id.imageView_close);
            ImageView imageView_review = (ImageView) v
                    .findViewById(R.id.imageView_review);
            final ReviewBean data = list.get(position);
            // Touches are passed to the swipe layout, and its return value decides whether the
            // event is consumed.
            swipeLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return swipeLayout.swipeByMotionevent(event);
                }
            });

            // While a row is swiped open, the side letter index is hidden; closing the row shows
            // it again.
            swipeLayout.setSwipeLayoutInterface(new SwipeLayoutInterface() {

                @Override
                public void layoutOpen() {
                    sideIndex.setVisibility(View.GONE);

                }

                @Override
                public void layoutClose() {
                    sideIndex.setVisibility(View.VISIBLE);

                }

                @Override
                public void layoutClick() {
                    // Opening the detail screen requires a network connection; without one, a
                    // toast is shown and nothing starts.
                    if (!NetWorkUtils.hasInternet(Activity_review_Main.this)) {
                        showToast(getResources().getString(
                                R.string.Please_check), 1);
                    } else {
                        Intent i = new Intent(context,
                                Activity_Word_Detail.class);
                        i.putExtra("wordid", data.id);
                        startActivity(i);
                    }
                }
            });

            // A null or empty name or meaning leaves that text view as inflated.
            if (list.get(position).name != null
                    && list.get(position).name.length() > 0) {
                textView_word.setText(list.get(position).name);
            }
            if (list.get(position).meaning != null
                    && list.get(position).meaning.length() > 0) {
                textView_desc.setText(list.get(position).meaning);
            }
            // Picasso loads the small image asynchronously into the row's image view.
            Picasso.with(cnx).load(list.get(position).imageSmall)
                    .into(imageView_review);

            imageView_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removal also requires a connection, and then asks for confirmation in a
                    // dialog that cannot be cancelled.
                    if (!NetWorkUtils.hasInternet(Activity_review_Main.this)) {
                        showToast(getResources().getString(
                                R.string.Please_check), 1);
                    } else {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                Activity_review_Main.this);

                        alertDialogBuilder.setTitle(getResources().getString(
                                R.string.app_name));

                        alertDialogBuilder
                                .setMessage(
                                        getResources().getString(
                                                R.string.sure_know_word))
                                .setCancelable(false)
                                .setPositiveButton(
                                        getResources().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                // The word is dropped from the local list first.
                                                // Here adapter is the activity's Review_Adapter,
                                                // whose redraw builds new sub-adapters from the
                                                // shortened inner lists; for example, removing
                                                // position 1 of [a, b, c] leaves [a, c].
                                                list.remove(position);
                                                adapter.notifyDataSetChanged();
                                                // The server request runs only when the word has an
                                                // id; the local removal above has already happened
                                                // either way.
                                                if (data.id != null
                                                        && data.id.length() > 0) {
                                                    new ReviewremoveTask(cnx,
                                                            session, data)
                                                            .execute();
                                                } else {
                                                    Toast.makeText(
                                                            Activity_review_Main.this,
                                                            "Id not found !!",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                                dialog.cancel();
                                            }
                                        })
                                .setNegativeButton(
                                        getResources().getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }

                }
            });

            return v;
        }

        public class ViewHolder {
            public TextView textView_word;
            public TextView textViewheading;
            ImageView imageView1;
            ListView list_review_item;
        }
    }

    /**
     * Fetches the review list for the session in the background, then builds the grouped data, the
     * adapter and the letter index on the UI thread.
     */
    public class ReviewListTask extends AsyncTask<Void, Void, Void> {
        String[] unitname;
        Context c;
        String jsessionid;

        public ReviewListTask(Context con, String session) {
            this.c = con;
            this.jsessionid = session;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pb_review.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread, so JsonParser's network work happens here; its result
            // replaces the activity's list.
            list = JsonParser.getReviewList(jsessionid);
            return null;
        }

        @SuppressWarnings({ "unchecked" })
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pb_review.setVisibility(View.GONE);
            unitname = new String[list != null ? list.size() : 0];
            // A null or empty result shows the no-data toast instead of building the list.
            if (list != null && list.size() > 0) {
                List<String> li = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    li.add(list.get(i).unitname);
                }

                // Distinct unit names, in order of first appearance
                unitlist = new ArrayList<ReviewBean>(new LinkedHashSet(li));

                // The set holds the unit name strings themselves, so each is read back with
                // toString() to make one ReviewIndexBean per unit.
                for (Iterator<?> iterator = unitlist.iterator(); iterator.hasNext();) {
                    newlist.add(new ReviewIndexBean(iterator.next().toString()));
                }

                answerlist = new LinkedList<List<ReviewBean>>();
                // For each unit, every word in the flat list with a matching unit name is copied
                // into a new ReviewBean that records its flat position in index. Example: units A,
                // B, A give newlist [A, B] and answerlist [[word0, word2], [word1]], with indexes
                // 0, 2 and 1.
                for (int j = 0; j < newlist.size(); j++) {
                    
                    datalist = new ArrayList<ReviewBean>();

                    for (int j2 = 0; j2 < list.size(); j2++) {
                        
                        // Matching ignores case, while the distinct set above does not; names that
                        // differ only in case therefore become separate units, and each of them
                        // collects the words of both spellings.
                        if (list.get(j2).unitname.equalsIgnoreCase(newlist.get(j).getUnitname())) {
                            ReviewBean c = new ReviewBean();
                            c.id = list.get(j2).id;
                            c.name = list.get(j2).name;
                            c.meaning = list.get(j2).meaning;
                            c.imageSmall = list.get(j2).imageSmall;
                            c.unitname = list.get(j2).unitname;
                            c.index = j2;
                            datalist.add(c);
                        }

                    }

                    answerlist.add(datalist);

                }

                adapter = new Review_Adapter(Activity_review_Main.this, answerlist, newlist);
                list_review.setAdapter(adapter);
                // The map is rebuilt from newlist; if two entries share a title, the later row
                // wins because put overwrites.
                map_RightHead.clear();
                for (int index = 0; index < newlist.size(); index++) {
                    ReviewIndexBean movie = newlist.get(index);
                    map_RightHead.put(movie.getTitle(), index);
                }

                // The letter index receives newlist and calls back with the touched letter; a
                // letter with no matching title does nothing.
                sideIndex.init(new LetterIndexView.OnTouchLetterIndex() {

                    @Override
                    public void touchLetterWitch(String letter) {
                        if (map_RightHead.containsKey(letter)) {

                            int position = map_RightHead.get(letter);
                            swapvalue = position;
                            if (list != null && list.size() > 0
                                    && newlist != null && newlist.size() > 0) {
                                // The jump resets list_review with a new adapter, places the
                                // chosen row at the top, then smooth-scrolls to it.
                                runOnUiThread(new Runnable() {

                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        adapter = new Review_Adapter(
                                                Activity_review_Main.this,
                                                answerlist, newlist);
                                        list_review.setAdapter(adapter);
                                        list_review.setSelectionFromTop(
                                                swapvalue, 0);
                                        list_review
                                                .smoothScrollToPosition(swapvalue);
                                        list_review
                                                .setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void touchFinish() {
                    }
                }, newlist);

            } else {
                Toast.makeText(
                        c,
                        getResources().getString(R.string.review_no_data),
                        Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Asks the server to remove one word for the session; the row has already left the list, so
     * the result only chooses between a toast and a switch to the login screen.
     */
    public class ReviewremoveTask extends AsyncTask<Void, Void, Void> {
        String[] unitname;
        Context c;
        ReviewBean rdata;
        List<String> newlist;
        String jsessionid, wordid;
        String wordname;

        public ReviewremoveTask(Context con, String session, ReviewBean bean) {
            this.c = con;
            this.jsessionid = session;
            // Only the word's id and name are kept: the id goes to the server and the name goes
            // into the success toast.
            this.wordid = bean.id;
            this.wordname = bean.name;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pb_review.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            rdata = JsonParser.Remove_reviewword(jsessionid, wordid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pb_review.setVisibility(View.GONE);
            // The letter index is shown again, undoing the hide that happened when a row was
            // swiped open.
            sideIndex.setVisibility(View.VISIBLE);

            // A success value of "true" in any case confirms the removal, and "otherLogin" as an
            // exact match opens Activity_login in a fresh task that clears the back stack; any
            // other answer, or a null result, only hides the progress bar.
            if (rdata != null && rdata.success.equalsIgnoreCase("true")) {

                Toast.makeText(
                        c,
                        wordname
                                + getResources().getString(
                                        R.string.remove_word_toast),
                        Toast.LENGTH_LONG).show();
                adapter.notifyDataSetChanged();
            } else if (rdata != null && "otherLogin".equals(rdata.success)) {
                Intent intent = new Intent(Activity_review_Main.this,
                        Activity_login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("LONGIN", "otherLogin");
                startActivity(intent);
            }

        }

    }

}
