/*
 * Runs a timed word-matching game and logs how long the screen is actively used. ListMatchTask
 * loads cards in the background, splits each card into a word card and an image card that share an
 * id, shuffles them and hands them to MatchAdapter. The adapter draws every cell from per-position
 * state lists and handles taps: two taps with equal ids become a matched pair, otherwise both turn
 * red. When six pairs are matched it opens the result screen, sends a broadcast and finishes. A
 * usage window (OperationStarttime/Operationendtime) is opened in onResume, extended on scroll by
 * OperationAmendTime, closed in onStop, and saved and uploaded through Submittimes and
 * SubmittimeTasks.
 */
package com.lordetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.download.ResourceUtils;
import com.squareup.picasso.Picasso;
import com.obrora.FlipAnimation;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.flashcard.FlashCardBean;
import module.user.JsonParser;
import module.user.ModuleTime;

/**
 * Fields here are shared between the scroll listener, the adapter and the timing methods, all on
 * the UI thread except ListMatchTask.doInBackground and SubmittimeTasks.doInBackground.
 */
public class Activity_match extends ActivityBase {
    Context cnx = this;
    ProgressBar progressBar_match;
    RelativeLayout addv;
    GridView grid_match;
    MatchAdapter adapter;
    LayoutInflater inflater;
    long millisInFuture = 1000;
    CountDownTimer wavetimer;
    String sessionid;
    /**
     * Number of correctly matched pairs; getView ends the game once this reaches 6.
     */
    int matchcounter = 0;
    String unitId = "";
    Animation animation;
    /**
     * 0 means getView marks each bound card face-up and plays a flip on it; 1 stops flips. The
     * scroll listener and every tap set it.
     */
    int flipflag = 0;
    /**
     * Once true, onScrollStateChanged no longer changes flipflag, so flips stay off for the rest
     * of the game.
     */
    boolean isscroll = false;
    FlipAnimation flipAnimation = null;
    /**
     * Grid positions of matched cards; getView skips its face/back toggle for these.
     */
    List<Integer> truelist;
    /**
     * Distinct card ids that were part of any wrong pair; its size is sent as the wrong-word
     * count.
     */
    List<String> falselist;
    Animation multiAnim;
    int screenWidth;
    /**
     * Grid position whose zoom-out is marked as played (animval) when it belongs to the pair being
     * matched.
     */
    int ninepos = 9;
    LinearLayout LinearLayoutheader;
    /**
     * Name and Image hold the word and image halves of each card; ListMatchTask appends to them.
     */
    int newpos = 0;List<FlashCardBean> Name,Image,newlist;
    VersionBean vdata;
    DBHelper db;
    String totalTime;

    /**
     * Set to 1 after the result screen is launched, so later getView calls do not launch it again.
     */
    int taskrun = 0;
    private Toast toast;
    int scrollstate;
    /**
     * Start and end of the current usage window in milliseconds; 0 in either means no window is
     * open.
     */
    private long OperationStarttime = 0L;
    private long Operationendtime = 0L;
    private long OperationInterval = AppConstants.OperationInterval;
    private long Operationshortesttime = AppConstants.Operationshortesttime;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before ListMatchTask runs, because its onPostExecute appends to Name and Image.
        Name=new ArrayList<FlashCardBean>();
        Image=new ArrayList<FlashCardBean>();
        newlist=new ArrayList<FlashCardBean>();

        inflater = this.getLayoutInflater();
        addv = (RelativeLayout) inflater.inflate(R.layout.activity_match, null);
            // This local db shadows the field of the same name, so the field stays unset here.
            DBHelper db = DBHelper.getInstance(this);
            db.open();
        LoginBean data = db.getUser_default();
            // unitId must be set before ListMatchTask runs at the end of onCreate, since the
            // background query reads it.
            unitId = data.unitId;
            db.close();
        data.release();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel width of the display; getView divides it into three cell widths.
        screenWidth = dm.widthPixels;
        multiAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        RelativeLayoutwrapper.addView(addv);
        textViewheader.setText(getResources().getString(R.string.match));
        grid_match = (GridView) findViewById(R.id.grid_match);
        progressBar_match = (ProgressBar) findViewById(R.id.progressBar_match);
        focus.start();
        lin_bottom.setVisibility(View.GONE);
        ll_right.setVisibility(View.VISIBLE);
        textViewleft.setVisibility(View.GONE);
        textViewleft.setText("");
        focus.setVisibility(View.VISIBLE);

        truelist = new ArrayList<Integer>();
        falselist = new ArrayList<String>();
        // The "jid" entry of the SESSION preferences is the session id; an empty string comes back
        // if it was never stored.
        SharedPreferences prefs = this.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        sessionid = prefs.getString("jid", "");
        // only report whether a session exists, never its value
        Log.e("sessionid", "" + (sessionid != null && sessionid.length() > 0));
        imageViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Started only after sessionid and unitId are filled in, since the task reads both.
        new ListMatchTask(this, sessionid).execute();

        grid_match.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Until isscroll is set, a drag or fling turns flips on (flipflag 0) and any other
                // state, such as idle, turns them off.
                if (!isscroll) {
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                        flipflag = 0;

                    } else
                        flipflag = 1;
                }


                // Stops the shared zoom-out animation on any scroll state change so it does not
                // replay on recycled cells.
                multiAnim.cancel();
                scrollstate = scrollState;
                Log.e("scroll state", "" + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll callback counts as user activity and extends or reopens the usage
                // window.
                OperationAmendTime();
                Log.e("on scroll state", "" + totalItemCount);
                multiAnim.cancel();
                multiAnim.setAnimationListener(null);
                view.clearAnimation();
                // Once twelve cells are visible at the same time, flips are switched off and the
                // scroll-state logic above is locked out.
                if (visibleItemCount == 12) {
                    flipflag = 1;
                    isscroll = true;
                }
            }
        });

        UmengUtils.to_word_matching(this);

    }


    @Override
    public void onBackPressed() {
        // Back opens Activity_home with no transition and finishes this screen instead of just
        // returning.
        super.onBackPressed();
        Intent i = new Intent(this, Activity_home.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        this.finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        img_aboutme.setImageResource(R.drawable.user_icon);
        text_aboutme.setTextColor(getResources().getColor(R.color.gray_line));
        img_reading.setImageResource(R.drawable.audio_reading);
        text_reading.setTextColor(getResources().getColor(R.color.gray_line));

        img_memory.setImageResource(R.drawable.achieve_icon);
        text_achieve.setTextColor(getResources().getColor(R.color.gray_line));

        img_learning.setImageResource(R.drawable.learning_icon);
        text_learning.setTextColor(getResources().getColor(R.color.gray_line));


        // Opens a new usage window only if none is open: on first launch, or after onStop has
        // zeroed both times.
        if ((OperationStarttime == 0) || (Operationendtime == 0)) {
            // Formatting and then parsing with Time_format drops any time fields the pattern
            // leaves out, so the stored start keeps only that precision.
            SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String str = formatter.format(curDate);
            try {
                OperationStarttime = formatter.parse(str).getTime();
                Operationendtime = OperationStarttime;
                // Starts serverStarttimeTask with "other" and module "7" each time a window opens.
                new serverStarttimeTask("other", "7").execute();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onStop() {

        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        try {
            // Closes the window: if the last activity lies within OperationInterval of now, the
            // end is now; otherwise the end is capped at last activity plus the interval. For
            // example, last activity at t and now at t plus five intervals gives an end of t plus
            // one interval.
            if (formatter.parse(str).getTime() - Operationendtime <= AppConstants.OperationInterval) {
                Operationendtime = formatter.parse(str).getTime();
            } else {
                Operationendtime = Operationendtime + AppConstants.OperationInterval;
            }
            // State "1" is the final save for this window; Submittimes then uploads stored rows
            // and resets the window.
            Submittimes(OperationStarttime, Operationendtime, "1", 0);
            // Zeroing here makes the next onResume open a fresh window.
            OperationStarttime = 0;
            Operationendtime = 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * Converts dp to pixels, adding 0.5 before truncating so the result rounds to nearest; for
     * example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // AcyncTask for getting matchlist
    public class ListMatchTask extends AsyncTask<Void, Void, Void> {
        /**
         * jsessionid and unitId are read in the background; vid and responsestring are not used by
         * the shown code.
         */
        String vid, responsestring, jsessionid;
        Context c;
        /**
         * This newlist shadows the activity's newlist, so the shuffled list lives only in the task
         * and the adapter.
         */
        List<FlashCardBean> list, newlist;

        public ListMatchTask(Context con, String jsessionid) {
            this.c = con;
            this.jsessionid = jsessionid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_match.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; list may come back null or empty, and onPostExecute handles
            // both by leaving the grid empty.
            list = JsonParser.getMatchList(jsessionid, unitId);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cleared on each run, but Name and Image are activity fields and keep earlier
            // entries.
            newlist=new ArrayList<FlashCardBean>();
            // The spinner is hidden whatever the result, including null or empty lists.
            progressBar_match.setVisibility(View.INVISIBLE);
            if (list != null) {
                if (list.size() > 0) {
                  for (int i=0;i<list.size();i++)
                  {
                      // Each server card becomes two cells that share one id: a word cell (name
                      // and meaning) and an image cell (imageSmall and meaning). The image cell
                      // leaves name unset, which is how getView tells the two kinds apart.
                      FlashCardBean imageBean = new FlashCardBean();
                      FlashCardBean nameBean = new FlashCardBean();
                      nameBean.id=list.get(i).id;
                      nameBean.name=list.get(i).name;
                      nameBean.meaning=list.get(i).meaning;
                      Name.add(nameBean);
                      imageBean.id=list.get(i).id;
                      imageBean.imageSmall=list.get(i).imageSmall;
                      imageBean.meaning=list.get(i).meaning;
                      Image.add(imageBean);
                   }
                    // Word cells first, then image cells, so N cards give 2N cells; for example, 6
                    // cards give 12. The shuffle then mixes their order.
                    newlist.addAll(Name);
                    newlist.addAll(Image);
                    Collections.shuffle(newlist);
                    // The adapter keeps this list as its mainlist; all of its per-position state
                    // is indexed by these shuffled positions.
                    adapter = new MatchAdapter(Activity_match.this, newlist);
                    grid_match.setAdapter(adapter);

                }
            }
        }
    }

    // adapter for grid match
    public class MatchAdapter extends BaseAdapter {

        /**
         * name and image are not used by the shown code; mainlist is the shuffled cell list.
         */
        List<FlashCardBean> name, image, mainlist;
        Activity activity;
        /**
         * Per position: 1 means matched and drawn green and hidden; -1 or 0 means not matched.
         */
        List<Integer> trueval;
        /**
         * Per position: 1 means part of a wrong pair and drawn red until the delayed reset clears
         * it.
         */
        List<Integer> falseval;
        /**
         * selectedval marks a first pick that is waiting for a partner (drawn blue); animval 1
         * stops the zoom-out for that position.
         */
        List<Integer> selectedval, animval;
        /**
         * Per position: true once the card has been turned face-up by a flip, which shows
         * relativeLayout1 instead of relativeLayout2.
         */
        ArrayList<Boolean> visibleState;
        /**
         * Index of the next empty slot in comapre and listpos: 0 before the first pick, 1 before
         * the second, and reset to 0 after each pair is judged.
         */
        int cnt;
        /**
         * Ids of the two picks in tap order; listpos holds their grid positions.
         */
        final String comapre[] = new String[2];
        final int listpos[] = new int[2];
        String firstval;

        public MatchAdapter(Activity activity, List<FlashCardBean> list) {
            this.activity = activity;
            this.mainlist = list;
            visibleState = new ArrayList<Boolean>();
            // The initial capacity of 2 does not limit size; the loop below grows every state list
            // to mainlist.size().
            trueval = new ArrayList<Integer>(2);
            falseval = new ArrayList<Integer>(2);
            selectedval = new ArrayList<Integer>();
            animval = new ArrayList<Integer>();
            // All state lists start with the same length as mainlist, so get(position) is valid
            // for every cell.
            for (int i = 0; i < mainlist.size(); i++) {
                visibleState.add(false);
                trueval.add(-1);
                falseval.add(-1);
                animval.add(0);
                selectedval.add(0);
            }
            cnt = 0;
        }

        @Override
        public int getCount() {
            return mainlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mainlist.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        public class ViewHolder {
            ImageView imageView1;
            private TextView textView1;
            private TextView textView_follower;
            private TextView text_chines;
            private RelativeLayout relativeLayout1;// front layout
            private RelativeLayout relativeLayout2;// back layout
            private RelativeLayout relativeRoot;   // root layout

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View view = convertView;

            // Sizing runs only when a new cell view is inflated; recycled views keep the sizes and
            // holder stored in their tag.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) Activity_match.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_match, parent, false);
                holder.imageView1 = (ImageView) view.findViewById(R.id.imageView_match);
                holder.textView1 = (TextView) view.findViewById(R.id.textView1);
                holder.text_chines = (TextView) view.findViewById(R.id.textView_chines);
                holder.relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
                holder.relativeLayout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
                holder.relativeRoot = (RelativeLayout) view.findViewById(R.id.main_activity_root_match);

                int padding_ = (int) getResources().getDimensionPixelOffset(R.dimen.match_ui_padding);
                // Three columns fill the screen width minus padding on both sides. For example,
                // 1080 px with 30 px padding gives (1080 - 60) / 3 = 340 px per cell, a height of
                // 340 * 5 / 4 = 425 px, about 306 px for the image (0.72) and 119 px for the
                // meaning text.
                int width = (int) (screenWidth - padding_ * (2)) / 3;
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.relativeLayout1.getLayoutParams();
                lp1.height = (int) (width * 5 / 4);
                holder.relativeLayout1.setLayoutParams(lp1);

                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.relativeLayout2.getLayoutParams();
                lp2.height = (int) (width * 5 / 4);
                holder.relativeLayout2.setLayoutParams(lp2);

                float weight_img = 0.72f;
                RelativeLayout.LayoutParams lp_img = (RelativeLayout.LayoutParams) holder.imageView1.getLayoutParams();
                lp_img.height = (int) (lp1.height * weight_img);
                holder.imageView1.setLayoutParams(lp_img);

                RelativeLayout.LayoutParams lp_tv = (RelativeLayout.LayoutParams) holder.text_chines.getLayoutParams();
                lp_tv.height = (int) (lp1.height * (1 - weight_img));
                holder.text_chines.setLayoutParams(lp_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final FlashCardBean flist = mainlist.get(position);

            // Cards not yet flipped show their back layout and flipped ones show their front.
            // Matched positions are left untouched so the hidden state set further down is not
            // undone.
            if (visibleState.get(position) == false) {
                if ((truelist != null && truelist.size() > 0 && truelist.contains(position))) {

                } else {
                    holder.relativeLayout1.setVisibility(View.GONE);
                    holder.relativeLayout2.setVisibility(View.VISIBLE);
                }
            } else {
                if ((truelist != null && truelist.size() > 0 && truelist.contains(position))) {

                } else {
                    holder.relativeLayout1.setVisibility(View.VISIBLE);
                    holder.relativeLayout2.setVisibility(View.GONE);
                }
            }

            // A non-empty name makes a word cell with only text; otherwise an image cell shows the
            // picture and the meaning.
            if ((flist.name != null) && (flist.name.length() > 0)) {
                holder.imageView1.setVisibility(View.INVISIBLE);
                holder.textView1.setVisibility(View.VISIBLE);
                holder.text_chines.setVisibility(View.INVISIBLE);
                holder.textView1.setText(flist.name);
            } else {
                holder.textView1.setVisibility(View.INVISIBLE);
                holder.imageView1.setVisibility(View.VISIBLE);
                holder.text_chines.setVisibility(View.VISIBLE);
                // A locally stored bitmap is used first; only when none exists does Picasso load
                // imageSmall into the view.
                Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_match.this, flist.imageSmall);
                if (image_bmp != null) {
                    holder.imageView1.setImageBitmap(image_bmp);
                } else {
                    Picasso.with(activity).load((flist.imageSmall)).into(holder.imageView1);
                }
                if ((flist.meaning != null) && (flist.meaning.length() > 0))
                    holder.text_chines.setText(flist.meaning);

            }


            // A new FlipAnimation is made on each bind and stored in the activity field, so the
            // click handler cancels the one from the most recent bind.
            flipAnimation = new FlipAnimation(holder.relativeLayout1, holder.relativeLayout2);

            // While flips are on, each bound card is marked face-up and its root plays the flip in
            // reverse.
            if (flipflag == 0) {
                final ViewHolder holder1 = holder;
                holder1.relativeLayout1.clearAnimation();
                visibleState.set(position, true);
                multiAnim.cancel();

                flipAnimation.reverse();
                holder1.relativeRoot.startAnimation(flipAnimation);
                if (position == mainlist.size()) {
                    flipflag = 1;
                    visibleState.set(position, false);
                }

            }
            // With flips off, any running flip or zoom on this cell is stopped.
            if (flipflag == 1) {
                holder.relativeLayout1.clearAnimation();
                multiAnim.cancel();
                flipAnimation.cancel();

            }

            // Colour and enabled state follow one precedence: matched, then wrong, then selected,
            // then default.
            if (trueval.get(position) == 1) {
                holder.relativeLayout2.setBackgroundColor(activity.getResources().getColor(R.color.greencolor));
                holder.relativeLayout1.setBackgroundColor(activity.getResources().getColor(R.color.greencolor));
                holder.relativeRoot.setEnabled(false);
                // A matched face-up cell plays the zoom-out unless animval marks it as done, then
                // both faces are disabled and made invisible (4), so the cell keeps its place in
                // the grid but shows nothing.
                if (holder.relativeLayout1.getVisibility() == View.VISIBLE) {
                    if (animval.get(position) == 1) {
                        Log.e("newpos if", "" + position);
                        multiAnim.cancel();
                        holder.relativeLayout1.clearAnimation();
                    } else {
                        Log.e("newpos else", "" + position);
                        multiAnim.start();
                        holder.relativeLayout1.startAnimation(multiAnim);

                    }
                    holder.relativeLayout2.setEnabled(false);
                    holder.relativeLayout1.setEnabled(false);
                    holder.relativeLayout2.setVisibility(4);
                    holder.relativeLayout1.setVisibility(4);
                    // Only the position equal to ninepos gets its animval set, so its zoom is not
                    // replayed on later binds.
                    if (listpos[0] == ninepos) {
                        animval.set(listpos[0], 1);
                    }
                    if (listpos[1] == ninepos) {
                        animval.set(listpos[1], 1);
                    }
                }
            }

            else if (falseval.get(position) == 1) {


                // A wrong pair is drawn red and disabled; the runnable below restores the default
                // background, clears falseval and re-enables the cell after a 1 ms delay.
                multiAnim.cancel();

                holder.relativeLayout2.setBackgroundColor(activity.getResources().getColor(R.color.red));
                holder.relativeLayout1.setBackgroundColor(activity.getResources().getColor(R.color.red));
                holder.relativeRoot.setEnabled(false);
                final ViewHolder holder1 = holder;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        holder1.relativeLayout2.setBackgroundResource(R.drawable.shape_match_grid_bc);
                        holder1.relativeLayout1.setBackgroundResource(R.drawable.shape_match_grid_bc);
                        falseval.set(position, 0);
                        holder1.relativeRoot.setEnabled(true);
                    }
                }, 1);

            } else if (selectedval.get(position) == 1) {

                multiAnim.cancel();
                holder.relativeRoot.setEnabled(false);
                holder.relativeLayout2.setBackgroundColor(activity.getResources().getColor(R.color.blue_ink));
                holder.relativeLayout1.setBackgroundColor(activity.getResources().getColor(R.color.blue_ink));
            } else {
                // Default state: enabled with the normal cell background.
                multiAnim.cancel();
                holder.relativeRoot.setEnabled(true);
                holder.relativeLayout2.setBackgroundResource(R.drawable.shape_match_grid_bc);
                holder.relativeLayout1.setBackgroundResource(R.drawable.shape_match_grid_bc);
            }


            final ViewHolder holder1 = holder;
            holder.relativeRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Without a connection a tap only shows a toast and changes no game state.
                    if (!NetWorkUtils.hasInternet(Activity_match.this))
                        showToast(getResources().getString(R.string.Please_check), 1);
                    else {

                        Log.e("onclick val", "onclick");

                        // A tap marks the cell as selected unless it is already matched.
                        if (!truelist.contains(position)) {
                            selectedval.set(position, 1);
                        }
                        // Any tap turns flips off for good and cancels the last stored flip.
                        flipflag = 1;
                        flipAnimation.cancel();
                        trueval.set(position, 0);
                        falseval.set(position, 0);
                        // A tap counts as a pick only while one of the cell's faces is visible;
                        // matched cells have both hidden.
                        if ((holder1.relativeLayout2.getVisibility() == View.VISIBLE) || (holder1.relativeLayout1.getVisibility() == View.VISIBLE)) {
                            comapre[cnt] = mainlist.get(position).id;
                            listpos[cnt] = position;
                            cnt++;

                            // A pair is judged only when both slots hold non-empty ids; after
                            // judging, both are reset to "" so the next first pick does not
                            // trigger a judgement.
                            if ((comapre[0] != null && comapre[0].length() > 0)
                                    && (comapre[1] != null && comapre[1].length() > 0)) {

                                // Picking the same position twice cancels the pick and returns
                                // that cell to its default look.
                                if ((listpos[1]) != (listpos[0])) {
                                    // Equal ids (a word cell and its image cell) make a match:
                                    // both cells turn green through trueval, the counter rises and
                                    // both positions join truelist once.
                                    if (comapre[0] == comapre[1]) {

                                        selectedval.set(listpos[0], 0);
                                        selectedval.set(listpos[1], 0);
                                        trueval.set(listpos[0], 1);
                                        if (position != listpos[0]) {
                                            trueval.set(listpos[1], 1);
                                        }
                                        comapre[0] = "";
                                        comapre[1] = "";
                                        cnt = 0;
                                        matchcounter++;
                                        if (!truelist.contains(listpos[0])) {
                                            truelist.add(listpos[0]);
                                            holder1.relativeRoot.setEnabled(false);
                                        }
                                        if (!truelist.contains(listpos[1])) {
                                            truelist.add(listpos[1]);
                                            holder1.relativeRoot.setEnabled(false);
                                        }
                                    } else if (comapre[0] != comapre[1]) {

                                        selectedval.set(listpos[0], 0);
                                        selectedval.set(listpos[1], 0);
                                        falseval.set(listpos[0], 1);
                                        falseval.set(listpos[1], 1);
                                        firstval = "";
                                        cnt = 0;
                                        comapre[0] = "";
                                        comapre[1] = "";
                                        if (!falselist.contains(mainlist.get(listpos[0]).id)) {
                                            falselist.add(mainlist.get(listpos[0]).id);
                                        }
                                        if (!falselist.contains(mainlist.get(listpos[1]).id))
                                            falselist.add(mainlist.get(listpos[1]).id);
                                    }
                                } else {
                                    comapre[0] = "";
                                    comapre[1] = "";
                                    cnt = 0;
                                    holder1.relativeLayout2.setBackgroundResource(R.drawable.shape_match_grid_bc);
                                    holder1.relativeLayout1.setBackgroundResource(R.drawable.shape_match_grid_bc);
                                    falseval.set(position, 0);
                                    trueval.set(position, 0);
                                    selectedval.set(position, 0);
                                }
                            }


                        }

                        // Redraws every visible cell so the state changes above show up, and gives
                        // the game-over check below a chance to run.
                        notifyDataSetChanged();

                    }
                }
            });
            // all six pairs matched: show the result screen once
            if (matchcounter == 6 && taskrun == 0) {

                totalTime = focus.getText().toString();
                // Elapsed time is measured from focus's base on the elapsedRealtime clock.
                long timeElapsed = SystemClock.elapsedRealtime() - focus.getBase();

                // For example, 3,725,000 ms gives 1 hour, (3,725,000 - 3,600,000) / 60,000 = 2
                // minutes and (125,000 - 120,000) / 1000 = 5 seconds, which recombine to 3725
                // seconds.
                int hours = (int) (timeElapsed / 3600000);
                int minutes = (int) (timeElapsed - hours * 3600000) / 60000;
                int seconds = (int) (timeElapsed - hours * 3600000 - minutes * 60000) / 1000;

                // Counts distinct ids involved in misses, not the number of wrong attempts.
                String wrongword = "" + falselist.size();
                Intent i = new Intent(Activity_match.this, Activity_match_result.class);
                i.putExtra("wrongword", wrongword);
                i.putExtra("seconds", "" + (hours * 3600 + minutes * 60 + seconds));
                startActivity(i);


                // The same total seconds go out in an INTENT_ACTION_MATCH broadcast under the key
                // "value".
                Intent broadIntent = new Intent("INTENT_ACTION_MATCH");
                Bundle bundle = new Bundle();
                bundle.putInt("value", hours * 3600 + minutes * 60 + seconds);
                broadIntent.putExtras(bundle);
                sendBroadcast(broadIntent);

                // Set before finish() so redraws that happen before the screen closes do not
                // repeat the launch and the broadcast.
                taskrun = 1;
                finish();

            }
            return view;

        }
    }

    // method for calculate time
    private void OperationAmendTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.Time_format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        try {
            long millionSeconds = formatter.parse(str).getTime();
            if ((Operationendtime != 0) && (OperationStarttime != 0)) {
                if (millionSeconds - Operationendtime <= AppConstants.OperationInterval) {
                    Operationendtime = millionSeconds;
                    Submittimes(OperationStarttime, Operationendtime, "0", 0);
                } else {
                    Operationendtime = Operationendtime + AppConstants.OperationInterval;
                    Submittimes(OperationStarttime, Operationendtime, "2", millionSeconds);

                    // A reopened window starts serverStarttimeTask again, just as a newly opened
                    // one does.
                    new serverStarttimeTask("other", "7").execute();

                }
            } else {
                OperationStarttime = millionSeconds;
                Operationendtime = millionSeconds;

                new serverStarttimeTask("other", "7").execute();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one ModuleTime row for module "7", with duration (endtime - Starttime) / 1000 in
     * whole seconds; for example, 95,400 ms is stored as 95. State "0" only stores the row. State
     * "1" uploads and then closes the window. State "2" with a non-zero millionSeconds reopens the
     * window at that time and uploads.
     */
    private void Submittimes(long Starttime, long endtime, String sum, long millionSeconds) {
        DBHelper db = DBHelper.getInstance(this);
        db.open();
        // The unit id is read again from the default user at save time, rather than taken from the
        // unitId field.
        LoginBean data = db.getUser_default();
        ModuleTime m = new ModuleTime();
        m.userId = AppConstants.ID;
        m.moduleId = "7";
        m.unitId = data.unitId;
        // serverStartTime comes from the shared AppConstants.serverStarttime7 value, not from a
        // field of this activity.
        m.serverStartTime = "" + AppConstants.serverStarttime7;
        m.endTime = "" + endtime;
        m.duration = "" + (endtime - Starttime) / 1000;
        m.appVersion = AppConstants.appVersion;
        m.state = "" + sum;
        db.UPDATE_TABLE_NEW_GUIDANCE(m);
        db.close();

        // Without a connection only a toast appears and nothing is uploaded here. Otherwise one
        // SubmittimeTasks starts for each row returned by GET_TABLE_MODULE_TIME_OK.
        if (sum.equals("1")) {
            if (!NetWorkUtils.hasInternet(this)) {
                showToast(getResources().getString(R.string.Please_check), 1);
            } else {
                List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();

                DBHelper dbs = DBHelper.getInstance(this);
                dbs.open();
                Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                dbs.close();

                if (Moduletime != null) {
                    if (Moduletime.size() > 0) {
                        for (int i = 0; i < Moduletime.size(); i++) {
                            new SubmittimeTasks(Moduletime.get(i)).execute();
                        }

                    }
                }
            }

            // The window is zeroed in both the connected and the offline case.
            OperationStarttime = 0;
            Operationendtime = 0;
        }
        if (sum.equals("2")) {
            // The new window opens at the time passed in, before any upload starts, so activity
            // after the gap is counted from that moment.
            if (millionSeconds != 0) {
                OperationStarttime = millionSeconds;
                Operationendtime = millionSeconds;
                if (!NetWorkUtils.hasInternet(this)) {
                    showToast(getResources().getString(R.string.Please_check), 1);
                } else {
                    List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
                    DBHelper dbs = DBHelper.getInstance(this);
                    dbs.open();
                    Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
                    dbs.close();
                    if (Moduletime != null) {
                        if (Moduletime.size() > 0) {
                            for (int i = 0; i < Moduletime.size(); i++) {
                                new SubmittimeTasks(Moduletime.get(i)).execute();
                            }

                        }
                    }
                }
            }
        }
    }

    // asynctask for upload time
    private class SubmittimeTasks extends AsyncTask<Void,Void,Void>
    {
        /**
         * Uploads one stored ModuleTime row: the session id is read from the SESSION preferences
         * on the UI thread in onPreExecute, and the upload runs in the background.
         */
        ModuleTime Moduletime;
        String sessionid;

        public SubmittimeTasks(ModuleTime Moduletime) {
            this.Moduletime = Moduletime;
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences prefs = getSharedPreferences("SESSION", Context.MODE_PRIVATE);
            // An empty string is used when no "jid" has been stored.
            sessionid = prefs.getString("jid", "");

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Passes the row, the session id and this activity to JsonParser; the result is not
            // checked.
            JsonParser.new_Uploaddata_time (Moduletime, sessionid, Activity_match.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

}
