/*
 * Shows the time left until an expiration moment as two-digit days, hours, minutes and seconds,
 * each digit in its own TextView. startCountdown turns the gap between the expiration and the
 * current clock into a CountDownTimer that ticks each second. Each tick splits the remaining
 * milliseconds into units, and updateDigits animates only the digits that changed, writing the new
 * text when the animation ends. The timer is cancelled on detach and rebuilt from the stored
 * expiration on reattach, so the countdown resumes at the true remaining time.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvalor.sdk.R;

import java.util.concurrent.TimeUnit;

public class CountdownView extends LinearLayout {

    TextView daysTensView;
    TextView daysOnesView;
    TextView hoursTensView;
    TextView hoursOnesView;
    TextView minsTensView;
    TextView minsOnesView;
    TextView secsTensView;
    TextView secsOnesView;

    View spacerOne;
    View spacerTwo;
    View spacerThree;

    TextView daysLabel;
    TextView hoursLabel;
    TextView minsLabel;
    TextView secsLabel;

    /**
     * Last digit shown for each slot; -1 matches no digit, so the first update animates all eight.
     */
    int lastDaysTens = -1;
    int lastDaysOnes = -1;
    int lastHoursTens = -1;
    int lastHoursOnes = -1;
    int lastMinsTens = -1;
    int lastMinsOnes = -1;
    int lastSecsTens = -1;
    int lastSecsOnes = -1;

    private @ColorInt int mainColor;
    /**
     * Expiration moment in epoch milliseconds.
     */
    private long expirationTime;
    /**
     * Current timer; null until an expiration is first set, and replaced on each restart.
     */
    private CountDownTimer timer;

    public CountdownView(Context context) {
        super(context);
        inflateViews();
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
        // A new time cancels any running timer and starts over.
        startCountdown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if an expiration was set before, recomputing the remaining time from the
        // clock rather than resuming the cancelled timer.
        if (timer != null) {
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Stops ticks while detached so the timer does not keep updating views that are off
            // screen.
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setMainColor(@ColorInt int mainColor) {
        this.mainColor = mainColor;

        applyColor();
    }

    private void inflateViews() {
        // Inflates the clock layout into this view; every lookup below depends on its ids.
        inflate(getContext(), R.layout.countdown_clock, this);

        daysTensView = (TextView)findViewById(R.id.daysTenDigit);
        daysOnesView = (TextView)findViewById(R.id.daysOneDigit);

        hoursTensView = (TextView)findViewById(R.id.hoursTensDigit);
        hoursOnesView = (TextView)findViewById(R.id.hoursOnesDigit);

        minsTensView = (TextView)findViewById(R.id.minsTensDigit);
        minsOnesView = (TextView)findViewById(R.id.minsOnesDigit);

        secsTensView = (TextView)findViewById(R.id.secsTensDigit);
        secsOnesView = (TextView)findViewById(R.id.secsOnesDigit);

        spacerOne = findViewById(R.id.spacerOne);
        spacerTwo = findViewById(R.id.spacerTwo);
        spacerThree = findViewById(R.id.spacerThree);

        daysLabel = (TextView)findViewById(R.id.daysLabel);
        hoursLabel = (TextView)findViewById(R.id.hoursLabel);
        minsLabel = (TextView)findViewById(R.id.minsLabel);
        secsLabel = (TextView)findViewById(R.id.secsLabel);

        // Lets children such as the animated digits draw outside their own bounds.
        setClipChildren(false);
    }

    /**
     * Needs inflateViews to have run, which the constructor guarantees; every digit, label and
     * spacer gets the same color.
     */
    private void applyColor() {
        daysTensView.setTextColor(mainColor);
        daysOnesView.setTextColor(mainColor);
        daysLabel.setTextColor(mainColor);
        spacerOne.setBackgroundColor(mainColor);

        hoursTensView.setTextColor(mainColor);
        hoursOnesView.setTextColor(mainColor);
        hoursLabel.setTextColor(mainColor);
        spacerTwo.setBackgroundColor(mainColor);

        minsTensView.setTextColor(mainColor);
        minsOnesView.setTextColor(mainColor);
        minsLabel.setTextColor(mainColor);
        spacerThree.setBackgroundColor(mainColor);

        secsTensView.setTextColor(mainColor);
        secsOnesView.setTextColor(mainColor);
        secsLabel.setTextColor(mainColor);
    }

    private void startCountdown() {
        // Zero or negative when the expiration has already passed.
        long timeRemaining = expirationTime - System.currentTimeMillis();

        if (timer != null) {
            timer.cancel();
        }
        // A past expiration skips the timer and shows all zeros.
        if (timeRemaining > 0) {
            timer = new CountDownTimer(timeRemaining, TimeUnit.SECONDS.toMillis(1)){

                @Override
                public void onTick(long millisUntilFinished) {
                    // Receives the remaining milliseconds about once a second; onFinish then shows
                    // zero.
                    updateRemaining(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    updateRemaining(0L);
                }
            }.start();
        } else {
            updateRemaining(0L);
        }

    }

    /**
     * Splits milliseconds into units by removing each whole unit before taking the next; 90061000
     * ms is 1 day, leaving 3661000, which is 1 hour, then 1 minute and 1 second. Milliseconds
     * below a whole second are dropped.
     */
    private void updateRemaining(long timeRemaining) {
        long days = TimeUnit.MILLISECONDS.toDays(timeRemaining);
        timeRemaining -= TimeUnit.DAYS.toMillis(days);
        days = days % 100; // Cap at 99 days
        long hours = TimeUnit.MILLISECONDS.toHours(timeRemaining);
        timeRemaining -= TimeUnit.HOURS.toMillis(hours);
        long mins = TimeUnit.MILLISECONDS.toMinutes(timeRemaining);
        timeRemaining -= TimeUnit.MINUTES.toMillis(mins);
        long secs = TimeUnit.MILLISECONDS.toSeconds(timeRemaining);


        updateDigits(days, hours, mins, secs);
    }

    /**
     * Each unit is split into tens and ones, so 47 minutes gives 4 and 7; the stored last value is
     * updated at once, while the text changes only when the animation finishes.
     */
    private void updateDigits(long days, long hours, long mins, long secs) {
        // Days
        int digitValue = (int)(days / 10);
        if (lastDaysTens != digitValue) {
            animateDigit(daysTensView, digitValue);
            lastDaysTens = digitValue;
        }

        digitValue = (int)(days % 10) ;
        if (lastDaysOnes != digitValue) {
            animateDigit(daysOnesView, digitValue);
            lastDaysOnes = digitValue;
        }

        // Hours
        digitValue = (int)(hours / 10);
        if (lastHoursTens != digitValue) {
            animateDigit(hoursTensView, digitValue);
            lastHoursTens = digitValue;
        }

        digitValue = (int)(hours % 10) ;
        if (lastHoursOnes != digitValue) {
            animateDigit(hoursOnesView, digitValue);
            lastHoursOnes = digitValue;
        }

        // Mins
        digitValue = (int)(mins / 10);
        if (lastMinsTens != digitValue) {
            animateDigit(minsTensView, digitValue);
            lastMinsTens = digitValue;
        }

        digitValue = (int)(mins % 10) ;
        if (lastMinsOnes != digitValue) {
            animateDigit(minsOnesView, digitValue);
            lastMinsOnes = digitValue;
        }

        // Secs
        digitValue = (int)(secs / 10);
        if (lastSecsTens != digitValue) {
            animateDigit(secsTensView, digitValue);
            lastSecsTens = digitValue;
        }

        digitValue = (int)(secs % 10) ;
        if (lastSecsOnes != digitValue) {
            animateDigit(secsOnesView, digitValue);
            lastSecsOnes = digitValue;
        }


    }

    private void animateDigit(final TextView digitView, final int nextValue) {
        if (digitView != null) {
            // A fresh Animation per call, so each one carries its own listener bound to its target
            // digit.
            Animation digitCounterAnim = AnimationUtils.loadAnimation(getContext(),R.anim.countdown_digit_anim);
            if (digitCounterAnim != null) {
                digitCounterAnim.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The text is set only at the end, so the old digit stays visible while it
                        // animates.
                        digitView.setText(Integer.toString(nextValue));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                digitView.startAnimation(digitCounterAnim);
            }
        }
    }
}
