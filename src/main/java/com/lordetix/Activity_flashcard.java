/*
 * Shows the flashcards of the user's current unit one per page, plays each card's audio, and lets
 * the user favourite, flip and dictate cards; it also records how long the screen is in use.
 * Loading runs as a chain. onCreate reads the unit and session, GetCardPosTask fetches the saved
 * card position, FlashCardTask fetches the card list, and one Audio_Time task per card fetches
 * timed paragraph text. The task for the last card builds the pages and the adapter. The
 * FlashFragment pages are inner classes that read and write the activity's fields directly, above
 * all data_list, the media players, playingFlag and the shared flag click guard. Leaving posts the
 * position back through ProcessCurCardPosTask, while study time moves through static AppConstants
 * fields kept by OperationAmendTime, onStop and Submittimes.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.CustomViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.directionalviewpager.DirectionalViewPager;
import com.download.ResourceUtils;
import com.squareup.picasso.Picasso;
import com.obrora.FlipAnimation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import module.KDXF_dictation.open_dictation;
import module.Umeng.UmengUtils;
import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.common.http.MyHttpUtils;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.flashcard.DownloadAudio;
import module.flashcard.FlashCardBean;
import module.flashcard.FlashCardFavTask;
import module.user.JsonParser;
import module.user.ModuleTime;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Header views such as textViewheader, bar_iv_star, iv_play, iv_sound, iv_random, iv_test,
 * imageViewback, pb_base and progressBar_beijing are not declared here, so they come from
 * FragmentActivityBase.
 */
public class Activity_flashcard extends FragmentActivityBase {

	/**
	 * viewPager pages through every card and faviewPager pages through the favourites; the header
	 * star switches which of the two is visible.
	 */
	private DirectionalViewPager viewPager;
	private DirectionalViewPager faviewPager;

	/**
	 * mFragments holds one page per entry of data_list in the same order, and favFragments does
	 * the same for fav_list, so a pager position is also an index into the matching list.
	 */
	private ArrayList<FlashFragment> mFragments;
	private ArrayList<FlashFragment> favFragments;

	private FlashFragmentAdapter flashFragmentAdapter;
	private FavFragmentAdapter favFragmentAdapter;
	/**
	 * Each adapter constructor increments this counter and shifts it into the high 32 bits of its
	 * item ids, so ids from different adapters cannot collide.
	 */
	private int adapterGeneration = 0;

	/**
	 * mp and mpRandom are created in initData; killMediaPlayer releases any of these players and
	 * sets its field to null, which is why callers test for null before use.
	 */
	private MediaPlayer mp;
	private MediaPlayer mpRandom;// 随机播放
	/**
	 * mediaPlayer serves playAudio, playSequential and onClickReorde and is created lazily;
	 * mediaPlayerFromCard plays a card's paragraph under the seek bar, and mediaPlayer_FromCard
	 * plays the word audio started from a card.
	 */
	private MediaPlayer mediaPlayer;
	private MediaPlayer mediaPlayerFromCard;

	private MediaPlayer mediaPlayer_FromCard;
	private List<FlashCardBean> data_list;
	private List<FlashCardBean> fav_list;

	private ProgressBar progressBar;
	/**
	 * Index into data_list of the clip playSequential is playing. It is advanced on completion or
	 * error and set back to 0 once it runs past the last card.
	 */
	private int i = 0;
	private String sessionid;
	private String username;
	private String unitId;

	private Random rnd;
	private int sndToPlay;

	/**
	 * playSeq is toggled by the play button, and onRestart reads it to resume sequential playback.
	 */
	private boolean playSeq = false;// 是否顺序播放
	private boolean playRandom = false;// 是否随机播放
	private boolean is_fav_press = false;// 收藏闪卡按键
	int sumhandlermic = 0;
	private boolean playAll = false; // 是否播放录音
	private MediaRecorder recorder = null;

	/**
	 * playingFlag is 0 when idle, 1 while the paragraph plays, 2 when paused, 3 after playAudio
	 * found no /mp3 URL, and 4 when onStop asks the handler tick to pause. playing_Flag is set to
	 * 1 by paragraph completion and is cleared by the next tick.
	 */
	private int playingFlag = 0;
	private int playing_Flag = 0;
	private boolean isUpload = false;
	/**
	 * Sized to one slot per card when the pages are built; playAudioFromCard stores each URL it
	 * plays at the index it is given.
	 */
	private String[] audiiUrl;
	RelativeLayout RelativeLayoutmain;

	/**
	 * Set to 1 when the finger has moved more than 100 px left of or above the mic icon. On
	 * release it chooses between cancel_dictation and cancel_stopListening.
	 */
	int iv_mic_position = 0;
	private open_dictation open_dictation;
	Dialog d = null;
	/**
	 * Static reference to the running screen, set in onCreate.
	 */
	public static Activity_flashcard instance = null;
	private Toast toast;
	/***
	 * 广播
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast clears every recording mic except the one on the card now shown.
			if (intent.getAction().equals("INTENT_ACTION_RESET_MIC"))
				stopSelectedMic();
		}
	};
	/**
	 * Click guard shared by the activity and all its pages. A handler that finds it 0 raises it
	 * and posts a reset after 500 ms, so a second tap anywhere within that time is ignored.
	 */
	int flag = 0;
	/**
	 * A second 500 ms guard, used only inside onSingleTapUp.
	 */
	boolean pian = false;
	/**
	 * Running count of favourited cards. It is counted when the pages are built and moved up or
	 * down by the card stars; while it is 0 the header star shows a toast instead of opening
	 * favourites.
	 */
	int flag_fav = 0;
	/**
	 * Position of the previously selected main page, whose paragraph panel is reset on the next
	 * page change; -1 means there is no such page yet, as after a shuffle.
	 */
	int reduction_arg0 = -1;
	/**
	 * Current position in the favourites pager, read by stopSelectedMic and by initFavViewPager.
	 */
	int minus_fav;
	int audio_learning_sum = 0;
	/**
	 * isLastPage and isDragPage together spot a drag past the final card, and canJumpPage lets the
	 * end-of-deck dialog open once until the page changes or the dialog is closed.
	 */
	private boolean isLastPage = false;
	private boolean isDragPage = false;
	private boolean canJumpPage = true;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. initView needs the inflated views, initData creates the players and
		// lists before initLisenter attaches listeners to them, and the position task needs the
		// sessionid and unitId read in initData.
		instance = this;
		initView();
		initData();
		initLisenter();
		new GetCardPosTask(this, sessionid, unitId).execute();

		// Registered here and unregistered in onDestroy; other screens can reset this screen's
		// mics by sending this action.
		IntentFilter filter = new IntentFilter();
		filter.addAction("INTENT_ACTION_RESET_MIC");
		registerReceiver(mReceiver, filter);
		// The dictation helper is created after the pages' mic listeners are set, so those
		// listeners check it for null.
		open_dictation = new open_dictation(this);
		UmengUtils.to_word_card(this);
	}

	/**
	 * 获取控件
	 */
	private void initView() {
		// Both pagers are set up here, but only viewPager is shown at first; faviewPager gets an
		// adapter when favourites are opened.
		textViewheader.setText(getResources().getString(R.string.flash));
		viewPager = (DirectionalViewPager) findViewById(R.id.viewpager_review);
		viewPager.setOrientation(0);

		faviewPager = (DirectionalViewPager) findViewById(R.id.viewpager_fav);
		faviewPager.setOrientation(0);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_flash);

		RelativeLayoutmain = (RelativeLayout) findViewById(R.id.RelativeLayoutmain);

		bar_iv_star.setVisibility(View.VISIBLE);
		bar_iv_star.setImageResource(R.drawable.star);
		// Adds the bottom toolbar to RelativeLayoutmain, so the layout must already be found.
		popupWindows();
		viewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {

			// Each page change refreshes the end-of-deck state, stores the position, extends the
			// timed session, resets the previous page's paragraph panel, stops every player, and
			// then plays the new card's audio. Passing "1" lets playAudio start a download when no
			// local copy exists. For example, with 5 cards, selecting position 4 sets isLastPage.
			@Override
			public void onPageSelected(int position) {
				isLastPage = position == mFragments.size() - 1;
				canJumpPage = true;
				audio_learning_sum = 0;
				sumhandlermic = 999;
				savePose(position);
				AppConstants.boolean_flashcard = false;
				OperationAmendTime();
				// The page being left is reset through view_reduction, and the new position is
				// remembered for the next change; on the first change there is nothing to reset.
				if (reduction_arg0 != -1) {
					mFragments.get(reduction_arg0).view_reduction();
					reduction_arg0 = position;
				} else {
					reduction_arg0 = position;
				}
				try {
					// Stopping every player first means one card's word or paragraph audio does
					// not keep playing under the next card.
					killMediaPlayer();
					playAudio(data_list.get(position).audio,
							data_list.get(position).id, "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (AppConstants.flash_card && !AppConstants.flash_card_discourse) {
					flash_card_discourse(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// On the last page a drag cannot move the pager, so the offset stays at 0 pixels;
				// canJumpPage is cleared before the dialog opens so further scroll events do not
				// open it again.
				if (isLastPage && isDragPage
						&& positionOffsetPixels == 0&&canJumpPage) {
					canJumpPage = false;
					progressBar_beijing.setVisibility(View.VISIBLE);
					flashcard_dia();
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is the pager's dragging state; settling and idle both clear the flag.
				isDragPage = state == 1;
			}
		});

		faviewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Favourites pass "2", so playAudio never starts a download from this pager.
				minus_fav = position;
				try {
					killMediaPlayer();
					playAudio(fav_list.get(position).audio,
							fav_list.get(position).id, "2");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/** 闪卡最后一个后提示 */
	private void flashcard_dia() {
		// The dialog cannot be cancelled by back or an outside touch, so one of its three buttons
		// has to close it; each one hides the progressBar_beijing shown when it opened.
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		d.setContentView(R.layout.dialog_flash_card);
		d.show();
		TextView flashcard_learning, flashcard_test, shut_down;
		flashcard_learning = (TextView) d.findViewById(R.id.flashcard_learning);
		flashcard_test = (TextView) d.findViewById(R.id.flashcard_test);
		shut_down = (TextView) d.findViewById(R.id.shut_down);
		flashcard_learning.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				// Learn again posts the current position and then returns the pager to the first
				// card. Because minus_ is the last index here, the task sends that index plus one.
				new ProcessCurCardPosTask(Activity_flashcard.this, sessionid,
						unitId, minus_).execute();
				viewPager.setCurrentItem(0);

				progressBar_beijing.setVisibility(View.GONE);
			}
		});
		flashcard_test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressBar_beijing.setVisibility(View.GONE);
				d.dismiss();
				// Go to test opens Activity_Test and closes this screen.
				Intent i = new Intent(Activity_flashcard.this, Activity_Test.class);
				startActivity(i);
				finish();
			}
		});
		shut_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressBar_beijing.setVisibility(View.GONE);
				d.dismiss();
				// Closing re-arms the dialog, so another drag past the last card opens it again.
				canJumpPage = true;
			}
		});
	}

	/** 初始化相关数据 */
	private void initData() {
		// The unit comes from the default user row in the local database, and the session id and
		// user name come from the SESSION preferences, with an empty string if missing.
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean ldata = db.getUser_default();
		unitId = ldata.unitId;
		db.close();
		SharedPreferences userDetails = getSharedPreferences("SESSION", MODE_PRIVATE);
		sessionid = userDetails.getString("jid", "");
		username = userDetails.getString("username", "");
		rnd = new Random();
		// The players and lists must exist before initLisenter and before any task or click
		// handler reads them.
		mp = new MediaPlayer();
		mpRandom = new MediaPlayer();
		fav_list = new ArrayList<FlashCardBean>();
		favFragments = new ArrayList<FlashFragment>();
		mFragments = new ArrayList<FlashFragment>();
	}

	/**
	 * minus and minus_ both hold the main pager position after a page change. GetCardPosTask sets
	 * minus_ to the server value and minus to one less, and minus_ is what gets posted back.
	 */
	int minus, minus_;

	private void savePose(int pose) {
		minus = pose;
		minus_ = pose;
	}

	/** 重置非当前卡片上正在录音的麦克风 */
	private void stopSelectedMic() {
		// Works on whichever pager is showing: with the main pager on card 2, pages 0, 1, 3 and so
		// on are reset if their recordflag is 1, and page 2 is left alone.
		List<FlashFragment> list;
		int pos;
		if (is_fav_press) {
			pos = minus_fav;
			list = favFragments;
		} else {
			pos = minus;
			list = mFragments;
		}

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				FlashFragment fragment = list.get(i);
				if (fragment != null && i != pos) {
					if (fragment.getRecordflag() == 1) {
						fragment.resetMic();
					}
				}
			}
		}
	}

	/** 初始化收藏的viewpager */
	private void initFavViewPager() {
		// Rebuilds fav_list from each card's favorite string, matching "true" in any case, and
		// rewrites favFlag, the view state and pose on every card. This keeps pose equal to the
		// card's index in data_list, which pages use to reach their shared entry.
		if (data_list != null) {
			fav_list.clear();
			int len = data_list.size();
			for (int i = 0; i < len; i++) {
				// For example, with favourites at 1 and 4, fav_list becomes those two cards, and
				// their pages keep pose 1 and 4.
				if (data_list.get(i).favorite != null
						&& data_list.get(i).favorite.equalsIgnoreCase("true")) {
					fav_list.add(data_list.get(i));
					data_list.get(i).favFlag = true;
				} else {
					data_list.get(i).favFlag = false;
				}
				data_list.get(i).visibleState = false;
				data_list.get(i).soundState = false;
				data_list.get(i).pose = i;
			}
			if (fav_list != null && fav_list.size() > 0) {
				favFragments.clear();
				for (int i = 0; i < fav_list.size(); i++) {
					favFragments.add(new FlashPage(Activity_flashcard.this, fav_list.get(i),
							true));
				}
				// A fresh adapter is built each time, so its new id range stops the fragment
				// manager from handing back pages of an earlier favourites list.
				favFragmentAdapter = new FavFragmentAdapter(
						getSupportFragmentManager());
				faviewPager.setAdapter(favFragmentAdapter);
				faviewPager.setCurrentItem(minus_fav);

				faviewPager.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
			} else {
				bar_iv_star.setImageResource(R.drawable.star);
				faviewPager.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				textViewheader.setText(getResources().getString(R.string.flash));
			}
		}
	}

	/** 初始化监听器 */
	private void initLisenter() {
		// In random mode each finished clip starts another card chosen at random. If that fails,
		// one more random card is tried before giving up.
		mpRandom.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mpRandom != null) {
					try {
						mpRandom.stop();
						mpRandom.reset();
						// nextInt needs a positive bound, so this relies on data_list being
						// non-empty.
						sndToPlay = rnd.nextInt(data_list.size());
						mpRandom.setDataSource(data_list.get(sndToPlay).audio);
						mpRandom.prepare();
						mpRandom.start();
					} catch (Exception e) {
						try {
							mpRandom.stop();
							mpRandom.reset();
							sndToPlay = rnd.nextInt(data_list.size());
							mpRandom.setDataSource(data_list.get(sndToPlay).audio);
							mpRandom.prepare();
							mpRandom.start();
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						e.printStackTrace();
					}
				}
			}
		});
		// Hides the spinner and shows the sound icon once mp is prepared, and the info listener
		// shows the spinner only while mp is buffering.
		mp.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				pb_base.setVisibility(View.GONE);
				iv_sound.setVisibility(View.VISIBLE);
			}
		});
		mp.setOnInfoListener(new OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						pb_base.setVisibility(View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						pb_base.setVisibility(View.GONE);
						break;
				}
				// Returning false reports the info as not handled, so any default handling still
				// runs.
				return false;
			}
		});
		// Back from the header needs a network connection. It blinks, then after 200 ms posts the
		// position and closes, so the blink plays before finish.
		imageViewback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(Activity_flashcard.this)) {
					showToast(getResources().getString(R.string.Please_check),
							Toast.LENGTH_LONG);

				} else {
					imageViewback.startAnimation(startBlicking1());
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new ProcessCurCardPosTask(Activity_flashcard.this, sessionid,
									unitId, minus_).execute();
							finish();
						}
					}, 200);

				}
			}
		});

		// Goes to the test screen after the same 200 ms blink delay; this path does not check the
		// network.
		iv_test.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_test.startAnimation(startBlicking1());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Activity_flashcard.this, Activity_Test.class);
						startActivity(i);
						finish();
					}

				}, 200);

			}
		});
		// The header star switches between the full deck and the favourites, guarded by the shared
		// 500 ms flag.
		bar_iv_star.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConstants.boolean_flashcard = false;
				OperationAmendTime();
				if (flag == 0) {
					flag++;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							flag = 0;
						}
					}, 500);
					bar_iv_star.startAnimation(startBlicking1());
					bar_iv_star.startAnimation(startBlicking1());
					// Favourites cannot be opened while no card is marked; leaving the favourites
					// view is always allowed.
					if (flag_fav == 0 && !is_fav_press) {
						Toast.makeText(Activity_flashcard.this, "\u95ea\u5361\u6536\u85cf\u4e2d\u65e0\u5185\u5bb9", Toast.LENGTH_LONG).show();
					} else {
						if (!is_fav_press) {
							is_fav_press = true;
							// Opening favourites starts at the first favourite and rebuilds that
							// pager from the current favourite strings.
							minus_fav = 0;
							textViewheader.setText(getResources().getString(
									R.string.flash_favorites));
							bar_iv_star.setImageResource(R.drawable.top4);
							initFavViewPager();
							UmengUtils.to_word_card_collection(Activity_flashcard.this);
						} else {
							// Closing only swaps visibility; the main pager keeps its adapter and
							// position.
							is_fav_press = false;
							textViewheader.setText(getResources().getString(R.string.flash));
							bar_iv_star.setImageResource(R.drawable.star);
							faviewPager.setVisibility(View.GONE);
							viewPager.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		iv_random.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data_list != null && data_list.size() > 0) {
					if (playRandom) {
						playRandom = false;
						killMediaPlayer();
					} else {
						playRandom = true;
						try {
							sndToPlay = rnd.nextInt(data_list.size());
							mpRandom.setDataSource(data_list.get(sndToPlay).audio);
							mpRandom.prepare();
							mpRandom.start();
						} catch (Exception e) {
							e.printStackTrace();
							try {
								mpRandom.stop();
								mpRandom.reset();
								sndToPlay = rnd.nextInt(data_list.size());
								mpRandom.setDataSource(data_list.get(sndToPlay).audio);
								mpRandom.prepare();
								mpRandom.start();
							} catch (Exception exception) {
								try {
									mpRandom.stop();
									mpRandom.reset();
									sndToPlay = rnd.nextInt(data_list.size());
									mpRandom.setDataSource(data_list.get(sndToPlay).audio);
									mpRandom.prepare();
									mpRandom.start();
								} catch (Exception exception1) {
									exception1.printStackTrace();
								}
								exception.printStackTrace();
							}
						}
					}
				}
			}
		});
		// Shuffles data_list in place, renumbers every pose, and rebuilds all pages and a new
		// adapter so the pages match the new order.
		iv_random.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data_list != null && data_list.size() > 0) {

					Collections.shuffle(data_list);
					mFragments.clear();
					// The old pages are gone, so there is no previous page to reset on the next
					// change.
					reduction_arg0 = -1;
					for (int i = 0; i < data_list.size(); i++) {
						data_list.get(i).pose = i;
						mFragments.add(new FlashPage(Activity_flashcard.this, data_list.get(i), false));
					}
					flashFragmentAdapter = new FlashFragmentAdapter(
							getSupportFragmentManager());
					viewPager.setAdapter(flashFragmentAdapter);
					// Reopens at the same index, which now holds a different card.
					viewPager.setCurrentItem(minus);
				}
			}
		});
		// Toggles sequential playback of the whole deck and swaps the play and pause icons;
		// stopping releases every player.
		iv_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data_list != null && data_list.size() > 0) {
					if (playSeq) {
						playSeq = false;
						iv_play.setImageResource(R.drawable.play);
						killMediaPlayer();
					} else {
						playSeq = true;
						iv_play.setImageResource(R.drawable.pause);
						playSequential();
					}
				}
			}
		});

		// Toggles playAll with its icon and spinner; turning it off also stops mp if it still
		// exists.
		iv_sound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playAll) {
					playAll = false;
					iv_sound.setImageResource(R.drawable.sound_stop);
					iv_sound.setVisibility(View.VISIBLE);
					pb_base.setVisibility(View.GONE);
					if (mp != null) {
						mp.stop();
					}

				} else if (!playAll) {
					playAll = true;
					iv_sound.setImageResource(R.drawable.sound);
					iv_sound.setVisibility(View.GONE);
					pb_base.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void resetHeadStar() {

	}

	/** 底部测试工具栏 */
	protected void popupWindows() {
		// Builds the bottom bar from a layout, pins it to the bottom centre of the main layout,
		// and wires its two buttons.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.setting_dialog_bottom, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// ALIGN_PARENT_BOTTOM keeps the bar at the bottom of RelativeLayoutmain.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentView.setLayoutParams(lp);

		ImageView bt1 = (ImageView) contentView.findViewById(R.id.bt1);
		ImageView bt2 = (ImageView) contentView.findViewById(R.id.bt2);
		// 设置按钮监听
		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					// bt1 opens Activity_match and bt2 opens Activity_Test. Both need a network
					// connection and a non-empty unitId, and both close this screen after 200 ms.
					case R.id.bt1:
						if (!NetWorkUtils.hasInternet(Activity_flashcard.this)) {
							showToast(
									getResources()
											.getString(R.string.Please_check),
									Toast.LENGTH_LONG);
						} else {
							if (unitId != null && unitId.length() > 0) {
								Handler handle = new Handler();
								handle.postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent i = new Intent(Activity_flashcard.this,
												Activity_match.class);
										startActivity(i);
										finish();
									}
								}, 200);
							} else {
								Toast.makeText(Activity_flashcard.this, "Please Select Unit id",
										Toast.LENGTH_SHORT).show();
							}
						}
						break;

					case R.id.bt2:
						if (!NetWorkUtils.hasInternet(Activity_flashcard.this)) {
							showToast(
									getResources()
											.getString(R.string.Please_check),
									Toast.LENGTH_LONG);
						} else {
							if (unitId != null && unitId.length() > 0) {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent i = new Intent(Activity_flashcard.this,
												Activity_Test.class);
										startActivity(i);
										finish();
									}

								}, 200);
							} else {
								Toast.makeText(Activity_flashcard.this, "Please Select Unit id",
										Toast.LENGTH_SHORT).show();

							}
						}
						break;
					default:
						break;

				}
			}
		};
		bt1.setOnClickListener(clickListener);
		bt2.setOnClickListener(clickListener);

		// The bar is added over the main layout, so it is drawn above views added earlier.
		RelativeLayoutmain.addView(contentView);
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two must stay balanced.
		unregisterHomeKeyReceiver(this);
		super.onPause();
	}

	private void registerHomeKeyReceiver(Context context) {
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when it closes system
		// dialogs, for example on the home key.
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(lockReceiver, homeFilter);
	}

	private void unregisterHomeKeyReceiver(Context context) {
		context.unregisterReceiver(lockReceiver);
	}

	BroadcastReceiver lockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Plays the deck in order from index i on a background thread. Each completion or error moves
	 * i on and plays the next clip on a fresh thread with the same player; past the last card, i
	 * goes back to 0 and playback stops.
	 */
	private void playSequential() {
		try {
			Thread thrd = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
						}
						mediaPlayer.reset();
						mediaPlayer.setDataSource(data_list.get(i).audio);
						mediaPlayer.prepare();
						mediaPlayer.start();
						mediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(final MediaPlayer mp) {
										// For example, with 3 cards, finishing clip 2 makes next
										// 3, which is not below the size, so i is set to 0 and
										// nothing more plays.
										final int next = ++i;
										new Thread(new Runnable() {
											@Override
											public void run() {
												if (next < data_list.size()) {
													try {
														mp.reset();
														mp.setDataSource(data_list.get(next).audio);
														mp.prepare();
														mp.start();
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													i = 0;
												}
											}
										}).start();
									}
								});
						mediaPlayer
								.setOnErrorListener(new OnErrorListener() {

									@Override
									public boolean onError(final MediaPlayer mp,
														   int what, int extra) {
										// An error moves on to the next card the same way a
										// completion does.
										final int next = ++i;
										new Thread(new Runnable() {
											@Override
											public void run() {
												if (next < data_list.size()) {
													try {
														mp.reset();
														mp.setDataSource(data_list
																.get(next).audio);
														mp.prepare();
														mp.start();
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													i = 0;
												}
											}
										}).start();
										// Returning true marks the error as handled, so
										// MediaPlayer does not also call the completion listener
										// and advance i a second time.
										return true;
									}
								});
					} catch (Exception e1) {
						// If setting up the clip throws, that card is skipped by advancing i and
						// calling playSequential again for the next one.
						i++;
						e1.printStackTrace();
						if (i < data_list.size()) {
							playSequential();
						} else {
							i = 0;
						}
					}
				}
			});
			thrd.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	// 停止录音
	private void stopRecording() {
		if (null != recorder) {
			try {
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);
				// stop can throw if the recorder never got going, so errors are only logged and
				// the reset and release below still run.
				recorder.stop();
			} catch (IllegalStateException e) {
				Log.i("Exception", Log.getStackTraceString(e));

			} catch (RuntimeException e) {
				Log.i("Exception", Log.getStackTraceString(e));
			} catch (Exception e) {
				Log.i("Exception", Log.getStackTraceString(e));
			}
			// The recorder is reset, released and cleared even after a failed stop, so a later
			// recording starts from a null field.
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		// md is stopped and released in the same call, so one stop ends both recording and its
		// playback.
		if (null != md) {
			md.stop();
			md.release();
			md = null;
		}

	}

	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".m4a";

	/**
	 * Resolves url_ to a local file through ResourceUtils and plays it on mediaPlayer in the
	 * background. The sum argument tells callers apart: "1" is a main page change, "2" a
	 * favourites page, "3" the first load, and "4" a retry.
	 */
	private void playAudio(final String url_, final String uid, final String sum)
			throws Exception {
		try {
			Thread thrd = new Thread(new Runnable() {
				public void run() {
					final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_flashcard.this, url_);
					// Only URLs under /mp3 are played; paragraph URLs under /paragraph take the
					// else branch.
					if (local_url.indexOf("/mp3") != -1) {
						// When the resolved path equals url_, no local copy was substituted, so a
						// main page change also downloads the clip for this unit and card.
						if (local_url.equals(url_)) {
							if (sum.equals("1")) {
								DownloadAudio test = new DownloadAudio(unitId,
										Activity_flashcard.this, uid);
								test.execute(url_);
							}
						}
						try {
							// Locks the activity, which is also the lock of the synchronized
							// killMediaPlayer, so a release cannot interleave with this setup.
							synchronized (Activity_flashcard.this) {
							if (mediaPlayer == null) {
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							}
							if (mediaPlayer != null) {
								mediaPlayer.reset();
							}
							if (mediaPlayer != null) {
								mediaPlayer.setDataSource(local_url);
							}
							if (mediaPlayer != null) {
								// prepareAsync returns at once, and start happens in the prepared
								// listener.
								mediaPlayer.prepareAsync();
							}
							if (mediaPlayer != null) {
								mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
									public void onPrepared(MediaPlayer player) {
										if (mediaPlayer != null) {
											mediaPlayer.start();
										}
									}
								});
							}
							}
						} catch (Exception e) {

							try {
								// A failure retries once, passing the resolved path and "4". A
								// retry that fails again does not recurse, because of the "4".
								if (!sum.equals("4")) {
									playAudio(local_url, uid, "4");
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}
					} else {
						// Marks playingFlag 3 so the handler tick resets the seek bar and play
						// icon, and stops all players.
						playingFlag = 3;
						killMediaPlayer();
					}
				}
			});
			thrd.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays word audio for a card on mediaPlayer_FromCard in the background and puts the speaker
	 * icon back when the clip ends. The pos argument must fall inside audiiUrl, which has one slot
	 * per card.
	 */
	private void playAudioFromCard(final String url_, final ImageView iv,
								   final int pos, final String audioid, final boolean download)
			throws Exception {
		// Records the requested URL, before resolving, at slot pos.
		audiiUrl[pos] = url_;
		try {
			Thread thrd = new Thread(new Runnable() {
				public void run() {
					final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_flashcard.this, url_);
					try {

						if (mediaPlayer_FromCard == null) {
							mediaPlayer_FromCard = new MediaPlayer();
							mediaPlayer_FromCard.setAudioStreamType(AudioManager.STREAM_MUSIC);
						}
						if (mediaPlayer_FromCard != null) {
							mediaPlayer_FromCard.reset();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Activity_flashcard.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						if (mediaPlayer_FromCard != null) {
							mediaPlayer_FromCard.setDataSource(local_url);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Activity_flashcard.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						if (mediaPlayer_FromCard != null) {
							try {
								// An IllegalStateException from prepareAsync is ignored, so no
								// start follows and nothing is shown.
								mediaPlayer_FromCard.prepareAsync();
							} catch (IllegalStateException e) {
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Activity_flashcard.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						if (mediaPlayer_FromCard != null) {

							mediaPlayer_FromCard
									.setOnPreparedListener(new OnPreparedListener() {
										public void onPrepared(MediaPlayer player) {
											if (mediaPlayer_FromCard != null) {
												mediaPlayer_FromCard.start();
											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																Activity_flashcard.this,
																"Media Player Null.",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
											}
										}
									});
							// Completion runs the icon and flag changes on the UI thread, because
							// view changes are made there.
							mediaPlayer_FromCard
									.setOnCompletionListener(new OnCompletionListener() {
										public void onCompletion(MediaPlayer player) {
											runOnUiThread(new Runnable() {
												public void run() {
													playingFlag = 0;
													iv.setImageResource(R.drawable.vol);
												}
											});
										}
									});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Activity_flashcard.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						try {
							// Retries once with the resolved path only when it differs from the
							// requested URL, which keeps the retry from repeating the same failing
							// source.
							if (!local_url.equals(url_)) {
								playAudioFromCard(local_url, iv, pos, audioid, true);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
				}
			});
			thrd.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays a card's paragraph on mediaPlayerFromCard; the seek bar and highlighting then follow
	 * it through the handler tick. iv and sb1 are only passed on to the retry.
	 */
	private void playAudioFromCardplay(final String url_, final ImageView iv, final SeekBar sb1) throws Exception {
		try {
			Thread thrd = new Thread(new Runnable() {
				public void run() {
					final String local_url = ResourceUtils.getLocalSoundFileUrl(Activity_flashcard.this, url_);
					try {

						if (mediaPlayerFromCard == null) {
							mediaPlayerFromCard = new MediaPlayer();
							mediaPlayerFromCard.setAudioStreamType(AudioManager.STREAM_MUSIC);
						}
						if (mediaPlayerFromCard != null) {
							mediaPlayerFromCard.reset();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Activity_flashcard.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						if (mediaPlayerFromCard != null) {
							mediaPlayerFromCard.setDataSource(local_url);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Activity_flashcard.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						if (mediaPlayerFromCard != null) {
							mediaPlayerFromCard.prepareAsync();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Activity_flashcard.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						if (mediaPlayerFromCard != null) {

							mediaPlayerFromCard
									.setOnPreparedListener(new OnPreparedListener() {
										public void onPrepared(MediaPlayer player) {
											if (mediaPlayerFromCard != null) {
												mediaPlayerFromCard.start();
											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																Activity_flashcard.this,
																"Media Player Null.",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
											}
										}
									});
							// Completion sets playingFlag to 0 and playing_Flag to 1; the next
							// handler tick checks the position to decide whether to reset the seek
							// bar.
							mediaPlayerFromCard
									.setOnCompletionListener(new OnCompletionListener() {
										public void onCompletion(MediaPlayer player) {
											runOnUiThread(new Runnable() {
												public void run() {
													playingFlag = 0;
													playing_Flag = 1;
												}
											});
										}
									});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(Activity_flashcard.this,
											"Media Player Null.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						try {
							// Same single retry with the resolved path as in playAudioFromCard.
							if (!local_url.equals(url_)) {
								playAudioFromCardplay(local_url, iv, sb1);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
				}
			});
			thrd.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second player, released with the recorder in stopRecording.
	 */
	private MediaPlayer md;

	/**
	 * Plays the file at warPath on mediaPlayer and deletes it once playback completes; if
	 * mediaPlayer is null the call does nothing.
	 */
	private void onClickReorde(final String warPath) {
		try {
			Thread thrd = new Thread(new Runnable() {
				public void run() {
					try {
						if (mediaPlayer != null) {
							if (mediaPlayer != null) {
								mediaPlayer.reset();
							}
							if (mediaPlayer != null) {
								mediaPlayer.setDataSource(warPath);
							}
							try {
								if (mediaPlayer != null) {
									mediaPlayer.prepareAsync();
								}
							} catch (IllegalStateException ise) {
								ise.printStackTrace();
							}
							if (mediaPlayer != null) {
								mediaPlayer
										.setOnPreparedListener(new OnPreparedListener() {
											public void onPrepared(
													MediaPlayer player) {
												if (mediaPlayer != null) {
													mediaPlayer.start();

												}
											}
										});
								mediaPlayer
										.setOnCompletionListener(new OnCompletionListener() {
											public void onCompletion(
													MediaPlayer player) {
												// The file and its .pcm partner are removed only
												// after playback completes; a failed prepare leaves
												// them in place.
												delFile(warPath);
											}
										});
							}
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});
			thrd.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes fileName and a second file whose absolute path has every "wav" replaced by "pcm".
	 * For example, /x/rec.wav also removes /x/rec.pcm; a folder named "wavs" in the path would
	 * become "pcms" too.
	 */
	public static void delFile(String fileName) {
		File file;
		try {
			file = new File(fileName);
			// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
			if (file.isFile()) {
				file.delete();
			}
			// isFile checks keep directories and missing paths from being deleted, and any
			// exception is only logged.
			File file1 = new File(file.getAbsolutePath().replace("wav", "pcm"));
			// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
			if (file1.isFile()) {
				file1.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops, resets and releases each of the five players and sets its field to null. Each player
	 * has its own try, so one failure does not stop the rest, and a field is cleared only after
	 * its release succeeds.
	 */
	private synchronized void killMediaPlayer() {
		if (mp != null) {
			try {
				mp.stop();
				mp.reset();
				mp.release();
				mp = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mpRandom != null) {
			try {
				mpRandom.stop();
				mpRandom.reset();
				mpRandom.release();
				mpRandom = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mediaPlayerFromCard != null) {
			try {
				mediaPlayerFromCard.stop();
				mediaPlayerFromCard.reset();
				mediaPlayerFromCard.release();
				mediaPlayerFromCard = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mediaPlayer_FromCard != null) {
			try {
				mediaPlayer_FromCard.stop();
				mediaPlayer_FromCard.reset();
				mediaPlayer_FromCard.release();
				mediaPlayer_FromCard = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver from onCreate is unregistered, while releasing the players waits 100 ms on
		// the main thread's Handler.
		unregisterReceiver(mReceiver);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				killMediaPlayer();
			}
		}, 100);
	}

	/**
	 * Serves favFragments to the favourites pager. The ids from getItemId are the tags the
	 * fragment manager uses to find pages that already exist.
	 */
	class FavFragmentAdapter extends FragmentPagerAdapter {
		FragmentManager fm;

		public FavFragmentAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			return favFragments.get(position);
		}

		@Override
		public int getCount() {
			return favFragments.size();
		}

		// A new id range per adapter, so pages of an earlier list are not found by tag and reused.
		private final long idBase = (long) ++adapterGeneration << 32;

		@Override
		public long getItemId(int position) {
			// For example, the second adapter built has base 2 << 32 = 8589934592, so its page 3
			// has id 8589934595.
			return idBase + position;
		}
	}

	/**
	 * Serves mFragments to the main pager with ids in the same ranges as FavFragmentAdapter.
	 */
	public class FlashFragmentAdapter extends FragmentPagerAdapter {
		public FlashFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			// Counts data_list, while getItem reads mFragments, so the two lists must have the
			// same length whenever this adapter is set.
			return data_list.size();
		}

		// A new id range per adapter, so pages of an earlier list are not found by tag and reused.
		private final long idBase = (long) ++adapterGeneration << 32;

		@Override
		public long getItemId(int position) {
			return idBase + position;
		}
	}

	/** The card pages as added: the fragment manager takes only public static fragment classes. */
	public static class FlashPage extends FlashFragment {
		public FlashPage(Activity_flashcard host, FlashCardBean flash, boolean flag) {
			// FlashFragment is an inner class, so the qualified host.super call supplies the
			// enclosing activity that its constructor needs.
			host.super(host, flash, flag);
		}
	}

	/**
	 * One card page. It has a front (relativeLayout1) and back (relativeLayout2) flipped by a tap,
	 * a paragraph panel (layout2) opened by a tap on its icon or an upward fling, a dictation mic,
	 * favourite stars, and chain buttons. It reads and writes the activity's fields directly; the
	 * lint suppression covers its argument constructor.
	 */
	@SuppressLint("ValidFragment")
	public class FlashFragment extends Fragment implements
			OnGestureListener, OnTouchListener {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onDestroy() {
			// Ends the ticker thread, which otherwise runs until a page change.
			boolhandler = false;
			super.onDestroy();
		}

		public FlashFragment() {

		}

		/**
		 * Keeps the host, the card bean and whether this page sits in the favourites pager, and
		 * starts with the mic not recording.
		 */
		public FlashFragment(Activity activity, FlashCardBean flash,
							 boolean flag) {
			this.context = activity;
			this.fdata = flash;
			isFav = flag;
			recordflag = 0;
		}

		private GestureDetector mGestureDetector = null;

		private int discourseClick = 0;
		private int discourseExist = 0;
		private int discourseCoordinates = 0;
		private int firstrecording = 0;
		/**
		 * A fling counts as vertical once it covers more than 50 px up or down. Velocity only has
		 * to be non-zero horizontally, so a fling with an X velocity of exactly 0 is ignored.
		 */
		private static final int FLING_MIN_DISTANCE = 50;

		private static final int FLING_MIN_VELOCITY = 0;

		private android.app.Activity context;

		private FlashCardBean fdata;

		TextView image_collocation;
		TextView image_collocation_six;
		TextView image_formation;
		TextView image_grammar;
		TextView image_meaning;
		TextView image_sentence_pattern;
		TextView image_synonym;
		LinearLayout linlayout_chain_six;

		private ImageView image_i;
		private RelativeLayout iv_sound_play_lin;
		private ImageView iv_sound, iv_mic, iv_star, iv_star1, iv_sound1,
				iv_sound2,
				iv_sound_play;
		private LinearLayout relativeLayout2, layout2;
		private RelativeLayout relativeRoot, relativeLayout1;
		private LinearLayout layout1;
		private SeekBar sb1;
		private TextView tv_title1, tv_desc, tv_desc1, tv_about, tv_desc3, tv_paragraph, tv_paragraphExplain, tv_micro_discourse3,
				tv_pager_pg;
		private LinearLayout linlay_micro_discourse;
		private View mContextView = null;
		private ImageView tv_micro_discourse;

		private boolean isFav = false;
		/**
		 * 1 while this page's mic is recording; stopSelectedMic reads it through getRecordflag.
		 */
		private int recordflag = 0;
		/**
		 * Keeps the 100 ms ticker thread running; clearing it ends the loop after at most one more
		 * tick.
		 */
		private boolean boolhandler = false;
		String wordId;

		/**
		 * Each stays "0" unless the card has that chain type, in which case it holds the type
		 * number as a string; all six are sent with every chain practice launch.
		 */
		String meaning = "0";
		String formation = "0";
		String sentence_pattern = "0";
		String synonym = "0";
		String grammar = "0";
		String collocation = "0";
		/**
		 * Last seek bar value, used when the user lets go of the bar.
		 */
		private int seekbarprogress;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			// The inflated view is kept across calls. A view can have only one parent, so on
			// re-creation it is detached from its old container before the pager adds it again.
			if (mContextView != null) {
				ViewGroup parent = (ViewGroup) mContextView.getParent();
				if (parent != null) {
					parent.removeView(mContextView);
				}
			} else {
				mContextView = inflater.inflate(R.layout.item_flashcard,
						container, false);
				initView(mContextView);
			}
			// Runs on every onCreateView, so face, star and text come back from the bean after the
			// page is re-created.
			initData(getActivity());
			return mContextView;
		}

		/**
		 * Puts the page back on its word side: seek bar at 0, paragraph URL back under /mp3, panel
		 * closed, ticker stopped and front shown. For example, a URL containing /paragraph/x
		 * becomes /mp3/x.
		 */
		public void view_reduction() {
			sb1.setProgress(0);
			iv_sound_play.setImageResource(R.drawable.weiyu_play);
			String add = fdata.audio.replaceAll("/paragraph", "/mp3");
			fdata.audio = add;
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			iv_sound.setVisibility(View.VISIBLE);
			discourseClick = 0;
			boolhandler = false;
			fdata.visibleState = false;
			relativeLayout1.setVisibility(View.VISIBLE);
			relativeLayout2.setVisibility(View.GONE);
		}

		/**
		 * Fills the page from its bean. The face comes from visibleState, and the star comes from
		 * the shared data_list entry, so a favourite set on another page shows here.
		 */
		private void initData(FragmentActivity activity) {

			if (!fdata.visibleState) {
				relativeLayout1.setVisibility(View.VISIBLE);
				relativeLayout2.setVisibility(View.GONE);
			} else {
				relativeLayout1.setVisibility(View.GONE);
				relativeLayout2.setVisibility(View.VISIBLE);
			}
			iv_sound.setImageResource(R.drawable.vol);
			iv_sound1.setImageResource(R.drawable.vol);
			iv_sound2.setImageResource(R.drawable.vol);
			if (fdata != null) {
				// A locally stored image is used first; otherwise Picasso loads it from the path.
				if (fdata.imagepath != null && fdata.imagepath.length() > 0) {
					Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_flashcard.this, fdata.imagepath);
					if (image_bmp != null) {
						image_i.setImageBitmap(image_bmp);
					} else {
						Picasso.with(context).load(fdata.imagepath)
								.into(image_i);
					}
				}
				if (fdata.meaning != null && fdata.meaning.length() > 0) {
					tv_title1.setText(fdata.meaning);
				}
				if (fdata.name != null && fdata.name.length() > 0) {
					tv_about.setText(fdata.name);
				}
				if (fdata.example != null && fdata.example.length() > 0) {
					tv_desc.setText(fdata.example);
					tv_desc1.setText(fdata.example);
				}
				if (fdata.exampleExplain != null
						&& fdata.exampleExplain.length() > 0) {
					tv_desc3.setText(fdata.exampleExplain);
				}
				if (data_list.get(fdata.pose).favFlag) {
					iv_star.setImageResource(R.drawable.top4);
					iv_star1.setImageResource(R.drawable.top4);
				} else {
					iv_star.setImageResource(R.drawable.star);
					iv_star1.setImageResource(R.drawable.star);
				}
				// The paragraph icon shows only when both paragraph and explanation are longer
				// than 4 characters, and discourseExist records the result for the tap and fling
				// handlers.
				if (fdata.paragraph != null
						&& fdata.paragraph.length() > 4
						&& fdata.paragraphExplain != null
						&& fdata.paragraphExplain.length() > 4) {
					discourseExist = 1;
					tv_micro_discourse.setVisibility(View.VISIBLE);
				} else {
					discourseExist = 2;
					tv_micro_discourse.setVisibility(View.GONE);
				}
				if (fdata.paragraph != null && fdata.paragraph.length() > 4) {
					tv_paragraph.setText(fdata.paragraph);
				}
				if (fdata.paragraphExplain != null
						&& fdata.paragraphExplain.length() > 4) {
					tv_paragraphExplain.setText(fdata.paragraphExplain);
				}
				// The additions run left to right, so pose + 1 is computed as a number before any
				// text is joined: pose 2 of 12 shows "3/12", not "21/12".
				tv_pager_pg.setText(fdata.pose + 1 + "/" + data_list.size());
			}

		}

		// 初始化

		private void initView(View convertView) {
			// Finds and hides every chain button, then shows the ones the card's llxWordTypes
			// name.
			linlayout_chain_six = (LinearLayout) convertView.findViewById(R.id.linlayout_chain_six);
			image_collocation_six = (TextView) convertView.findViewById(R.id.image_collocation_six);//链式联想六个
			image_meaning = (TextView) convertView.findViewById(R.id.image_meaning);
			image_formation = (TextView) convertView.findViewById(R.id.image_formation);
			image_sentence_pattern = (TextView) convertView.findViewById(R.id.image_sentence_pattern);
			image_synonym = (TextView) convertView.findViewById(R.id.image_synonym);
			image_grammar = (TextView) convertView.findViewById(R.id.image_grammar);
			image_collocation = (TextView) convertView.findViewById(R.id.image_collocation);
			image_meaning.setVisibility(View.GONE);
			image_formation.setVisibility(View.GONE);
			image_sentence_pattern.setVisibility(View.GONE);
			image_synonym.setVisibility(View.GONE);
			image_grammar.setVisibility(View.GONE);
			image_collocation.setVisibility(View.GONE);
			// Copied here because the chain buttons send it with their intents.
			wordId = fdata.llxWordId;
			// Each chain button opens Activity_Chain_Practice_Learn with all six type flags, the
			// word and its id, and a location of its own: 2 meaning, 3 formation, 5 sentence
			// pattern, 6 synonym, 7 grammar, 8 collocation.
			image_meaning.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting boolean_flashcard to true before leaving makes onStop extend the
					// timed session instead of closing it.
					AppConstants.boolean_flashcard = true;
					OperationAmendTime();
					Intent intent = new Intent(Activity_flashcard.this, Activity_Chain_Practice_Learn.class);
					intent.putExtra("meaning", meaning);
					intent.putExtra("formation", formation);
					intent.putExtra("sentence_pattern", sentence_pattern);
					intent.putExtra("synonym", synonym);
					intent.putExtra("grammar", grammar);
					intent.putExtra("collocation", collocation);
					intent.putExtra("location", "2");
					intent.putExtra("wordId", wordId);
					intent.putExtra("word", fdata.name);
					startActivity(intent);
				}
			});
			image_formation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = true;
					OperationAmendTime();
					Intent intent = new Intent(Activity_flashcard.this, Activity_Chain_Practice_Learn.class);
					intent.putExtra("meaning", meaning);
					intent.putExtra("formation", formation);
					intent.putExtra("sentence_pattern", sentence_pattern);
					intent.putExtra("synonym", synonym);
					intent.putExtra("grammar", grammar);
					intent.putExtra("collocation", collocation);
					intent.putExtra("location", "3");
					intent.putExtra("wordId", wordId);
					intent.putExtra("word", fdata.name);
					startActivity(intent);
				}
			});
			image_sentence_pattern.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = true;
					OperationAmendTime();
					Intent intent = new Intent(Activity_flashcard.this, Activity_Chain_Practice_Learn.class);
					intent.putExtra("meaning", meaning);
					intent.putExtra("formation", formation);
					intent.putExtra("sentence_pattern", sentence_pattern);
					intent.putExtra("synonym", synonym);
					intent.putExtra("grammar", grammar);
					intent.putExtra("collocation", collocation);
					intent.putExtra("location", "5");
					intent.putExtra("wordId", wordId);
					intent.putExtra("word", fdata.name);
					startActivity(intent);
				}
			});
			image_synonym.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = true;
					OperationAmendTime();
					Intent intent = new Intent(Activity_flashcard.this, Activity_Chain_Practice_Learn.class);
					intent.putExtra("meaning", meaning);
					intent.putExtra("formation", formation);
					intent.putExtra("sentence_pattern", sentence_pattern);
					intent.putExtra("synonym", synonym);
					intent.putExtra("grammar", grammar);
					intent.putExtra("collocation", collocation);
					intent.putExtra("location", "6");
					intent.putExtra("wordId", wordId);
					intent.putExtra("word", fdata.name);
					startActivity(intent);
				}
			});

			image_grammar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = true;
					OperationAmendTime();
					Intent intent = new Intent(Activity_flashcard.this, Activity_Chain_Practice_Learn.class);
					intent.putExtra("meaning", meaning);
					intent.putExtra("formation", formation);
					intent.putExtra("sentence_pattern", sentence_pattern);
					intent.putExtra("synonym", synonym);
					intent.putExtra("grammar", grammar);
					intent.putExtra("collocation", collocation);
					intent.putExtra("location", "7");
					intent.putExtra("wordId", wordId);
					intent.putExtra("word", fdata.name);
					startActivity(intent);
				}
			});
			image_collocation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = true;
					OperationAmendTime();
					Intent intent = new Intent(Activity_flashcard.this, Activity_Chain_Practice_Learn.class);
					intent.putExtra("meaning", meaning);
					intent.putExtra("formation", formation);
					intent.putExtra("sentence_pattern", sentence_pattern);
					intent.putExtra("synonym", synonym);
					intent.putExtra("grammar", grammar);
					intent.putExtra("collocation", collocation);
					intent.putExtra("location", "8");
					intent.putExtra("wordId", wordId);
					intent.putExtra("word", fdata.name);
					startActivity(intent);
				}
			});
			if (fdata.llxWordTypes != null) {
				// With exactly six types the six-button row is used: its collocation button sends
				// location 8, the first five single buttons are shown, and image_collocation stays
				// hidden.
				if (fdata.llxWordTypes.size() == 6) {
					linlayout_chain_six.setVisibility(View.VISIBLE);
					image_collocation_six.setVisibility(View.VISIBLE);
					image_meaning.setVisibility(View.VISIBLE);
					image_formation.setVisibility(View.VISIBLE);
					image_sentence_pattern.setVisibility(View.VISIBLE);
					image_synonym.setVisibility(View.VISIBLE);
					image_grammar.setVisibility(View.VISIBLE);
					image_collocation_six.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppConstants.boolean_flashcard = true;
							OperationAmendTime();
							Intent intent = new Intent(Activity_flashcard.this, Activity_Chain_Practice_Learn.class);
							intent.putExtra("meaning", meaning);
							intent.putExtra("formation", formation);
							intent.putExtra("sentence_pattern", sentence_pattern);
							intent.putExtra("synonym", synonym);
							intent.putExtra("grammar", grammar);
							intent.putExtra("collocation", collocation);
							intent.putExtra("location", "8");
							intent.putExtra("wordId", wordId);
							intent.putExtra("word", fdata.name);
							startActivity(intent);
						}
					});
					for (int i = 0; i < fdata.llxWordTypes.size(); i++) {
						if (fdata.llxWordTypes.get(i).intValue() == 2) {
							meaning = "2";
						} else if (fdata.llxWordTypes.get(i).intValue() == 3) {
							formation = "3";
						} else if (fdata.llxWordTypes.get(i).intValue() == 5) {
							sentence_pattern = "5";
						} else if (fdata.llxWordTypes.get(i).intValue() == 6) {
							synonym = "6";
						} else if (fdata.llxWordTypes.get(i).intValue() == 7) {
							grammar = "7";
						} else if (fdata.llxWordTypes.get(i).intValue() == 8) {
							collocation = "8";
						}
					}
				} else if (fdata.llxWordTypes.size() != 0) {
					// With from one to five types, view_show sets each type's flag and shows its
					// single button.
					for (int i = 0; i < fdata.llxWordTypes.size(); i++) {
						int sum = fdata.llxWordTypes.get(i).intValue();
						view_show(sum);
					}
				}
			}

			sb1 = (SeekBar) convertView.findViewById(R.id.sb1);
			tv_paragraph = (TextView) convertView
					.findViewById(R.id.tv_paragraph3);
			tv_paragraphExplain = (TextView) convertView
					.findViewById(R.id.tv_paragraphExplain3);
			tv_micro_discourse3 = (TextView) convertView
					.findViewById(R.id.tv_micro_discourse3);
			tv_micro_discourse = (ImageView) convertView
					.findViewById(R.id.tv_micro_discourse);
			tv_micro_discourse.setVisibility(View.GONE);
			image_i = (ImageView) convertView.findViewById(R.id.image_i);
			iv_sound = (ImageView) convertView.findViewById(R.id.iv_sound);
			iv_sound_play = (ImageView) convertView
					.findViewById(R.id.iv_sound_play);
			iv_sound_play_lin = (RelativeLayout) convertView
					.findViewById(R.id.iv_sound_play_lin);
			iv_sound1 = (ImageView) convertView.findViewById(R.id.iv_sound1);
			iv_sound2 = (ImageView) convertView.findViewById(R.id.iv_sound2);
			iv_star = (ImageView) convertView.findViewById(R.id.star);
			iv_star1 = (ImageView) convertView.findViewById(R.id.iv_star1);
			tv_about = (TextView) convertView.findViewById(R.id.tv_about);
			tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
			tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			tv_desc.setVisibility(View.VISIBLE);
			tv_desc1 = (TextView) convertView.findViewById(R.id.tv_desc1);
			tv_desc1.setVisibility(View.VISIBLE);
			tv_desc3 = (TextView) convertView.findViewById(R.id.tv_desc3);
			tv_pager_pg = (TextView) convertView.findViewById(R.id.tv_pager_pg);
			linlay_micro_discourse = (LinearLayout) convertView
					.findViewById(R.id.linlay_micro_discourse);
			relativeLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout1);
			relativeLayout2 = (LinearLayout) convertView
					.findViewById(R.id.relativeLayout2);
			iv_mic = (ImageView) convertView.findViewById(R.id.mic);
			iv_mic.setImageResource(R.drawable.mic);

			layout1 = (LinearLayout) convertView
					.findViewById(R.id.relativeLayout_1);
			layout2 = (LinearLayout) convertView
					.findViewById(R.id.relativeLayout_2);
			relativeRoot = (RelativeLayout) convertView
					.findViewById(R.id.main_activity_root);
			// Taps and flings on the page root go through this detector to onSingleTapUp and
			// onFling.
			mGestureDetector = new GestureDetector(this);
			// The root is clickable, so it consumes the down event itself even though onDown
			// returns false, and the rest of the gesture keeps coming to this listener.
			relativeRoot.setOnTouchListener(this);
			relativeRoot.setFocusable(true);
			relativeRoot.setClickable(true);
			relativeRoot.setLongClickable(true);
			firstrecording = getHekper(username, fdata.name, context);

			// Closes the paragraph panel: it marks the panel closed, moves the audio URL back
			// under /mp3, plays the close animation, and when that ends stops every player and
			// resets the bar.
			tv_micro_discourse3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = false;
					OperationAmendTime();
					if (flag == 0) {
						flag++;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								flag = 0;
							}
						}, 500);
						discourseClick = 2;
						String add = fdata.audio.replaceAll("/paragraph", "/mp3");
						fdata.audio = add;
						layout1.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(getActivity(),
								R.anim.activity_close);
						layout2.startAnimation(animation);
						layout2.setVisibility(View.GONE);
						animation
								.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										iv_sound.setVisibility(View.VISIBLE);
										playingFlag = 0;
										sb1.setProgress(0);
										killMediaPlayer();
									}
								});

					}
				}
			});
			// Tracks where the finger is on each event and passes it to the dictation helper. A
			// press starts dictation for this word and stops all audio; releasing on the icon
			// calls cancel_stopListening, and releasing away from it calls cancel_dictation.
			iv_mic.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// For example, letting go at x = -150 sets position 1, so the release calls
					// cancel_dictation.
					if (event.getX() < -100 || event.getY() < -100) {
						iv_mic_position = 1;
					} else {
						iv_mic_position = 0;
					}
					if (open_dictation != null) {
						open_dictation.mic_position(iv_mic_position);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						AppConstants.boolean_flashcard = false;
						if (open_dictation != null) {
							open_dictation.update_data(username, fdata.name,
									sessionid, fdata.audio, iv_mic);
							open_dictation.start_dictation();
							killMediaPlayer();
						}

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						iv_mic.setImageResource(R.drawable.mic);
						if (iv_mic_position == 0) {
							if (open_dictation != null) {
								open_dictation.cancel_stopListening();
							}
						} else {
							if (open_dictation != null) {
								open_dictation.cancel_dictation();
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					} else {
						// Any other action, such as ACTION_CANCEL, restores the icon and cancels.
						iv_mic.setImageResource(R.drawable.mic);
						if (open_dictation != null) {
							open_dictation.cancel_dictation();
						}
					}
					// Returning true claims the down event, so the move and up events of the same
					// touch reach this listener.
					return true;
				}
			});

			// Toggles the favourite. The same FlashCardFavTask is sent for adding and removing,
			// and the change is written to the shared data_list entry so other pages and the
			// favourites list see it.
			iv_star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = false;
					OperationAmendTime();
					if (flag == 0) {
						flag++;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								flag = 0;
							}
						}, 500);
						iv_star.startAnimation(startBlicking1());
						if (!fdata.favFlag) {
							fdata.favFlag = true;
							// The server task runs before the local fields change, and its result
							// is not checked before the icon changes.
							new FlashCardFavTask(Activity_flashcard.this, sessionid, unitId,
									fdata.id).execute();
							data_list
									.get(fdata.pose).favorite = "true";
							data_list.get(fdata.pose).favFlag = true;

							iv_star.setImageResource(R.drawable.top4);
							iv_star1.setImageResource(R.drawable.top4);
							resetHeadStar();
							// Keeps the favourite count in step, so the header star knows whether
							// favourites can be opened.
							flag_fav++;
						} else {
							fdata.favFlag = false;
							new FlashCardFavTask(Activity_flashcard.this, sessionid, unitId,
									fdata.id).execute();
							data_list
									.get(fdata.pose).favorite = "false";
							data_list.get(fdata.pose).favFlag = false;
							iv_star.setImageResource(R.drawable.star);
							iv_star1.setImageResource(R.drawable.star);
							flag_fav--;
						}
					}
				}
			});
			// Second star on the other face of the card, with the same toggle as iv_star.
			iv_star1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = false;
					OperationAmendTime();
					if (flag == 0) {
						flag++;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								flag = 0;
							}
						}, 500);
						iv_star1.startAnimation(startBlicking1());
						if (!fdata.favFlag) {
							fdata.favFlag = true;
							new FlashCardFavTask(Activity_flashcard.this, sessionid, unitId,
									fdata.id).execute();
							data_list
									.get(fdata.pose).favorite = "true";
							data_list.get(fdata.pose).favFlag = true;

							iv_star.setImageResource(R.drawable.top4);
							iv_star1.setImageResource(R.drawable.top4);
							resetHeadStar();
							flag_fav++;
						} else {
							fdata.favFlag = false;
							new FlashCardFavTask(Activity_flashcard.this, sessionid, unitId,
									fdata.id).execute();
							data_list
									.get(fdata.pose).favorite = "false";
							data_list.get(fdata.pose).favFlag = false;
							iv_star.setImageResource(R.drawable.star);
							iv_star1.setImageResource(R.drawable.star);
							flag_fav--;
						}
					}
				}
			});
			// Plays the word on tap. The unit's stored audio list is searched for this card's id:
			// a match with a local file plays that file without downloading, and a match without
			// one plays the remote URL.
			iv_sound.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = false;
					OperationAmendTime();
					if (flag == 0) {
						flag++;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								flag = 0;
							}
						}, 500);
						iv_sound.startAnimation(startBlicking1());
						killMediaPlayer();
						playingFlag = 1;
						iv_sound.setImageResource(R.drawable.spk_blue);
						iv_sound1.setImageResource(R.drawable.spk_blue);
						try {
							DBHelper pref;
							pref = DBHelper.getInstance(context);
							pref.open();
							// The database is opened and closed around a single read, on the UI
							// thread.
							List<FlashCardBean> localdatalist = pref.getaudiolist(unitId);
							pref.close();
							if (localdatalist != null
									&& localdatalist.size() > 0) {
								for (int index = 0; index < localdatalist
										.size(); index++) {
									if (localdatalist
											.get(index).audioid
											.equalsIgnoreCase(fdata.id)) {
										if (localdatalist
												.get(index).localaudio != null
												&& localdatalist
												.get(index).localaudio
												.length() > 0) {
											playAudioFromCard(
													localdatalist
															.get(index).localaudio,
													iv_sound, index,
													fdata.id, false);
										} else {
											playAudioFromCard(fdata.audio,
													iv_sound, index,
													fdata.id, true);
										}
										break;
									} else {
										// If no entry matches, the last pass of the loop plays the
										// remote URL with its index; for example, with 3 entries
										// and no match, index 2 is used.
										if (index == localdatalist.size() - 1) {
											try {
												playAudioFromCard(
														fdata.audio, iv_sound,
														index, fdata.id, true);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										}
									}
								}
							} else {
								// With no stored list, or after an exception, the current main
								// position minus is used as the slot.
								playAudioFromCard(fdata.audio, iv_sound, minus,
										fdata.id, true);
							}
						} catch (Exception e) {
							try {
								playAudioFromCard(fdata.audio, iv_sound,
										minus, fdata.id, true);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}
					}
				}
			});
			// Play and pause button of the paragraph panel. Playing (1) pauses and moves the bar
			// to the current spot, paused (2) resumes, and any other state starts the paragraph
			// fresh.
			iv_sound_play_lin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = false;
					OperationAmendTime();
					if (flag == 0) {
						flag++;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								flag = 0;
							}
						}, 500);
						iv_sound_play.startAnimation(startBlicking1());
						// States 0 and 3 mean nothing is loaded, so a tap starts playback.
						if (playingFlag != 0 && playingFlag != 3) {
							if (playingFlag == 1) {
								int abb = mediaPlayerFromCard
										.getCurrentPosition();
								sb1.setMax(mediaPlayerFromCard.getDuration());
								sb1.setProgress(abb);
								playingFlag = 2;
								iv_sound_play
										.setImageResource(R.drawable.weiyu_play);
								if (mediaPlayerFromCard != null) {
									mediaPlayerFromCard.pause();
								}
							} else if (playingFlag == 2) {
								playingFlag = 1;
								iv_sound_play
										.setImageResource(R.drawable.weiyu_pause);
								if (mediaPlayerFromCard != null) {
									mediaPlayerFromCard.start();
								}
							}
						} else {
							playingFlag = 1;
							iv_sound_play
									.setImageResource(R.drawable.weiyu_pause);
							try {
								DBHelper pref;
								pref = DBHelper.getInstance(context);
								pref.open();
								List<FlashCardBean> localdatalist = pref.getaudiolist(unitId);
								pref.close();
								if (localdatalist != null
										&& localdatalist.size() > 0) {
									for (int index = 0; index < localdatalist
											.size(); index++) {
										if (localdatalist
												.get(index).audioid
												.equalsIgnoreCase(fdata.id)) {
											if (localdatalist
													.get(index).localaudio != null
													&& localdatalist
													.get(index).localaudio
													.length() > 0) {
												// Both branches pass fdata.audio; the stored local
												// path is not used here.
												playAudioFromCardplay(
														fdata.audio,
														iv_sound_play, sb1);
											} else {
												playAudioFromCardplay(
														fdata.audio,
														iv_sound_play, sb1);
											}
											break;
										} else {
											if (index == localdatalist.size() - 1) {
												try {
													playAudioFromCardplay(
															fdata.audio,
															iv_sound_play, sb1);
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
										}
									}
								} else {
									playAudioFromCardplay(fdata.audio,
											iv_sound_play, sb1);
								}
							} catch (Exception e) {
								try {
									playAudioFromCardplay(fdata.audio,
											iv_sound_play, sb1);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								e.printStackTrace();
							}
						}
					}
				}
			});
			// Dragging the bar seeks the paragraph and highlights the sentence under it.
			sb1.setOnSeekBarChangeListener(new SeekBarChangeEvent());
			// Third speaker icon, with the same lookup and playback as iv_sound.
			iv_sound1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstants.boolean_flashcard = false;
					OperationAmendTime();
					if (flag == 0) {
						flag++;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								flag = 0;
							}
						}, 500);
						iv_sound1.startAnimation(startBlicking1());
						killMediaPlayer();
						playingFlag = 1;
						iv_sound.setImageResource(R.drawable.spk_blue);
						iv_sound1.setImageResource(R.drawable.spk_blue);
						try {
							DBHelper pref;
							pref = DBHelper.getInstance(context);
							pref.open();
							List<FlashCardBean> localdatalist = pref.getaudiolist(unitId);
							pref.close();
							if (localdatalist != null
									&& localdatalist.size() > 0) {
								for (int index = 0; index < localdatalist
										.size(); index++) {
									if (localdatalist
											.get(index).audioid
											.equalsIgnoreCase(fdata.id)) {
										if (localdatalist
												.get(index).localaudio != null
												&& localdatalist
												.get(index).localaudio
												.length() > 0) {
											playAudioFromCard(
													localdatalist
															.get(index).localaudio,
													iv_sound, index,
													fdata.id, false);
										} else {
											playAudioFromCard(fdata.audio,
													iv_sound, index,
													fdata.id, true);
										}
										break;
									} else {
										if (index == localdatalist.size() - 1) {
											try {
												playAudioFromCard(
														fdata.audio, iv_sound,
														index, fdata.id, true);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										}
									}
								}
							} else {
								playAudioFromCard(fdata.audio, iv_sound, minus,
										fdata.id, true);
							}
						} catch (Exception e) {
							try {
								playAudioFromCard(fdata.audio, iv_sound,
										minus, fdata.id, true);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}
					}
				}
			});
		}

		/**
		 * Links the seek bar to the paragraph's timed sentences in fdata.audio_time, which are
		 * taken to be in ascending start order.
		 */
		private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekbarprogress = progress;
				// Cards without timing data keep their plain paragraph.
				if (fdata.audio_time != null && fdata.audio_time.size() > 0) {
					// Before the first start time no sentence is highlighted.
					if (progress < fdata.audio_time.get(0).starttime) {
						tv_paragraph.setText(fdata.paragraph);
					} else {
						for (int index = 0; index < fdata.audio_time.size(); index++) {
							if (index != fdata.audio_time.size() - 1) {
								// For example, with starts 0, 2000 and 5000, a progress of 3000
								// falls in the window of index 1, and that sentence gets the
								// coloured background.
								if (progress >= fdata.audio_time.get(index).starttime
										&& progress < fdata.audio_time.get(index + 1).starttime) {
									String paragraph = fdata.paragraph;
									int bstart = paragraph.indexOf(fdata.audio_time.get(index).text);
									int bend = bstart + fdata.audio_time.get(index).text.length();
									SpannableStringBuilder style = new SpannableStringBuilder(paragraph);
									// indexOf finds the first place the sentence occurs in the
									// paragraph, so a sentence that repeats is highlighted where
									// it first appears.
									style.setSpan(new BackgroundColorSpan(0xFFC7F383), bstart, bend,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									tv_paragraph.setText(style);
									break;
								}
							} else {
								// Reaching the last entry means progress is at or past its start,
								// so the last sentence is highlighted; for example, 6000 in the
								// series above.
								String paragraph = fdata.paragraph;
								int bstart = paragraph.indexOf(fdata.audio_time.get(fdata.audio_time.size() - 1).text);
								int bend = bstart + fdata.audio_time.get(fdata.audio_time.size() - 1).text.length();
								SpannableStringBuilder style = new SpannableStringBuilder(paragraph);
								style.setSpan(new BackgroundColorSpan(0xFFC7F383), bstart, bend,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tv_paragraph.setText(style);
							}
						}
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				AppConstants.boolean_flashcard = false;
				OperationAmendTime();
				// Playback pauses while the thumb is dragged, so the audio does not run ahead of
				// the bar.
				if (playingFlag == 1) {
					mediaPlayerFromCard.pause();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Letting go seeks to the last progress, resuming if it was playing (1); a paused
				// player (2) only seeks.
				if (playingFlag == 1) {
					mediaPlayerFromCard.seekTo(seekbarprogress);
					mediaPlayerFromCard.start();
				}
				if (playingFlag == 2) {
					mediaPlayerFromCard.seekTo(seekbarprogress);
				}
			}
		}

		/**
		 * Called by stopSelectedMic for pages that are not shown; it clears the recording mark and
		 * stops the activity's recorder.
		 */
		private void resetMic() {
			recordflag = 0;
			stopRecording();
		}

		private int getRecordflag() {
			return recordflag;
		}

		/**
		 * Reads the stored first recording value for this user and word, opening and closing the
		 * database around the read.
		 */
		public int getHekper(String username, String fdataname, Context context) {
			DBHelper pref;
			pref = DBHelper.getInstance(context);
			pref.open();
			int firstrecordings = pref.getfirstrecording(username, fdataname);
			pref.close();
			return firstrecordings;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		/**
		 * A tap starts the 100 ms ticker that sends message 291 to this page's handler, unless it
		 * is already running; the ticker keeps going until boolhandler is cleared.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!boolhandler) {
				boolhandler = true;
				new Thread() {
					@Override
					public void run() {
						while (boolhandler) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = handler.obtainMessage();
							msg.what = 291;// SHOW_TIME
							handler.sendMessage(msg);
						}
					}
				}.start();

			}
			AppConstants.boolean_flashcard = false;
			OperationAmendTime();
			// The shared 500 ms flag and the local pian guard both have to be free before the tap
			// acts.
			if (flag == 0) {
				flag++;
				Handler handler1 = new Handler();
				handler1.postDelayed(new Runnable() {
					@Override
					public void run() {
						flag = 0;
					}
				}, 500);

				if (!pian) {
					pian = true;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pian = false;
						}
					}, 500);
					// The paragraph panel can open only when the card has one, the front is shown,
					// and the panel is closed (discourseClick 0 or 2).
					if (discourseExist == 1
							&& relativeLayout1.getVisibility() != View.GONE) {
						if (discourseClick == 0 || discourseClick == 2) {
							// A hit needs x inside the icon's span and y inside the bottom strip:
							// for example, with a root 1000 px high and a 200 px panel row, any y
							// above 770 counts.
							if (e.getX() > tv_micro_discourse.getX()													// 说明点到了微语片上
									&& e.getX() < (tv_micro_discourse.getX() + tv_micro_discourse.getWidth())
									&& e.getY() > (relativeRoot.getHeight() - linlay_micro_discourse
											.getHeight() - 30)) {												// 确定坐标
								discourseCoordinates = 1;
								discourseClick = 1;
								// Moving the URL from /mp3 to /paragraph points the card's audio
								// at its paragraph clip while the panel is open.
								String add = fdata.audio.replaceAll("/mp3", "/paragraph");
								fdata.audio = add;
								layout2.setVisibility(View.VISIBLE);
								layout1.setVisibility(View.GONE);
								Animation animation = AnimationUtils
										.loadAnimation(getActivity(),
												R.anim.activity_open);
								layout2.startAnimation(animation);
								iv_sound_play.startAnimation(startBlicking1());
								playingFlag = 1;
								iv_sound_play
										.setImageResource(R.drawable.weiyu_pause);
								animation
										.setAnimationListener(new AnimationListener() {
											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											// The paragraph starts only after the open animation
											// ends; it uses the same audio list lookup as the word
											// button but always passes fdata.audio.
											@Override
											public void onAnimationEnd(
													Animation animation) {
												iv_sound.setVisibility(View.GONE);
												try {
													DBHelper pref;
													pref = DBHelper
															.getInstance(context);
													pref.open();
													List<FlashCardBean> localdatalist = pref
															.getaudiolist(unitId);
													pref.close();
													if (localdatalist != null
															&& localdatalist.size() > 0) {
														for (int index = 0; index < localdatalist
																.size(); index++) {
															if (localdatalist
																	.get(index).audioid
																	.equalsIgnoreCase(fdata.id)) {
																if (localdatalist
																		.get(index).localaudio != null
																		&& localdatalist
																		.get(index).localaudio
																		.length() > 0) {
																	playAudioFromCardplay(
																			fdata.audio,
																			iv_sound_play,
																			sb1);
																} else {
																	playAudioFromCardplay(
																			fdata.audio,
																			iv_sound_play,
																			sb1);
																}
																break;
															} else {
																if (index == localdatalist
																		.size() - 1) {
																	try {
																		playAudioFromCardplay(
																				fdata.audio,
																				iv_sound_play,
																				sb1);
																	} catch (Exception e1) {
																		e1.printStackTrace();
																	}
																}
															}
														}
													} else {
														playAudioFromCardplay(
																fdata.audio,
																iv_sound_play, sb1);
													}
												} catch (Exception e) {
													try {
														playAudioFromCardplay(
																fdata.audio,
																iv_sound_play, sb1);
													} catch (Exception e1) {
														e1.printStackTrace();
													}
													e.printStackTrace();
												}
											}
										});
							} else {
								discourseCoordinates = 2;
							}
						} else {
							discourseCoordinates = 2;
						}
					} else {
						discourseCoordinates = 2;
					}
					// Any tap that did not open the panel flips the card.
					if (discourseCoordinates != 1) {
						// With the panel closed the word is replayed; with it open (discourseClick
						// 1) a playing paragraph is paused first.
						if (discourseClick != 1) {
							killMediaPlayer();
							DBHelper pref;
							pref = DBHelper.getInstance(context);
							pref.open();
							List<FlashCardBean> localdatalist = pref
									.getaudiolist(unitId);
							pref.close();
							if (localdatalist != null && localdatalist.size() > 0) {
								for (int index = 0; index < localdatalist.size(); index++) {
									if (localdatalist.get(index).audioid.equalsIgnoreCase(fdata.id)) {
										if (localdatalist.get(index).localaudio != null
												&& localdatalist.get(index).localaudio.length() > 0) {
											try {
												playAudioFromCard(
														localdatalist.get(index).localaudio,
														iv_sound, index, fdata.id, false);
												break;
											} catch (Exception e1) {
												e1.printStackTrace();
												break;
											}
										} else {
											try {
												playAudioFromCard(fdata.audio,
														iv_sound, index, fdata.id, true);
												break;
											} catch (Exception e1) {
												e1.printStackTrace();
												break;
											}
										}
									} else {
										if (index == localdatalist.size() - 1) {
											try {
												playAudioFromCard(fdata.audio,
														iv_sound, index, fdata.id, true);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										}
									}
								}
							} else {
								try {
									playAudioFromCard(fdata.audio, iv_sound,
											minus, fdata.id, true);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						} else {
							if (playingFlag != 0 && playingFlag != 3) {
								if (playingFlag == 1) {
									int abb = mediaPlayerFromCard.getCurrentPosition();
									sb1.setMax(mediaPlayerFromCard.getDuration());
									sb1.setProgress(abb);
									playingFlag = 2;
									iv_sound_play.setImageResource(R.drawable.weiyu_play);
									if (mediaPlayerFromCard != null) {
										mediaPlayerFromCard.pause();
									}
								}
							}
						}

						// The animation flips from the front to the back, and reverse flips back
						// when the front is hidden. The side shown is saved in the bean and in
						// data_list so initData restores it.
						FlipAnimation flipAnimation = new FlipAnimation(
								relativeLayout1, relativeLayout2);
						if (relativeLayout1.getVisibility() == View.GONE) {
							flipAnimation.reverse();
							fdata.visibleState = false;
							data_list
									.get(fdata.pose).visibleState = false;
						} else {
							fdata.visibleState = true;
							data_list
									.get(fdata.pose).visibleState = true;
						}
						relativeRoot.startAnimation(flipAnimation);
					}
				}
			}
			// Returning false leaves the touch to the root view's own handling.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		/**
		 * A vertical fling on the front opens the paragraph panel when moving up and closes it
		 * when moving down; both go through the shared 500 ms guard.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			AppConstants.boolean_flashcard = false;
			OperationAmendTime();
			if (flag == 0) {
				flag++;
				Handler handler3 = new Handler();
				handler3.postDelayed(new Runnable() {
					@Override
					public void run() {
						flag = 0;
					}
				}, 500);
				if (discourseExist == 1
						&& relativeLayout1.getVisibility() != View.GONE) {
					// For example, a fling from y 600 to y 500 covers 100 px upward, which is more
					// than 50, so it counts as up.
					if ((e1.getY() - e2.getY()) > FLING_MIN_DISTANCE
							&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 向上滑
						// The panel opens only from closed, so a second upward fling does nothing.
						if (discourseClick == 0 || discourseClick == 2) {
							discourseClick = 1;
							String add = fdata.audio.replaceAll("/mp3", "/paragraph");
							fdata.audio = add;
							layout2.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									getActivity(), R.anim.activity_open);
							layout2.startAnimation(animation);
							layout1.setVisibility(View.GONE);
							iv_sound_play.startAnimation(startBlicking1());
							playingFlag = 1;
							iv_sound_play
									.setImageResource(R.drawable.weiyu_pause);
							animation.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									iv_sound.setVisibility(View.GONE);
									try {
										DBHelper pref;
										pref = DBHelper.getInstance(context);
										pref.open();
										List<FlashCardBean> localdatalist = pref
												.getaudiolist(unitId);
										pref.close();
										if (localdatalist != null
												&& localdatalist.size() > 0) {
											for (int index = 0; index < localdatalist
													.size(); index++) {
												if (localdatalist.get(index).audioid.equalsIgnoreCase(fdata.id)) {

													if (localdatalist
															.get(index).localaudio != null
															&& localdatalist
															.get(index).localaudio
															.length() > 0) {
														playAudioFromCardplay(
																fdata.audio,
																iv_sound_play, sb1);
													} else {
														playAudioFromCardplay(
																fdata.audio,
																iv_sound_play, sb1);
													}
													break;
												} else {
													if (index == localdatalist
															.size() - 1) {
														try {
															playAudioFromCardplay(
																	fdata.audio,
																	iv_sound_play, sb1);
														} catch (Exception e1) {
															e1.printStackTrace();
														}
													}
												}
											}

										} else {
											playAudioFromCardplay(fdata.audio,
													iv_sound_play, sb1);
										}
									} catch (Exception e) {
										try {
											playAudioFromCardplay(fdata.audio,
													iv_sound_play, sb1);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										e.printStackTrace();
									}
									// Unlike the tap path, the fling path starts the ticker only
									// after the paragraph has started, so the bar and highlight
									// follow playback.
									if (!boolhandler) {
										boolhandler = true;
										new Thread() {
											@Override
											public void run() {
												while (boolhandler) {
													try {
														Thread.sleep(100);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
													Message msg = handler.obtainMessage();
													msg.what = 291;// SHOW_TIME
													handler.sendMessage(msg);
												}
											}
										}.start();

									}
								}
							});
						}
					} else if ((e2.getY() - e1.getY()) > FLING_MIN_DISTANCE
							&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
						// A downward fling closes the panel only while it is open, and the closing
						// steps match the close button.
						if (discourseClick != 0 && discourseClick != 2) {
							discourseClick = 2;
							String add = fdata.audio.replaceAll("/paragraph", "/mp3");
							fdata.audio = add;
							layout1.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									getActivity(), R.anim.activity_close);
							layout2.startAnimation(animation);
							layout2.setVisibility(View.GONE);
							animation.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									iv_sound.setVisibility(View.VISIBLE);
									playingFlag = 0;
									sb1.setProgress(0);
									killMediaPlayer();
								}
							});
						}
					}
				}
			}
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch on the page root goes through the detector, and its result tells the
			// view whether the event was used.
			return mGestureDetector.onTouchEvent(event);
		}

		/**
		 * Keeps only ASCII letters A to Z and a to z; for example, "don't-stop 2" becomes
		 * "dontstop".
		 */
		public String word(String word) {
			String wordname = "";
			for (int i = 0; i < word.length(); i++) {
				char result = word.charAt(i);
				if ((result >= 97 && result <= 122)
						|| (result >= 65 && result <= 90)) {
					wordname = wordname + result;
				}
			}
			return wordname;
		}

		/**
		 * Created with the page on the main thread, so ticks from the background ticker run their
		 * view changes there.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 收到消息后进行UI的更新
				switch (msg.what) {
					case 291:
						// While the paragraph plays and the panel is open, each tick moves the bar
						// to the player position and length.
						if (playingFlag == 1 && mediaPlayerFromCard != null && layout2.getVisibility() != View.GONE) {
							int current = mediaPlayerFromCard
									.getCurrentPosition();
							iv_sound_play
									.setImageResource(R.drawable.weiyu_pause);
							sb1.setMax(mediaPlayerFromCard.getDuration());// 设置SeekBar的最大长度

							sb1.setProgress(current);
						}
						// After a completion, a position beyond 3000 ms resets the bar and
						// releases the players; for example, a completion read at 12000 ms resets,
						// while one read at 1500 ms sets playingFlag back to 1.
						if (playing_Flag == 1 && mediaPlayerFromCard != null && mediaPlayerFromCard.getCurrentPosition() > 3000) {
							playing_Flag = 0;
							sb1.setProgress(0);
							iv_sound_play
									.setImageResource(R.drawable.weiyu_play);
							killMediaPlayer();
						} else if (playing_Flag == 1 && mediaPlayerFromCard != null && mediaPlayerFromCard.getCurrentPosition() < 3000) {
							playing_Flag = 0;
							playingFlag = 1;
						}
						// State 3 from playAudio puts the bar at 0 and shows the play icon.
						if (playingFlag == 3) {
							sb1.setProgress(0);
							iv_sound_play.setImageResource(R.drawable.weiyu_play);
						}
						// State 4 from onStop pauses the paragraph at its current spot and records
						// it as paused (2).
						if (playingFlag == 4) {
							if (mediaPlayerFromCard != null) {
								int abb = mediaPlayerFromCard.getCurrentPosition();
								sb1.setMax(mediaPlayerFromCard.getDuration());
								sb1.setProgress(abb);
								playingFlag = 2;
								iv_sound_play.setImageResource(R.drawable.weiyu_play);
							}
							if (mediaPlayerFromCard != null) {
								mediaPlayerFromCard.pause();
							}
						}
						break;
					default:
						break;
				}
			}
		};

		/**
		 * Sets the flag for one chain type and shows its button; numbers other than 2, 3, 5, 6, 7
		 * and 8 are ignored.
		 */
		private void view_show(int sum)                                //链式联想
		{
			if (sum == 2) {
				meaning = "2";
				image_meaning.setVisibility(View.VISIBLE);
			} else if (sum == 3) {
				formation = "3";
				image_formation.setVisibility(View.VISIBLE);
			} else if (sum == 5) {
				sentence_pattern = "5";
				image_sentence_pattern.setVisibility(View.VISIBLE);
			} else if (sum == 6) {

				synonym = "6";
				image_synonym.setVisibility(View.VISIBLE);

			} else if (sum == 7) {
				grammar = "7";
				image_grammar.setVisibility(View.VISIBLE);
			} else if (sum == 8) {
				collocation = "8";
				image_collocation.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fetches the unit's card list in the background and then starts one Audio_Time task per card,
	 * passing its index and the total.
	 */
	public class FlashCardTask extends AsyncTask<Void, Void, Void> {
		Context c;
		String URL, jsessionid;
		String responsestring;

		public FlashCardTask(Context con, String jsessionid) {
			this.c = con;
			this.URL = AppConstants.MAIN_URL + HttpRequester.LOAD_USER.getFileName();
			this.jsessionid = jsessionid;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// data_list is assigned on the background thread and read again in onPostExecute on
			// the UI thread.
			data_list = JsonParser.getlistword(jsessionid, unitId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty or missing list starts no Audio_Time task, so no pages are built and the
			// progress bar stays shown.
			if (data_list != null && data_list.size() > 0) {
				for (int i = 0; i < data_list.size(); i++) {
					new Audio_Time(i, data_list.size()).execute();
				}
			}
		}
	}

	/**
	 * Fetches the timed sentences for card i's paragraph. The task for the final index also builds
	 * the pages, counts favourites, sets the adapter and plays the saved card.
	 */
	public class Audio_Time extends AsyncTask<Void, Void, Void> {
		int i;
		int size;

		public Audio_Time(int i, int size) {
			this.i = i;
			this.size = size;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Only cards with a name, a paragraph and explanation longer than 4 characters, and a
			// category get timing data.
			if (data_list.get(i).name != null &&
					data_list.get(i).paragraph != null
					&& data_list.get(i).paragraph.length() > 4 &&
					data_list.get(i).paragraphExplain != null
					&& data_list.get(i).paragraphExplain.length() > 4 &&
					data_list.get(i).category != null) {

				String getUrl = "";
				// The URL is WEIYUPIAN_DATA plus name plus ".json" for primary cards, with
				// "chuzhong/" inserted for junior high cards; other categories leave it empty and
				// nothing is fetched.
				if (data_list.get(i).category.equals(AppConstants.category_primary)) {
					getUrl = AppConstants.WEIYUPIAN_DATA + data_list.get(i).name + ".json";
				} else if (data_list.get(i).category.equals(AppConstants.junior_high_school)) {
					getUrl = AppConstants.WEIYUPIAN_DATA + "chuzhong/" + data_list.get(i).name + ".json";
				}
				if (getUrl.length() > 0) {
					try {
						// Encoding and then decoding with the same charset gives the same text
						// back.
						String result = new String(getUrl.getBytes("UTF-8"), "UTF-8");
						String json = MyHttpUtils.getTextFromUrl(result);
						JSONArray jo = new JSONArray(json);
						int n = jo.length();
						List<module.flashcard.audio_time> audio_time1 = new ArrayList<>();
						// Inside this loop i is the JSON index and hides the card index field i;
						// after the loop, i is the card again.
						for (int i = 0; i < n; i++) {
							module.flashcard.audio_time time = new module.flashcard.audio_time();
							JSONObject ja = jo.getJSONObject(i);
							if (ja.has("text")) {
								time.text = ja.getString("text");
							}
							if (ja.has("starttime")) {
								time.starttime = ja.getInt("starttime");
							}
							audio_time1.add(time);
						}
						// Entries without text or starttime keep the defaults of
						// module.flashcard.audio_time, and any failure leaves the card with no
						// timing.
						data_list.get(i).audio_time = audio_time1;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The paragraph is rebuilt from the sentences joined together, so highlighting finds
			// each one; for example, "Hi. " and "Bye." give "Hi. Bye.".
			if (data_list.get(i).audio_time != null) {
				String paragraph = "";
				for (int x = 0; x < data_list.get(i).audio_time.size(); x++) {
					paragraph = paragraph + data_list.get(i).audio_time.get(x).text;
				}
				data_list.get(i).paragraph = paragraph;
			}
			// Only the task whose index is size - 1 builds the pages. Timings from tasks that
			// finish later land in the same bean objects the pages hold.
			if (i == size - 1) {
				progressBar.setVisibility(View.GONE);
				for (int i = 0; i < data_list.size(); i++) {
					mFragments.add(new FlashPage(Activity_flashcard.this, data_list.get(i),
							false));
				}
				// One URL slot per card, indexed like data_list.
				audiiUrl = new String[data_list.size()];
				for (int i = 0; i < data_list.size(); i++) {
					if (data_list.get(i).favorite != null
							&& data_list.get(i).favorite.equalsIgnoreCase("true")) {
						data_list.get(i).favFlag = true;
						flag_fav++;
					} else {
						data_list.get(i).favFlag = false;
					}
					data_list.get(i).pose = i;
					data_list.get(i).visibleState = false;
					data_list.get(i).soundState = false;
				}
				flashFragmentAdapter = new FlashFragmentAdapter(
						getSupportFragmentManager());
				viewPager.setAdapter(flashFragmentAdapter);
				// Opens at the position restored by GetCardPosTask, or at 0 when none came back.
				viewPager.setCurrentItem(minus);
				flash_card();
				if (!isFinishing()) {
					try {
						// The first card is played with "3", which does not start a download.
						playAudio(data_list.get(minus).audio,
								data_list.get(minus).id, "3");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void flash_card() {
	}

	public void flash_card_discourse(final int position) {
		if (data_list.get(position).paragraph != null
				&& data_list.get(position).paragraph.length() > 4
				&& data_list.get(position).paragraphExplain != null
				&& data_list.get(position).paragraphExplain.length() > 4) {
		}
	}

	/**
	 * Uploads one saved time record. The session id is read in onPreExecute, on the UI thread.
	 */
	private class SubmittimeTasks extends AsyncTask<Void, Void, Void> {
		ModuleTime Moduletime;
		String sessionid;

		public SubmittimeTasks(ModuleTime Moduletime) {
			this.Moduletime = Moduletime;
		}

		@Override
		protected void onPreExecute() {
			SharedPreferences userDetails = getSharedPreferences("SESSION",
					MODE_PRIVATE);
			sessionid = userDetails.getString("jid", "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JsonParser.new_Uploaddata_time(Moduletime, sessionid,
					Activity_flashcard.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@Override
	protected void showToast(String msg, int length) {
		// One Toast is reused, so a new message replaces the text of the current one instead of
		// queueing behind it.
		if (toast == null) {
			toast = Toast.makeText(this, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause.
		registerHomeKeyReceiver(this);
		SimpleDateFormat formatter;
		// The time is formatted and parsed back, so stored times only keep the precision of
		// AppConstants.Time_format.
		formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateText = formatter.format(curDate);
		AppConstants.boolean_flashcard = true;
		// If either static time is 0, no session is open, so one starts now and the server start
		// time is requested; otherwise the open session is extended.
		if (AppConstants.OperationStarttime_flashcard == 0 || AppConstants.Operationendtime_flashcard == 0) {
			AppConstants.boolean_flashcard = false;

			try {
				AppConstants.OperationStarttime_flashcard = formatter.parse(dateText).getTime();
				AppConstants.Operationendtime_flashcard = AppConstants.OperationStarttime_flashcard;
				new serverStarttimeTask("other", "4").execute();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {
			OperationAmendTime();
		}
	}

	@Override
	protected void onStop() {
		// Asks the next handler tick to pause the paragraph and mark it paused.
		if (playingFlag == 1) {
			playingFlag = 4;
		}
		// The position is posted each time the screen stops.
		new ProcessCurCardPosTask(this, sessionid, unitId, minus_).execute();
		sumhandlermic = 999;
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate;
		String dateText;
		// boolean_flashcard is false when the screen is really left. The session then ends at the
		// current time if the gap is within OperationInterval, or at the last end plus the
		// interval if it is longer, and it is submitted with state "1".
		if (!AppConstants.boolean_flashcard) {
			curDate = new Date(System.currentTimeMillis());// 获取当前时间
			dateText = formatter.format(curDate);
			long millionSeconds;
			try {
				millionSeconds = formatter.parse(dateText).getTime();//毫秒
				// For example, with an interval of 60000 and a last end of 100000, stopping at
				// 130000 ends at 130000, and stopping at 200000 ends at 160000.
				if (millionSeconds - AppConstants.Operationendtime_flashcard <= AppConstants.OperationInterval) {
					AppConstants.Operationendtime_flashcard = millionSeconds;
				} else {
					AppConstants.Operationendtime_flashcard = AppConstants.Operationendtime_flashcard + AppConstants.OperationInterval;
				}
				Submittimes(AppConstants.OperationStarttime_flashcard, AppConstants.Operationendtime_flashcard, "1", 0);

			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {
			// True here means a chain practice screen was opened, so the flag is cleared and the
			// session is only extended.
			AppConstants.boolean_flashcard = false;
			OperationAmendTime();
		}
		if (mediaPlayer != null) {
			try {
				// Errors from prepareAsync or stop are only logged, so reset and release still run
				// and the field is cleared.
				try {
					mediaPlayer.prepareAsync();
					mediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop released the player; play-all goes on from the clip it had reached.
		if (playSeq && i < data_list.size()) {
			// Resumes from the card index i had reached.
			playSequential();
		}
	}

	/**
	 * Moves the screen's timed session forward on each user action, in three cases: no session
	 * starts one now, a gap within OperationInterval moves the end to now and saves state "0", and
	 * a longer gap closes the session at last end plus interval with state "2" and starts a new
	 * one.
	 */
	private void OperationAmendTime() {
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat(AppConstants.Time_format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateText = formatter.format(curDate);
		long millionSeconds;
		try {
			millionSeconds = formatter.parse(dateText).getTime();//毫秒
			// A zero in either static time means no session is open.
			if (AppConstants.OperationStarttime_flashcard == 0 || AppConstants.Operationendtime_flashcard == 0) {
				AppConstants.OperationStarttime_flashcard = millionSeconds;
				AppConstants.Operationendtime_flashcard = millionSeconds;
				new serverStarttimeTask("other", "4").execute();
			} else if (millionSeconds - AppConstants.Operationendtime_flashcard <= AppConstants.OperationInterval) {
				AppConstants.Operationendtime_flashcard = millionSeconds;
				Submittimes(AppConstants.OperationStarttime_flashcard, AppConstants.Operationendtime_flashcard, "0", 0);
			} else {
				// For example, with interval 60000 and last end 100000, acting at 300000 closes
				// the session at 160000, and Submittimes then opens a new one at 300000.
				AppConstants.Operationendtime_flashcard = AppConstants.Operationendtime_flashcard + AppConstants.OperationInterval;
				Submittimes(AppConstants.OperationStarttime_flashcard, AppConstants.Operationendtime_flashcard, "2", millionSeconds);
				new serverStarttimeTask("other", "4").execute();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one ModuleTime row for this module and unit, then acts on the state: "1" uploads
	 * every pending row and clears the session, "2" restarts the session at millionSeconds and
	 * uploads, and "0" only writes locally.
	 */
	private void Submittimes(long Starttime, long endtime, String sum, long millionSeconds) {
		DBHelper db = DBHelper.getInstance(this);
		db.open();
		LoginBean data = db.getUser_default();
		ModuleTime m = new ModuleTime();
		m.userId = AppConstants.ID;
		m.moduleId = "4";
		m.unitId = data.unitId;
		m.serverStartTime = "" + AppConstants.serverStarttime4;
		m.endTime = "" + endtime;
		// Duration is in whole seconds by integer division: start 100000 and end 165500 give "65".
		m.duration = ((endtime - Starttime) / 1000) + "";
		m.appVersion = AppConstants.appVersion;
		m.state = sum;
		db.UPDATE_TABLE_NEW_GUIDANCE(m);
		db.close();
		// Each pending row gets its own SubmittimeTasks. With no network a toast is shown and the
		// rows stay for a later upload.
		if (sum.equals("1")) {
			if (!NetWorkUtils.hasInternet(this)) {
				showToast(getResources().getString(R.string.Please_check),
						Toast.LENGTH_LONG);
			} else {
				List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
				DBHelper dbs = DBHelper.getInstance(this);
				dbs.open();
				Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
				dbs.close();
				if (Moduletime != null && Moduletime.size() > 0) {
					for (int i = 0; i < Moduletime.size(); i++) {
						SubmittimeTasks test = new SubmittimeTasks(Moduletime.get(i));
						test.execute();
					}
				}
			}
			// The session is cleared even when nothing was uploaded, so the next action starts a
			// new one.
			AppConstants.OperationStarttime_flashcard = 0;
			AppConstants.Operationendtime_flashcard = 0;

		}
		// A zero millionSeconds skips the restart and the upload.
		if (sum.equals("2")) {
			if (millionSeconds != 0) {
				AppConstants.OperationStarttime_flashcard = millionSeconds;
				AppConstants.Operationendtime_flashcard = millionSeconds;
				if (!NetWorkUtils.hasInternet(this)) {
					showToast(getResources().getString(R.string.Please_check),
							Toast.LENGTH_LONG);
				} else {
					List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
					DBHelper dbs = DBHelper.getInstance(this);
					dbs.open();
					Moduletime = dbs.GET_TABLE_MODULE_TIME_OK(AppConstants.ID);
					dbs.close();

					if (Moduletime != null && Moduletime.size() > 0) {
						for (int i = 0; i < Moduletime.size(); i++) {
							SubmittimeTasks test = new SubmittimeTasks(Moduletime.get(i));
							test.execute();
						}
					}
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and handled after 200 ms: the position is posted, the flag is
		// cleared so onStop closes the timed session, and the screen finishes.
		boolean result = true;
		// Repeated back events from a held key are consumed too, without scheduling another
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new ProcessCurCardPosTask(Activity_flashcard.this, sessionid, unitId, minus_)
							.execute();
					AppConstants.boolean_flashcard = false;
					finish();
				}
			}, 200);
		} else {
			// Other keys keep their default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	/**
	 * Reads the saved card position for the unit and then starts the card list fetch.
	 */
	public class GetCardPosTask extends AsyncTask<Void, Void, Void> {
		Context c;
		String URL, jsessionid;
		String unitId_;
		List<String> result_list;

		public GetCardPosTask(Context con, String jsessionid, String unitId) {
			this.c = con;
			this.URL = AppConstants.MAIN_URL + HttpRequester.PRE_CARDPOS.getFileName();
			this.jsessionid = jsessionid;
			this.unitId_ = unitId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The first element of the result is the stored position.
			result_list = JsonParser.getCurCardPos(URL, jsessionid, unitId_);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty or missing result leaves minus and minus_ unchanged.
			if (result_list != null && result_list.size() >= 1) {
				minus_ = Integer.parseInt(result_list.get(0));
				// For example, "5" sets minus_ to 5 and the pager index minus to 4; "1" leaves
				// minus at its current value, 0 on a fresh screen.
				if (minus_ != 1) {
					minus = minus_ - 1;
				}
			}
			// The card list is fetched whether or not a position comes back. Without one, the
			// pager opens at its current index.
			new FlashCardTask(Activity_flashcard.this, sessionid).execute();
		}
	}

	/**
	 * Posts the current position for the unit in the background.
	 */
	public class ProcessCurCardPosTask extends AsyncTask<Void, Void, Void> {
		Context c;
		String URL, jsessionid;
		String unitId_;
		String seqNo_;

		public ProcessCurCardPosTask(Context con, String jsessionid,
									 String unitId, int pos) {
			this.c = con;
			this.URL = AppConstants.MAIN_URL + HttpRequester.PRE_CARDPOS.getFileName();
			this.jsessionid = jsessionid;
			this.unitId_ = unitId;
			// The last index is sent plus one, for example 9 of 10 cards sends "10"; other
			// positions are sent as they are, except 0, which is sent as "-1".
			if (mFragments.size() == (pos + 1)) {
				int pos_ = pos + 1;
				this.seqNo_ = String.valueOf(pos_);
			} else {
				if (pos == 0) {
					pos = -1;
				}
				this.seqNo_ = String.valueOf(pos);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The post runs on a background thread, and its result is not used.
			JsonParser.postCurCardPos(URL, jsessionid, unitId_, seqNo_);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}


}
