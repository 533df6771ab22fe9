package pipi.weightlimit.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.IMMessageReceiver;
import pipi.weightlimit.emoji.FaceFragment;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.utils.RecordUtil;
import pipi.weightlimit.view.XListView;

/**
 * Voice messages are recorded while the voice button is held. mRecordState gates the timer thread:
 * it runs while the state is 12, and 13 or 11 ends it.
 */
public class ClassChatActivity extends BaseActivity implements IMMessageReceiver, View.OnClickListener, XListView.IXListViewListener, FaceFragment.OnEmojiClickListener {
    private float mRecordTime;
    private double mRecordVolume;
    private RecordUtil mRecordUtil;
    private boolean isLong = false;
    private ProgressBar mRecordProgressbar;
    private int mRecordState = 0;
    private TextView mVoiceTimeText;
    private String PATH = "/sdcard/pipifit/Record/";
    private String mRecordPath = "";
    private String typeAmr = ".amr";
    private MediaPlayer mMediaPlayer;
    private TextView mRecordTipsText;
    private PiPiMessage mCurrentPlayingMsg = null;
    private View mRecordLayout;
    private ChatAdapter mAdapter;

    @SuppressLint("ClickableViewAccessibility")
    class VoiceTouchListener implements View.OnTouchListener {
        // Touch positions above this y offset cancel the recording
        int yLeng = -50;

        /**
         * Down, up and move return true so the view keeps getting the rest of the gesture; other
         * actions return false.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new recording first clears the playing message's animation flag and stops
                    // playback.
                    if (mCurrentPlayingMsg != null) {
                        mCurrentPlayingMsg.isStartAnim = false;
                        mAdapter.notifyDataSetChanged();
                    }
                    if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    try {
                        v.setPressed(true);
                        mRecordLayout.setVisibility(View.VISIBLE);
                        mRecordTipsText.setText("松开手指，取消发送");
                        // Set before the timer thread starts, because its loop runs only while the
                        // state stays 12.
                        mRecordState = 12;
                        // Each press writes a new file named from the current milliseconds plus
                        // the .amr suffix.
                        mRecordPath = PATH + String.valueOf(System.currentTimeMillis()) + typeAmr;
                        try {
                            mRecordUtil = new RecordUtil(mRecordPath);
                            mRecordUtil.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mRecordTime = 0;
                                mRecordProgressbar.setMax(60);
                                // Each pass sleeps 200 ms and adds 0.2, so mRecordTime counts
                                // seconds. 60 is reached after 300 passes, and the bar shows whole
                                // seconds (1.8 shows as 1).
                                while (mRecordState == 12) {
                                    if (mRecordTime >= 60) {
                                        mHandler.sendEmptyMessage(11);
                                    } else {
                                        try {
                                            Thread.sleep(200);
                                            mRecordTime += 0.2;
                                            mRecordProgressbar.setProgress((int) mRecordTime);
                                            // Checked again after the sleep because ACTION_UP may
                                            // have stopped the recorder in the meantime.
                                            if (mRecordState == 12) {
                                                mRecordVolume = mRecordUtil.getAmplitude();
                                                mHandler.sendEmptyMessage(12);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    mRecordLayout.setVisibility(View.INVISIBLE);
                    // Only a recording still in state 12 is finished here, so a repeated UP does
                    // nothing.
                    if (mRecordState == 12) {
                        mRecordState = 13;
                        try {
                            mRecordUtil.stop();
                            mRecordVolume = 0;
                        } catch (Exception e) {
                            mRecordLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // Recordings of 2 seconds or less (about 10 passes) are deleted instead of
                        // sent.
                        if (mRecordTime <= 2) {
                            Toast.makeText(ClassChatActivity.this, "录音时间过短", Toast.LENGTH_SHORT).show();
                            mRecordState = 11;
                            mRecordTime = 0;
                            File file = new File(mRecordPath);
                            file.delete();
                        } else if (event.getY() < yLeng) {
                            Toast.makeText(ClassChatActivity.this, "放弃录音",
                                    Toast.LENGTH_SHORT).show();
                            mVoiceTimeText.setText("");
                            mRecordState = 11;
                            mRecordTime = 0;
                            File file = new File(mRecordPath);
                            file.delete();
                        } else {
                            getVoiceMessage();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Uses the same threshold as release, so the tip shown while dragging matches
                    // what release will do.
                    if (event.getY() < yLeng) {
                        mRecordTipsText.setText("松开手指，取消发送");
                        isLong = true;
                        mRecordTipsText.setTextColor(Color.RED);
                    } else {
                        mRecordTipsText.setText("手指上滑,取消发送");
                        mRecordTipsText.setTextColor(Color.WHITE);
                        isLong = false;
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }
}
