/*
 * A SurfaceView that works either as the main video view (when SetParent gets a null channel) or
 * as a channel thumbnail button, and chooses its drawing, sizing and touch handling by that role.
 * The main view draws a status message box or a stats overlay and sizes itself to the video's
 * aspect ratio. Its touches drive pinch zoom, panning while zoomed, seeking by horizontal drag,
 * and taps that toggle fullscreen and the control bars. A thumbnail draws a tinted icon with its
 * title at a 16:10 ratio, and a touch on it switches channel. Nearly everything goes through
 * getPlayer(), which is null until SetParent gives it a MainPlayer. The seek bar and button bar
 * fade through runnables built by buildAlphaAnimationRunnable and handed to
 * MainPlayer.setAlphaAnimationRunnable, and a countdown fades them out five seconds after a touch
 * ends.
 */
package com.braderel.playerlib;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

import com.braderel.coreplayer.Channel;
import com.braderel.coreplayer.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GStreamerSurfaceView extends SurfaceView {
    /**
     * Set by SetParent. Until then getPlayer() returns null, so onDraw draws nothing of its own
     * and onTouchEvent handles nothing.
     */
    MainPlayer mMainPlayer;

    private static final String LOG_TAG = GStreamerSurfaceView.class.getSimpleName();

    public GStreamerSurfaceView(Context context) {
        super(context);
        init(context);
    }

    private static final int INVALID_POINTER_ID = -1;
    private Handler mMainLoopHandler;
    /**
     * Id of the pointer whose moves drive panning. It is cleared on ACTION_UP and ACTION_CANCEL
     * and handed to the remaining finger on ACTION_POINTER_UP.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mLastTouchX, mLastTouchY;
    /**
     * Size of the main view at zoom 1, recorded in onMeasure. boundOffset uses it to find how far
     * the zoomed picture may be panned.
     */
    private float mNormalWidth = 0, mNormalHeight = 0;
    /**
     * Ratio of view width to video width. computePan divides pixel offsets by it.
     */
    private float mOriginalScale = 1.0f; // set in onMeasure
    /**
     * The mLast values hold only the negated delta of the latest move event. boundOffset clamps
     * them and copies the result into mXOffSet and mYOffSet, which computePan reads.
     */
    private float mXOffSet = 0, mYOffSet = 0, mLastxOffSet = 0, mLastyOffSet = 0;
    /**
     * -1 means no pinch focus has been captured yet. onScaleBegin and resetZoom set this value.
     */
    private float mLastFocusX = -1, mLastFocusY = -1;
    private float mFocusX, mFocusY;

    private boolean mIsMainView = false;

    private Paint mPaint = new Paint();
    private String mButtonTitle = null;
    private String mDebugString = null;

    private Channel mChannel;

    /**
     * Set by onScale. onScroll reads it so that a pinch takes priority over seeking.
     */
    boolean mIsScaling = false; // Reset on each new touch
    private boolean mIsScrolling = false;
    /**
     * Playback speed saved by startScrolling, so stopScrolling can restore it after the pause that
     * scrolling imposes.
     */
    private int mNonScrollSpeed = 0;

    public GStreamerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GStreamerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    private Bitmap mBmpLogoVignetteOn = null;
    private Bitmap mBmpLogoVignetteOff = null;
    private Drawable mBackgroundDrawable;

    private Paint mThePaint = new Paint();
    private TextPaint mTextPaint = new TextPaint();

    protected boolean mIsFile = false;

    public void setButtonTitle(String buttonTitle) {
        mButtonTitle = buttonTitle;
    }

    private void init(Context context) {
        // Runs mCountDownRunnable on the main thread.
        mMainLoopHandler = new Handler(context.getMainLooper());
        this.setWillNotDraw(false); // Must call this to make onDraw called
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // The listener gets this view so it can call startScrolling and reach mMainPlayer.
        mGestureDetector = new GestureDetector(context, new SwipeGestureDetector(this));
        // Long press is handled by mLongPressRunnable instead.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setChannelIsFile(boolean bIsFile) {
        this.mIsFile = bIsFile;
    }

    @Override
    public void setSelected(boolean bIsSelected) {
        super.setSelected(bIsSelected);
        // A selected thumbnail gets the primary background, and onDraw then draws its title and
        // icon in the secondary colour, so the colours swap. getPlayer() is dereferenced directly,
        // so SetParent must come first.
        setBackgroundColor(bIsSelected ? getPlayer().getPrimaryColor() : getPlayer().getSecondaryColor());
        invalidate();
    }

    public void SetDebugString(String szText) {
        mDebugString = szText;
    }

    public void SetParent(MainPlayer p, Channel channel) {
        mMainPlayer = p;
        mIsMainView = channel == null;
        mChannel = channel;
        // Thumbnails load both bitmaps here, chosen by mIsFile, so setChannelIsFile has to be
        // called before SetParent to have any effect. A non-null mBmpLogoVignetteOn also sends
        // onMeasure down the 16:10 path.
        if (!mIsMainView) {
            // Load some resources
            mBmpLogoVignetteOn = BitmapFactory.decodeResource(getResources(),
                    mIsFile ? R.drawable.file : R.drawable.bouton_live1_on);
            mBmpLogoVignetteOff = BitmapFactory.decodeResource(getResources(),
                    mIsFile ? R.drawable.file : R.drawable.camera);
        }
    }

    /**
     * Decides which of two alpha values wins: the animated value or the bar's current alpha.
     */
    protected interface Comparator { public int compare(int a, int b); }
    final protected int UPDATE_SEEK_BAR = 1;
    final protected int UPDATE_BUTTON_BAR = 2;
    /**
     * Bit flags combined into iUpdateOptions. UPDATE_ALL sets every bit, so it selects both bars.
     * Callers also pass it as a start or end alpha, where 255 means fully opaque.
     */
    final protected int UPDATE_ALL = 255;

    /**
     * Only one fade runs at a time. Each run cancels the previous animator before it creates its
     * own.
     */
    private ValueAnimator mCurrentAlphaAnimation = null;
    protected Runnable buildAlphaAnimationRunnable(final int time_ms,
                                                   final int startValue, final int endValue,
                                                   final boolean startBool, final boolean endBool,
                                                   final int iUpdateOptions) {
        // Replay support is sampled when the runnable is built, not when it runs. If replay is not
        // possible, both alpha ends become 0 and the bars end invisible. For example, (500, 255,
        // 0, true, false, UPDATE_SEEK_BAR) fades the seek bar from 255 to 0 over 500 ms and leaves
        // it INVISIBLE.
        final boolean canReplay = getPlayer().core().canReplay();
        final int startAlpha = canReplay ? startValue : 0;
        final int endAlpha = canReplay ? endValue : 0;
        final boolean keepVisible = canReplay && endBool;

        return new Runnable() {

            private boolean bUpdateSeekBar = (iUpdateOptions & UPDATE_SEEK_BAR) != 0;
            private boolean bUpdateButtonBar = (iUpdateOptions & UPDATE_BUTTON_BAR) != 0;

            // A fade-in takes the max of the two values and a fade-out takes the min, so a fade
            // never moves a bar against its direction. For example, fading out from 255 while the
            // seek bar already sits at 0 gives min(255, 0) = 0, so the bar stays hidden instead of
            // flashing to full.
            private Comparator alphaComparator =
                    startAlpha < endAlpha ? new Comparator() {
                        @Override
                        public int compare(int a, int b) { return Math.max(a,b); }
                    } : new Comparator() {
                        @Override
                        public int compare(int a, int b) { return Math.min(a,b); }
                    };

            // Bars whose flag bit is clear keep their alpha. The bar's float alpha is scaled to
            // 0..255 for the compare and back to 0..1 for setAlpha.
            private void updateAlpha(int alpha) {

                if (bUpdateSeekBar)
                    mMainPlayer.mSeekbar.setAlpha(
                            alphaComparator.compare(alpha,
                                    (int)(mMainPlayer.mSeekbar.getAlpha() * 255))
                            / 255.f);

                if (bUpdateButtonBar)
                    mMainPlayer.mControlButtonsBar.setAlpha(
                            alphaComparator.compare(alpha,
                                    (int)(mMainPlayer.mControlButtonsBar.getAlpha() * 255))
                            / 255.f);
            }

            @Override
            public void run() {
                // Cancelling runs the old animator's cancel listener, which applies that fade's
                // final visibility and alpha and clears the field. The new fade then starts from
                // that settled state.
                if (mCurrentAlphaAnimation != null)
                    mCurrentAlphaAnimation.cancel();
                mCurrentAlphaAnimation = ValueAnimator.ofInt(startAlpha, endAlpha);
                mCurrentAlphaAnimation.setDuration(time_ms);
                mCurrentAlphaAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        // The bars are made visible before the first alpha update, so a fade-in
                        // from 0 can be seen.
                        if (bUpdateSeekBar)
                            mMainPlayer.mSeekbar.setVisibility(View.VISIBLE);
                        if (bUpdateButtonBar)
                            mMainPlayer.mControlButtonsBar.setVisibility(View.VISIBLE);
                        updateAlpha(startAlpha);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the field means a later run does not cancel an animator that
                        // has already finished.
                        mCurrentAlphaAnimation = null;
                        if (bUpdateSeekBar)
                            mMainPlayer.mSeekbar.setVisibility(
                                    keepVisible ? View.VISIBLE : View.INVISIBLE);
                        if (bUpdateButtonBar)
                            mMainPlayer.mControlButtonsBar.setVisibility(
                                    keepVisible ? View.VISIBLE : View.INVISIBLE);
                        updateAlpha(endAlpha);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mCurrentAlphaAnimation = null;
                        if (bUpdateSeekBar)
                            mMainPlayer.mSeekbar.setVisibility(
                                    keepVisible ? View.VISIBLE : View.INVISIBLE);
                        if (bUpdateButtonBar)
                            mMainPlayer.mControlButtonsBar.setVisibility(
                                    keepVisible ? View.VISIBLE : View.INVISIBLE);
                        updateAlpha(endAlpha);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                mCurrentAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // ofInt makes the animated value an Integer.
                        int intValue = (Integer)animation.getAnimatedValue();
                        updateAlpha(intValue);
                    }

                });
                mCurrentAlphaAnimation.start();

            }
        };
    }

    /**
     * Runs after the startCountDown delay. It first enters fullscreen if auto-fullscreen is on,
     * then fades the seek bar out over 500 ms when replay is possible. The null checks cover a
     * view that has no MainPlayer or player yet.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMainPlayer == null || mMainPlayer.getPlayer() == null)
                return;
            if (mMainPlayer.hasAutoFullscreen() && !mMainPlayer.mIsFullScreen)
                mMainPlayer.toggleFullScreen();
            int updateOption = UPDATE_SEEK_BAR;
            // The button bar is included only when it is showing, so a hidden bar is left
            // untouched.
            if (mMainPlayer.mControlButtonsBar.getVisibility() == View.VISIBLE) {
                updateOption |= UPDATE_BUTTON_BAR;
            }
            if (mMainPlayer.getPlayer().core().canReplay()) {
                mMainPlayer.setAlphaAnimationRunnable(buildAlphaAnimationRunnable(500, UPDATE_ALL, 0, true, false, updateOption));
            }
        }
    };

    public void stopCountDown() {
        mMainLoopHandler.removeCallbacks(mCountDownRunnable);
    }

    /**
     * Removing any pending run first keeps at most one countdown queued. The delay is in seconds,
     * so startCountDown(5) posts with 5000 ms.
     */
    public void startCountDown(int time_s) {
        stopCountDown();
        mMainLoopHandler.postDelayed(mCountDownRunnable, time_s * 1000);
    }

    private class OnDrawVariables {
        /**
         * Keeps one tint filter and rebuilds it only when the colour changes. SRC_IN paints the
         * colour wherever the bitmap has alpha, which tints the icon's shape.
         */
        class ColorFilterCache {
            PorterDuffColorFilter mFilter;
            int mFilterColor;

            public PorterDuffColorFilter get(int color) {
                // mFilterColor starts at 0, so the null check makes sure the first call builds a
                // filter even when the colour is 0.
                if ( color != mFilterColor || mFilter == null ) {
                    mFilterColor = color;
                    mFilter = new PorterDuffColorFilter(mFilterColor, PorterDuff.Mode.SRC_IN);
                }
                return mFilter;
            }
        }

        ColorFilterCache mSecondaryColorFilter = new ColorFilterCache();
        ColorFilterCache mPrimaryColorFilter = new ColorFilterCache();

        RectF mRect = new RectF();
        String mStaticLayoutText;
        int mStaticLayoutWidth;
        StaticLayout mStaticLayout;
        List<String> mLines = new ArrayList<String>();

        /**
         * Reuses the last layout while the text and width are unchanged. szText must not be null
         * because of the equals call, and onDraw checks this before calling.
         */
        public StaticLayout getStaticLayout(String szText, int textLayoutWidth) {
            if (!szText.equals(mStaticLayoutText) || textLayoutWidth != mStaticLayoutWidth ) {
                mStaticLayout = new StaticLayout(szText, mTextPaint, textLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                mStaticLayoutText = szText;
                mStaticLayoutWidth = textLayoutWidth;
            }
            return mStaticLayout;
        }
    }

    protected Rect onDrawBounds = new Rect();
    private OnDrawVariables mOnDraw = new OnDrawVariables();

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if( getPlayer() != null )
        {
            String szText = null;

            // Thumbnail branch: the title is drawn below the centre and the icon above it.
            if (!mIsMainView) {
                int buttonSizeFont = getResources().getDimensionPixelSize(R.dimen.live_button_font);
                mPaint.setTextSize(buttonSizeFont);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);

                final int xPos = (canvas.getWidth() / 2);
                final int buttonTitleOffset = getResources().getDimensionPixelSize(R.dimen.live_button_title_offset);
                // The ascent is negative, so subtracting half of (descent + ascent) places the
                // baseline so the glyphs centre on the middle. The title offset then pushes the
                // text down below the icon.
                int yPos = (int)((canvas.getHeight() / 2) - ((mPaint.descent() + mPaint.ascent()) / 2)) + buttonTitleOffset ;
                mPaint.setColor( isSelected()? getPlayer().getSecondaryColor() : getPlayer().getPrimaryColor() );
                canvas.drawText(mButtonTitle, xPos, yPos, mPaint);

                // This filter tints the icon with the colour opposite to the background chosen in
                // setSelected.
                mThePaint.setColorFilter( isSelected() ?
                        mOnDraw.mSecondaryColorFilter.get(getPlayer().getSecondaryColor()) :
                        mOnDraw.mPrimaryColorFilter.get(getPlayer().getPrimaryColor()) );
                // Only the Off bitmap is drawn; the On bitmap matters only to onMeasure. The
                // bitmap is centred horizontally, and its bottom sits one third of its height
                // above the centre. For example, with mWndHeight 200 and bitmap height 60, the top
                // is 100 - 60 - 20 = 20 and the bottom is 80.
                if (mBmpLogoVignetteOff != null) {
                    // Draw in the middle of the cell
                    canvas.drawBitmap(mBmpLogoVignetteOff,
                            mWndWidth /2 - mBmpLogoVignetteOff.getScaledWidth(canvas) /2,
                            mWndHeight /2 - mBmpLogoVignetteOff.getScaledHeight(canvas)
                            - mBmpLogoVignetteOff.getScaledHeight(canvas) /3, mThePaint);
                }
            }
            else
            {
                mThePaint.setColor(Color.TRANSPARENT);
                mPaint.setColorFilter( mOnDraw.mPrimaryColorFilter.get(getPlayer().getPrimaryColor()) );
                Player.State currentState = getPlayer().core().getState();
                // Stopped and Listening show the too-old or not-connected message unless the
                // default text is hidden. Buffering shows the connecting message, and every other
                // state shows no box.
                if( currentState == Player.State.Stopped || currentState == Player.State.Listening )
                {
                    if( !mMainPlayer.isDefaultTextHidden() )
                    {
                        if( getPlayer().core().isTooOld() )
                            szText = getContext().getString(R.string.PlayerTooOld);
                        else
                            szText = mMainPlayer.getNotConnectedText();
                    }
                }
                else if( currentState == Player.State.Buffering )
                {
                    szText = getContext().getString(R.string.Connecting);
                }
                if (szText != null && !szText.isEmpty()) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.live_font_size));
                    mThePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.live_font_size));

                    // Draw a background box only a percentage of the screen width long ->
                    // the box will be centered and of a good size, for any sized screen
                    int textLayoutWidth = canvas.getWidth() * 3/4;
                    // The wrap width is three quarters of the canvas, for example 1080 becomes 810
                    // because the multiplication happens first.
                    StaticLayout myStaticLayout = mOnDraw.getStaticLayout(szText, textLayoutWidth);
                    canvas.save();
                    // The origin moves so the wrapped text block is centred. The box around it
                    // reaches 30 px to the left, 60 px above, and 60 px to the right and below.
                    canvas.translate((canvas.getWidth() - myStaticLayout.getWidth()) / 2, (canvas.getHeight() - myStaticLayout.getHeight()) / 2);
                    int rectMargin = 30;
                    // Draw background box
                    mTextPaint.setColor(Color.argb(220, 255, 255, 255));
                    mTextPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(-rectMargin, -rectMargin * 2, myStaticLayout.getWidth() +  rectMargin * 2, myStaticLayout.getHeight() + rectMargin * 2, mTextPaint);
                    mTextPaint.setColor(getPlayer().getPrimaryColor());
                    mTextPaint.setStyle(Paint.Style.STROKE);
                    mTextPaint.setStrokeWidth(10);
                    canvas.drawRect(-rectMargin, -rectMargin * 2, myStaticLayout.getWidth() +  rectMargin * 2, myStaticLayout.getHeight() + rectMargin * 2, mTextPaint);
                    // The paint is centre-aligned, so each line is drawn centred on x = 0 of the
                    // layout. Moving the origin by half the layout width centres the lines in the
                    // box.
                    canvas.translate(myStaticLayout.getWidth()/2, 0);
                    // Draw Text
                    mTextPaint.setColor(getPlayer().getPrimaryColor());
                    mTextPaint.setStyle(Paint.Style.FILL);
                    myStaticLayout.draw(canvas);
                    canvas.restore();
                }
                // The background drawable is shown only while the player has no channels;
                // otherwise the background is set transparent.
                this.setBackgroundImageVisibility(getPlayer().core().getChannels().isEmpty());
                boolean isShowingStats = mDebugString != null && mDebugString.length() != 0;
                if(isShowingStats) {
                    // The loop below re-splits and re-measures the text at the current size on
                    // every pass. It lowers the size by 1 until the widest line's right bound fits
                    // mWndWidth, then draws the overlay and breaks. mThePaint keeps the final
                    // size.
                    int textSize = getResources().getDimensionPixelSize(R.dimen.live_font_size);
                    int nLines;
                    // Shrink the text until the widest line fits in the view
                    do {
                        nLines = 0;
                        mOnDraw.mLines.clear();
                        mOnDraw.mLines.addAll(Arrays.asList(mDebugString.split("\n")));
                        int maxWidth = 0;
                        int maxHeight = 0;
                        mThePaint.setTextSize(textSize);
                        for (String line : mOnDraw.mLines) {
                            nLines++;
                            mThePaint.getTextBounds(line, 0, line.length(), onDrawBounds);
                            maxWidth = Math.max(maxWidth, onDrawBounds.right);
                            maxHeight = Math.max(maxHeight, onDrawBounds.height());
                        }
                        if (maxWidth > mWndWidth) {
                            textSize--;
                        } else {
                            // Each line gets the tallest bound plus a 10 px gap. For example, 3
                            // lines of height 30 give lineHeight 40, a black box 130 px tall, and
                            // white baselines at 40, 80 and 120.
                            int lineHeight = maxHeight + 10;

                            mThePaint.setColor(Color.BLACK);
                            mOnDraw.mRect.set(0, 0, mWndWidth, nLines * lineHeight + 10);
                            canvas.drawRect(mOnDraw.mRect, mThePaint);

                            mThePaint.setColor(Color.WHITE);
                            int y = 0;
                            for (String line : mOnDraw.mLines) {
                                y += lineHeight;
                                canvas.drawText(line, 0, y, mThePaint);
                            }
                            break;
                        }
                    } while (true);

                }
            }
        }
    }

    /**
     * true applies the stored drawable and leaves the background as it is when none was set. false
     * replaces the background with transparent.
     */
    public void setBackgroundImageVisibility( boolean isVisible ) {
        if( isVisible )
        {
            if( mBackgroundDrawable != null )
            {
                setBackground(mBackgroundDrawable);
            }
        }
        else
            setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBackgroundImageDrawable( Drawable drawable ) {
        mBackgroundDrawable = drawable;
    }

    /**
     * Measured size. onDraw uses it to place the thumbnail icon and to wrap the stats text.
     */
    public int mWndWidth, mWndHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        // Thumbnail views use a 16/10 ratio
        if (!mIsMainView && mBmpLogoVignetteOn != null) {
            // Thumbnail height is width * 10 / 16, rounded. For example, 320 gives 200.
            mWndHeight = Math.round(wsize * 10.f / 16.f);
            mWndWidth = wsize;
            setMeasuredDimension(wsize, Math.round(wsize * 10.f / 16.f));
        }
        else {
            mWndWidth = 0;
            mWndHeight = 0;
            // Default ratio if no source present is 16/9
            int media_width = 854;
            int media_height = 480;

            if (getPlayer() != null) {
                media_width = getPlayer().core().getVideoWidth();
                media_height = getPlayer().core().getVideoHeight();
            }

            // AT_MOST without an exact height falls through to EXACTLY and takes the full width.
            // With an exact height, the width follows the video ratio, capped at the space
            // offered. For example, hsize 480 with 1280x720 video gives 853.
            switch (wmode) {
                case MeasureSpec.AT_MOST:
                    if (hmode == MeasureSpec.EXACTLY) {
                        mWndWidth = Math.min(hsize * media_width / media_height, wsize);
                        break;
                    }
                case MeasureSpec.EXACTLY:
                    mWndWidth = wsize;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    mWndWidth = media_width;
                    break;
            }

            // The same rule as the width switch, with the roles of width and height swapped.
            switch (hmode) {
                case MeasureSpec.AT_MOST:
                    if (wmode == MeasureSpec.EXACTLY) {
                        mWndHeight = Math.min(wsize * media_height / media_width, hsize);
                        break;
                    }
                case MeasureSpec.EXACTLY:
                    mWndHeight = hsize;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    mWndHeight = media_height;
                    break;
            }

            // When both sides are AT_MOST, both took the full space, so one is shrunk to match the
            // video ratio. For example, 1080x1920 offered for 1280x720 video gives correct_height
            // 607 < 1920, so the size becomes 1080x607.
            if (hmode == MeasureSpec.AT_MOST && wmode == MeasureSpec.AT_MOST) {
                final int correct_height = mWndWidth * media_height / media_width;
                final int correct_width = mWndHeight * media_width / media_height;

                if (correct_height < mWndHeight)
                    mWndHeight = correct_height;
                else
                    mWndWidth = correct_width;
            }

            // Only the main view records its unzoomed size and scale for panning. For example,
            // 1080 / 1280 gives mOriginalScale 0.84375.
            if(mIsMainView) {
                mNormalWidth = mWndWidth;
                mNormalHeight = mWndHeight;
                mOriginalScale = mNormalWidth / media_width;
            }

            setMeasuredDimension(mWndWidth, mWndHeight);
        }
    }

    /**
     * Created with no Looper, so it uses the looper of the thread that builds the view. It carries
     * only the long-press runnable.
     */
    private Handler mHandler = new Handler();

    /**
     * A long press enters scrolling mode, which pauses playback and fades the seek bar in.
     */
    protected void onCustomLongPress() {
        if (getPlayer() != null) {
            startScrolling();
        }
    }

    private boolean mIsPointerDown = false;
    /**
     * Posted 100 ms after a main-view ACTION_DOWN. The mIsPointerDown check, together with removal
     * on up and cancel, keeps it from firing after release.
     */
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsPointerDown) {
                onCustomLongPress();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Don't touch if not initialized
        boolean handled = (getPlayer() != null && !mMainPlayer.getPlayer().core().getChannels().isEmpty());

        // handled is false without a player or with no channels. Returning false then makes the
        // framework stop sending the rest of the gesture here.
        if( handled ) {
            if (mIsMainView) {
                mScaleDetector.onTouchEvent(ev);
                mGestureDetector.onTouchEvent(ev);
            }

            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // A new touch cancels any pending hide countdown and clears the pinch flag
                    // left by the last gesture.
                    stopCountDown();
                    mIsScaling = false;

                    final float x = ev.getX();
                    final float y = ev.getY();

                    mLastTouchX = x;
                    mLastTouchY = y;
                    mActivePointerId = ev.getPointerId(0);

                    if (!mIsMainView) {
                        // Touching a thumbnail selects its channel, or goes back to live if already selected
                        boolean bDifferentChannel = getPlayer().core().getCurrentChannel() == null || getPlayer().core().getCurrentChannel().getId() != mChannel.getId();
                        // A thumbnail for another channel switches to it, and a thumbnail for the
                        // current channel goes back to live. Returning false here means the rest
                        // of the gesture is not delivered to the thumbnail.
                        if ( bDifferentChannel )
                            getPlayer().core().setCurrentChannel(mChannel);
                        else
                            getPlayer().core().backToLive();

                        resetZoom();
                        return false;
                    }
                    else if(mIsMainView){
                        mIsPointerDown = true;
                        // The side effect of this wait is that any press held longer than 100 ms
                        // starts scrolling, and onSingleTapUp then ignores its release.
                        mHandler.postDelayed(mLongPressRunnable, 100);
                    }
                }
                break;

                case MotionEvent.ACTION_UP: {
                    mActivePointerId = INVALID_POINTER_ID;
                    mIsPointerDown = false;
                    mHandler.removeCallbacks(mLongPressRunnable);

                    if (!mIsMainView) {
                        return handled;
                    }

                    if (mIsScrolling) {
                        stopScrolling();
                    }

                    // Releasing on the main view restarts the 5 second countdown that fades the
                    // bars out.
                    startCountDown(5);
                }
                break;

                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = INVALID_POINTER_ID;
                    // A cancelled touch ends like a released one: no long press, no scrolling left on.
                    mIsPointerDown = false;
                    mHandler.removeCallbacks(mLongPressRunnable);
                    if (mIsScrolling) {
                        stopScrolling();
                    }
                }
                break;

                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);

                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers. Resetting the last position avoids a jump in the next pan delta.
                    if (pointerId == mActivePointerId) {
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mLastTouchX = ev.getX(newPointerIndex);
                        mLastTouchY = ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }
                }

                break;

                case MotionEvent.ACTION_MOVE: {
                    if (mIsMainView) {
                        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        final float x = ev.getX(pointerIndex);
                        final float y = ev.getY(pointerIndex);

                        // Only move if the ScaleGestureDetector isn't processing a gesture.
                        if (!mScaleDetector.isInProgress()) {
                            // Panning happens only while zoomed. The offset is the negated delta
                            // of this one event, so dragging 20 px right sets mLastxOffSet to -20
                            // before clamping.
                            if (getPlayer().core().getZoom() != 1.0) {
                                final float dx = x - mLastTouchX;
                                final float dy = y - mLastTouchY;

                                mLastxOffSet = -dx;
                                mLastyOffSet = -dy;

                                boundOffset();
                                computePan();
                            }
                        }

                        // The last position updates even when no pan happened, so the next delta
                        // is measured from here.
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                }
                break;
            }
        }

        return handled;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Resetting here lets onScale capture the focus of this new pinch once.
            mLastFocusX = -1;
            mLastFocusY = -1;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if( getPlayer() == null )
                return false;
            mIsScaling = true;
            // The focus is captured on the first onScale of a pinch and then held, so the whole
            // pinch zooms about where it began.
            if( mLastFocusX == -1 )
                mFocusX = detector.getFocusX();
            if(mLastFocusY == -1 )
                mFocusY = detector.getFocusY();
            mLastFocusX = mFocusX;
            mLastFocusY = mFocusY;

            // The focus becomes a fraction of the view, for example 540 on a 1080 px wide view
            // gives 0.5.
            float focusXrelative = mFocusX / getWidth();
            float focusYrelative = mFocusY / getHeight();

            // getScaleFactor is the span ratio since the previous scale event, so zoom is applied
            // step by step.
            double scaleFactor = mScaleDetector.getScaleFactor();

            // The view size is passed before every zoom call here, in resetZoom and in computePan,
            // so the core has the current size.
            getPlayer().core().setViewSize(getWidth(), getHeight());
            getPlayer().core().setZoom(scaleFactor, focusXrelative, focusYrelative);

            invalidate();
            return true;
        }
    }

    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * The down time of the scroll in progress. A new value in e1 marks the first onScroll of a
         * new drag.
         */
        private long mDownEventTime = 0L;
        GStreamerSurfaceView mSurfaceView;

        public SwipeGestureDetector( GStreamerSurfaceView view ) {
            mSurfaceView = view;
        }

        /**
         * The result is 6000 * distanceX / getDisplayDPI(), rounded. For example, 80 px at a value
         * of 160 gives 3000 ms.
         */
        private int convertX2Time_ms(float distanceX) {
            return java.lang.Math.round(6000 * distanceX/ mSurfaceView.mMainPlayer.getDisplayDPI());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if( getPlayer() == null || mMainPlayer.getPlayer().core().getChannels().isEmpty() )
                return false;

            // The first onScroll of a drag only enters scrolling mode and does not seek.
            boolean isFirstEventOfThisScroll = e1.getDownTime() != mDownEventTime;
            if(isFirstEventOfThisScroll) {
                mDownEventTime = e1.getDownTime();
                mSurfaceView.startScrolling();
                return true;
            }
            if (mScaleDetector.isInProgress() || mIsScaling) // Scaling has priority
                return false;

            if (getPlayer().core().getZoom() != 1.0)
                return false;

            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
                return false; // Only single-pointer scrolls seek
            if (!mMainPlayer.getPlayer().core().canReplay())
                return false;
            // distanceX is the previous X minus the current X, so negating it makes a drag to the
            // right give a positive offset.
            long newOffset_ms = convertX2Time_ms(-distanceX);
            getPlayer().core().seek(newOffset_ms, true, false, Player.SeekMode.Offset_ms);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if( getPlayer() == null )
                return false;
            resetZoom();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if( getPlayer() == null )
                return false;
            // The detectors see ACTION_UP before the switch in onTouchEvent clears mIsScrolling. A
            // release that ends a scroll or long press is therefore not treated as a tap.
            if (mIsScrolling)
                return false;
            if (e.getPointerCount() != 1) // Was a multi touch single tap up ?
                return true;

            boolean isControlButtonsBarVisible =
                    mMainPlayer.mControlButtonsBar.getVisibility() == View.VISIBLE;

            // With the bars hidden and either fullscreen on or fullscreen not allowed, the bars
            // fade in, fullscreen toggles, and the hide countdown restarts. Otherwise the bars
            // fade out and fullscreen toggles.
            if (!isControlButtonsBarVisible && mMainPlayer.mIsFullScreen ||
                    !isControlButtonsBarVisible && !mMainPlayer.isFullScreenAllowed()) {
                mMainPlayer.setAlphaAnimationRunnable(buildAlphaAnimationRunnable(500, 0, UPDATE_ALL, true, true, UPDATE_ALL));
                mMainPlayer.toggleFullScreen();
                // Bars are shown again: hide them after a delay
                startCountDown(5);
            } else {
                mMainPlayer.setAlphaAnimationRunnable(buildAlphaAnimationRunnable(500, UPDATE_ALL, 0, true, false, UPDATE_ALL));
                mMainPlayer.toggleFullScreen();
            }
            invalidate();

            return true;
        }
    }

    /**
     * Does nothing if scrolling mode is already on, so the first onScroll after a long press does
     * not overwrite the saved speed with 0. The seek bar fades in over 300 ms and stays visible.
     */
    public void startScrolling() {
        if (!mIsScrolling) {
            mIsScrolling = true;

            mMainPlayer.setAlphaAnimationRunnable(buildAlphaAnimationRunnable
                    (300, 0, UPDATE_ALL, true, true, UPDATE_SEEK_BAR));

            mNonScrollSpeed = getPlayer().core().getSpeed();
            getPlayer().core().setSpeed(0);
        }
    }

    public void stopScrolling() {
        if (mIsScrolling) {
            mIsScrolling = false;
            getPlayer().core().setSpeed(mNonScrollSpeed);
        }
    }

    /**
     * The limit is half the extra size at the current zoom. For example, a width of 1080 at zoom 2
     * allows (2160 - 1080) / 2 = 540 each way, and zoom 1 allows 0.
     */
    private void boundOffset() {

        float maxXOffset = (float) (mNormalWidth * getPlayer().core().getZoom() - mNormalWidth) / 2;
        float maxYOffset = (float) (mNormalHeight * getPlayer().core().getZoom() - mNormalHeight) / 2;

        if (mLastxOffSet > maxXOffset) {
            mLastxOffSet = maxXOffset;
        }
        if (mLastxOffSet < -maxXOffset) {
            mLastxOffSet = -maxXOffset;
        }
        if (mLastyOffSet > maxYOffset) {
            mLastyOffSet = maxYOffset;
        } else if (mLastyOffSet < -maxYOffset) {
            mLastyOffSet = -maxYOffset;
        }

        mXOffSet = mLastxOffSet;
        mYOffSet = mLastyOffSet;
    }

    public void resetZoom() {
        if( getPlayer().core().getZoom() != 1 )
        {
            mXOffSet = 0;
            mYOffSet = 0;
            mLastxOffSet = 0;
            mLastyOffSet = 0;
            mLastFocusX = -1;
            mLastFocusY = -1;
            getPlayer().core().setViewSize(getWidth(), getHeight());
            getPlayer().core().resetZoom();
            invalidate();
        }
    }

    /**
     * Offsets are negated and divided by mOriginalScale, then sent as fractions of the view size.
     * For example, mXOffSet -20 at scale 0.84375 gives about 23.7, and 23.7 / 1080 is about 0.022.
     */
    public void computePan() {

        float realXOffset = -mXOffSet / mOriginalScale;
        float realYOffset = -mYOffSet / mOriginalScale;

        // Values strictly between -1 and 1 become ±1 by sign, so even a zero offset sends a step
        // of one: copySign gives 1 for 0.0 and -1 for -0.0.
        if (realXOffset < 1 && realXOffset > -1) {
            realXOffset = Math.copySign(1, realXOffset);
        }
        if (realYOffset < 1 && realYOffset > -1) {
            realYOffset = Math.copySign(1, realYOffset);
        }

        getPlayer().core().setViewSize(getWidth(), getHeight());
        getPlayer().core().moveZoom(realXOffset / getWidth(), realYOffset / getHeight());
    }

    /**
     * Null until SetParent has set mMainPlayer.
     */
    public RichPlayer getPlayer() {
        return mMainPlayer != null ? mMainPlayer.getPlayer() : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Passes the new size to the core when a player exists, so zoom keeps using the current
        // view size.
        RichPlayer p = getPlayer();
        if (p != null)
            p.core().setViewSize(w, h);
        super.onSizeChanged(w, h, oldW, oldH);
    }
}
