/*
 * Builds a small rounded white dialog in code that shows a title under one of three indicators: an
 * error image, a success image or a spinning progress bar. onCreate creates all three hidden,
 * finds them again by fixed ids, then applies the stored title and alert type. Before onCreate,
 * setTitleText and the constructor's type are only recorded. changeAlertType later hides every
 * indicator and shows the one for the new type; NORMAL_TYPE or any unknown value shows none.
 */
package com.syrodex.sdk.adissue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodex.sdk.RFMPvtUtils;

public class AdIssueReportProgressDialog extends Dialog {

	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final String ERROR_IMAGE = "bitmaps/error";
	public static final int SUCCESS_TYPE = 2;
	public static final String SUCCESS_IMAGE = "bitmaps/mark";
	public static final int PROGRESS_TYPE = 5;

	private TextView titleView;
	private String titleText;
	private View contentView;

	private ImageView errorImage;
	private ImageView successImage;
	private ProgressBar progressBar;

	private int alertType;

	/**
	 * Fixed view ids that onCreate uses to find the views again with findViewById, so they must
	 * stay distinct from each other.
	 */
	private final int errorImageId = 1001;
	private final int successImageId = 1002;
	private final int progressBarId = 1003;
	private final int titleViewId = 1004;

	public AdIssueReportProgressDialog(Context context,int alertType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the rounded card drawn in onCreate visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		this.alertType = alertType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		float density = getDensity();

		// Both gradient colors are opaque white, so this is a plain white fill whose only effect
		// beyond color is the 10 px rounded corners.
		GradientDrawable grad = new GradientDrawable(Orientation.BOTTOM_TOP,new int[] { 0xFFFFFFFF, 0xFFFFFFFF });
		grad.setShape(GradientDrawable.RECTANGLE);
		grad.setCornerRadius(10.0F);

		LinearLayout.LayoutParams params = null;

		LinearLayout layout = new LinearLayout(getContext());
		layout.setBackgroundDrawable(grad);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Sizes are in dp scaled by density; at density 2.0 the padding is 24 px and the card is
		// 440 px wide.
		int p = (int) (12 * density);
		layout.setPadding(p, p, p, p);
		params = new LinearLayout.LayoutParams((int) (220 * density),LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		titleView = new TextView(getContext());
		titleView.setId(titleViewId);
		titleView.setLayoutParams(titleParams);
		// This placeholder stays only when no title was set, since setTitleText below ignores
		// null.
		titleView.setText("title");
		titleView.setTextSize(19);
		titleView.setTextColor(Color.BLACK);

		View indicator = null;

		indicator = createIndicator(ERROR_TYPE);
		layout.addView(indicator);

		indicator = createIndicator(SUCCESS_TYPE);
		layout.addView(indicator);

		indicator = createIndicator(PROGRESS_TYPE);
		layout.addView(indicator);

		layout.addView(titleView);

		setContentView(layout, params);

		contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		titleView = (TextView) findViewById(titleViewId);
		errorImage = (ImageView) findViewById(errorImageId);
		successImage = (ImageView) findViewById(successImageId);
		progressBar = (ProgressBar) findViewById(progressBarId);
		setTitleText(titleText);
		// Passing true skips hideIndicators, because every indicator was just created hidden.
		setAlertType(alertType, true);
	}

	/**
	 * Error and success types give an ImageView with its own bitmap and id, and the progress type
	 * gives a ProgressBar. Each is 45 dp square with a 5 dp top margin and starts hidden, so at
	 * density 2.0 it is 90 px square. Any other type returns null.
	 */
	private View createIndicator(int pType) {

		int size = (int) (45 * getDensity());

		ImageView image = null;
		ProgressBar pImage = null;
		View indicator = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = (int) (5 * getDensity());
		switch (pType) {
		case ERROR_TYPE:
		case SUCCESS_TYPE:
			image = new ImageView(getContext());
			indicator = image;
			if (pType == ERROR_TYPE) {
				image.setId(errorImageId);
				image.setImageBitmap(RFMPvtUtils.getBitmap(getContext(), ERROR_IMAGE,false));
			} else {
				image.setId(successImageId);
				image.setImageBitmap(RFMPvtUtils.getBitmap(getContext(), SUCCESS_IMAGE,false));
			}
			image.setLayoutParams(params);
			image.setScaleType(ScaleType.CENTER);
			image.setVisibility(View.GONE);
			break;
		case PROGRESS_TYPE:
			pImage = new ProgressBar(getContext());
			indicator = pImage;
			pImage.setId(progressBarId);
			pImage.setLayoutParams(params);
			pImage.setVisibility(View.GONE);
			break;
		}

		return indicator;
	}

	private float getDensity(){
		return getContext().getResources().getDisplayMetrics().density;
	}
	 
	private void hideIndicators() {
		errorImage.setVisibility(View.GONE);
		successImage.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Before onCreate, contentView is null, so only the type is stored and onCreate applies it
	 * later.
	 */
	private void setAlertType(int alertType, boolean first) {
		this.alertType = alertType;
		if (contentView != null) {
			if(!first){
				hideIndicators();	
			}
			switch (this.alertType) {
			case ERROR_TYPE:
				errorImage.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_TYPE:
				successImage.setVisibility(View.VISIBLE);
				break;
			case PROGRESS_TYPE:
				progressBar.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public int getAlerType() {
		return alertType;
	}

	public void changeAlertType(int alertType) {
		setAlertType(alertType, false);
	}

	public String getTitleText() {
		return titleText;
	}

	/**
	 * Returns this for chaining. The view is updated only once it exists; otherwise onCreate
	 * applies the stored text.
	 */
	public AdIssueReportProgressDialog setTitleText(String titleText) {
		this.titleText = titleText;
		if (titleView != null && titleText != null) {
			titleView.setText(this.titleText);
		}
		return this;
	}

	/**
	 * Calls dismiss directly and bypasses Dialog's own cancel step, so a cancel listener set on
	 * this dialog is not notified, including when the user presses back.
	 */
	@Override
	public void cancel() {
		super.dismiss();
	}
}
