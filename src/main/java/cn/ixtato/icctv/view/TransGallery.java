/*
 * A cover-flow Gallery: each child's offset from the centre becomes a value in [-1, 1] that sets
 * its camera shift, image alpha and title fade. After startMove it advances one item every 4
 * seconds through a runnable that reposts itself, and any scroll restarts that delay. It
 * intercepts touches only for drags that are mostly horizontal.
 */
package cn.ixtato.icctv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.TransGalleryConfig;
import cn.ixtato.icctv.util.BaseData;

public class TransGallery extends Gallery {
    private int mCoveflowCenter;
    private Camera mCamera = new Camera();
    private int mMaxZoom = -200;

    private float gTouchStartX;
    private float gTouchStartY;

    public TransGallery(Context context) {
        super(context);
        this.init(context);
    }

    public TransGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public TransGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        // The zoom depth follows the screen: a width of 1080 gives -540, replacing the -200
        // default.
        mMaxZoom = -BaseData.getScreenWidth()/2;
        // Without this, Gallery would not call getChildStaticTransformation for its children while
        // drawing.
        setStaticTransformationsEnabled(true);
        mRunAction = new Runnable() {
            @Override
            public void run() {
                if (TransGallery.this.getAdapter() != null
                        && TransGallery.this.getAdapter().getCount() > 0) {
                    // Sending a right D-pad key moves the selection to the next item; an absent or
                    // empty adapter skips the move but the loop still reposts.
                    TransGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
                // Gallery moves its children without onScrollChanged, so the next step is set here.
                postDelayed(this, RUN_DELAY);
            }
        };
    }

    private Runnable mRunAction;
    private final long RUN_DELAY = 4000;

    /**
     * Starts the auto-advance cycle; each run reposts itself, so it continues until the callbacks
     * are removed.
     */
    public void startMove() {
        postDelayed(mRunAction, RUN_DELAY);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Removing the pending run before reposting restarts the 4 second wait instead of queuing
        // a second run.
        removeCallbacks(mRunAction);
        postDelayed(mRunAction, RUN_DELAY);
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.mMaxZoom = maxZoom;
    }

    private int getCenterOfCoverflow() {
        // The centre of the content area: width 600 with padding 20 on each side gives 560 / 2 +
        // 20 = 300.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        final int childCenter = getCenterOfView(child);
        float rotationAngle = 0;
        // A null Transformation is replaced so the rest of the method always has a matrix to write
        // into.
        if (t == null) {
            t = new Transformation();
        }
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // Only a child centred exactly gets angle 0, the one case that shows its title.
        if (childCenter == mCoveflowCenter) {
            transformImageBitmap(child, t, 0);
        } else {
            // With the centre at 300, a child centred at 450 gives -0.5, and one centred at 900
            // gives -2, which is clamped to -1.
            rotationAngle = (float) (mCoveflowCenter - childCenter) / mCoveflowCenter;
            if (Math.abs(rotationAngle) > 1.0f) {
                rotationAngle = rotationAngle < 0 ? -1 : 1;
            }
            transformImageBitmap(child, t, rotationAngle);
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached here so each child transform uses it without recomputing; it must be set before
        // children are drawn.
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void transformImageBitmap(View child, Transformation t, float rotationAngle) {
        mCamera.save();
        final Matrix imageMatrix = t.getMatrix();
        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;
        final float rotation = Math.abs(rotationAngle);

        // With mMaxZoom -540 and angle -0.5, x shifts by -108 and z by 540, and the next step adds
        // -405, a net z of 135; a centred child nets 0 and an edge child 270.
        mCamera.translate(-rotationAngle * mMaxZoom / 2.5f, 0.0f, -mMaxZoom);
        float zoomAmount = (float) (mMaxZoom * (1.0 - rotation * 0.5));
        mCamera.translate(0.0f, 0.0f, zoomAmount);
        // Each child layout must hold an ImageView ori_img and a TextView title, or these lookups
        // and casts fail.
        ImageView img = (ImageView) child.findViewById(R.id.ori_img);
        // Alpha falls from 255 at the centre to 155 at an angle of 1 or -1.
        int m = (int) (255 - rotation * 100);
        img.setAlpha(m);
        final TextView title = (TextView) child.findViewById(R.id.title);
        if (0 == rotationAngle) {
            // This runs on every draw, so the visibility checks keep the 500 ms fades from
            // restarting while the state is unchanged.
            if (title.getVisibility() != View.VISIBLE) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(500);
                title.setVisibility(View.VISIBLE);
                title.startAnimation(alphaAnimation);
            }
        } else {
            if (title.getVisibility() == View.VISIBLE) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(500);
                title.setVisibility(INVISIBLE);
                title.startAnimation(alphaAnimation);
            }
        }
        mCamera.getMatrix(imageMatrix);
        // Pre- and post-translating by half the size makes the camera transform act around the
        // child's centre; the sizes come from the layout params, so they need to be fixed pixel
        // values.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
        mCamera.restore();
    }

    public static TransGalleryConfig createConfig() {
        return new TransGalleryConfig();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean result = false;
        final int action = ev.getAction();
        // On down, the start point is recorded and fed to Gallery's own touch handling so it sees
        // the gesture begin.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            gTouchStartX = ev.getX();
            gTouchStartY = ev.getY();
            super.onTouchEvent(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            final float touchDistancesX = Math.abs(ev.getX() - gTouchStartX);
            final float touchDistancesY = Math.abs(ev.getY() - gTouchStartY);

            // Children keep the drag unless horizontal travel is more than twice the vertical: dx
            // 30, dy 10 gives 20 < 30, so the gallery intercepts; dx 30, dy 20 gives 40 ≥ 30, so
            // it does not.
            if (2 * touchDistancesY >= touchDistancesX) {
                result = false;
            } else {
                result = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            result = false;
            break;
        }

        return result;

    }

}
