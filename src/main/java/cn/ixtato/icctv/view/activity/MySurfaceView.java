/*
 * Draws an animated white waveform on a transparent surface layered above the window, built from
 * five cubic Bézier segments each a quarter of the width long. surfaceCreated starts a render
 * thread whose run loop calls myDraw about every 40 ms until surfaceDestroyed clears flag. Each
 * frame wipes the canvas, then draws the segments left to right, each shifted right by speed
 * pixels and snapped back once it has moved a quarter width, so the wave scrolls in a loop.
 * setSize must run before drawing, since every segment position and period comes from wid and
 * height; setPower scales every segment's amplitude.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	public Thread th;
	private SurfaceHolder sfh;
	private Paint paint;
	private int wid;
	private int height;
	private Canvas canvas;
	/**
	 * Volatile so the render thread sees the false written by surfaceDestroyed on the UI thread
	 * and leaves its loop after the current frame.
	 */
	private volatile boolean flag = true;
	private int startX, startY;
	private int controlX, controlY, controlX1, controlY1;
	private int endX, endY;
	/**
	 * Horizontal shift of control points toward the middle of each segment, which narrows the
	 * peaks.
	 */
	private int deviation = 30;
	/**
	 * Pixels each segment moves per frame; with the 40 ms frame, that is about 250 px per second
	 * at 10.
	 */
	private int speed = 10;

	private Paint paintQ;
	private Path path, path1, path2, path0, path4;
	private int startX_, startY_, endX_, endY_;
	private int startX_sec, startY_sec, endX_sec, endY_sec;
	private int startX_thr, startY_thr, endX_thr, endY_thr;
	private int lastX_;
	private int lastY_;
	private int lastendX_;
	private int lastendY_;
	private int controlX_, controlY_, controlX_sec, controlY_sec,
			controlX_sec2, controlY_sec2, controlX_thr, controlY_thr,
			controlX_thr3, controlY_thr3;
	private int controlX_1, controlY_1;
	private int lastcontrolX_, lastcontrolY_;
	private int lastcontrolX_1, lastcontrolY_1;
	/**
	 * Amplitude scale; baseAmplitude is height / 2 * power, and the middle segments add 200 *
	 * power more.
	 */
	private double power = 0.2;
	private String TAG = "MySurfaceView";
	private int riseAmplitude = 0;
	private int baseAmplitude = 0;
	private int fallAmplitude = 0;

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sfh = this.getHolder();

		sfh.addCallback(this);
		// Together with the TRANSPARENT format, this lets views beneath show through wherever the
		// wave is not drawn.
		setZOrderOnTop(true);

		sfh.setFormat(PixelFormat.TRANSPARENT);
		path = new Path();
		path1 = new Path();
		path2 = new Path();
		path0 = new Path();
		path4 = new Path();
		paintQ = new Paint();
		paintQ.setAntiAlias(true);
		paintQ.setStyle(Paint.Style.STROKE);
		paintQ.setStrokeWidth(6);
		paintQ.setColor(Color.WHITE);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		paint = new Paint();
		paint.setAntiAlias(true);
		// A new thread is started on each surface creation, with flag reset to true so its loop
		// runs.
		th = new Thread(this);
		flag = true;
		th.start();

	}

	public void setPower(double power) {
		this.power = power;

	}

	private void myDraw() {
		try {
			// lockCanvas can return null when the surface is not ready; the NullPointerException
			// is then caught below and that frame is skipped.
			canvas = sfh.lockCanvas();
			canvas.drawColor(Color.TRANSPARENT);
			// drawColor with TRANSPARENT blends over the old frame and leaves it, so clearCanvas
			// wipes the pixels outright.
			clearCanvas(canvas);

			// drawQpath0 must run first: it recomputes baseAmplitude from the current power, which
			// the other segments read in the same frame.
			drawQpath0(canvas);
			drawQpath(canvas);
			drawQpath1(canvas);
			drawQpath2(canvas);
			drawQpath3(canvas);

			sfh.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSize(int wid, int height) {
		this.height = height;
		this.wid = wid;
		// Segments start at -wid/4, 0, wid/4, wid/2 and 3wid/4; all move a quarter width before
		// snapping back, so they reset on the same frame. With wid 400 and speed 10 this is every
		// 10 frames.
		startX_ = -wid / 4;
		startY_ = height / 2;
		endX_ = 0;
		endY_ = height / 2;
		startX = 0;
		startY = height / 2;
		endX = wid / 4;
		endY = height / 2;
		startX_sec = wid / 4;
		startY_sec = height / 2;
		endX_sec = wid / 2;
		endY_sec = height / 2;
		startX_thr = wid / 2;
		startY_thr = height / 2;
		endX_thr = wid / 4 * 3;
		endY_thr = height / 2;

		lastX_ = wid / 4 * 3;
		lastY_ = height / 2;
		lastendX_ = wid;
		lastendY_ = height / 2;
	}

	public void drawQpath0(Canvas canvas) {
		// With height 200 and power 0.2, baseAmplitude is 100 * 0.2 = 20.
		baseAmplitude = (int) (height / 2 * power);
		path0.reset();
		path0.moveTo(startX_, startY_);

		controlX_ = -((endX_ - startX_) / 4 * 3) + startX + deviation;
		controlY_ = startY_ + baseAmplitude;
		controlX_1 = -(endX - startX) / 4 + startX - deviation;
		controlY_1 = startY_ - baseAmplitude;
		path0.cubicTo(controlX_, controlY_, controlX_1, controlY_1, endX_,
				endY_);

		canvas.drawPath(path0, paintQ);

		startX_ += speed;
		endX_ += speed;

		// The check uses >= so a quarter width that is not a multiple of speed still resets, after
		// overshooting by less than one step.
		if (startX_ >= 0) {
			startX_ = -wid / 4;
			endX_ = 0;
		}
	}

	public void drawQpath(Canvas canvas) {
		// amplitude grows step by step while the segment travels a quarter width
		int x = wid / 4 / speed;
		// With wid 400, x is 10 and y is 4, so riseAmplitude reaches about 40 (200 * power) after one pass.
		// This makes it match drawQpath1 at the hand-off.
		int y = (int) (200.0 * power / x);
		// The increment happens before drawing, so the first frame of a pass already shows one
		// step of rise.
		riseAmplitude += y;
		path.reset();
		path.moveTo(startX, startY);

		controlX = (endX - startX) / 4 + startX + deviation;
		controlY = startY + baseAmplitude + riseAmplitude;
		controlX1 = 3 * (endX - startX) / 4 + startX - deviation;
		controlY1 = startY - (baseAmplitude + riseAmplitude);
		path.cubicTo(controlX, controlY, controlX1, controlY1, endX, endY);

		canvas.drawPath(path, paintQ);
		startX += speed;
		endX += speed;

		if (startX >= wid / 4) {
			startX = 0;
			endX = wid / 4;
			riseAmplitude = 0;
		}
	}

	public void drawQpath1(Canvas canvas) {

		// Fixed amplitude equal to where drawQpath ends and drawQpath2 begins; with base 20 and
		// power 0.2 this is 60.
		int y5 = (int) (baseAmplitude + 200.0 * power);

		path1.reset();
		path1.moveTo(startX_sec, startY_sec);

		controlX_sec = startX_sec + (endX_sec - startX_sec) / 4 + deviation;
		controlY_sec = startY_sec + y5;
		controlX_sec2 = startX_sec + (endX_sec - startX_sec) / 4 * 3
				- deviation;
		controlY_sec2 = startY_sec - y5;
		path1.cubicTo(controlX_sec, controlY_sec, controlX_sec2, controlY_sec2,
				endX_sec, endY_sec);

		canvas.drawPath(path1, paintQ);
		startX_sec += speed;
		endX_sec += speed;

		if (startX_sec >= wid / 2) {
			startX_sec = wid / 4;
			endX_sec = wid / 2;
		}
	}

	public void drawQpath2(Canvas canvas) {
		int y3 = (int) (baseAmplitude + 200.0 * power);

		// amplitude shrinks step by step while the segment travels a quarter width
		int x1 = wid / 4 / speed;
		int y2 = (int) (200.0 * power / x1);
		// fallAmplitude runs from 0 down to about -200 * power, taking the segment from the middle
		// amplitude back to baseAmplitude by the end of its pass.
		fallAmplitude -= y2;

		path2.reset();
		path2.moveTo(startX_thr, startY_thr);

		controlX_thr = startX_thr + (wid / 4) / 4 + deviation;
		controlY_thr = startY_thr + y3 + fallAmplitude;
		controlX_thr3 = startX_thr + (wid / 4) / 4 * 3 - deviation;
		controlY_thr3 = startY_thr - (fallAmplitude + y3);
		path2.cubicTo(controlX_thr, controlY_thr, controlX_thr3, controlY_thr3,
				endX_thr, endY_thr);

		canvas.drawPath(path2, paintQ);
		startX_thr += speed;
		endX_thr += speed;

		if (startX_thr >= wid / 4 * 3) {
			startX_thr = wid / 2;
			endX_thr = wid / 4 * 3;
			fallAmplitude = 0;
		}
	}

	public void drawQpath3(Canvas canvas) {

		path4.reset();
		path4.moveTo(lastX_, lastY_);

		// Offset is fixed at 30 here, the same as deviation's start value, but it does not follow
		// setPower changes to deviation.
		lastcontrolX_ = lastX_ + (wid / 4) / 4 + 30;
		lastcontrolY_ = lastY_ + baseAmplitude;
		lastcontrolX_1 = lastX_ + (wid / 4) / 4 * 3 - 30;
		lastcontrolY_1 = lastY_ - baseAmplitude;

		path4.cubicTo(lastcontrolX_, lastcontrolY_, lastcontrolX_1,
				lastcontrolY_1, lastendX_, lastendY_);

		canvas.drawPath(path4, paintQ);
		lastX_ += speed;
		lastendX_ += speed;

		// This last segment keeps baseAmplitude throughout, matching drawQpath0 at the left edge
		// so the loop looks continuous.
		if (lastX_ >= wid) {
			lastX_ = wid / 4 * 3;
			lastendX_ = wid;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		flag = false;
	}

	@Override
	public void run() {
		while (flag) {
			long start = System.currentTimeMillis();
			myDraw();
			long end = System.currentTimeMillis();
			try {
				// Sleeps only the part of the 40 ms budget left after drawing; a slow frame gets
				// no sleep.
				if (end - start < 40) {
					Thread.currentThread().sleep(40 - (end - start));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void clearCanvas(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// CLEAR mode sets every pixel to fully transparent whatever the paint colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
	}
}
