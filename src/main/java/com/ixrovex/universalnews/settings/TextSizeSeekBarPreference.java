/*
 * Provides a slider preference for the article body text size in sp, with a Georgia preview line
 * that resizes as the slider moves. The constructor reads the min, max and slider-max integer
 * resources and derives a float ratio of slider steps per sp, which both translate methods use to
 * map sizes to positions and back. onCreateView places the thumb at the stored size, and releasing
 * the thumb writes the new size on a background thread under the same key TextSizeDialog uses.
 */
package com.ixrovex.universalnews.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.ensighten.Ensighten;

/**
 * Implements the Text Size pref settings 
 */
public class TextSizeSeekBarPreference extends Preference {
	private SharedPreferences mSharedPreferences;
	private int mMinTextSize; private int mMaxTextSize; 
	private int mTextSizeRange;
	private int mSeekBarMax; //0-mSeekBarMax
	private Context mContext;
	/**
	 * Slider steps per sp, that is seekbar_max divided by (max minus min). Both translate methods
	 * depend on it, so it is set in the constructor before any view is built.
	 */
	private float mTextSizeToSeekProgressConversionRatio;
	
	public TextSizeSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Must come after mContext is assigned, because the conversion reads its resources through
		// that context.
		this.initializeConversionValues();
		this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		Ensighten.evaluateEvent(this, "onCreateView", new Object[]{parent});
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The preview font is loaded from assets again each time the preference row view is built.
		final Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Georgia.ttf");
		View rootView = li.inflate(R.layout.pref_text_size_seekbar, parent, false);
		final TextView manualFontTextView = (TextView) rootView.findViewById(R.id.tvManualFontSummary);
		manualFontTextView.setTypeface(tf);
		final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.sbTextSizeSelector);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Ensighten.evaluateEvent(this, "onStopTrackingTouch", new Object[]{seekBar});
				//store the value.
				int newValue = translateBarPositionToTextSize(seekBar.getProgress());
				// Only releasing the thumb saves the size; dragging just resizes the preview, so
				// each gesture leads to one write.
				storeInteger("prefernece_article_text_size", newValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Ensighten.evaluateEvent(this, "onStartTrackingTouch", new Object[]{seekBar});
				//nothing happens yet.
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Ensighten.evaluateEvent(this, "onProgressChanged",
						new Object[]{seekBar, new Integer(progress), new Boolean(fromUser)});
				int newValue = translateBarPositionToTextSize(seekBar.getProgress());
				manualFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, newValue);
			}
		});
		// The default is body_text_size turned from pixels into sp with scaledDensity and rounded,
		// so it is in the same unit as the stored slider value.
		int storedTextSizeValue = mSharedPreferences.getInt("prefernece_article_text_size", Math.round(mContext.getResources().getDimension(R.dimen.body_text_size) / mContext.getResources().getDisplayMetrics().scaledDensity));
		int valueConvertedToProgress = translateTextSizeToSeekBarPosition(storedTextSizeValue);
		// setProgress clamps to the bar's range, so a stored size outside min..max pins the thumb
		// at an end. The call triggers onProgressChanged only when the progress changes, so the
		// preview is also sized here.
		seekBar.setProgress(valueConvertedToProgress);
		manualFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, translateBarPositionToTextSize(seekBar.getProgress()));
		return rootView;
	}
	
	private void initializeConversionValues(){
		Ensighten.evaluateEvent(this, "initializeConversionValues", null);
		
		this.mMinTextSize = mContext.getResources().getInteger(R.integer.min_text_Size);
		//TODO: get result from float
		this.mMaxTextSize = mContext.getResources().getInteger(R.integer.max_text_Size);
		//TODO: get result from float
		this.mSeekBarMax = mContext.getResources().getInteger(R.integer.seekbar_max);
		// max_text_Size must differ from min_text_Size, or the ratio below divides by zero.
		this.mTextSizeRange = mMaxTextSize - mMinTextSize;
		// Divided as floats, as in TextSizeDialog.
		this.mTextSizeToSeekProgressConversionRatio = (float) mSeekBarMax/mTextSizeRange;
	}
	
	private int translateTextSizeToSeekBarPosition(int textSize){
		Ensighten.evaluateEvent(this, "translateTextSizeToSeekBarPosition", new Object[]{new Integer(textSize)});
		// The cast drops any fraction of the scaled result. With min 12 and ratio 5, size 18 gives
		// position 30.
		float baseLineDIfference = textSize - mMinTextSize;
		return  (int)(mTextSizeToSeekProgressConversionRatio * baseLineDIfference);
	}
	
	private int translateBarPositionToTextSize(int seekBarPositon){
		Ensighten.evaluateEvent(this, "translateBarPositionToTextSize", new Object[]{new Integer(seekBarPositon)});
		// Truncates instead of rounding. With min 12 and ratio 5, position 33 gives 6.6 + 12 =
		// 18.6, which becomes 18.
		return (int) ((seekBarPositon/mTextSizeToSeekProgressConversionRatio) + mMinTextSize);
	}
	
	private void storeInteger(final String key, final int value) {
		Ensighten.evaluateEvent(this, "storeInteger", new Object[]{key, new Integer(value)});
		// code to store int in SharedPreferences
		new Thread(new Runnable() {
			public void run() {
				Ensighten.evaluateEvent(this, "run", null);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt(key, value);
				editor.commit();// save immediately
			}
		}).start();

	}

}
