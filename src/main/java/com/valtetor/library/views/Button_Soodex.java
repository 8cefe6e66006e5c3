/*
 * A Button that shrinks while pressed: on touch-down it lowers the text size, switches to the
 * pressed text color and reduces its layout width and height to 90%, and on touch-up or cancel it
 * puts them back. The sizes are recorded lazily on the first touch or state change, because the
 * view has no size until it is laid out. Only the attribute constructor reads XML settings
 * (typeface, pressed and disabled colors, changeSizePressed, forceTextFit) before init() derives
 * colors and text sizes from them. With forceTextFit, a bisection search fits the text to the
 * current width.
 */
package com.valtetor.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valtetor.library.FontLoader;
import com.valtetor.res.R;

public class Button_Soodex extends Button implements View.OnTouchListener {

	/**
	 * Text sizes are in pixels; init() replaces both defaults with the real text size and 90% of
	 * it.
	 */
	private float defaultTextSize = 15.0f;
	private float pressedTextSize = 11.0f;
	/**
	 * A zero originalWidth means the sizes are not recorded yet, and each state method checks it
	 * before using them.
	 */
	private int originalWidth = 0;
	private int pressedWidth = 0;
	private int originalHeight = 0;
	private int pressedHeight = 0;
	private int normalTextColor = Color.BLACK;
	private int pressedTextColor = Color.BLACK;
	private int disabledTextColor = Color.BLACK;
	private boolean changeSizePressed = true;
	private boolean forceTextFit = false;
    private String typefaceName;
    private String textColorPressedName;
    private String textColorDisabledName;
    private String tag2;
    private Paint measurePaint;

	public Button_Soodex(Context context, AttributeSet attrs) {
        super(context, attrs);
		// In the layout editor nothing is set up, including the touch listener.
		if(!isInEditMode()){
			
			//-- Read atributtes from xml
	         TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button_Soodex);
             typefaceName = a.getString(R.styleable.Button_Soodex_typeface);
             textColorPressedName = a.getString(R.styleable.Button_Soodex_textColorPressed);
             textColorDisabledName = a.getString(R.styleable.Button_Soodex_textColorDisabled);
             changeSizePressed = a.getBoolean(R.styleable.Button_Soodex_changeSizePressed, true);
             forceTextFit = a.getBoolean(R.styleable.Button_Soodex_forceTextFit, false);
	         a.recycle();

            //-- Initialize paint
             if(forceTextFit){
                 measurePaint = new Paint();
                 measurePaint.set(getPaint());
             }

             //-- initialize the button Soodex
             init(context);

             //-- Set textColor Enabled or disabled
            setEnabledColor(isEnabled());
		}
    }

    /**
     * No attributes are read here, so colors stay black, changeSizePressed stays true and
     * forceTextFit stays false.
     */
    public Button_Soodex(Context context) {
        super(context);
        init(context);
    }

    public Button_Soodex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
     }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);

        // Clearing the sizes makes the next touch or state change measure the view again.
        originalWidth = 0;
        pressedWidth = 0;
        originalHeight = 0;
        pressedHeight = 0;
    }

    /**
     * Unparseable color strings fall back to black; the normal color is the default color of the
     * current text color list.
     */
    private void init(Context context){
        this.setOnTouchListener(this);

        //-- Typeface
         if (typefaceName != null && !isInEditMode()) {
             Typeface tf = FontLoader.load(context, typefaceName);
             if(tf!=null){
                this.setTypeface(tf);
             }
         }

        //-- Pressed Color
        if(textColorPressedName!=null && textColorPressedName!=""){
            try{
                pressedTextColor = Color.parseColor(textColorPressedName);
            }catch(Exception ex){
                pressedTextColor = Color.BLACK;
            }
        }

        //-- Disabled Color
        if(textColorDisabledName!=null && textColorDisabledName!=""){
            try{
                disabledTextColor = Color.parseColor(textColorDisabledName);
            }catch(Exception ex){
                disabledTextColor = Color.BLACK;
            }
        }

        try{
            normalTextColor = this.getTextColors().getDefaultColor();
        }catch(Exception ex){
            normalTextColor = Color.BLACK;
        }

        //-- Default text size
        this.defaultTextSize = this.getTextSize();
        // For example, a 20 px text gives an 18 px pressed size.
        this.pressedTextSize = (float) (defaultTextSize*0.90);

    }

    /**
     * Width comes from the given view and height from this button, with 10% taken off and
     * truncated: 155 px becomes 139 px.
     */
    private void saveOriginalSize(View view)
    {
        originalWidth = view.getWidth();
        pressedWidth = (int) (originalWidth - (originalWidth*0.10));

        originalHeight = this.getHeight();
        pressedHeight = (int) (originalHeight - (originalHeight*0.10));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(!changeSizePressed)
        {
            return false;
        }


        if(originalWidth==0)
        {
            saveOriginalSize(view);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            applyPressedState(view);
        }
        else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            applyNormalState(view);
        }

        return false;
    }

	@Override
    public void setEnabled(boolean enabled){
    	// Restoring the normal state first means a button disabled while pressed gets its full
    	// size back.
    	if(isShown()){
    		applyNormalState(this);
    	}
    	setEnabledColor(enabled);
    	super.setEnabled(enabled);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(forceTextFit){
            // The default size is the upper bound, so the text only shrinks below it.
            fitTextToWidth(w, defaultTextSize);
        }

    }
    private void setEnabledColor(boolean enabled){
    	if(enabled){
    		setTextColor(normalTextColor);
    	}else{
    		setTextColor(disabledTextColor);
    	}
    }
    
    

	/**
	 * The view is cast to Button; onTouch passes this button, and setEnabled passes this.
	 */
	private void applyPressedState(View view)
	{
        //-- Save original size if necessary
		if(originalWidth==0)
		{
			saveOriginalSize(view);
		}

        //-- Set pressed text size
		if(forceTextFit){
            fitTextToWidth(pressedWidth, pressedTextSize);
        }else{
            ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, pressedTextSize);
        }

        //-- Set color to pressed state
        ((Button) view).setTextColor(pressedTextColor);

        //-- Set height
        ((Button) view).setHeight(this.getHeight() - 10);

        //-- Set pressed size
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = pressedWidth;
        layoutParams.height = pressedHeight;
        view.setLayoutParams(layoutParams);
	}

    /**
     * Nothing is restored while the recorded sizes are zero, for example before the first layout;
     * originalWidth stays zero, so the next call measures again.
     */
    private void applyNormalState(View view){


        //-- Check if original view size has been saved
        if(originalWidth==0)
        {
            saveOriginalSize(view);
        }

        //-- check if original size has been saved
        if(originalWidth>0 && originalHeight>0)
        {

            if(forceTextFit){
                fitTextToWidth(originalWidth, defaultTextSize);
            }else{
                //-- Set default text size
                ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }

            //-- Set normal text color
            ((Button) view).setTextColor(normalTextColor);



            //-- Set old height
            ((Button) view).setHeight(this.getHeight() + 10);


            //-- Set old size
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = originalWidth;
            layoutParams.height = originalHeight;
            view.setLayoutParams(layoutParams);
        }
	}


    /**
     * Searches between 2 px and textSize until the range is at most 0.5 px, then keeps the lower
     * bound, the largest tried size that measured narrower than the target. If width grows in
     * proportion to size and 20 px text is 130 px wide against a 100 px target, the tries 11,
     * 15.5, 13.25, 14.375, 14.9375 and 15.21875 end at 15.21875 px.
     */
    private void fitTextToWidth(int width, float textSize) {

        // An empty width, such as before layout, leaves the text size alone.
        if(getText()==null || width<=0)
        {
            return;
        }

        // Padding is taken off so only the text area counts.
        int targetWidth = width - this.getPaddingLeft() - this.getPaddingRight();
        float maxTextSize = textSize;
        float minTextSize = 2;


        //-- Save the  paint from the original text view
        measurePaint.set(this.getPaint());

        //-- Modify text size in paint
        measurePaint.setTextSize(textSize);

        //-- Calculate current text width
        String text = getText().toString();
        float textWidth = measurePaint.measureText(text);

        //-- If Text is too small, increase textSize, else decrease
        if(textWidth>= targetWidth){
            //-- Calculate X and change textSize
            float xTextSize = (maxTextSize+minTextSize)/ 2;
            while(maxTextSize-minTextSize > 0.5f){
                //-- Set text size to calculate
                measurePaint.setTextSize(xTextSize);

                //-- Check current width against needed
                float currentWidth = measurePaint.measureText(getText().toString());

                if(currentWidth>= targetWidth){
                    maxTextSize = xTextSize;
                }else{
                    minTextSize = xTextSize;
                }

                //-- New calculation of textSize centered
                xTextSize = (maxTextSize+minTextSize)/2;
            }//while

            //-- Set new textSize
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }else{
            //-- Set new textSize only if changed
            if(this.getTextSize() != measurePaint.getTextSize()){
                // Setting the size only when it differs avoids a needless text relayout.
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, measurePaint.getTextSize());
            }

        }


    }

    /**
     * A second string tag kept apart from the View's own tag.
     */
    public void setTag2(String value){
        tag2 = value;
    }

    public String getTag2(){
        return tag2;
    }
}
