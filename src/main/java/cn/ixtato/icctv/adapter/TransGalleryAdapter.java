package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.TransGalleryConfig;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.view.TransGallery;
import cn.ixtato.icctv.view.fragment.RecommendFragment;

import java.util.ArrayList;

/**
 * Adapter for an endlessly scrolling gallery: positions wrap around the data list, and each item
 * shows an image, its faded reflection and a title.
 */
public class TransGalleryAdapter extends BaseAdapter {
    private ArrayList<RecommendFragment.MainData> res;
    int mGalleryItemBackground;
    private Context mContext;
    
    private Bitmap defBitmap;
    private int screenWidth;
    private TransGalleryConfig mConfig;
    
    public  TransGalleryAdapter(Context c,ArrayList<RecommendFragment.MainData> bmps,
    		TransGalleryConfig galleryConfig,Bitmap defBmp) {
        mContext = c;
        this.res=bmps;
        this.defBitmap=defBmp;
        screenWidth=BaseData.getScreenWidth();
        // A null config falls back to the defaults from TransGallery.createConfig(), so mConfig is
        // never null after construction.
        if(galleryConfig==null){
        	mConfig=TransGallery.createConfig();
        }else{
        	mConfig=galleryConfig;
        }
    }
    
    /**
     * Returns {original, faded reflection}. The first element is the input itself, not a copy. A
     * null input gives a two-element array of nulls, which getView handles by hiding the shadow.
     */
    public  static Bitmap []getReflectedBmp(Bitmap originalImage) {
    	if(originalImage==null)
    		return new Bitmap[2];

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        // Create a Bitmap with the flip matrix applied to it.
        // We only want the bottom sixth of the bitmap.
        int OLDPICTURE = height*5/6;
		// Takes the bottom sixth flipped vertically. For a 600px tall image that is rows 500..599,
		// giving a 100px reflection strip.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, OLDPICTURE, width,	height/6, matrix, false);

        // Create a new bitmap with same width but taller to fit reflection
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height/6 + height ), Bitmap.Config.ARGB_8888);

        // Create a new Canvas with the bitmap that's big enough for
        // the image plus reflection
        Canvas canvas = new Canvas(bitmapWithReflection);
        // Draw in the original image
        canvas.drawBitmap(originalImage, 0, 0, null);
        
        // Draw in the gap
        Paint deafaultPaint = new Paint();
        deafaultPaint.setShadowLayer(5.0f, 23, 23, Color.BLACK);
        canvas.drawRect(0,  height,  width,  height, deafaultPaint);
        
        // Draw in the reflection
        canvas.drawBitmap(reflectionImage,0, height, null);     
        
        
        // Create a shader that is a linear gradient that covers the reflection
        Paint paint = new Paint();
        // Fades the reflection from 0x33 alpha at its top edge to fully transparent at the bottom;
        // DST_IN keeps the drawn pixels only where the gradient is opaque.
        LinearGradient shader = new LinearGradient(0,originalImage.getHeight(),0,
        		bitmapWithReflection.getHeight(), 0x33ffffff, 0x00ffffff,Shader.TileMode.CLAMP);
        // Set the paint to use this shader (linear gradient)
        paint.setShader(shader);
        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0,  height, width,  bitmapWithReflection.getHeight(), paint); 
        
        BitmapDrawable bd=new BitmapDrawable(bitmapWithReflection);
        bd.setAntiAlias(true);
       
        // This standalone reflection strip is what gets returned; the combined bitmap built above
        // is not part of the result.
        Bitmap backBmp=Bitmap.createBitmap(reflectionImage.getWidth(), reflectionImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(backBmp);
        Paint p=new Paint();
        c.drawBitmap(reflectionImage,0, 0, null);
        LinearGradient shd = new LinearGradient(0,0,0,
        		reflectionImage.getHeight(), 0x33ffffff, 0x00ffffff,Shader.TileMode.CLAMP);
        p.setShader(shd);
        // Set the Transfer mode to be porter duff and destination in
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The same top-to-bottom fade as above, applied only to the reflection strip, so the strip
        // can be shown in its own view.
        c.drawRect(0,  0, width,  reflectionImage.getHeight(), p); 
        
        return new Bitmap[]{originalImage,backBmp};
    }

	@Override
	public int getCount() {
		// Reports a practically endless count so the gallery can scroll forever; getView maps each
		// position back into the data with a modulo. An empty list has nothing to show.
		return res.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Redraws on every horizontal offset so that items move smoothly as the gallery shifts
			// them during scrolling.
			convertView=new FrameLayout(mContext){
				
				@Override
				public void offsetLeftAndRight(int offset) {
					super.offsetLeftAndRight(offset);
					invalidate();	
				}
			};
			((FrameLayout)convertView).addView(
				LayoutInflater.from(mContext).inflate(R.layout.item_complex, null)
					);
			// Item width is three quarters of the screen, with a 5:4 aspect ratio; for a 1080px
			// screen that is 810 x 648.
			convertView.setLayoutParams(new Gallery.LayoutParams(screenWidth*3/4, (int)((screenWidth*3/4)/1.25)));
		} 
		// The modulo wraps the virtual position into the list; getCount is 0 for an empty list, so
		// getView never runs on one.
		RecommendFragment.MainData mainData=res.get(position%res.size());
		Bitmap[] bmps=mainData.getBmps();
		ImageView oriView=(ImageView) convertView.findViewById(R.id.ori_img);
		oriView.setScaleType(mConfig.getScaleType());
		oriView.setImageBitmap(bmps[0]);
		ImageView shadowView=(ImageView) convertView.findViewById(R.id.shadow);
		// The shadow is hidden for the placeholder bitmap or a missing image, and shown only for
		// real content.
		if(defBitmap==bmps[0]||bmps[0]==null){
			shadowView.setVisibility(View.GONE);
		}else{
			shadowView.setVisibility(View.VISIBLE);	
			oriView.setScaleType(mConfig.getScaleType());
			oriView.setImageBitmap(bmps[0]);
		}
		ImageView reflecView=(ImageView) convertView.findViewById(R.id.reflec_img);
		reflecView.setImageBitmap(bmps[1]);
		if(mainData.getData()!=null){
			String title = mainData.getData().getTitle();
			((TextView)convertView.findViewById(R.id.title)).setText(title);
		}else{
			((TextView)convertView.findViewById(R.id.title)).setText("");
		}
		return convertView;
	}
	public float getScale(boolean focused, int offset) {
		// Halves the scale for each step away from the centre: offsets 0, 1 and 2 give 1, 0.5 and
		// 0.25.
		float scale=Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	    return scale;
	    }
	

    
}
