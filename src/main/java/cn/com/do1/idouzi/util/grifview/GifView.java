/*
 * Plays a GIF resource and picks the frame from the time elapsed since the first draw. setGifImage
 * decodes the resource and resets the start time. onMeasure sizes the view from setShowDimension's
 * values, or else from the movie's own size. onDraw sets the movie's time to the elapsed
 * milliseconds modulo its duration, draws it, and then schedules the next draw. movie and
 * movieStart are shared by setGifImage and onDraw. When movie is null the view draws nothing and
 * its measured size is only its padding.
 */
package cn.com.do1.idouzi.util.grifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * 播放GIF动画资源的View，由android.graphics.Movie解码；解码失败时什么也不画。
 */
public class GifView extends View {

	/**
	 * 显示方式
	 */
	public enum GifImageType {
		/** 按显示尺寸缩放铺满 */
		COVER
	}

	/** 每帧的刷新间隔（毫秒） */
	private static final int FRAME_DELAY = 50;

	private Movie movie;
	/** 动画开始的时间 */
	private long movieStart = 0;
	/**
	 * -1 means no size was set, so onMeasure falls back on the movie's size and onDraw does not
	 * scale.
	 */
	private int showWidth = -1;
	private int showHeight = -1;
	private GifImageType imageType = GifImageType.COVER;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Movie不能画在硬件加速的画布上
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 设置要播放的GIF资源
	 * @param resId 资源id
	 */
	public void setGifImage(int resId) {
		movie = null;
		InputStream is = null;
		try {
			is = getResources().openRawResource(resId);
			movie = Movie.decodeStream(is);
		} catch (Exception e) {
			movie = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		// 宽或高为0的也当作无法播放
		if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
			movie = null;
		}
		// Zero makes the next onDraw take its own time as the start, so a newly set GIF plays from
		// its first frame.
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置显示的宽高（像素）
	 */
	public void setShowDimension(int width, int height) {
		if (width > 0 && height > 0) {
			showWidth = width;
			showHeight = height;
			requestLayout();
			invalidate();
		}
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = showWidth;
		int h = showHeight;
		if (w <= 0 || h <= 0) {
			w = movie == null ? 0 : movie.width();
			h = movie == null ? 0 : movie.height();
		}
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// For example, a duration of 1000 ms with 2350 ms elapsed gives a movie time of 350.
		int duration = movie.duration();
		// 单帧的GIF时长为0
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		if (imageType == GifImageType.COVER && showWidth > 0 && showHeight > 0) {
			// Each axis is scaled on its own, so the aspect ratio is not kept: a 100x50 GIF shown
			// at 200x200 is stretched 2 times across and 4 times down.
			canvas.scale((float) showWidth / movie.width(), (float) showHeight / movie.height());
		}
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// A GIF with zero duration is drawn once and is not redrawn.
		if (duration > 0) {
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
