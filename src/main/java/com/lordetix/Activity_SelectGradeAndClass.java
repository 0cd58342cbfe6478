/*
 * Lets the user pick a grade and a class from two lists and hands the choice back to the caller.
 * onCreate reads any earlier grade and class beans from the launching intent and wires both lists
 * to their adapters. Only then does it fill the fixed lists, because initData notifies those
 * adapters. Each adapter highlights the row whose name matches the shared mGradeBean or mClassBean
 * field, and tapping a row replaces that field and redraws the list. Leaving through the back icon
 * or the back key returns both beans with result code 200.
 */
package com.lordetix;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrora.MusicUtils;

import java.io.IOException;
import java.util.ArrayList;

import module.vocabulary.ClassBean;
import module.vocabulary.GradeBean;

public class Activity_SelectGradeAndClass extends SystemAtivity implements
		OnClickListener {

	private ImageView iv_back;
	private TextView textView_titler;
	private ListView lv_grade, lv_class;
	private Context mContext;
	/**
	 * Twelve fixed grades with ids 1 to 12, filled once by initData.
	 */
	private ArrayList<GradeBean> gradeList = new ArrayList<GradeBean>();
	/**
	 * Class choices 1 to 999 built by initData; ClassAdapter reads entries by position.
	 */
	private ArrayList<ClassBean> classList = new ArrayList<ClassBean>();
	/**
	 * Current class selection, shared by ClassAdapter rows and returned to the caller; null until
	 * the caller supplies one or the first class row is drawn.
	 */
	private ClassBean mClassBean;
	/**
	 * Current grade selection, shared by GradeAdapter rows and returned to the caller; null until
	 * the caller supplies one or the first grade row is drawn.
	 */
	private GradeBean mGradeBean;
	/**
	 * Created on demand in loopPlayer, then released and nulled in onStop, so the next call starts
	 * from a new instance.
	 */
	private MediaPlayer loopPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_gradeandclass);
		mContext = this;
		// Either extra may be absent, which leaves the field null; the adapters then select the
		// first row when it is drawn.
		mGradeBean = getIntent().getParcelableExtra("gradeBean");
		mClassBean = getIntent().getParcelableExtra("classBean");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		textView_titler = (TextView) findViewById(R.id.textView_titler);
		lv_grade = (ListView) findViewById(R.id.lv_grade);
		lv_class = (ListView) findViewById(R.id.lv_class);
		textView_titler.setText("选择年级/班级");
		// The adapters must exist before initData runs, because initData calls
		// notifyDataSetChanged on them.
		gradeAdapter = new GradeAdapter();
		classAdapter = new ClassAdapter();
		lv_grade.setAdapter(gradeAdapter);
		lv_class.setAdapter(classAdapter);
		initData();
		iv_back.setOnClickListener(this);
	}

	private void initData() {
		gradeList.add(new GradeBean(1, "小学一年级"));
		gradeList.add(new GradeBean(2, "小学二年级"));
		gradeList.add(new GradeBean(3, "小学三年级"));
		gradeList.add(new GradeBean(4, "小学四年级"));
		gradeList.add(new GradeBean(5, "小学五年级"));
		gradeList.add(new GradeBean(6, "小学六年级"));
		gradeList.add(new GradeBean(7, "初中一年级"));
		gradeList.add(new GradeBean(8, "初中二年级"));
		gradeList.add(new GradeBean(9, "初中三年级"));
		gradeList.add(new GradeBean(10, "高中一年级"));
		gradeList.add(new GradeBean(11, "高中二年级"));
		gradeList.add(new GradeBean(12, "高中三年级"));
		gradeAdapter.notifyDataSetChanged();
		// The loop stops before 1000, giving 999 classes whose id equals the number in the name;
		// e.g. i = 3 yields id 3 and name 3 followed by the suffix.
		for (int i = 1; i < 1000; i++) {
			classList.add(new ClassBean(i, i + "班"));
		}
		classAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, before the view id is checked, with the asset name dianji.mp3.
		MusicUtils.singlePalyer(mContext,"dianji.mp3");
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent();
			intent.putExtra("gradeBean", mGradeBean);
			intent.putExtra("classBean", mClassBean);
			// Code 200 carries both beans back; once the lists have drawn their first rows,
			// neither is null.
			setResult(200, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only sets the result here and leaves the back handling to super.onKeyDown, so the result
		// is in place before the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("gradeBean", mGradeBean);
			intent.putExtra("classBean", mClassBean);
			setResult(200, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lists gradeList and colors the row that matches mGradeBean by grade name, not by id.
	 */
	class GradeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gradeList.size();
		}

		@Override
		public Object getItem(int i) {
			return gradeList.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder reuse: a new row is inflated and tagged with its holder only when no recycled
			// view is offered.
			ViewHolder mHolder = null;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(Activity_SelectGradeAndClass.this)
						.inflate(R.layout.list_item_gradeorclass, null);
				mHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final GradeBean gradeBean = gradeList.get(position);
			// With a selection, each row gets either the highlight color or the gray resource, so
			// recycled rows are recolored on every bind.
			if (mGradeBean != null) {
				if (mGradeBean.getGradeName().equals(gradeBean.getGradeName())) {
					mHolder.tv_name.setTextColor(Color.parseColor("#69C112"));
				} else {
					mHolder.tv_name.setTextColor(getResources().getColor(
							R.color.dark_gray_bg));
				}
			} else {
				// Without a selection, drawing row 0 highlights it and adopts its bean as the
				// default, so later binds take the branch above.
				if (position == 0) {
					mHolder.tv_name.setTextColor(Color.parseColor("#69C112"));
					mGradeBean = gradeBean;
				}
			}
			mHolder.tv_name.setText(gradeBean.getGradeName());
			// The listener is replaced on every bind and captures this row's bean; the notify call
			// redraws the visible rows so the highlight moves to the tapped one.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mGradeBean = gradeBean;
					gradeAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	private GradeAdapter gradeAdapter;
	private ClassAdapter classAdapter;

	/**
	 * Same pattern as GradeAdapter over classList, matching mClassBean by class name.
	 */
	class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(Activity_SelectGradeAndClass.this)
						.inflate(R.layout.list_item_gradeorclass, null);
				mHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final ClassBean classBean = classList.get(position);
			// Matching is by name, so a caller's bean whose name is 12 followed by the suffix
			// highlights the row at position 11, whatever its id.
			if (mClassBean != null) {
				if (mClassBean.getClassName().equals(
						classBean.getClassName())) {
					mHolder.tv_name
							.setTextColor(Color.parseColor("#69C112"));
				} else {
					mHolder.tv_name.setTextColor(getResources().getColor(
							R.color.dark_gray_bg));
				}
			} else {
				// Same fallback as the grade list: row 0, which is class 1, becomes the default
				// selection.
				if (position == 0) {
					mHolder.tv_name.setTextColor(Color.parseColor("#69C112"));
					mClassBean = classBean;
				}
			}
			mHolder.tv_name.setText(classBean.getClassName());
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mClassBean = classBean;
					classAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the name TextView so reused rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_name;
	}
	
	
	  /**
     * 播放循环音乐
     */
    public void loopPlayer() {
        // Any IOException from opening the asset, setting the source or preparing is printed, and
        // playback is not started.
        try {
            if (loopPlayer == null) {
            	loopPlayer = new MediaPlayer();
            }
            // Stops current playback so the player can be reset and reloaded from the beginning.
            if (loopPlayer.isPlaying()) {
            	loopPlayer.stop();
            }

            // The offset and length passed below pick out this asset's bytes inside the package
            // file.
            AssetFileDescriptor fileDescriptor = this.getResources()
                    .getAssets().openFd("index.mp3");
            try {
                loopPlayer.reset();
                loopPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                // The descriptor is closed once setDataSource has been given it, whether or not
                // that call succeeds.
                fileDescriptor.close();
            }
            loopPlayer.setLooping(true);
            //准备播放
            loopPlayer.prepare();
            // prepare blocks until the source is ready, so playback starts right away.
            loopPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the activity stops; release frees the player, and nulling the field lets
        // loopPlayer build a new one later.
        if (loopPlayer != null) {
            if (loopPlayer.isPlaying()) {
            	loopPlayer.stop();
            }
            //释放
            loopPlayer.release();
            loopPlayer = null;
        }
    }

}
