package com.valtetor.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valtetor.library.FontLoader;
import com.valtetor.res.R;

/**
 * TextView with an optional typeface and vertical gradient. It can shrink text to fit either one
 * line across the width or wrapped lines within the height.
 */
public class TextView_Soodex extends TextView {

	private boolean forceTextFit = false;
    private boolean forceTextMultiLine = false;
    private float originalTextSize = 0;
    private Paint measurePaint;
    private String tag2;


    public TextView_Soodex(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextView_Soodex);
            String ttfName = a.getString(R.styleable.TextView_Soodex_typeface);
            String color2 = a.getString(R.styleable.TextView_Soodex_textColor2);
            forceTextFit = a.getBoolean(R.styleable.TextView_Soodex_forceTextFit, false);
            forceTextMultiLine = a.getBoolean(R.styleable.TextView_Soodex_forceTextMultiLine, false);

            //-- Save text size
            originalTextSize = this.getTextSize();

            a.recycle();


            if(ttfName!=null){
                Typeface tface = FontLoader.load(context, ttfName);
                if(tface!=null){
                    this.setTypeface(tface);
                }
            }

            if(forceTextFit){
                //-- Initialize paint using existing paint
                measurePaint = new Paint();
                measurePaint.set(this.getPaint());
            }

            //-- Applies a gradient
            if(color2!=null){
                try{
                    // Vertical gradient from the current color to color2, spanning one text-size
                    // height. CLAMP keeps color2 below that. An invalid color2 throws and the
                    // plain color is kept.
                    Shader textShader=new LinearGradient(0, 0, 0, this.getPaint().getTextSize(),
                           new int[]{this.getCurrentTextColor(), Color.parseColor(color2)},
                           new float[]{0, 1}, Shader.TileMode.CLAMP);

                    this.getPaint().setShader(textShader);
                }catch(Exception ex){
                    //-- Not applied, nothing to do
                }
            }

        }
    }

    /**
     * forceTextFit is still false here, so no paint is created. setForceTextFit must be called to
     * enable fitting.
     */
    public TextView_Soodex(Context context, String ttfName) {
        super(context);

        if(!isInEditMode()){
            if(ttfName!=null){
                Typeface tface = FontLoader.load(context, ttfName);
                if(tface!=null){
                    this.setTypeface(tface);
                }
            }

            if(forceTextFit){
                //-- Initialize paint using existing paint
                measurePaint = new Paint();
                measurePaint.set(this.getPaint());
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(isInEditMode()){
            return;
        }

        if(!forceTextFit){
            return;
        }



        //-- Get desired dimensions for the text
        int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The text is fitted to the spec size and the height taken from the normal measurement.
        // The measured width is then the fitted text's own within the spec (all of it when exact).
        int desiredHeight = this.getMeasuredHeight();

        //-- check if it is necessary to scale the text
        fitTextToSize(this.getText().toString(), desiredWidth, desiredHeight);

        //-- Setting viewer dimensions
        setMeasuredDimension(View.resolveSize((int) Math.ceil(this.getPaint().measureText(this.getText().toString())) + this.getPaddingLeft() + this.getPaddingRight(), widthMeasureSpec), desiredHeight);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        if(isInEditMode()){
            super.onTextChanged(text, start, before, after);
            return;
        }

        if(!forceTextFit){
            super.onTextChanged(text, start, before, after);
            return;
        }
                    
        if(forceTextFit){
            // With fitting on, the text is refitted to the current size in place of the default
            // handling.
            fitTextToSize(text.toString(), this.getWidth(), this.getHeight());
        }
        
    }

    /**
     * If the text view size changed, fit the text size to it
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(isInEditMode()){
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }

        if(!forceTextFit){
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }

    	if(forceTextFit){
    	      // Only width changes trigger a refit. Height-only changes are ignored.
    	      if (w != oldw) {
    	    	  fitTextToSize(this.getText().toString(), w, h);
    	      }
    	}                
    }
    


    public void setForceTextFit(boolean value)
    {
        this.forceTextFit = value;

        //-- Initialize paint using existing paint
        measurePaint = new Paint();
        // The paint is recreated on every call so fitting works even when enabled after
        // construction.
        measurePaint.set(this.getPaint());
    }

    public boolean getForceTextFit(){
        return forceTextFit;
    }
    
    
    public void setTag2(String value){
        tag2 = value;
    }
    
    public String getTag2(){
       return tag2;
    }


    private void fitTextToSize(String text, int desiredWidth, int desiredHeight)
    {
        //-- Sanity Check
        if(text==null || desiredWidth<=0)
        {
            return;
        }

        // Is 0 when created from code, so the first fit adopts the size current at that moment.
        if(originalTextSize==0){
            originalTextSize = this.getTextSize();
        }

        //-- Set current text size
        float maxTextSize = originalTextSize;
        float minTextSize = 2;


        if(!forceTextMultiLine){
            //-- Set desired width
            desiredWidth = desiredWidth - this.getPaddingLeft() - this.getPaddingRight();

            //-- Save the  paint from the original text view
            measurePaint.set(this.getPaint());

            //-- Modify text size in paint
            measurePaint.setTextSize(originalTextSize);

            //-- Calculate current text width
            float textWidth = measurePaint.measureText(text);



            //-- If Text is too small, increase textSize, else decrease
            if(textWidth>= desiredWidth){
                //-- Calculate X and change textSize
                float xTextSize = (maxTextSize+minTextSize)/ 2;
                while(maxTextSize-minTextSize > 0.5f){
                    //-- Set text size to calculate
                    measurePaint.setTextSize(xTextSize);

                    //-- Check current width against needed
                    float currentWidth = measurePaint.measureText(text);

                    if(currentWidth>= desiredWidth){
                        maxTextSize = xTextSize;
                    }else{
                        minTextSize = xTextSize;
                    }

                    //-- New calculation of textSize centered
                    xTextSize = (maxTextSize+minTextSize)/2;
                }//while

                //-- Set new textSize
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            }
            else{
                //-- Set new textSize only if changed
                if(this.getTextSize() != measurePaint.getTextSize()){
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, measurePaint.getTextSize());
                }

            }
        }
        else{
            //-- Estimate text size by bisection on the wrapped text height
            float textSize = originalTextSize;
            while(maxTextSize-minTextSize > 0.5f){
                //-- Adjust textSize
                textSize = (maxTextSize+minTextSize)/2;

                int textSizeHeight = measureTextHeight(this.getText().toString(), textSize, desiredWidth - this.getPaddingLeft() - this.getPaddingRight());
                // A result of -1 counts as too tall.
                textSizeHeight = (textSizeHeight==-1) ? desiredHeight+1 : textSizeHeight;

                if(textSizeHeight>desiredHeight){
                    maxTextSize = textSize;
                }
                else{
                    minTextSize = textSize;
                }
            }

            // The float setTextSize takes sp, so the pixel result is divided by scaledDensity and
            // further by 1.4. For example, 28px at scaledDensity 2 gives 10sp, that is 20px. The
            // last midpoint tried is used. If the loop never ran (bound ≤ 2.5px), originalTextSize
            // is used.
            this.setTextSize(textSize / (getResources().getDisplayMetrics().scaledDensity * 1.4f));
        }
    }



    /**
     * Estimates the wrapped height as padding plus each line's glyph height plus a 25% gap after
     * every line but the first. For example, 3 lines of 20px with no padding give 60+10=70.
     */
    public int measureTextHeight(String text, float textSize, int boxWidth){
        TextPaint measurePaint = new TextPaint();
        measurePaint.set(this.getPaint());
        measurePaint.setTextSize(textSize);

        int currentPosition = 0;
        int lines = 0;

        //-- Count the lines the text wraps into
        while(currentPosition < text.length())
        {
            //-- Calculate current position
            int textLength = measurePaint.breakText(text, currentPosition, text.length(), true, boxWidth, null);
            // breakText returns 0 when not even one character fits. The rest then counts as a
            // single line, which keeps the loop advancing.
            textLength = (textLength==0) ? text.length() : textLength;

            //-- Get the substring in textLength size
            textLength = currentPosition + textLength;

            // If the line doesn't reach the end, break it at the last space
            if(textLength<text.length()){
                String sSubline = text.substring(currentPosition, textLength);
                int pos = sSubline.lastIndexOf(" ");
                pos+=1;

                // Breaks after the last space only if one exists and is not the final character.
                // For example, "ab cd" cut at "ab c" becomes "ab ", and "cd" starts the next line.
                if(pos<sSubline.length() && pos>0){
                    textLength -= sSubline.length() - pos;
                }
            }

            currentPosition = textLength;
            
            //-- add a line
            lines++;
        }
        
        
        Rect bounds = new Rect();
        // "Yy" spans ascender to descender, giving one line's height.
        measurePaint.getTextBounds("Yy", 0, 2, bounds);

        //-- Calculate the rest of spaces
        double restOfLines = (lines-1) * bounds.height() * 0.25;
        // Empty text gives 0 lines and a negative gap, clamped here, so the height is just the
        // padding.
        restOfLines = Math.max(0, restOfLines);
        
        
        int textHeight = (int) Math.floor(this.getPaddingTop() + this.getPaddingBottom() + restOfLines + (lines * bounds.height()));
        return textHeight;
    }
    
}
