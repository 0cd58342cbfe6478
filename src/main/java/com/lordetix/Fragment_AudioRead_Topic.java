/*
 * Shows a book's cover and a level flag. onCreateView reads the book and level from the fragment
 * arguments, picks the flag drawable from the level, and passes the cover URL to LoadImage.
 * LoadImage downloads the cover on a new thread only to learn its shape. It then posts an
 * ImageBean to mHandler, which switches to the landscape or portrait ImageView and loads the cover
 * into it with Picasso on the handler's thread.
 */
package com.lordetix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.obrora.RoundTransformation;

import java.io.IOException;

import module.audioreading.BookBean;
import module.audioreading.ImageBean;
import module.common.constants.AppConstants;

public class Fragment_AudioRead_Topic extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audioread_topic, container, false);
        ImageView iv_book_horizontal = (ImageView) view.findViewById(R.id.iv_book_horizontal);
        ImageView iv_book_vertical = (ImageView) view.findViewById(R.id.iv_book_vertical);
        ImageView iv_flag = (ImageView) view.findViewById(R.id.iv_flag);

        // getArguments() must be non-null and hold a "bookBean" parcelable; a missing "levelId"
        // reads as 0, which matches no case below and leaves the flag without a background.
        BookBean bookBean = getArguments().getParcelable("bookBean");
        int levelId = getArguments().getInt("levelId");
        // The cover path is built from the book id, e.g. book id 12 gives AppConstants.LAZ +
        // "logo/12/00.png".
        String url = AppConstants.LAZ + "logo/" + bookBean.getBookId() + "/00.png";
        LoadImage(url, iv_book_horizontal, iv_book_vertical);
        // Levels 1 to 8 map to one flag drawable each; any other value sets nothing here.
        switch (levelId) {
            case 1:
                iv_flag.setBackgroundResource(R.drawable.topic_34);
                break;

            case 2:
                iv_flag.setBackgroundResource(R.drawable.topic_56);
                break;

            case 3:
                iv_flag.setBackgroundResource(R.drawable.topic_7);
                break;

            case 4:
                iv_flag.setBackgroundResource(R.drawable.topic_8);
                break;

            case 5:
                iv_flag.setBackgroundResource(R.drawable.topic_9);
                break;

            case 6:
                iv_flag.setBackgroundResource(R.drawable.topic_10);
                break;

            case 7:
                iv_flag.setBackgroundResource(R.drawable.topic_11);
                break;

            case 8:
                iv_flag.setBackgroundResource(R.drawable.topic_12);
                break;
        }

        return view;
    }

    /**
     * Created with no explicit Looper, so messages are handled on the Looper of the thread that
     * constructed the fragment, normally the main thread, where view changes and Picasso's into()
     * are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message arriving after the fragment is detached is dropped, since Picasso.with
            // below needs the activity as its Context.
            if (getActivity() == null) {
                return;
            }
            ImageBean ib = (ImageBean) msg.obj;
            ImageView iv_book_horizontal = ib.getIv_book_horizontal();
            ImageView iv_book_vertical = ib.getIv_book_vertical();
            // Only one of the two views stays visible, and the same what value also picks the
            // target view and the matching placeholder and error drawables.
            if (ib.getWhat() == 0) {
                iv_book_horizontal.setVisibility(View.VISIBLE);
                iv_book_vertical.setVisibility(View.GONE);
            } else {
                iv_book_horizontal.setVisibility(View.GONE);
                iv_book_vertical.setVisibility(View.VISIBLE);
            }
            // The cover is requested again here rather than passing the background bitmap across;
            // the URL also serves as the request tag.
            Picasso.with(getActivity())
                    .load(ib.getUrl())
                    .priority(Picasso.Priority.HIGH)
                    .tag(ib.getUrl())
                    .error(ib.getWhat() == 0 ? R.drawable.book_horizontal : R.drawable.book_vertical)
                    .placeholder(ib.getWhat() != 0 ? R.drawable.book_vertical : R.drawable.book_horizontal)
                    .transform(new RoundTransformation())
                    .into(ib.getWhat() == 0 ? iv_book_horizontal : iv_book_vertical);
        }
    };

    /**
     * Must be called while attached, because getActivity() is read on the calling thread; only the
     * application context goes to the worker, so the worker does not hold the activity.
     */
    private void LoadImage(final String url, final ImageView iv_book_horizontal,
                           final ImageView iv_book_vertical) {
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() downloads synchronously and blocks, which is why this runs on its own
                    // thread.
                    Bitmap bitmap = Picasso.with(context)
                            .load(url)
                            .priority(Picasso.Priority.HIGH)
                            .tag(url)
                            .get();
                    // 0: landscape cover, 1: portrait cover
                    int what;

                    // Only strictly wider than tall counts as landscape: 800x600 gives 0, while a
                    // square 500x500 cover gives 1 and uses the portrait view.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        what = 0;
                    } else {
                        what = 1;
                    }

                    // The ImageBean carries both views, so the handler needs no fragment fields to
                    // find them.
                    Message message = new Message();
                    message.obj = new ImageBean(url, what, iv_book_horizontal,
                            iv_book_vertical);
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
