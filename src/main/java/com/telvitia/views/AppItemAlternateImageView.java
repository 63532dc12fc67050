package com.telvitia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvitia.payporte.R;

/**
 * ImageView that draws a border around the image, plus a filled triangle at the top centre when
 * highlighted.
 */
public class AppItemAlternateImageView extends ImageView {
    private boolean isHighlighted = false;

    private int mDefaultBorderColor;
    private int mViewHighLightColor;
    private int paddingAdjustmentFactor = 4;

    private Path mTrianglePath;
    private Paint mPaint;
    private float triangleHeight;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppItemAlternateImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public AppItemAlternateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AppItemAlternateImageView(Context context) {
        this(context,null,0);
    }

    public AppItemAlternateImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void init() {
        mDefaultBorderColor = getResources().getColor(R.color.payporte_font_gray);
        mViewHighLightColor = getResources().getColor(R.color.payporte_native);
        mTrianglePath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * The triangle is 20% of the view width, with its apex at the view's top and its base at
     * triangleHeight. A width of 200 gives a base from x=80 to x=120. The path is rebuilt on
     * every draw.
     */
    private void drawTriangle(Canvas canvas) {
        float triangle_area_factor = 0.2f;
        float triangleW = triangle_area_factor*getWidth();
        float triangleCentreX = 0.5f*getWidth();
        float triangleSideWidth=  0.5f*triangleW;
        mPaint.setStyle(Paint.Style.FILL);
        mTrianglePath.reset();
        mTrianglePath.moveTo(triangleCentreX,0);
        mTrianglePath.lineTo(triangleCentreX-triangleSideWidth,triangleHeight);
        mTrianglePath.lineTo(triangleCentreX+triangleSideWidth,triangleHeight);
        mTrianglePath.lineTo(triangleCentreX,0);
        mTrianglePath.close();
        canvas.drawPath(mTrianglePath, mPaint);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // The triangle and the border share mPaint, so the colour must be set first. When
        // highlighted, the border also uses the highlight colour.
        if(isHighlighted){
            mPaint.setColor(mViewHighLightColor);
            drawTriangle(canvas);
        }else {
            mPaint.setColor(mDefaultBorderColor);
        }
        // The border is drawn before super.onDraw, so the image paints over it.
        drawBorder(canvas);
        super.onDraw(canvas);
    }

    private void drawBorder(Canvas canvas) {
        // The border starts at triangleHeight, which puts the triangle above the rectangle. The
        // other edges are inset by half their padding, in the view's own coordinates.
        float top = triangleHeight;
        float bottom = (float)getHeight()-0.5f*getPaddingBottom();
        float right = (float)getWidth()-0.5f*getPaddingRight();
        float left = 0.5f*getPaddingLeft();
        mPaint.setStrokeWidth(2.5f);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left,top,right,bottom,mPaint);
    }

    public void highlight(){
        isHighlighted = true;
        invalidate();
    }

    public void removeHighlight() {
        isHighlighted = false;
        invalidate();
    }

    /**
     * Top padding is multiplied by 4, and 0 becomes 2. triangleHeight uses the unscaled value: a
     * top of 5 gives padding 20 and triangleHeight 6.5.
     */
    @Override
     public void setPadding(int left, int top, int right, int bottom) {
        int top_padding = 2;
        if(top != 0){
            int scaledTop = paddingAdjustmentFactor *top;
            top_padding = scaledTop;
        }
        triangleHeight = (0.5f*top)+paddingAdjustmentFactor;
        super.setPadding(left, top_padding, right, bottom);
    }

    /**
     * Both tags must be Uri instances. A null tag or a non-Uri tag throws.
     */
    public boolean compareTo(ImageView mImageView){
        Uri tag1 = (Uri)getTag();
        Uri tag2 = (Uri)mImageView.getTag();
        return tag1.compareTo(tag2) == 0 ? true :false;
    }

}
