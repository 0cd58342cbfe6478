/*
 * Records a spoken word, uploads the recording to be scored, and plays audio feedback afterwards.
 * start_dictation starts recording, shows a small overlay dialog whose mic image follows the input
 * volume through vHanlder, and starts a timer that ends the take after about 20.5 s. A take ends
 * in one of three ways: the timer finishing or cancel_stopListening, which both stop and upload
 * it, or cancel_dictation, which discards it. The upload runs in SubmitWordRecord. A reply with
 * retCode "200" turns the score into a hint and a coin count and starts FlashSubmitTask. It then
 * plays the card sound from Url, and when that finishes it plays the user's own recording and
 * deletes it. update_data must be called before start_dictation, because word(wordname) needs a
 * non-null word.
 */
package module.KDXF_dictation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.download.ResourceUtils;
import com.lib.decode.MD5Deocde;
import com.lordetix.R;
import com.obrora.AudioUtils;
import com.obrora.OnVolumeCallBackListener;

import java.io.File;

import module.common.bean.LoginBean;
import module.common.constants.AppConstants;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.flashcard.FlashSubmitTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class open_dictation {
    ImageView iv_mic;
    Context context;
     /**
      * Recording dialog, or null when none is shown. Every stop path sets it back to null so the
      * next initDialog builds a fresh one.
      */
     Dialog d = null;
    private AudioUtils audioUtil;
     MediaPlayer mediaPlayer;
    private MyCountDownTimer countDownTimer;
    int iv_mic_position = 0;
    private Vibrator mVibrator;


    /**
     * Filled by update_data. sessionid is sent as the Cookie header of the upload, and Url is the
     * card sound played after a successful score.
     */
    String wordname, username, Url, sessionid;
     /**
      * Path returned by stopRecord. The card-sound completion listener reads it later to replay
      * the user's recording.
      */
     public String FILE_PATH;
    /**
     * Stops a second upload from starting while one is running. onPostExecute clears it whether or
     * not the request worked.
     */
    private boolean isUpload = false;
    /**
     * Static so the static MyHandler can reach the dialog's image; it is set each time initDialog
     * builds a dialog.
     */
    static ImageView iv_mic_showcasing;
    /**
     * Receives volume levels as the message what value and redraws the mic image.
     */
    public Handler vHanlder = new MyHandler();

    public open_dictation(Context c) {
        context = c;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Stores the word and request context for the next recording. A null word makes
     * start_dictation throw in word().
     */
    public void update_data(String user, String word, String Session, String url, ImageView imageView) {
        iv_mic = imageView;
        username = user;
        wordname = word;
        sessionid = Session;
        Url = url;
    }

    public void mic_position(int i) {
        iv_mic_position = i;
    }

    /**
     * Stops recording and submits the file, which is the same sequence as the timer's onFinish.
     * The handler is cleared last so volume messages still queued cannot redraw after the dialog
     * is gone.
     */
    public void cancel_stopListening() {
        if (audioUtil != null) {
            FILE_PATH = audioUtil.stopRecord();
            initSubAudio(FILE_PATH);
        }
        if (d != null) {
            d.dismiss();
            d = null;
        }
        vHanlder.removeCallbacksAndMessages(null);
    }

    /**
     * Discards the take: the recorder is cancelled rather than stopped, so no path is stored and
     * nothing is uploaded.
     */
    public void cancel_dictation() {
        if (audioUtil != null) {
            audioUtil.cancel();
        }
        if (d != null) {
            d.dismiss();
            d = null;
        }
        vHanlder.removeCallbacksAndMessages(null);
    }

    public void start_dictation() {
        if (iv_mic != null) {
            iv_mic.setImageResource(R.drawable.mic_on);
        }
        // 20000 ms becomes 20500 ms in the constructor. The 1000 ms tick has no effect because
        // onTick is empty.
        countDownTimer = new MyCountDownTimer(20000, 1000);
        audioUtil = AudioUtils.getInstance(new OnVolumeCallBackListener() {
            @Override
            public void onCurrentVoice(int volume) {
                // Volume callbacks are posted through the handler so the image is updated on the
                // handler's thread.
                vHanlder.sendEmptyMessage(volume);
            }
        });
        // Reduces the word to ASCII letters before it names the recording, e.g. "ice-cream"
        // becomes "icecream".
        wordname = word(wordname);
        audioUtil.startRecord(wordname);
        // Pattern {10, 100} with repeat -1: waits 10 ms, vibrates for 100 ms, once.
        mVibrator.vibrate(new long[]{10, 100}, -1);
        countDownTimer.startDount();
        initDialog();
    }

    private void initDialog() {
        // Builds only when no dialog exists, so a repeated start while one is showing reuses it.
        if (d == null) {
            d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置弹窗的背景为透明
            d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//去除半透明背景
            d.setCanceledOnTouchOutside(false);// 是否点击外面关闭
            // Neither touches nor back can close it, so only the three stop paths dismiss it.
            d.setCancelable(false);
            d.setContentView(R.layout.dialog_kexf_recording);
            iv_mic_showcasing = (ImageView) d.findViewById(R.id.iv_mic_showcasing);
            // Restores the idle mic icon and cancels the timer, so a manual stop is not followed
            // by a second stop from onFinish.
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (iv_mic != null)
                        iv_mic.setImageResource(R.drawable.mic);
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                }
            });
            d.show();
        }
    }

    class MyCountDownTimer extends CountDownTimer {
        public void startDount() {
            start();
        }

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            // Adds 500 ms to the requested length.
            super(millisInFuture + 500, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (audioUtil != null) {
                FILE_PATH = audioUtil.stopRecord();
                initSubAudio(FILE_PATH);
            }
            if (d != null) {
                d.dismiss();
                d = null;
            }
            vHanlder.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels the timer, then uploads only if the recorded file exists. unitId and termId come
     * from the default user in the database, and username from AppConstants rather than from the
     * field. Any exception is printed and dropped, so a failed lookup simply skips the upload.
     */
    private void initSubAudio(String FILE_PATH) {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            File file = new File(FILE_PATH);
            if (file.exists()) {
                // wordname is already letters-only here, so this pass leaves it unchanged.
                String spelling = word(wordname);
                DBHelper db = DBHelper.getInstance(context);
                db.open();
                LoginBean ldata = db.getUser_default();
                String unitId = ldata.unitId;
                String username = AppConstants.username;
                String termId = ldata.termId;
                db.close();
                if (!isUpload) {
                    isUpload = true;
                    SubmitWordRecord submitWordRecord = new SubmitWordRecord(spelling, username, unitId, termId, FILE_PATH);
                    submitWordRecord.execute();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps only characters in a–z and A–Z, in order, e.g. "Don't 2" gives "Dont". An empty or
     * all-symbol word gives "".
     */
    public String word(String word) {
        String wordname = "";
        char result;
        for (int i = 0; i < word.length(); i++) {
            result = word.charAt(i);
            if ((result >= 0x61 && result <= 0x7a) || (result >= 0x41 && result <= 0x5a)) {
                wordname += result;
            }
        }
        return wordname;
    }

    /**
     * 提交单词录音
     */
    public class SubmitWordRecord extends AsyncTask<Void, Void, Void> {
        private String spelling, username, unitId, termId, filePath;
        /**
         * Captured once at construction so the same value goes into both the signature and the
         * query.
         */
        private long time;
        /**
         * Stays null if the request or the JSON parse fails, and onPostExecute then skips scoring.
         */
        private JSONObject jo;

        public SubmitWordRecord(String spelling, String username, String unitId, String termId, String filePath) {
            this.spelling = spelling;
            this.username = username;
            this.unitId = unitId;
            this.termId = termId;
            this.filePath = filePath;
            time = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Signature input is spelling, unitId, termId, time and username joined in that
                // order with no separators, then hashed with md5Hex twice.
                String sign = spelling + unitId + termId + time + username;
                sign = MD5Deocde.md5Hex(MD5Deocde.md5Hex(sign));
                // The query carries each value used in the signature in plain form, followed by
                // the signature itself.
                String url = AppConstants.AudioUrl + "audio/score?spelling=" + spelling + "&username=" + username
                        + "&unitId=" + unitId + "&termId=" + termId + "&time=" + time + "&sign=" + sign;
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("X-Requested-With", "XMLHttpRequest");
                httpPost.setHeader("Cookie", sessionid);

                File file = new File(filePath);
                MultipartEntity mpEntity = new MultipartEntity();
                ContentBody cbFile = new FileBody(file);
                // The recording is sent as the multipart part named "file".
                mpEntity.addPart("file", cbFile);

                httpPost.setEntity(mpEntity);
                HttpResponse response = AppConstants.httpclient.execute(httpPost);
                String result = EntityUtils.toString(response.getEntity());
                jo = new JSONObject(result);
                Log.e("FlashCard", jo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared before the result is checked, so a failed or rejected upload still allows
            // the next one.
            isUpload = false;
            try {
                // optInt gives 0 when "data" is missing, which lands in the lowest band.
                if (jo != null && "200".equals(jo.optString("retCode"))) {
                    int score = jo.optInt("data");
                    int coinNum = 0;
                    String hint = "";
                    // Score bands: below 60 gives 0 coins, 60–84 gives 1, above 84 gives 2; e.g.
                    // 84 gives 1 and 85 gives 2.
                    if (score < 60) {
                        hint = score + "分,发音不够准确，加油!";
                    } else if (score >= 60 && score <= 84) {
                        hint = score + "分，良好，继续努力!";
                        coinNum = 1;
                    } else if (score > 84) {
                        hint = score + "分，恭喜您，发音正确";
                        coinNum = 2;
                    }
                    // Coins and hint go to FlashSubmitTask, and the card sound then plays; its
                    // completion chains into replaying the recording.
                    new FlashSubmitTask(coinNum, context, sessionid, hint).execute();
                    playAudioFromCard(Url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void playAudioFromCard(String url_) throws Exception {
        // Resolves the card URL to a local sound path before the playback thread starts.
        final String local_url = ResourceUtils.getLocalSoundFileUrl(context, url_);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Releases the previous player before replacing it, so only one player
                        // stays alive.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                        }

                        if (mediaPlayer != null) {
                            mediaPlayer.setDataSource(local_url);
                        }

                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.prepareAsync();
                            }
                        } catch (IllegalStateException ise) {
                            ise.printStackTrace();
                        }

                        if (mediaPlayer != null) {
                            // Start waits for asynchronous preparation and happens in onPrepared,
                            // not on this thread.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }

                                }
                            });

                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // FILE_PATH is read when playback completes, so it holds
                                    // whatever the latest stop stored.
                                    onClickReorde(FILE_PATH);
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放录音
     *
     * @param warPath 播放录音的路径
     */
    public void onClickReorde(final String warPath) {
        // Reuses the player left by the card sound. If mediaPlayer is already null, nothing plays
        // and the recording is not deleted.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {

                            if (mediaPlayer != null) {
                                // Reset returns a player that has already played to the idle
                                // state, which setDataSource requires.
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
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.start();
                                        }

                                    }
                                });

                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        Log.e("manman", "录音读完毕");
                                        // The recording is deleted only after it has finished
                                        // playing.
                                        delFile(warPath);
                                        // Clears the field only if it still refers to this player,
                                        // so a newer player created in the meantime is kept; this
                                        // one is then released.
                                        if (mediaPlayer == mp) {
                                            mediaPlayer = null;
                                        }
                                        mp.release();
                                    }
                                });

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除单个文件
     */
    public static void delFile(String fileName) {
        // Deletes only regular files; directories and missing paths are left alone.
        File file = new File(fileName);
        if (file.isFile()) {
            file.delete();
        }
        file.exists(); // 文件删除后，判断该文件是否存在,不存在返回false
    }

    /**
     * Its no-argument Handler constructor binds it to the looper of the thread that creates
     * open_dictation.
     */
    static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Volume bands: up to 6 shows level 1, 7–12 level 2, 13–18 level 3, 19–24 level 4, and
            // anything higher level 5; e.g. 15 shows level 3.
            int voice = msg.what;
            Log.e("QUIZE", "" + voice);
            if (voice <= 6) {
                iv_mic_showcasing.setImageResource(R.drawable.mic_showcasing1);
            } else if (voice <= 12) {
                iv_mic_showcasing.setImageResource(R.drawable.mic_showcasing2);

            } else if (voice <= 18) {
                iv_mic_showcasing.setImageResource(R.drawable.mic_showcasing3);

            } else if (voice <= 24) {
                iv_mic_showcasing.setImageResource(R.drawable.mic_showcasing4);

            } else {
                iv_mic_showcasing.setImageResource(R.drawable.mic_showcasing5);

            }
        }
    }
}
