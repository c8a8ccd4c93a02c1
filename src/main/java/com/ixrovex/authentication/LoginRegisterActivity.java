/*
 * Hosts register and login as two FragmentTabHost tabs and returns the outcome as the activity
 * result. The result starts as RESULT_CANCELED and becomes 1 through setResultCode when a login
 * succeeds, whether reported by LoginFragment or by a child activity's result. An optional
 * use-feature panel covers the tabs until the user chooses register, log in or no thanks.
 * LoginItems is a one-shot hand-off: it is set on creation or in displayLogin, then read and
 * cleared by LoginFragment.onResume.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.ixrovex.authentication.management.AuthManager;

public class LoginRegisterActivity extends AppCompatActivity {

	/**
	 * These indexes follow the order in which initTabs adds the tabs, and onActivityResult also
	 * matches them as request codes.
	 */
	public static final int TabRegister = 0;
	public static final int TabLogin = 1;
	/**
	 * Request code handled as a social sign-in result in onActivityResult.
	 */
	public static final int SocialLink = 2;

	private FragmentTabHost mTabHost;
	private LoginItems mLoginItems; // Set here or through displayLogin, and
									// read by LoginFragment.

	private ProgressDialog progressDialog;
	/**
	 * Mirrors the value last passed to setResult so onBackPressed can check it.
	 */
	private int resultCode = Activity.RESULT_CANCELED; // Result sent back to the
										// caller, starts as CANCELED

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResultCode(Activity.RESULT_CANCELED); // Result sent back to the
													// caller, starts as
													// CANCELED
		setContentView(R.layout.login_register);

		boolean loginOptional = getIntent().getBooleanExtra("k_login_optional", false);

		if (loginOptional) {
			// Only the message is set, so LoginFragment shows it without prefilling the email.
			mLoginItems = new LoginItems(null, null, "Create an account to access the benefits of your subscription online.");
		}

		initTabs();

		// The panel appears only when the extra is present and true.
		if (getIntent().hasExtra("k_show_use_feature") && getIntent().getExtras().getBoolean("k_show_use_feature", false)) {
			final View useFeatureView = findViewById(R.id.use_feature);
			useFeatureView.setVisibility(View.VISIBLE);
			useFeatureView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Consume long clicks on this view
					return true;
				}
			});

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ContextualTitle.ttf");
			TextView title = (TextView) findViewById(R.id.title);
			title.setTypeface(typeface);

			findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					useFeatureView.setVisibility(View.GONE);
					// Index 0 is the register tab. The panel is hidden first so the tabs become
					// reachable.
					mTabHost.setCurrentTab(0);
				}
			});

			TextView tv = (TextView) findViewById(R.id.login);
			// The font tag colours only the Log in part, and the two non-breaking spaces keep the
			// gap from collapsing.
			String text = "Already have an account?&nbsp;&nbsp;<font color='#4591B8'>Log in</font>";

			tv.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					useFeatureView.setVisibility(View.GONE);
					mTabHost.setCurrentTab(1);
				}
			});
		} else {
			// Without the panel, the k_initial_tab extra picks the tab, falling back to register
			// (0).
			int initialTab = getIntent().getIntExtra("k_initial_tab", TabRegister);
			mTabHost.setCurrentTab(initialTab);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Config.collectLifecycleData();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initTabs() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("register").setIndicator("Register"), RegisterFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("login").setIndicator("Login"), LoginFragment.class, null);
		// Runs after both tabs exist and applies the colour selector to each indicator's title
		// view.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(getResources().getColorStateList(R.color.tab_text_color_selector));
		}
	}

	/**
	 * Updating both the field and setResult keeps onBackPressed's check in step with the result
	 * actually returned.
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
		setResult(resultCode);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, such as popping a fragment, a result of 1 also finishes
		// the activity.
		if (resultCode == 1) {
			finish();
		}
	}

	public void addView(View v) {
		// Add in fade animation
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500);
		v.setAnimation(anim);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.login_register_container);
		container.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void showProgressDialog(String message) {
		// The dialog is created once and reused. A call made while it is already showing keeps the
		// earlier message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		if (!progressDialog.isShowing()) {
			progressDialog.setMessage(message);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void displayLogin(String username, String password, String message) {
		// Switches to the login tab before storing the items, and LoginFragment picks them up in
		// its onResume.
		mTabHost.setCurrentTab(1);
		mLoginItems = new LoginItems(username, password, message);
	}

	public LoginItems getLoginItems() {
		return mLoginItems;
	}

	public void setLoginItems(LoginItems mLoginItems) {
		this.mLoginItems = mLoginItems;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request codes 0 and 1 share handling: RESULT_OK sets result 1 and finishes, and 5
		// finishes with the current result. For code 2, RESULT_OK sets 1 and broadcasts, and every
		// result finishes.
		switch (requestCode) {
		case TabRegister:
		case TabLogin:
			if (resultCode == RESULT_OK) {
				setResultCode(1);
				finish();
			} else if (resultCode == 5) {
				finish();
			}
			break;
		case SocialLink:
			if (resultCode == Activity.RESULT_OK) {
				// We're successfully signed-in (with social provider)
				setResultCode(1);

				// this.resultCode is the field, now 1, because the bare name here refers to the
				// parameter.
				AuthManager.Instance.sendBroadcast(this, getIntent().getStringExtra("k_target_id"), Activity.RESULT_CANCELED, this.resultCode);
			}
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * A non-static inner class, so each instance holds a reference to the activity. Its
	 * package-private fields are read directly by LoginFragment.
	 */
	public class LoginItems {
		String username;
		String password;
		String message;

		public LoginItems(String username, String password, String message) {
			this.username = username;
			this.password = password;
			this.message = message;
		}
	}

}
