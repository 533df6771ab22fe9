/*
 * An ImageView that can play a GIF. While mMovie is null it measures and draws like a plain
 * ImageView. Once a movie is set, it measures to the movie's size and draws the frame for the time
 * elapsed since the first draw, looping, scaled to fit and centered, and then schedules the next
 * frame. setImg and setBitmapForGifView clear the movie to return to plain image display.
 */
package pipi.weightlimit.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 能播放 GIF 的 ImageView. GIF 用 android.graphics.Movie 解码, 在 onDraw 里按时间画当前帧;
 * 设置普通图片时停止播放.
 */
public class GifView extends ImageView {

    private Movie mMovie;

    /**
     * 开始播放的时间(ms)
     */
    private long mMovieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示一张静态图片
     */
    public void setImg(Bitmap bitmap) {
        mMovie = null;
        setImageBitmap(bitmap);
    }

    /**
     * 播放资源里的 GIF(放在 res/raw 或 drawable 中)
     */
    public void setResouceForGifView(int resId) {
        // The stream is closed after decoding whether or not the decode succeeded.
        InputStream is = getResources().openRawResource(resId);
        setIsForGifView(is);
        try {
            is.close();
        } catch (IOException e) {
        }
    }

    /**
     * 播放输入流里的 GIF, 解码失败时保持原来的画面
     */
    public void setIsForGifView(InputStream is) {
        Movie movie = null;
        try {
            movie = Movie.decodeStream(is);
        } catch (RuntimeException e) {
        } catch (LinkageError e) {
            // 没有原生解码库时
        }
        // Only a movie with positive dimensions replaces the current content; otherwise the view
        // keeps what it showed before.
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setImageDrawable(null);
            mMovie = movie;
            mMovieStart = 0;
            // The measured size now depends on the movie, so a new layout pass is requested as
            // well as a redraw.
            requestLayout();
            invalidate();
        }
    }

    /**
     * 显示一张静态图片(GIF 的某一帧)
     */
    public void setBitmapForGifView(Bitmap bitmap) {
        setImg(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize uses the movie's own size where the measure spec allows it, and otherwise
        // the size the parent imposes.
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        // Elapsed time wraps by the duration; for example, 2500 ms elapsed on a 1000 ms movie
        // gives 500. With a duration of 0, the first frame is drawn and no further redraws are
        // scheduled.
        int time = duration > 0 ? (int) ((now - mMovieStart) % duration) : 0;
        mMovie.setTime(time);
        // 等比缩放到控件里并居中
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        // Before layout the width can be 0, which would give a scale of 0; 1 is used instead.
        if (scale <= 0) {
            scale = 1;
        }
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            postInvalidateOnAnimation();
        }
    }
}
