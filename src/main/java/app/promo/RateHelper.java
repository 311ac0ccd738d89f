/*
 * Shows the in-app review flow from a ReviewInfo that preloadReview requested ahead of time, and
 * otherwise falls back to recording a rate event directly. Both paths update the ad-rate
 * preference in AppWallLock. Both end with ActionHelper.onRateFinished; on the flow path that
 * happens once the launch task completes.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import util.ActionHelper;
import util.Logger;

import adconfig.AppWallStats;

public class RateHelper {

  private ReviewManager reviewManager;
  private ReviewInfo reviewInfo;

  public void launchReview(final Activity target, final boolean rateClick) {
    // Taken when preloadReview was never called or its request has not succeeded yet.
    if (reviewManager == null || reviewInfo == null) {
      if (rateClick) {
        AppWallLock.setAdRateEnabled(true);
        AppWallStats.recordRate();
      } else {
      if (AppWallLock.isAdRateEnabled())
        AppWallStats.recordRate();
      }
      ActionHelper.onRateFinished(target);
      return;
    }
    AppWallLock.setAdRateEnabled(false);

    final long startTime = SystemClock.elapsedRealtime();
    Task<Void> flow = reviewManager.launchReviewFlow(target, reviewInfo);
    // The ReviewInfo is consumed here. Because preloadReview requests a new one only while
    // reviewManager is null, later launches take the fallback path.
    reviewInfo = null;
    if (Logger.enabled) {
      Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow:");
    }
    flow.addOnCompleteListener(task -> {
      if (Logger.enabled) {
        Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow succeed:" + task.isSuccessful());
      }
      // A flow that finishes this quickly most likely showed no review dialog.
      if (SystemClock.elapsedRealtime() - startTime < 1500L) {
        // For example, a flow that completes 900 ms after launch gets the same recording as the
        // fallback path; at 1500 ms or more nothing is recorded.
        if (rateClick) {
          AppWallLock.setAdRateEnabled(true);
          AppWallStats.recordRate();
        } else {
          if (AppWallLock.isAdRateEnabled())
            AppWallStats.recordRate();
        }
      }
      ActionHelper.onRateFinished(target);
    });
  }

  public void preloadReview(Context context) {
    if (reviewManager == null) {
      reviewInfo = null;
      reviewManager = ReviewManagerFactory.create(context);
      Task<ReviewInfo> request = reviewManager.requestReviewFlow();
      request.addOnCompleteListener(task -> {
        if (Logger.enabled) {
          Log.e("GoogleRateHelper", "preloadReviewInfo onComplete succeed:" + task.isSuccessful());
        }
        if (task.isSuccessful()) {
          reviewInfo = task.getResult();
        }
      });
    }

  }
}
