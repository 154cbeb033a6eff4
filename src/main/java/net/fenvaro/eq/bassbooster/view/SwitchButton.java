/*
 * Implements an image toggle that swaps between an "on" and an "off" drawable. Each touch release
 * flips isChecked, notifies the listener and, when enabled, writes the state to SharedPreferences.
 * The state is read back from preferences at construction if XML attributes turn saving on and
 * give a key. onDraw picks the image from the current state.
 */
package net.fenvaro.eq.bassbooster.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import audio.sound.effect.bass.virtrualizer.equalizer.R;

public class SwitchButton extends AppCompatImageView implements View.OnTouchListener{
    /**
     * The only state that decides which image is drawn; onTouch flips it, and setIsShow or the
     * saved preference set it.
     */
    public boolean isChecked;
    public int onResId;
    public int offResId;
    /**
     * The width and height are filled from the decoded "on" image only when XML attributes are
     * present.
     */
    public int onBitmapWidth;
    public int onBitmapHeight;
    public Context context;

    public SharedPreferences preferences;
    /**
     * Name of the SharedPreferences file; init reads it once, so changing it later leaves the open
     * preferences unchanged.
     */
    public String preferenceName = "setting_preference";
    public String preferenceTitle = "preference_title";
    public boolean savePreference = false;

    public OnChangeListener listener = null;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setOnBitmap(int onResId) {
        this.onResId = onResId;
        invalidate();
    }

    public void setOffBitmap(int offResId) {
        this.offResId = offResId;
        invalidate();
    }

    public void setOnchangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onTouch saves only if preferences is also non-null, and only init opens it.
     */
    public void setSavePreference(boolean savePreference) {
        this.savePreference = savePreference;
    }

    /**
     * Despite its name, this sets the preferences file name, not the key.
     */
    public void setSavePreferenceTitle(String name) {
        preferenceName = name;
    }

    public void setPreferenceTitle(String title) {
        preferenceTitle = title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Sets the state and redraws without calling the listener or saving.
     */
    public void setIsShow(boolean show) {
        isChecked = show;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Stops scrolling parents from taking over the gesture, so the ACTION_UP that toggles
        // still reaches this view.
        getParent().requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // The state flips once per finger release, and the listener sees the new value before
            // it is saved.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isChecked = !isChecked;

                if (listener != null) {
                    listener.onChanged(isChecked);
                }

                if (savePreference && preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(preferenceTitle, isChecked);
                    editor.apply();
                }
            }

            // Runs on every touch event, so onDraw reapplies the image that matches the state.
            invalidate();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Consumes every event; without this, later events such as ACTION_UP would not arrive.
        return true;
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchButton);
            // Uses the default on/off drawables when the attributes are not set; a missing key
            // attribute leaves preferenceTitle null.
            onResId = typedArray.getResourceId(R.styleable.SwitchButton_sb_on_image, R.mipmap.home_button1_open);
            offResId = typedArray.getResourceId(R.styleable.SwitchButton_sb_off_image, R.mipmap.home_button_no);
            savePreference = typedArray.getBoolean(R.styleable.SwitchButton_sb_save_preference, false);
            preferenceTitle = typedArray.getString(R.styleable.SwitchButton_sb_preference_key);
            typedArray.recycle();

            // Decoded only to read its size, then recycled straight away.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), onResId);
            onBitmapWidth = bitmap.getWidth();
            onBitmapHeight = bitmap.getHeight();
            bitmap.recycle();
        }

        this.context = context;

        setOnTouchListener(this);

        // Restores the saved state, which is true when nothing is stored; this needs saving turned
        // on and a non-empty key.
        if (savePreference && preferenceTitle != null && !preferenceTitle.isEmpty()) {
            preferences = this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            isChecked = preferences.getBoolean(preferenceTitle, true);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Sets the image resource on each draw; a resource id of 0 leaves the current image in
        // place.
        if (isChecked) {
            if (onResId != 0) {
                setImageResource(onResId);
            }
        } else {
            if (offResId != 0) {
                setImageResource(offResId);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // ----------- internal interface ---------------
    public interface OnChangeListener {
        /**
         * Receives the new state right after a touch toggles it.
         */
        void onChanged(boolean isShow);
    }
}
