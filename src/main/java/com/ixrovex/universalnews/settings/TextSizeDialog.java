package com.ixrovex.universalnews.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dialog for choosing the article text size. The checkbox and slider write to SharedPreferences as
 * soon as they change, not on OK. Cancel writes back the values read when the dialog was built.
 * The host receives both button events through NoticeDialogListener.
 */
public class TextSizeDialog extends DialogFragment {
	
	private static final ExecutorService PREF_WRITER = Executors.newSingleThreadExecutor();
	private SharedPreferences mSharedPreferences;
	private int mMinTextSize; private int mMaxTextSize; 
	private int mTextSizeRange;
	private int mSeekBarMax; //0-mSeekBarMax
	private Context mContext;
	/**
	 * Slider steps per sp, set in initializeConversionValues.
	 */
	private float mTextSizeToSeekProgressConversionRatio;
	/**
	 * Size read when the dialog is built. Cancel writes it back, because the slider has already
	 * saved its own value by then.
	 */
	private int initialFontSize;
	/** The initial selection of Text Size presence (ticked or not)*/
	private boolean initialSelection;
	
	/* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }
    /**
     * Listener to handle  positive and negative button clicks.
     */
    private NoticeDialogListener mListener;
    
	/**
     * Use this factory method to create a new instance of this dialog fragment
     * using the provided parameters
     * @param  listener The listener for communicating events to the activity that created the dialog
     * and the context that should be used for resource access.
     * @param context The context 
     * @return A new instance of {@link TextSizeDialog}
     */
    public static TextSizeDialog newInstance(Context context, NoticeDialogListener listener) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.settings.TextSizeDialog", "newInstance",
                new Object[]{context, listener});
        // onCreateDialog reads every one of these fields. A dialog the framework rebuilds through
        // the bare constructor gets them again in onAttach, from its host activity.
        TextSizeDialog frag = new TextSizeDialog();
        frag.mContext = context;
        frag.mListener = listener;
        frag.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Needs mContext set first, since it reads the size limits from resources.
        frag.initializeConversionValues();
        return frag;
    }
    

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Ensighten.evaluateEvent(this, "onCreateDialog", new Object[]{savedInstanceState});
		// The default is the body size in sp, as the slider stores it. The literal key is shared
		// with TextSizeSeekBarPreference and must match it exactly.
		this.initialFontSize = mSharedPreferences.getInt("prefernece_article_text_size", Math.round(mContext.getResources().getDimension(R.dimen.body_text_size) / mContext.getResources().getDisplayMetrics().scaledDensity));
		this.initialSelection = mSharedPreferences.getBoolean(mContext.getResources().getString(R.string.pref_key_text_size), true);
		// Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_text_size_dialog, null);

        final TextView manualFontTextView = (TextView) rootView.findViewById(R.id.tvManualFontSummary);
        final TextView tvSmallA = (TextView)rootView.findViewById(R.id.tvSmallA);
        final TextView tvLargeA = (TextView)rootView.findViewById(R.id.tvLargeA);
        final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.sbTextSizeSelector);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Ensighten.evaluateEvent(this, "onStopTrackingTouch", new Object[]{seekBar});
				//store the value.
				int newValue = translateBarPositionToTextSize(seekBar.getProgress());
				// Saved only when the drag ends, so intermediate positions are never written.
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
				// Preview only. Nothing is stored here, so setProgress calls made in code also
				// resize the summary.
				manualFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, newValue);
			}
		});
		
		//Set the progress to the current preferred value of Text Size
		seekBar.setProgress(translateTextSizeToSeekBarPosition(initialFontSize));
		
		
		//initialize the Check Box
        final CheckBox opt = (CheckBox) rootView.findViewById(R.id.systemTextOptionCheck);
        
        opt.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Ensighten.evaluateEvent(this, "onCheckedChanged", new Object[]{buttonView, new Boolean(isChecked)});
				//store the new option of tick
				storeBoolean(mContext.getResources().getString(R.string.pref_key_text_size), isChecked);
				//Disable Seek Bar settings
				seekBar.setEnabled(!isChecked);
				//summary text
				manualFontTextView.setEnabled(!isChecked);
				//Small A
				tvSmallA.setEnabled(!isChecked);
				//Large a
				tvLargeA.setEnabled(!isChecked);
				// On re-enabling, the slider is reloaded from the stored size. The preview then
				// shows the saved value rather than the last position on screen.
				if (seekBar.isEnabled()) {//they both have the same enabled value;
					int storedTextSizeValue = mSharedPreferences.getInt("prefernece_article_text_size", Math.round(mContext.getResources().getDimension(R.dimen.body_text_size) / mContext.getResources().getDisplayMetrics().scaledDensity));
					int valueConvertedToProgress = translateTextSizeToSeekBarPosition(storedTextSizeValue);
					seekBar.setProgress(valueConvertedToProgress);
				}
				
			}
		});
        
        // The listener is attached before this call so that it can run here. CompoundButton only
        // notifies when the checked state actually changes.
        opt.setChecked(initialSelection);
        
        
        // Set the layout for the dialog
        builder.setView(rootView)
        // Add action buttons
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       Ensighten.evaluateEvent(this, "onClick", new Object[]{dialog, new Integer(id)});
                       // Send the positive button event back to the host activity
                       mListener.onDialogPositiveClick(TextSizeDialog.this);
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   // Changes were already saved while the dialog was open, so cancelling writes
                   // both initial values back in onCancel before the host is told.
                   public void onClick(DialogInterface dialog, int id) {
                       Ensighten.evaluateEvent(this, "onClick", new Object[]{dialog, new Integer(id)});
                       TextSizeDialog.this.getDialog().cancel();
                   }
               });      
        return builder.create();
	}
	
	/**
	 * Maps a size to a slider position: (size - min) * ratio, truncated. With min 12 and ratio 5,
	 * size 18 gives (18 - 12) * 5 = 30.
	 */
	private int translateTextSizeToSeekBarPosition(int textSize){
		Ensighten.evaluateEvent(this, "translateTextSizeToSeekBarPosition", new Object[]{new Integer(textSize)});
		float baseLineDifference = textSize - mMinTextSize;
		return  (int)(mTextSizeToSeekProgressConversionRatio * baseLineDifference);
	}
	
	/**
	 * Inverse mapping, rounded to the nearest size. With min 12 and ratio 5, position 30 gives 18 and
	 * position 33 gives 6.6 + 12 = 18.6, so 19.
	 */
	private int translateBarPositionToTextSize(int seekBarPositon){
		Ensighten.evaluateEvent(this, "translateBarPositionToTextSize", new Object[]{new Integer(seekBarPositon)});
		return Math.round((seekBarPositon/mTextSizeToSeekProgressConversionRatio) + mMinTextSize);
	}
	
	
	/**
	 * commit runs on a single background thread so the disk write does not block the UI thread.
	 * Calls are queued there in the order they are made.
	 */
	private void storeInteger(final String key, final int value) {
		Ensighten.evaluateEvent(this, "storeInteger", new Object[]{key, new Integer(value)});
		// code to store int in SharedPreferences
		PREF_WRITER.execute(new Runnable() {
			public void run() {
				Ensighten.evaluateEvent(this, "run", null);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt(key, value);
				editor.commit();// save immediately
			}
		});

	}

	private void storeBoolean(final String key, final boolean value) {
		Ensighten.evaluateEvent(this, "storeBoolean", new Object[]{key, new Boolean(value)});
		// code to store boolean in SharedPreferences
		PREF_WRITER.execute(new Runnable() {
			public void run() {
				Ensighten.evaluateEvent(this, "run", null);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(key, value);
				editor.commit();// save immediately
			}
		});
	}
	
	/**
	 * max_text_Size must differ from min_text_Size.
	 */
	private void initializeConversionValues(){
		Ensighten.evaluateEvent(this, "initializeConversionValues", null);
		
		this.mMinTextSize = mContext.getResources().getInteger(R.integer.min_text_Size);
		//TODO: get result from float
		this.mMaxTextSize = mContext.getResources().getInteger(R.integer.max_text_Size);
		//TODO: get result from float
		this.mSeekBarMax = mContext.getResources().getInteger(R.integer.seekbar_max);
		this.mTextSizeRange = mMaxTextSize - mMinTextSize;
		// Divided as floats, so the slider's end is max_text_Size: 100 / 18 gives 5.56, not 5.
		this.mTextSizeToSeekProgressConversionRatio = (float) mSeekBarMax/mTextSizeRange;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		//restore default value.
		storeBoolean(mContext.getResources().getString(R.string.pref_key_text_size), initialSelection);
		storeInteger("prefernece_article_text_size", initialFontSize);
		mListener.onDialogNegativeClick(TextSizeDialog.this);
	}

	/**
	 * The lifecycle overrides below only report the call to Ensighten and then defer to the
	 * superclass.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{savedInstanceState});
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
				new Object[]{new Integer(requestCode), new Integer(resultCode), data});
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});
		super.onAttach(activity);
		if (mContext == null) {
			mContext = activity;
			mListener = (NoticeDialogListener) activity;
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			initializeConversionValues();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});
		super.onCreate(savedInstanceState);
		Ensighten.processView(this, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView", new Object[]{inflater, container, savedInstanceState});
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDetach", null);
		super.onDetach();
	}

	@Override
	public void onPause() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);
		super.onPause();
		Ensighten.processView(this, "onPause");
	}

	@Override
	public void onResume() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);
		super.onResume();
		Ensighten.processView(this, "onResume");
	}

	@Override
	public void onStart() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);
		super.onStart();
		Ensighten.processView(this, "onStart");
	}

	@Override
	public void onStop() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);
		super.onStop();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{savedInstanceState});
		super.onViewStateRestored(savedInstanceState);
		Ensighten.processView(this, "onViewStateRestored");
	}
	
}
