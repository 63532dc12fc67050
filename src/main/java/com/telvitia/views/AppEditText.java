/*
 * EditText that sets its typeface once, at construction, from the fontWeight attribute. Exactly
 * "bold" selects the bold native font; anything else, including no attributes at all, selects the
 * regular one.
 */
package com.telvitia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.telvitia.payporte.R;
import com.telvitia.util.WidgetFactoryUtil;

public class AppEditText extends EditText
{
    private TypedArray typedArray;
    private String fontWeight;
    
    public AppEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomFont(context,attrs);
    }

    public AppEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public AppEditText(Context context)
    {
        super(context);
        // With no attribute set, fontWeight stays null and the regular font is chosen.
        setCustomFont(context, null);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
    
   
   protected void setCustomFont(Context context,AttributeSet attrs)
   {
	   initAttributes( context, attrs);
     
	   
		   // The match is case-sensitive, so "Bold" falls through to the regular font.
		   if(fontWeight!=null && fontWeight.equals("bold"))
		   {
			   setTypeface(WidgetFactoryUtil.setBoldNativeFont(context));
		   }
		   else
		   {
			   setTypeface(WidgetFactoryUtil.setNativeFont(context));
		   }
	   
   }
       
   private void initAttributes(Context context,AttributeSet attrs)
   {
	   // A null attribute set leaves fontWeight as it was.
	   if(attrs!=null)
	   {
		   typedArray=context.obtainStyledAttributes(attrs, R.styleable.font);
		   // The array is recycled right after reading.
		   fontWeight=typedArray.getString(R.styleable.font_fontWeight);
		   typedArray.recycle();
	   }

   }
   
}
