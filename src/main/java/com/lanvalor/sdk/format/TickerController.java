/*
 * Drives a ticker ad's intro and outro animations from container visibility callbacks. Full
 * visibility starts an intro that grows the ribbon from zero to its measured width over 500 ms.
 * Partial visibility, with the background's top below mid-screen, starts an outro that shrinks the
 * ribbon back. On each frame the ribbon width becomes a fraction of the full width, and that
 * fraction sets the alpha of the text, button, countdown and mask, plus the zoom and blur of the
 * background image. animationState, set by the animator listeners, keeps an animation from
 * restarting while it runs or after it has finished in the same direction.
 */
package com.lanvalor.sdk.format;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.CountdownPresenter;
import com.lanvalor.sdk.mantis.ImageView;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.RibbonPresenter;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.mantis.ViewUtils;
import com.lanvalor.sdk.util.YMLogger;

public class TickerController implements ContainerPresenter.VisibilityListener{

  /**
   * Keeps the presenters for later use. Views are read from them each time they are needed, and
   * applyAlpha skips any presenter whose view is null.
   */
  public TickerController(ImageViewPresenter backgroundImagePresenter, ContainerPresenter imageMaskPresenter, RibbonPresenter ribbonPresenter,
                          TextPresenter titlePresenter, TextPresenter descriptionPresenter, ButtonPresenter
                              ctaPresenter, CountdownPresenter countdownClockPresenter) {

    this.backgroundPresenter = backgroundImagePresenter;
    this.maskPresenter = imageMaskPresenter;
    this.ribbonPresenter = ribbonPresenter;
    this.titlePresenter = titlePresenter;
    this.descriptionPresenter = descriptionPresenter;
    this.ctaPresenter = ctaPresenter;
    this.countdownPresenter = countdownClockPresenter;
    this.isInitialized = false;
  }

  ImageViewPresenter backgroundPresenter;
  ContainerPresenter maskPresenter;
  RibbonPresenter
      ribbonPresenter;
  TextPresenter titlePresenter;
  TextPresenter descriptionPresenter;
  ButtonPresenter ctaPresenter;
  CountdownPresenter countdownPresenter;
  boolean isInitialized;
  ValueAnimator animator;
  /**
   * Starts as OUTRO_ANIMATED, so the first callback can only start an intro. This is what lets
   * fullWidth be measured before any outro reads it.
   */
  private AnimationState animationState = AnimationState.OUTRO_ANIMATED;

  /**
   * Example: a 100/100 callback starts the intro once. A later 100/60 callback starts the outro
   * only if the background's top is below half the display height, such as 1200 on a 1920-high
   * display. A ticker leaving past the top edge therefore stays expanded.
   */
  @Override public void onVisibilityChanged(int widthPercentage, int heightPercentage) {

    if (widthPercentage == 100 && heightPercentage == 100
        && animationState != AnimationState.INTRO_ANIMATED
        && animationState != AnimationState.INTRO_ANIMATING) {
      startIntro();
    } else if ((widthPercentage < 100 || heightPercentage < 100)
        && animationState != AnimationState.OUTRO_ANIMATED
        && animationState != AnimationState.OUTRO_ANIMATING) {

      // getLocationInWindow fills x at index 0 and y at index 1, and only y is compared.
      int[] position = new int[2];
      backgroundPresenter.getView().getLocationInWindow(position);
      if (position[1] > DisplaySettings.getInstance().getHeight() / 2f) {
        startOutro();
      }
    }
  }

  enum AnimationState {
    INTRO_ANIMATING, INTRO_ANIMATED, OUTRO_ANIMATING, OUTRO_ANIMATED
  }

  /**
   * Stops the running animation before a new one replaces animator. The cancel callbacks are
   * empty, so animationState changes only through the next animation's start callback.
   */
  private void cancelAnimation() {
    if (animator != null) {
      animator.cancel();
    }
  }

  /**
   * Example: value 0.5 sets the countdown, title, description and button alpha to 0.5 and the mask
   * alpha to 0.25, so the mask never goes past half opacity.
   */
  private void applyAlpha(float value) {
    if (countdownPresenter.getView() != null) {
      countdownPresenter.getView().setAlpha(value);
    }
    if (maskPresenter.getView() != null) {
      maskPresenter.getView().setAlpha(.5f * value);
    }
    if (descriptionPresenter.getView() != null) {
      descriptionPresenter.getView().setAlpha(value);
    }
    if (titlePresenter.getView() != null) {
      titlePresenter.getView().setAlpha(value);
    }
    if (ctaPresenter.getView() != null) {
      ctaPresenter.getView().setAlpha(value);
    }
  }

  /**
   * The background bitmap as first loaded. Every frame zooms and blurs from this source instead of
   * from the previous frame's output.
   */
  Bitmap originalBitmap;

  /**
   * Example: value 1.0 passes zoom 0.10 and radius 2 and sets mask alpha 0.5. Value 0.4 gives
   * 0.04, radius 0 after int truncation, and 0.2. The method returns early when the image view or
   * the source bitmap is missing, leaving the image and mask alone.
   */
  private void applyZoomBlur(float value) {

    loadOriginalBitmap();

    ImageView imageView = (ImageView) backgroundPresenter.getView();

    if (imageView == null || originalBitmap == null) {
      return;
    }

    float zoomPercentage = (.10f * value);
    Bitmap adjustedBitmap = ViewUtils.zoomBitmap(originalBitmap, zoomPercentage);
    int blurRadius = (int) (2 * value);
    adjustedBitmap = ViewUtils.downscale(adjustedBitmap, blurRadius);
    float brightness = (.5f * value);
    // This sets the same mask alpha that applyAlpha has just set, since both use half the value.
    maskPresenter.getView().setAlpha(brightness);
    imageView.setImageBitmap(adjustedBitmap);
  }

  /**
   * Loads the bitmap only once. If the view is not an ImageView holding a BitmapDrawable, the
   * exception is logged, originalBitmap stays null, and the next frame tries again.
   */
  private void loadOriginalBitmap() {

    if (originalBitmap == null) {
      try {
        originalBitmap = ((BitmapDrawable) ((ImageView) backgroundPresenter.getView())
            .getDrawable()).getBitmap();
      } catch (Exception e) {
        YMLogger.d("TickerController", "Error initializing original Bitmap");
      }
    }
  }

  private void startIntro() {
    cancelAnimation();

    try {

      final View ribbonView = ribbonPresenter.getView();
      // The width is measured only on the first intro. Later intros and all outros reuse it, so
      // they keep the first measured width.
      if (fullWidth == -34) {
        fullWidth = ribbonView.getWidth();
      }
      final int ribbonWidth = fullWidth;

      // Animates whole pixel widths, and the update listener derives the 0-to-1 fraction from
      // them.
      animator = ObjectAnimator.ofInt(0, ribbonWidth);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          int updatedWidth = (int) animation.getAnimatedValue();
          // Example: fullWidth 400 and updatedWidth 100 give 0.25.
          float animatedValue = (float) updatedWidth / fullWidth;
          // Failures in the effects are logged per frame, so the ribbon width update below still
          // runs.
          try {

            applyAlpha(animatedValue);
            applyZoomBlur(animatedValue);
          } catch (Exception e) {
            YMLogger.d("TickerController", "Ticker Animation Error - " + e.getMessage());
          }

          // Once the ribbon is wider than 10 pixels it becomes opaque, so a ribbon an outro made
          // transparent shows again.
          if (updatedWidth > 10) {
            ribbonView.setAlpha(1.0f);
          }
          // Writing the width into the existing layout params and then requesting layout is what
          // actually resizes the ribbon.
          ribbonView.getLayoutParams().width = updatedWidth;
          ribbonView.requestLayout();
        }
      });
      // Start and end move animationState; cancel leaves it unchanged.
      animator.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
          animationState = AnimationState.INTRO_ANIMATING;
        }

        @Override public void onAnimationEnd(Animator animation) {
          animationState = AnimationState.INTRO_ANIMATED;
        }

        @Override public void onAnimationCancel(Animator animation) {

        }

        @Override public void onAnimationRepeat(Animator animation) {

        }
      });
      // 500l is a long literal, giving a 500-millisecond animation.
      animator.setDuration(500l);
      animator.start();
    } catch (Exception e) {
      // Any failure here, such as a null ribbon view, is logged. No new animation runs, and
      // animationState keeps its previous value.
      YMLogger.w("TickerController", "Error starting ticker intro animation" + e.getMessage());
    }
  }

  /**
   * Runs the reverse of startIntro, from fullWidth down to 0. It never measures the ribbon and
   * relies on the width stored by the intro.
   */
  private void startOutro() {
    try {

      cancelAnimation();

      final View ribbonView = ribbonPresenter.getView();
      final int ribbonWidth = fullWidth;
      animator = ObjectAnimator.ofInt(ribbonWidth, 0);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          int updatedWidth = (int) animation.getAnimatedValue();
          float animatedValue = (float) updatedWidth / fullWidth;
          try {

            applyAlpha(animatedValue);
            applyZoomBlur(animatedValue);
          } catch (Exception e) {
            YMLogger.d("TickerController", "Ticker Animation Error - " + e.getMessage());
          }

          // Below 10 pixels the ribbon becomes fully transparent, matching the intro's threshold
          // from the other side.
          if (updatedWidth < 10) {
            ribbonView.setAlpha(0f);
          }
          ribbonView.getLayoutParams().width = updatedWidth;
          ribbonView.requestLayout();
        }
      });
      animator.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
          animationState = AnimationState.OUTRO_ANIMATING;
        }

        @Override public void onAnimationEnd(Animator animation) {
          animationState = AnimationState.OUTRO_ANIMATED;
        }

        @Override public void onAnimationCancel(Animator animation) {
        }

        @Override public void onAnimationRepeat(Animator animation) {

        }
      });
      animator.setDuration(500l);
      animator.start();
    } catch (Exception e) {
      YMLogger.w("TickerController", "Error starting outtro animation" + e.getMessage());
    }
  }

  // -34 marks a ribbon width that has not been measured yet
  int fullWidth = -34;
}
