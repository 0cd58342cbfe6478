/*
 * Drives the learner's practice page: it shows one progress ring and one score per practice mode
 * for the chosen unit, and each tile launches that mode. The page's working state comes from the
 * default user row in the local database, and the unit list comes from the server. Startup runs
 * through advertising, which may show a remote image first, and then LoadInterface. LoadInterface
 * clears download caches, decides once per day whether the wrong-word prompt may appear, starts a
 * polling thread and fetches the unit list. Choosing a unit, from the drop-down or from the
 * unit-progress dialog, saves it locally, posts it to the server, refreshes the progress figures
 * and runs the resource-download checks. Much of the coordination goes through static AppConstants
 * flags, which the polling thread, the handler, the async tasks and other screens all read and
 * write.
 */
package com.lordetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmedex.ImageUtils;
import com.custom.view.CustomScrollView;
import com.custom.view.UnitProcessDialog;
import com.download.DownloadHelper;
import com.download.UpdateHelper;
import com.download.cache.CacheObjectUtils;
import com.download.dialog.DialogHelp;
import com.download.dialog.download_callback;
import com.download.task.DownloadResourcesTask;
import com.download.task.ZipExtractorTask;
import com.squareup.picasso.Picasso;
import com.obrora.ArcProgress;

import java.io.File;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import module.achievement.UnitProcessBean;
import module.common.bean.LoginBean;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.db.DBHelper;
import module.user.DownloadBean;
import module.user.JsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Fragment_Practice extends Fragment{


    ImageView img_profile;
    ProgressBar progressBarspin;
    /**
     * The five practice tiles; each one starts its own activity once the network and unit checks
     * pass. Only one of linear_test and linear_look_picture is visible at a time, as set by
     * resetUI.
     */
    RelativeLayout linear_flash, linear_spell, linear_listen,linear_test,linear_look_picture;
    RelativeLayout rel_profile,rlayout;
    TextView text_level,tv_dialog_content,dialog_positive,dialog_negative,dialog_state;
    LinearLayout lin_progressBarspin,linear_grid_category,advertising_lin;
    private ListView lv_textbox;
    String unitid=null;
    /**
     * Index of the selected unit in the drop-down list. It is set from list clicks, from dialog
     * clicks and from ListVersionTask's match.
     */
    int text_levels=0;
    private Toast toast;
    TextView tv_flash_per,tv_spell_per,tv_listen_per,tv_test_per,tv_look_picture_per;
    TextView tv_flash_cardScore,tv_spell_cardTestScore,tv_listen_listenScore,
            tv_test_spellScore,tv_look_picture_wordImgScore;
    String unit_no="1";
    /**
     * sessionid is read from the "SESSION" preferences key "jid" and is sent with every server
     * task. unname is the display name of the selected unit.
     */
    String sessionid,unname="",user_vid="";
    private SharedPreferences mUserPreferences;
    private TextView tv_goto_review;
    RelativeLayout image_wrong_word,image_wrong_words;
    ImageView imageViewUnitProcess;
    CustomScrollView mCScrollView;
    ImageView advertising,shutdown_advertising;
    LinearLayout home_background;

	TextView textViewheader,tv_username;
    VersionBean vbs;
    private PopupWindow popupWindow;
    ArcProgress myFlashProgress,mySpellProgress,myMatchProgress,myTestLookProgress,myTestProgress;
    private TextView tv_review_msg;
    /**
     * Touch tracking for the swipe-up gesture on home_layout. startY is the press position and
     * yLast is the previous move position. yDistance is the summed absolute travel and directionY
     * is the net displacement at release.
     */
    float startY, yLast, yDistance, directionY;
    /**
     * Set when the user leaves for a wrong-word screen. onResume clears it and calls vocabulary
     * once on return.
     */
    boolean guidance_no=false;
    /**
     * Counts unit selections. The first selection defers the download check and only runs it if
     * dialog_state is still visible; every later selection runs it at once and hides dialog_state.
     */
    int first=0 ;
    /**
     * The wrong-word prompt built by Review_Main. It is kept as a field so setUserVisibleHint can
     * cancel it when the page is swiped away.
     */
    Dialog dialog;
    RelativeLayout home_layout;
    private static final String BLURRED_IMG_PATH = "blurred_image.png";
    /**
     * "3" selects the test tile and test figures; any other value selects the look-and-picture
     * tile. It is read from the database in onCreateView.
     */
    String gradeCategory = "1";

	/**
	 * Bound to the looper of the thread that constructs the fragment. It receives the polling
	 * messages that resetUI's thread sends every 100 ms.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Acts only on code 291 and only after check_download has set
			// boolean_dialog_widi_switch. It stops the polling loop by clearing
			// boolean_handlerboo, runs the wrong-word check, then clears the switch so one
			// download check produces at most one prompt attempt.
			if (msg.what == 291) {
				if (AppConstants.boolean_dialog_widi_switch){

					AppConstants.boolean_handlerboo = false;
					//查询今日错词数
					Review_Main(getActivity());
					AppConstants.boolean_dialog_widi_switch = false;
				}
			}
		}
	};
    /**
     * No-argument constructor for recreation by the framework. The tab views and the pager are
     * assigned only by the other constructor.
     */
    public Fragment_Practice() {
        mContext = getActivity();
    }

    ViewPager vp;
    TextView text_aboutme,text_reading,text_achieve,text_learning,text_vocabulary;
    ImageView img_aboutme,img_reading,img_memory,img_learning,img_vocabulary;

    /**
     * Receives the host's pager and bottom-tab views so Overdue_Account can highlight the
     * vocabulary tab and switch pages. The lint suppression is needed because fragments are
     * expected to have only a default constructor.
     */
    @SuppressLint("ValidFragment")
    public Fragment_Practice(ViewPager vp, TextView text_aboutme, TextView text_reading, TextView text_achieve,
            TextView text_learning, TextView text_vocabulary, ImageView img_aboutme, ImageView img_reading,
            ImageView img_memory, ImageView img_learning, ImageView img_vocabulary) {
        this.vp = vp;
        this.text_aboutme = text_aboutme;
        this.text_reading = text_reading;
        this.text_achieve = text_achieve;
        this.text_learning = text_learning;
        this.text_vocabulary = text_vocabulary;
        this.img_aboutme = img_aboutme;
        this.img_reading = img_reading;
        this.img_memory = img_memory;
        this.img_learning = img_learning;
        this.img_vocabulary = img_vocabulary;
    }
	private ImageView mBlurredImage;
	Bitmap screen_bitmap = null;
	Context mContext;
    /**
     * Builds the page and wires every listener, then picks the startup path. The unit id, term id
     * and grade category come from the default user row and may be replaced once the unit list
     * loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_practice, container, false);
		DBHelper db = DBHelper.getInstance(getActivity());
		db.open();
		LoginBean data = db.getUser_default();
		unitid = data.unitId;
		user_vid = db.getUser_default().termId;
		gradeCategory = data.gradeCategory;
		db.close();

        /**广告页面**/
        advertising_lin=(LinearLayout)getActivity().findViewById(R.id.advertising_lin);
        advertising=(ImageView)getActivity().findViewById(R.id.advertising);
        shutdown_advertising=(ImageView)getActivity().findViewById(R.id.shutdown_advertising);

		lin_progressBarspin=(LinearLayout) getActivity().findViewById(R.id.progressBars);
        // The empty listener makes the overlay clickable, so it consumes taps while it is shown
        // and the controls behind it cannot be used during loading.
        lin_progressBarspin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog_state =(TextView)view.findViewById(R.id.dialog_state);
        // The overlay stays up until check_download hides it. The visibility of dialog_state is
        // what the first selection's deferred runnable tests before it calls downloadResource.
        lin_progressBarspin.setVisibility(View.VISIBLE);
        dialog_state.setVisibility(View.VISIBLE);

        img_profile=(ImageView)view.findViewById(R.id.img_profile);
        progressBarspin=(ProgressBar)view.findViewById(R.id.progressBarspin);
        linear_flash=(RelativeLayout)view.findViewById(R.id.linear_near);
        linear_spell=(RelativeLayout)view.findViewById(R.id.linear_top);
        linear_listen=(RelativeLayout)view.findViewById(R.id.linear_24hopen);
        linear_test=(RelativeLayout)view.findViewById(R.id.linear_test);
        linear_look_picture=(RelativeLayout)view.findViewById(R.id.linear_look_layout);
        rel_profile=(RelativeLayout)view.findViewById(R.id.rel_profile);
        text_level=(TextView)view.findViewById(R.id.tv_spinner_level);
        // Relies on popupWindow, which initTextBoxPop creates only after ListVersionTask has
        // returned a non-empty unit list.
        text_level.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                popupWindow.showAsDropDown(text_level, 0, 0);
            }
        });
        tv_username=(TextView)view.findViewById(R.id.text_username);
        linear_grid_category=(LinearLayout)view.findViewById(R.id.linear_grid_category);
        tv_flash_per=(TextView)view.findViewById(R.id.tv_flash_percentage);
        tv_spell_per=(TextView)view.findViewById(R.id.tv_spell_percentage);
        tv_listen_per=(TextView)view.findViewById(R.id.tv_match_seconds);
        tv_test_per=(TextView)view.findViewById(R.id.tv_test_percentage);
        tv_look_picture_per=(TextView)view.findViewById(R.id.tv_test_percentage_look);


        tv_flash_cardScore=(TextView) view.findViewById(R.id.tv_flash_cardScore);
        tv_spell_cardTestScore = (TextView) view.findViewById(R.id.tv_spell_cardTestScore);
        tv_listen_listenScore=(TextView) view.findViewById(R.id.tv_match_listenScore);
        tv_test_spellScore=(TextView) view.findViewById(R.id.tv_test_spellScore);
        tv_look_picture_wordImgScore=(TextView) view.findViewById(R.id.tv_test_wordImgScore_look);

		mBlurredImage = (ImageView) view.findViewById(R.id.blurred_image);
        final int screenWidth=ImageUtils.getScreenWidth(getActivity());
		image_wrong_word=(RelativeLayout)view.findViewById(R.id.image_wrong_word);
		image_wrong_words=(RelativeLayout)view.findViewById(R.id.image_wrong_words);
        textViewheader=(TextView)view.findViewById(R.id.textViewheader);
        imageViewUnitProcess=(ImageView)view.findViewById(R.id.imageViewUnitProcess);
        home_background=(LinearLayout)getActivity().findViewById(R.id.boolean_dialog_switchs);

        myFlashProgress = (ArcProgress)view.findViewById(R.id.myFlashProgress);
        mySpellProgress = (ArcProgress)view.findViewById(R.id.mySpellProgress);
        myMatchProgress = (ArcProgress)view.findViewById(R.id.myMatchProgress);
        myTestLookProgress = (ArcProgress)view.findViewById(R.id.myTestLookProgress);
        myTestProgress = (ArcProgress)view.findViewById(R.id.myTestProgress);
        tv_goto_review =(TextView)view.findViewById(R.id.tv_goto_review);
        // Resets boolean_dialog_review_main so the prompt can be offered again later. It also sets
        // guidance_no so onResume calls vocabulary when the user comes back.
        tv_goto_review.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                AppConstants.boolean_dialog_review_main =false;
                guidance_no = true;
				Intent i = new Intent(getActivity(), Activity_wrong_word_All.class);
				startActivity(i);
			}
		});
        tv_review_msg = (TextView)view.findViewById(R.id.tv_review_msg);

        textViewheader.setText(getResources().getString(R.string.learn));
		image_wrong_word.setVisibility(View.GONE);
        image_wrong_words.setVisibility(View.VISIBLE);
        home_background.setVisibility(View.GONE);
        // sessionid falls back to an empty string when no "jid" is stored. alertLogout clears this
        // preferences file.
        mUserPreferences = getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        sessionid = mUserPreferences.getString("jid", "");
		home_layout=(RelativeLayout)view.findViewById(R.id.home_layout);
        // Blinks the button, then opens the unit-progress dialog. The static isHomedialog guard is
        // set before opening, so repeated taps, or a tap plus a swipe, cannot stack two dialogs.
        imageViewUnitProcess.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (!NetWorkUtils.hasInternet(getActivity())) {
                       showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                   }else{
                       imageViewUnitProcess.startAnimation(startBlicking1());
                       if (AppConstants.isHomedialog == false) {
                           AppConstants.isHomedialog = true;
                           new_loadBlur(screenWidth);
                       }
                   }
               }
           });
        // Detects an upward swipe: it opens the dialog only if the summed travel exceeds
        // scroll_posy and the net movement is upward. Example: press at y=800, move to 600 and
        // then 500, release at 500; yDistance is 300 and directionY is -300, so the dialog opens
        // if scroll_posy is below 300. Returning true keeps the whole gesture on this view.
        home_layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                switch (motion.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        directionY = 0;
                        yDistance = 0;
                        yLast = motion.getY();
                        startY = motion.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        directionY = motion.getY() - startY;
                        // posY comes from an integer resource, so the swipe threshold can differ
                        // per screen configuration without code changes.
                        int posY=getResources().getInteger(R.integer.scroll_posy);

                        // 上滑超过设定距离时打开单元进度弹框
                        if (yDistance > posY) {
                            if (directionY < 0) {
                                if (!NetWorkUtils.hasInternet(getActivity())) {
                                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                                }else{
                                    if (AppConstants.isHomedialog== false) {
                                        AppConstants.isHomedialog =true;
                                        new_loadBlur(screenWidth);
                                    }
                                }

                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float curY = motion.getY();
                        // Absolute steps are summed, so a down-then-up wiggle also adds to the
                        // distance. Direction is judged only from the net displacement at release.
                        yDistance += Math.abs(curY - yLast);
                        yLast = curY;
                        break;
                }
                return true;
            }
        });

        // Every launching tile follows the same pattern: a network check, then the flag gate, then
        // a non-empty unitid. Otherwise it shows the choose-unit toast.
        linear_listen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
				}else{
					// flag becomes 1 when an activity is started and is reset to 0 by onResume,
					// LoadInterface and setUserVisibleHint. While it is 1, tile taps are ignored.
					if (flag != 1) {
						if (unitid != null && unitid.length() > 0) {
							Handler handler = new Handler();
							// The zero-delay post runs the launch after the current click event
							// finishes, on the main looper.
							handler.postDelayed(new Runnable() {
								public void run() {
									flag = 1;
									Intent i = new Intent(getActivity(), HearingActivity.class);
									startActivity(i);
								}
							}, 0);
						} else {
							Toast.makeText(getActivity(), R.string.Activity_home_choose_id, Toast.LENGTH_SHORT).show();
						}
					}
				}
            }
        });
        linear_spell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
				}else{
					if (flag != 1) {
						if (unitid != null && unitid.length() > 0) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									flag = 1;
									Intent i = new Intent(getActivity(), Activity_spell.class);
									// Only spell and flash receive the session id as an extra; the
									// other modes' activities get no extras here.
									i.putExtra("sessionid", sessionid);
									startActivity(i);
								}
							}, 0);

						} else {
							Toast.makeText(getActivity(), R.string.Activity_home_choose_id, Toast.LENGTH_SHORT).show();
						}
					}
				}
            }
        });

        // The network and unitid checks for this tile live in startToFlash.
        linear_flash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag != 1) {
					startToFlash();
				}
			}
        });

        linear_test.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
				}else{
					if (flag != 1) {
						if (unitid != null && unitid.length() > 0) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									flag = 1;
									Intent i = new Intent(getActivity(), Activity_Test_New.class);
									startActivity(i);
								}
							}, 0);

						} else {
							Toast.makeText(getActivity(), R.string.Activity_home_choose_id, Toast.LENGTH_SHORT).show();
						}
					}
				}
            }
        });

        linear_look_picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
				}else{
					if (flag != 1) {
						if (unitid != null && unitid.length() > 0) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									flag = 1;
									Intent i = new Intent(getActivity(), LookPictureActivity.class);
									startActivity(i);
								}
							}, 0);

						} else {
							Toast.makeText(getActivity(), R.string.Activity_home_choose_id, Toast.LENGTH_SHORT).show();
						}
					}
				}
            }
        });

        // Forwards to the level label's click, which opens the unit drop-down when it exists.
        rel_profile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if (!NetWorkUtils.hasInternet(getActivity())) {
					showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
				}else{
					text_level.performClick();
				}
            }
        });

		// Both wrong-word badges open the same screen. Which badge is visible depends on the day's
		// finish value set in LoadInterface and WrongProgressTask.
		image_wrong_word.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				image_wrong_word.startAnimation(startBlicking1());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(getActivity(), Activity_wrong_word_All.class);
						startActivity(i);
					}
				}, 0);

			}
		});
        image_wrong_words.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                image_wrong_words.startAnimation(startBlicking1());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent i = new Intent(getActivity(), Activity_wrong_word_All.class);
                        startActivity(i);
                    }
                }, 0);
            }
        });

        db = DBHelper.getInstance(getActivity());
        db.open();
        db.close();
        // versionId belongs to the default user and chooses the startup path below.
        String versionId = db.getUser_default().versionId;

        // An overdue student account gets the overdue dialog. Version "7", or any module other
        // than "client", goes through advertising. A "client" module with another version takes
        // neither branch, so LoadInterface is not started from here.
        if(AppConstants.Teacher_Module.equals("student") && AppConstants.Overdue_Account==true) { //判断为学生 && 账号过期
            Overdue_Account();
        }else if(versionId.equals("7")){//判断VersionId等于7
            advertising();
        }else if(!AppConstants.Teacher_Module.equals("client")){
            advertising();
        }
        return view;
    }

	/**
	 * Shows either the test tile or the look-picture tile according to gradeCategory. It then
	 * starts the polling thread if none is running.
	 */
	private void resetUI() {
		if ("3".equalsIgnoreCase(gradeCategory)) {
            linear_look_picture.setVisibility(View.GONE);
            linear_test.setVisibility(View.VISIBLE);
		}else{
            linear_test.setVisibility(View.GONE);
            linear_look_picture.setVisibility(View.VISIBLE);
        }

		// 轮询线程：定时通知 handler 检查是否需要弹出错词提示
		if(AppConstants.boolean_handlerboo==false){
			AppConstants.boolean_handlerboo=true;
			new Thread() {
				public void run() {
					while (AppConstants.boolean_handlerboo) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.what = 291;
						handler.sendMessage(msg);
					}
				}

			}.start();
		}
	}

    /**
     * Builds the unit drop-down over newlist. A background drawable plus outside-touchable lets a
     * tap outside the popup dismiss it, and focusable lets it take key events.
     */
    public void initTextBoxPop(List<VersionBean> newlist){
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.textboxpop, null);
        lv_textbox = (ListView) popupView.findViewById(R.id.lv_textbox);
        popupWindow= new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        textbox_Adapter adapter = new textbox_Adapter(getActivity(), newlist);
        lv_textbox.setAdapter(adapter);
        // Dismisses the popup before anything else, so it closes even when the network check
        // fails. Online, it records the chosen unit, saves it as the default in the database,
        // refreshes the progress figures, posts the unit to the server and runs the download
        // check.
        lv_textbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (!NetWorkUtils.hasInternet(getActivity())) {
                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                }else {
                    text_levels = position;
                    vbs = (VersionBean) parent.getItemAtPosition(position);
                    unitid = vbs.id;
                    unit_no = vbs.unitno;
                    unname = vbs.name;
                    text_level.setText(unname);
                    //选择单元
                    DBHelper db = DBHelper.getInstance(getActivity());
                    db.open();
                    LoginBean data = db.getUser_default();
                    db.helper_default(unitid, vbs.displayname);
                    db.close();
                    new UnitProcessTask(getActivity(), sessionid).execute();
                    new Submit_unit(getActivity(), sessionid, unitid).execute();
                    // When the bean carries a non-empty id, unitid is kept as that id, and the
                    // unit's display name is published to AppConstants for other screens.
                    if (position >= 0) {
                        if (vbs != null && vbs.id != null && vbs.id.length() > 0) {
                            unitid = vbs.id;
                        }

                        AppConstants.unitname = vbs.displayname;
                    } else {
                        unitid = data.unitId;
                    }
                    // On the first selection, the check is posted 1 ms later and skipped if
                    // dialog_state has already been hidden. Every later selection calls
                    // downloadResource directly and then hides dialog_state.
                    first++;
                    if (first == 1) {
                        Handler delayHandler = new Handler();
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog_state.getVisibility() == View.VISIBLE) {
                                    // 加载dialog
                                    downloadResource(unitid, unit_no, vbs.name);
                                }
                            }
                        }, 1);
                    } else {
                        // 加载dialog

                        downloadResource(unitid, unit_no, vbs.name);
                        dialog_state.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("INTENT_ACTION_SPELL");
        filter.addAction("INTENT_ACTION_MATCH");
        filter.addAction("INTENT_ACTION_CARD");
        filter.addAction("INTENT_ACTION_TEST");//测验
    }
    /**
     * 0 lets a practice tile launch an activity; 1 blocks launches until one of the reset points
     * sets it back.
     */
    int flag=0;
    /**
     * Flash-card launch with the same network and unit checks as the other tiles. It passes unitid
     * as "data" and the session id as "sessionid".
     */
    private void startToFlash(){
        if (!NetWorkUtils.hasInternet(getActivity())) {
            showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
        }else{
            if (unitid != null && unitid.length() > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        flag=1;
                        Intent i = new Intent(getActivity(), Activity_flashcard.class);
                        i.putExtra("data", unitid);
                        i.putExtra("sessionid", sessionid);
                        startActivity(i);
                }
            }, 0);
        }else{
          Toast.makeText(getActivity(), R.string.Activity_home_choose_id, Toast.LENGTH_SHORT).show();
        }
     }
  }

    /**
     * Scales the blurred screenshot to screen width and keeps its aspect ratio. Example: a
     * 1080×1920 file at screenWidth 720 gives 1920×720/1080 = 1280 px height. Nothing happens if
     * the file is absent.
     */
    private void updateView(int screenWidth,File blurredImage_file){

		if (blurredImage_file.exists()) {
			Bitmap bmpBlurred = BitmapFactory.decodeFile("" + blurredImage_file);
			bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth, (int) ((float) bmpBlurred.getHeight() * screenWidth / bmpBlurred.getWidth()), false);
			mBlurredImage.setImageBitmap(bmpBlurred);
		}
	}

  /**
   * Opens the unit-progress dialog through popupWindows.
   */
  private void new_loadBlur(int screenWidth) {
         popupWindows();
}

    /**
     * The dialog reports a row index, which is resolved against lv_textbox, so its rows must
     * follow the same order as the drop-down list filled by ListVersionTask. The selection steps
     * that follow repeat the drop-down handler's steps.
     */
    protected void popupWindows() {
        UnitProcessDialog dialog = new UnitProcessDialog(getActivity(), new ListClickListener() {
            @Override
            public void OnItemClick(int position) {
                if (!NetWorkUtils.hasInternet(getActivity())) {
                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                }else{
                    text_levels = position;
                    vbs = (VersionBean) lv_textbox.getItemAtPosition(position);
                    unitid = vbs.id;
                    unit_no = vbs.unitno;
                    unname = vbs.name;
                    text_level.setText(unname);
                    //选择单元
                    DBHelper db = DBHelper.getInstance(getActivity());
                    db.open();
                    LoginBean data = db.getUser_default();
                    db.helper_default(unitid, vbs.displayname);
                    db.close();

                    new UnitProcessTask(getActivity(), sessionid).execute();
                    new Submit_unit(getActivity(), sessionid, unitid).execute();
                    if (position >= 0) {
                        if (vbs != null && vbs.id != null && vbs.id.length() > 0) {
                            unitid = vbs.id;
                        }

                        AppConstants.unitname = vbs.displayname;
                    } else {
                        unitid = data.unitId;
                    }
                    first++;
                    if (first == 1) {
                        Handler delayHandler = new Handler();
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog_state.getVisibility() == View.VISIBLE) {
                                    // 加载dialog
                                    downloadResource(unitid, unit_no, vbs.name);
                                }
                            }
                        }, 1);
                    } else {
                        // 加载dialog

                        downloadResource(unitid, unit_no, vbs.name);
                        dialog_state.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Once the dialog finishes, the blur image is made fully transparent. onPendingTransition
        // applies the slide animation to the host activity.
        dialog.showDialog(0,0);
        dialog.setOnUnitProcessListener(new UnitProcessDialog.OnUnitProcessListener() {
            @Override
            public void onUnitProcessEnd() {
                mBlurredImage.setAlpha(0);
            }
            @Override
            public void onPendingTransition() {
                getActivity().overridePendingTransition(R.anim.anim_slide_to_left, 0);
            }
        });
    }



    /**
     * Uses the cached resource list when it is non-empty. Offline with no cache, it runs
     * check_download with null; online, it fetches the list first. Every branch ends in
     * check_download, which hides the loading overlay.
     */
    private void downloadResource(String unitId,final String unitNo,final String name){
        Log.e("manman", "进入下载资源");
        List<DownloadBean> list=DownloadHelper.getDownloadResoucesDatas();
        if (list.size()>0){
            check_download(list,unitId,unitNo,name);

        }else{
            // Even offline, check_download is still called so the overlay is hidden.
            if (!NetWorkUtils.hasInternet(getActivity())){
                check_download(null,unitId,unitNo,name);
                showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
            }else{
                // DownloadResourcesTask reports either a list through startDownload or nothing
                // through nulldata. Both callbacks go to check_download.
                new DownloadResourcesTask(getActivity(), new DownloadResourcesTask.DownloadRInterface() {
                    @Override
                    public void startDownload(List<DownloadBean> datas) {
                        check_download(datas,unitId,unitNo,name);
                    }

                    @Override
                    public void nulldata() {

                        check_download(null,unitId,unitNo,name);
                    }
                }).execute();
            }
        }
    }

    /**
     * Walks the chain of resource checks for the unit. In every path it sets boolean_dialog_switch
     * and hides the overlay.
     */
    private void check_download(List<DownloadBean> list,String unitId,String unitNo,String name){
        AppConstants.boolean_dialog_switch=true;
        if(lin_progressBarspin.getVisibility()==View.VISIBLE){
            lin_progressBarspin.setVisibility(View.GONE);
        }

        // A null list is only logged; boolean_dialog_widi_switch stays unchanged, so no wrong-word
        // prompt is triggered from this call.
        if (list==null){
            Log.e("manman","数据 null!");
        }else{
            // The resource entry is matched by both unit id and unit number. With no match, the
            // switch is set so the handler runs the prompt check.
            DownloadBean object=DownloadHelper.getDownloadObiect(list,unitId,unitNo);
            if(object==null){
                AppConstants.boolean_dialog_widi_switch=true;
                Log.e("manman","下载对象 null!");
            }else{
                final String path=object.path;
                // A missing server file also sets the switch, which releases the wrong-word check.
                boolean isExistServerFile=DownloadHelper.ServerFileIsExists(object);
                if(!isExistServerFile){
                    Log.e("manman","服务器文件不存在!");
                    AppConstants.boolean_dialog_widi_switch=true;
                }else{
                    // Only an existing download that needs no update sets the switch, and it does
                    // so whether or not the unzipped files are present. A missing download, or one
                    // that needs an update, leaves the switch unchanged.
                    boolean isExistDownloadFile=DownloadHelper.DownloadFileIsExists(getActivity(),path);

                    if (isExistDownloadFile){
                        Log.e("manman","下载文件存在!");

                        boolean isNeedUpdate=UpdateHelper.getInstance(getActivity()).isNeedUpdate(object);

                        if (!isNeedUpdate) {
                            Log.e("manman","文件没有更新!");
                            String unit_no=object.unitNo;
                            boolean isExistUpZipFile=DownloadHelper.UpZipFileIsExists(getActivity(),path,unit_no);
                            if(!isExistUpZipFile){
                                AppConstants.boolean_dialog_widi_switch=true;
                            }else{
                                AppConstants.boolean_dialog_widi_switch=true;
                                Log.e("manman","upzip文件存在!");
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Starts the download work according to state. State 0 is a new download, 1 is an update, and
     * 2 resumes extraction of an archive already saved. Any other state does nothing.
     */
    private void create_dialog(final DownloadBean object,int state,String name){
        // The preference defaults to true, so the Wi-Fi confirmation is shown unless the user has
        // turned it off.
        boolean isShowWifiDialog=mUserPreferences.getBoolean("isShowWifiDialog", true);
        if (state==0){
            if (isShowWifiDialog){
                DialogHelp.create_WifiDialog(getActivity(), new download_callback() {
                    @Override
                    public void download_sure() {

                        //下载
                        DownloadHelper.doDownLoadWork(getActivity(),object);
                    }
                    @Override
                    public void download_cancel() {
                        //取消
                    }
                }, name);
            }else{
                DownloadHelper.doDownLoadWork(getActivity(),object);
            }
        }else if (state==1){
            Log.e("manman", "更新操作！");
            DialogHelp.create_DownloadDialog(getActivity(), object, new download_callback(){
                @Override
                public void download_sure() {
                    //下载
                    DownloadHelper.doDownLoadWork(getActivity(),object);
                }
                @Override
                public void download_cancel() {
                    //取消
                }
            });
        }else if (state==2){
            //文件没有更新，但是解压包文件存在( 继续解压)
            final URL url = DownloadHelper.getNewUrl(object.path);
            // The archive's file name is the last path segment of the URL, and the save path is
            // derived from the same URL, so the extractor finds the earlier download.
            String file_name = new File(url.getFile()).getName();
            String new_path = DownloadHelper.getSavePath(getActivity(),url);
            // If extraction fails, the whole resource is downloaded again.
            DownloadHelper.doZipExtractorWork(getActivity(), new_path, file_name, new ZipExtractorTask.OnZipUnpackListener() {
                @Override
                public void onZipUnpackFinish() {
                    Log.e("manman", "继续解压完成！");
                }
                @Override
                public void onZipUnpackError() {
                    Log.e("manman", "解压失败, 重新下载!");
                    DownloadHelper.doDownLoadWork(getActivity(),object);
                }
            });
        }
    }

    //查询主页错词提示
    public void Review_Main(Context context){
        // Stops the polling loop, then decides whether to show the wrong-word prompt. The prompt
        // appears only if both daily values are set, it has not been handled this session, finish
        // is "0" and total is non-empty; every other case goes to vocabulary. Example: total "12"
        // gives the text Activity_home_one + "12" + Activity_home_two.
        AppConstants.boolean_handlerboo=false;
        if (AppConstants.dialog_review_Main_finish !=null && AppConstants.dialog_review_Main_biggest_progress !=null){

            if (AppConstants.boolean_dialog_review_main ==false){//判断是否关闭弹框过&&查询今日是否错词数
				if (AppConstants.dialog_review_Main_finish.equals("0") && AppConstants.dialog_review_Main_biggest_progress.length()>0) {
					home_background.setVisibility(View.VISIBLE);
					// The dialog can be closed only with its buttons: back and outside touches are
					// disabled, and the dim is cleared because home_background supplies the
					// backdrop.
					dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.dialog_review_main1);
					tv_dialog_content = (TextView)dialog.findViewById(R.id.tv_dialog_content);
					dialog_positive=(TextView)dialog.findViewById(R.id.dialog_positive);
					dialog_negative=(TextView)dialog.findViewById(R.id.dialog_negative);

					String Wrong_word_prompt=getResources().getString(R.string.Activity_home_one)+AppConstants.dialog_review_Main_biggest_progress+ getResources().getString(R.string.Activity_home_two);
					tv_dialog_content.setText(Wrong_word_prompt);
					dialog_positive.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The positive button marks the prompt as handled, which keeps
							// Review_Main from offering it again this session.
							AppConstants.boolean_dialog_review_main =true;
							home_background.setVisibility(View.GONE);
							dialog.dismiss();
							vocabulary();
						}
					});
					dialog_negative.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The negative button leaves the prompt eligible and sets guidance_no,
							// so vocabulary runs when the user returns to this page through
							// onResume.
							AppConstants.boolean_dialog_review_main =false;
							guidance_no = true;
							home_background.setVisibility(View.GONE);
							dialog.dismiss();
							Intent i = new Intent(context, Activity_wrong_word_review.class);
							startActivity(i);
						}
					});
					dialog.show();
				}else{
					vocabulary();
				}
            }else{
				vocabulary();
            }
        }else{
			vocabulary();
        }
    }

    /**
     * A 200 ms fade from opaque to transparent, played once. Since fillAfter is not set, the view
     * returns to full opacity when the animation ends.
     */
    static Animation startBlicking1() {//点击效果动画
        Animation fadeIn = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(200);
        fadeIn.setRepeatCount(0);
        return fadeIn;
    }

    /**
     * Only acts after view_index has moved past 0. When shown: an overdue student gets the overdue
     * dialog; a valid student with a pending Overdue_Account_practice runs advertising once and
     * clears it; otherwise flag is reset and the wrong-word counts are reloaded. When hidden, any
     * open wrong-word prompt is cancelled.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(AppConstants.view_index>0){
            if(isVisibleToUser==true) {//当前
                if (AppConstants.Teacher_Module.equals("student") && AppConstants.Overdue_Account == true) { //判断为学生 && 账号过期
                    Overdue_Account();

                }else if(AppConstants.Teacher_Module.equals("student") && AppConstants.Overdue_Account ==false && AppConstants.Overdue_Account_practice==true){
                    advertising();
                    AppConstants.Overdue_Account_practice=false;
                }else{
                    flag = 0;
                    new WrongProgressTask().execute();
                }
            }
        }

        if(isVisibleToUser==false){//不是当前页面
            if(dialog!=null){
                if(dialog.isShowing()){//消除错词弹窗
                    dialog.cancel();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reloads progress and wrong-word counts each time the page resumes, so results from a
     * finished practice activity appear. It also re-opens the tiles by resetting flag.
     */
    @Override
    public void onResume() {
        new UnitProcessTask(getActivity(),sessionid).execute();
        new WrongProgressTask().execute();//错词
        flag = 0;
        if(guidance_no){
            guidance_no=false;
            vocabulary();
        }
        super.onResume();
    }

    //广告页加载
    private void advertising(){
        // The ad is tried only when ServerCode is "08" and the static advertising flag is still
        // set. The flag is cleared before loading, so the ad is attempted at most once while the
        // flag stays false.
        if(AppConstants.ServerCode.equals("08") && AppConstants.advertising==true) {//判断是否加载过广告
            AppConstants.advertising=false;
            // On success the ad layer is shown and LoadInterface waits for the close button. On
            // error the layer is hidden and LoadInterface runs at once.
            Picasso.with(getActivity()).load(AppConstants.ADVERTISING_URL).into(advertising, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {  //加载成功时候回调
                    advertising_lin.setVisibility(View.VISIBLE);
                }
                @Override
                public void onError() {
                    advertising_lin.setVisibility(View.GONE);
                    LoadInterface();
                }
            });

            shutdown_advertising.setOnClickListener(new OnClickListener() {//点击关闭，清楚广告页面。
                @Override
                public void onClick(View v) {
                    advertising_lin.setVisibility(View.GONE);
                    LoadInterface();
                }
            });
        }else{
            LoadInterface();
        }
    }
    /**
     * Main page load. It shows the overlay, sets up the tiles and polling through resetUI, clears
     * the download caches, resets flag, runs the daily prompt check and sets the badges. It
     * fetches the unit list last, because that result drives unit selection and the download
     * check.
     */
    private void LoadInterface(){
        lin_progressBarspin.setVisibility(View.VISIBLE);
        DBHelper db = DBHelper.getInstance(getActivity());
        register();
        resetUI();
        //清除缓存
        CacheObjectUtils.clearDownloadUtils();
        CacheObjectUtils.clearCachingDataList();//清除下载资源中 已下载的集合
        flag = 0;

        //每日检查：比较当前日期与上次记录的日期，决定今日是否还需弹出错词提示
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
        // Today is formatted as yyyy-MM-dd in the default time zone and compared as a string with
        // the stored day.
        Date curDate=new Date (System.currentTimeMillis());//获取当前时间
        String str=formatter.format(curDate);
        if(AppConstants.dialog_review_Main !=null) {
            // "1" suppresses the prompt outright. A stored day equal to today also suppresses it.
            // A different non-empty day is replaced by today and the prompt is allowed. An empty
            // value changes nothing.
            if (AppConstants.dialog_review_Main.equals("1")) {
                AppConstants.boolean_dialog_review_main = true;
                AppConstants.dialog_review_Main = "1";
            } else if (AppConstants.dialog_review_Main.length() > 0) {
                if (str.equals(AppConstants.dialog_review_Main)) {
                    AppConstants.dialog_review_Main = str;
                    AppConstants.boolean_dialog_review_main = true;
                } else {
                    db.open();
                    db.setTABLE_TIME_RECORD(AppConstants.username, str);
                    db.close();
                    AppConstants.dialog_review_Main = str;
                    AppConstants.boolean_dialog_review_main = false;
                }
            }
        }else{//代表第一次查询主页时候，从本地数据库读取上次记录的日期
            // When nothing is cached yet, the day comes from the database record for the username.
            // An empty username skips the lookup, so time stays empty and today is written.
            AppConstants.dialog_review_Main = str;
            db.open();
            String time="";
            if(AppConstants.username.length()>0){
                time = db.getTABLE_TIME_RECORD(AppConstants.username);
            }
            db.close();
            // No record means today is stored and the prompt is allowed. A record equal to today
            // suppresses the prompt. An older record is overwritten with today and the prompt is
            // allowed.
            if(time.length()==0){//没有记录，存入当前日期
                db.open();
                db.setTABLE_TIME_RECORD(AppConstants.username,str);
                db.close();
                AppConstants.boolean_dialog_review_main=false;
            }else if(str.equals(time)){//代表不是第一次查询，而且还属于一天
                AppConstants.boolean_dialog_review_main=true;
            }else{//代表当前是第一次查询类，而且是第二天，需要修改本地保存的日期
                db.open();
                db.setTABLE_TIME_RECORD(AppConstants.username,str);
                db.close();
                AppConstants.boolean_dialog_review_main=false;
            }
        }


         /**生词****/
        if(AppConstants.dialog_review_Main_finish !=null){
            // Shows image_wrong_words when finish is "1" or unknown and image_wrong_word
            // otherwise. WrongProgressTask later sets the same badges from fresh server values.
            if(AppConstants.dialog_review_Main_finish.equals("1")){
                image_wrong_word.setVisibility(View.INVISIBLE);
                image_wrong_words.setVisibility(View.VISIBLE);
            }else{
                image_wrong_word.setVisibility(View.VISIBLE);
                image_wrong_words.setVisibility(View.INVISIBLE);
            }
        }else{
            image_wrong_word.setVisibility(View.INVISIBLE);
            image_wrong_words.setVisibility(View.VISIBLE);
        }
        new ListVersionTask(getActivity(), sessionid).execute();
    }
    /**
     * Callback that UnitProcessDialog uses to report the row index the user chose.
     */
    public interface ListClickListener{
        void OnItemClick(int position);
    }

    public void vocabulary(){


    }

    /**
     * Loads the unit list for the user's term and selects the unit matching the unit id captured
     * at construction. The selection is then processed as if the user had picked it.
     */
    public class ListVersionTask extends module.common.task.AsyncTask<Void, Void, Void> {
        List<VersionBean> list,newlist;
        Context c;
        String uId="";
        int j=0;
        String jsessionid,vid;

        /**
         * The current unitid and the term id from the database are captured when the task is
         * constructed, not when it runs.
         */
        public ListVersionTask(Context con,String jsessionid){
            c = con;
            this.jsessionid=jsessionid;
            uId =unitid;
            DBHelper db = DBHelper.getInstance(getActivity());
            db.open();
            vid = db.getUser_default().termId;
            db.close();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressBarspin!=null){
                progressBarspin.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            list = JsonParser.getlistUnit(jsessionid,vid);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            newlist=new ArrayList<VersionBean>();
            if(progressBarspin!=null){
                progressBarspin.setVisibility(View.INVISIBLE);
            }
            // j ends as the index of the last entry whose id matches uId, ignoring case, and stays
            // 0 when nothing matches. Example: uId "U5" with ids U3, U5, U7 gives j = 1.
            if(list!=null && list.size()>0){
                for (int i = 0;i < list.size(); i++) {

                    newlist.add(list.get(i));
                    if(uId!=null && uId.length()>0 && uId.equalsIgnoreCase(list.get(i).id)){
                        j=i;
                    }
                }

                // The drop-down is built before the selection, so popupWindow and lv_textbox exist
                // for later clicks even when the network check below fails.
                initTextBoxPop(newlist);
                text_levels=j;
                vbs = newlist.get(j);
                text_level.setText(vbs.name);

                if (!NetWorkUtils.hasInternet(getActivity())) {
                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                }else{
                    unitid = vbs.id;
                    unit_no = vbs.unitno;
                    unname = vbs.name;
                    //选择单元
                    DBHelper db = DBHelper.getInstance(getActivity());
                    db.open();
                    LoginBean data = db.getUser_default();
                    db.helper_default(unitid,vbs.displayname);
                    db.close();
                    new UnitProcessTask(getActivity(),sessionid).execute();
                    new Submit_unit(getActivity(),sessionid,unitid).execute();
                    // text_levels is never negative here, so the data.unitId fallback does not run
                    // on this path.
                    if(text_levels>=0){
                        if(vbs!=null&&vbs.id!=null&&vbs.id.length()>0){
                            unitid=vbs.id;
                        }
                        AppConstants.unitname=vbs.displayname;
                    }else{
                        unitid = data.unitId;
                    }
                    first++;
                    if(first==1){
                        Handler delayHandler = new Handler();
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(dialog_state.getVisibility()==View.VISIBLE){
                                    // 加载dialog
                                    downloadResource(unitid,unit_no,vbs.name);
                                }
                            }
                        }, 1);
                    }else{
                        // 加载dialog
                        downloadResource(unitid,unit_no,vbs.name);
                        dialog_state.setVisibility(View.GONE);
                    }
                }
            }else{
                // An empty or missing list sends the user to login with a cleared task and shows a
                // toast asking them to sign in again. It also hides the overlay.
                FragmentActivity activity=getActivity();
                Intent intent= new Intent(activity, Activity_login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Toast.makeText(getActivity(), "数据获取异常，请重新登录", Toast.LENGTH_SHORT).show();
                if(lin_progressBarspin.getVisibility()==View.VISIBLE){
                    lin_progressBarspin.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Row adapter for the unit drop-down. Each row shows only the unit name.
     */
    public class textbox_Adapter extends BaseAdapter {

        Activity context;
        List<VersionBean> vlist;

        public textbox_Adapter(Activity activity_review, List<VersionBean> list) {
            context = activity_review;
            vlist = list;
        }

        @Override
        public int getCount() {
            return vlist.size();
        }

        @Override
        public VersionBean getItem(int position) {
            return vlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports item id 0, so callers must rely on positions rather than ids.
            return 0;
        }

        /**
         * A new row is inflated on every call instead of reusing convertView; the lint suppression
         * covers this.
         */
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = lf.inflate(R.layout.item_unit, parent, false);

            ImageView imgAD = (ImageView) view.findViewById(R.id.img_radio);
            TextView Text_yes = (TextView)view.findViewById(R.id.Text_yes);
            VersionBean vb = vlist.get(position);
            Text_yes.setText(vb.name);
            return view;
        }
    };

    /**
     * Fetches the chosen unit's progress and fills the rings, percentages and scores. unitid is
     * read when doInBackground runs, so the task uses the latest selection.
     */
    public class UnitProcessTask extends module.common.task.AsyncTask<Void, Void, Void>{
        UnitProcessBean udata;
        Context c;
        String jsessionid;
        String URL;
        int progress=0;
        int progress1=0;
        int progress2=0;
        int progress3=0;
        int progress4=0;

        public UnitProcessTask(Context con,String jsessionid){
            c=con;
            URL =AppConstants.MAIN_URL + HttpRequester.UNIT_PROCESS.getFileName();
            this.jsessionid=jsessionid;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            udata = JsonParser.getUnitProcess(jsessionid, URL, unitid);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A "true" result updates every mode. "otherLogin" sends the user to login. Any other
            // result leaves the figures as they were.
            if (udata!=null && udata.success!=null && udata.success.equals("true")) {

                //flash card
                if (udata.totalWord != null && udata.totalWord.length() > 0 && Integer.valueOf(udata.totalWord) != 0
                        && udata.cardTestPos != null && udata.cardTestPos.length() > 0
                        && udata.cardScore != null && udata.cardScore.length() > 0) {
                    // 更新卡片结果部分数据
                    progress = Integer.valueOf(udata.cardTestPos) * 100 / Integer.valueOf(udata.totalWord);
                    // Percentages use integer division and are capped at 100. Example: cardTestPos
                    // 37 of totalWord 50 gives 3700/50 = 74%; 60 of 50 gives 120, shown as 100.
                    // All counts must be decimal integers, or Integer.valueOf throws.
                    if (progress >= 100) {
                        progress = 100;
                    }
                    tv_flash_per.setText(progress + "%");
                    myFlashProgress.setProgress(progress);
                    tv_flash_cardScore.setText(udata.cardScore+getResources().getString(R.string.points));

                }else{
                    tv_flash_cardScore.setText(0+getResources().getString(R.string.points));
                    myFlashProgress.setProgress(0);
                    tv_flash_per.setText("0%");
                }


                //spell
                if(udata.spellTotal!=null && udata.spellTotal.length()>0 && Integer.valueOf(udata.spellTotal)!=0
                        && udata.spellPos!=null && udata.spellPos.length()>0
                        && udata.cardTestScore!=null && udata.cardTestScore.length()>0){
                    // Spell progress uses spellPos over spellTotal but shows cardTestScore as its
                    // score. Missing or zero values show 0% and 0 points.
                    progress1 = Integer.valueOf(udata.spellPos) * 100 / Integer.valueOf(udata.spellTotal);
                    if(progress1>=100){
                        progress1=100;
                    }
                    tv_spell_per.setText(progress1 + "%");
                    mySpellProgress.setProgress(progress1);
                    tv_spell_cardTestScore.setText(udata.cardTestScore+getResources().getString(R.string.points));
                }else{
                    tv_spell_per.setText("0%");
                    mySpellProgress.setProgress(0);
                    tv_spell_cardTestScore.setText(0+getResources().getString(R.string.points));
                }

                //listen
                if(udata.totalWord!=null && udata.totalWord.length()>0 && Integer.valueOf(udata.totalWord)!=0
                        && udata.listenPos!=null && udata.listenPos.length()>0
                        && udata.listenScore!=null && udata.listenScore.length()>0 && Integer.valueOf(udata.listenPos) > 0){
                    // Listen also requires listenPos above 0, so a zero position shows 0% and 0
                    // points even if a score exists.
                    progress3 = Integer.valueOf(udata.listenPos) * 100 / Integer.valueOf(udata.totalWord);
                    if(progress3>=100){
                        progress3=100;
                    }
                    tv_listen_per.setText(progress3 + "%");
                    myMatchProgress.setProgress(progress3);
                    tv_listen_listenScore.setText(udata.listenScore+getResources().getString(R.string.points));
                }else{
                    tv_listen_per.setText("0%");
                    myMatchProgress.setProgress(0);
                    tv_listen_listenScore.setText(0+getResources().getString(R.string.points));
                }


                // Grade category "3" fills the test ring from testPos over totalTest with
                // spellScore. Other categories fill the look-picture ring from wordImgPos over
                // totalWord with wordImgScore.
                if("3".equalsIgnoreCase(gradeCategory)) {
                    //test
                    if (udata.totalTest != null && udata.totalTest.length() > 0 && Integer.valueOf(udata.totalTest) != 0
                            && udata.testPos != null && udata.testPos.length() > 0
                            && udata.spellScore != null && udata.spellScore.length() > 0) {
                        progress4 = Integer.valueOf(udata.testPos) * 100 / Integer.valueOf(udata.totalTest);
                        if (progress4 >= 100) {
                            progress4 = 100;
                        }
                        tv_test_per.setText(progress4 + "%");
                        myTestProgress.setProgress(progress4);
                        tv_test_spellScore.setText(udata.spellScore + getResources().getString(R.string.points));
                    } else {
                        tv_test_per.setText("0%");
                        myTestProgress.setProgress(0);
                        tv_test_spellScore.setText(0 + getResources().getString(R.string.points));
                    }

                }else{
                    //look and picture
                    if (udata.totalWord != null && udata.totalWord.length() > 0 && Integer.valueOf(udata.totalWord) != 0
                            && udata.wordImgPos != null && udata.wordImgPos.length() > 0
                            && udata.wordImgScore != null && udata.wordImgScore.length() > 0 && Integer.valueOf(udata.totalWord) != 0 ) {
                        progress2 = Integer.valueOf(udata.wordImgPos) * 100 / Integer.valueOf(udata.totalWord);
                        if (progress2 >= 100) {
                            progress2 = 100;
                        }
                        tv_look_picture_per.setText(progress2 + "%");
                        myTestLookProgress.setProgress(progress2);
                        tv_look_picture_wordImgScore.setText(udata.wordImgScore + getResources().getString(R.string.points));
                    } else {
                        tv_look_picture_per.setText("0%");
                        myTestLookProgress.setProgress(0);
                        tv_look_picture_wordImgScore.setText(0 + getResources().getString(R.string.points));
                    }
                }


            } else if (udata!=null && udata.success!=null && udata.success.equals("otherLogin")){
                // The extra tells the login screen why it was opened.
                Intent intent = new Intent(getActivity(), Activity_login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("LONGIN", "otherLogin");
                startActivity(intent);
            }
        }
    }

    //错词变量
    private class WrongProgressTask extends module.common.task.AsyncTask<Void, Void, Void>{

        /**
         * Fetches today's wrong-word figures and shares them through AppConstants for Review_Main
         * and the badges.
         */
        String Url;
        String success = "";
        String finish = "";
        String total = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The session id goes both into the query string and into the Cookie header. The
            // request runs on the shared AppConstants client.
            Url = AppConstants.MAIN_URL + "english/dailyTask?jsessionid=" + sessionid;
            HttpPost getMethod = new HttpPost(Url);
            try {
                getMethod.setHeader("X-Requested-With","XMLHttpRequest");
                getMethod.setHeader("Cookie", sessionid);
                HttpResponse response = AppConstants.httpclient.execute(getMethod);

                HttpEntity entity = response.getEntity();
                String result = EntityUtils.toString(entity);

                JSONObject jo = new JSONObject(result);
                // total and finish are read only when success is "true". Any exception leaves them
                // empty, and onPostExecute treats that as no data.
                if (jo.has("success")) {
                    success = jo.getString("success");
                }

                if (success.equals("true")) {
                    if (jo.has("total")) {
                        total = jo.getString("total");
                    }
                    if (jo.has("finish")) {
                        finish = jo.getString("finish");
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When both values are present they are published and the badge is chosen: finish "0"
            // shows image_wrong_word. When either is empty, both statics become null, which sends
            // Review_Main straight to vocabulary.
            if(total!=null && total.length()>0 && finish!=null && finish.length()>0){
                AppConstants.dialog_review_Main_biggest_progress=total;
                AppConstants.dialog_review_Main_finish=finish;
                if(finish.equals("0")){
                    image_wrong_word.setVisibility(View.VISIBLE);
                    image_wrong_words.setVisibility(View.INVISIBLE);
                }else{
                    image_wrong_words.setVisibility(View.VISIBLE);
                    image_wrong_word.setVisibility(View.INVISIBLE);
                }
                String Wrong_word_prompt=getResources().getString(R.string.Activity_home_one)+AppConstants.dialog_review_Main_biggest_progress+ getResources().getString(R.string.Activity_home_two);
                tv_review_msg.setText(Wrong_word_prompt);
            }else{
                AppConstants.dialog_review_Main_biggest_progress=null;
                AppConstants.dialog_review_Main_finish=null;
            }
        }
    }

    /**
     * Posts the selected unit id to the server's unit-update endpoint. The reply is kept in
     * responsestring and nothing else follows.
     */
    public class Submit_unit extends module.common.task.AsyncTask<Void, Void, Void> {
        String responsestring;
        Context c;
        String jsessionid;
        String URL;
        String vId;

        public Submit_unit(Context con, String jsessionid, String vId) {
            c = con;
            URL = AppConstants.MAIN_URL + HttpRequester.UPDATE_UNIT.getFileName();
            this.jsessionid = jsessionid;
            this.vId = vId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            responsestring = JsonParser.postunit(URL, jsessionid, vId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Posts a term and grade choice through the platform AsyncTask. When it finishes, it chains
     * SubmitGradeCategory with the fragment's current session id.
     */
    public class SubmitGradeTask extends AsyncTask<Void, Void, Void> {
        String responsestring;
        String URL;
        String jsessionid;
        String gId;
        String grade;

        public SubmitGradeTask(String jsessionid,String gId , String grade) {
            URL = AppConstants.MAIN_URL + HttpRequester.UPDATE_TERMS.getFileName();
            this.jsessionid = jsessionid;
            this.gId = gId;
            this.grade = grade;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            responsestring = JsonParser.postTerm(URL, jsessionid, gId, grade);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new SubmitGradeCategory(sessionid).execute();
        }
    }

    /**
     * Reloads the user's default unit and grade category from the server, passes the result to the
     * database's deletedefault, then restarts page loading through advertising.
     */
    public class SubmitGradeCategory extends AsyncTask<Void, Void, Void> {
        LoginBean ldata;
        String jsessionid;
        String URL = AppConstants.MAIN_URL + HttpRequester.GET_DEFAULT_VTU.getFileName();

        public SubmitGradeCategory(String jsessionid) {
            this.jsessionid = jsessionid;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ldata = JsonParser.get_default_VTU(jsessionid, URL);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Offline, only a toast is shown, and the database and page stay as they are.
            if (!NetWorkUtils.hasInternet(getActivity())) {
                showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
            }else {
                DBHelper db = DBHelper.getInstance(getActivity());
                db.open();
                LoginBean data = db.getUser_default();
                data.unitId = ldata.unitId;
                data.gradeCategory = ldata.gradeCategory;
                db.deletedefault(ldata);
                db.close();

                /**广告框加载页面**/
                advertising();
            }

        }

    }

    /**
     * A rest reminder that can be closed only with its buttons. Continue closes it; logout also
     * opens login with a cleared task.
     */
    private void TopHourRestDialog(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_tophour_rest);
        dialog.setCancelable(false);
        dialog.show();
        ImageView Continue_learn = (ImageView) dialog.findViewById(R.id.Continue_learn);
        ImageView Logout = (ImageView) dialog.findViewById(R.id.Logout);
        Continue_learn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), Activity_login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Reuses one Toast instance, so repeated messages replace its text instead of queuing a new
     * toast each time.
     */
    protected void showToast(String msg, int length) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, length);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Shows the overlay and a dialog the user must answer. Logging out goes through alertLogout.
     * Going to vocabulary, when online, hides the overlay, forces portrait, highlights the
     * vocabulary tab, updates the shared page states and moves the pager to page 1.
     */
    public void Overdue_Account(){
        lin_progressBarspin.setVisibility(View.VISIBLE);
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);

        d.setContentView(R.layout.dialog_overdue_account);

        d.show();
        final TextView go_vocabulary = (TextView) d.findViewById(R.id.go_vocabulary);
        final TextView log_out = (TextView) d.findViewById(R.id.log_out);
        log_out.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                alertLogout();
            }
        });
        go_vocabulary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the dialog stays open and only a toast is shown.
                if (!NetWorkUtils.hasInternet(getActivity())) {
                    showToast(getResources().getString(R.string.Please_check), Toast.LENGTH_LONG);
                }else{
                    lin_progressBarspin.setVisibility(View.GONE);
                    if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
                    }

                    img_learning.setImageResource(R.drawable.learning_icon);
                    text_learning.setTextColor(getResources().getColor(R.color.main_tab_color));

                    img_aboutme.setImageResource(R.drawable.user);
                    text_aboutme.setTextColor(getResources().getColor(R.color.main_tab_color));

                    img_vocabulary.setImageResource(R.drawable.vocabulary_blue);
                    text_vocabulary.setTextColor(getResources().getColor(R.color.main_color));

                    img_reading.setImageResource(R.drawable.audio_reading);
                    text_reading.setTextColor(getResources().getColor(R.color.main_tab_color));

                    img_memory.setImageResource(R.drawable.achieve_icon);
                    text_achieve.setTextColor(getResources().getColor(R.color.main_tab_color));
                    AppConstants.view_index=2;

                    // Vocabulary_State moves from 0 to 1. Audio_Reading_State moves from 1 to 2
                    // and keeps any other value.
                    if(AppConstants.Vocabulary_State==0){
                        AppConstants.Vocabulary_State=1;
                    }
                    if(AppConstants.Audio_Reading_State==0) {
                        AppConstants.Audio_Reading_State=0;
                    }else if(AppConstants.Audio_Reading_State==1){
                        AppConstants.Audio_Reading_State=2;
                    }
                    vp.setCurrentItem(1);//词汇界面
                    d.dismiss();
                }
            }
        });
    }


    /**
     * Resets the shared prompt and polling flags, which also ends the polling loop. It wipes the
     * session preferences and all database tables, then opens login and ends the process.
     */
    private void alertLogout() {
        AppConstants.boolean_dialog_switch=false;
        AppConstants.dialog_review_Main=null;
        AppConstants.isRunning=false;
        AppConstants.boolean_handlerboo=false;
        AppConstants.dialog_review_Main_biggest_progress =null;
        AppConstants.dialog_review_Main_finish=null;
        AppConstants.dialog_review_Main=null;
        AppConstants.boolean_dialog_review_main=false;


        // commit writes synchronously, so the cleared session and the relogin flag are saved
        // before the process exits.
        SharedPreferences settings = getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        settings.edit().clear().commit();

        SharedPreferences relogin = getActivity().getSharedPreferences("RESTART",Context.MODE_PRIVATE);
        relogin.edit().putBoolean("relogin", false).commit();

        DBHelper db = DBHelper.getInstance(getActivity());
        db.open();
        db.deleteAllTables();
        db.close();

        Intent i = new Intent(getActivity(), Activity_login.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXIT", true);
        startActivity(i);

        // System.exit ends the whole process right after the activity is finished.
        getActivity().finish();
        System.exit(0);

    }

}
