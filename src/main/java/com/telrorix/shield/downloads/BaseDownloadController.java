/*
 * Turns the shared DownloadManager's events into per-media DownloadState callbacks that subclasses
 * implement, and sends user commands to DownloadService. While any download is active, a
 * main-thread handler polls once per second and republishes progress for the items that are
 * downloading. Polling starts from onDownloadChanged and reschedules itself until the manager is
 * idle; onIdle cancels it. Subclasses also get handleWaitingForRequirements when downloads wait
 * for an unmetered network.
 */
package com.telrorix.shield.downloads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.scheduler.Requirements;

import com.telrorix.shield.downloads.entity.DownloadState;
import com.telrorix.shield.downloads.manager.DlmWrapper;

abstract class BaseDownloadController implements DownloadProvider {

  private static final String TAG = "BaseDownloadController";

  protected final Context context;
  private final DownloadManager downloadManager;
  private final Handler handler;
  /**
   * Stays true until the manager reports unmet requirements; only onRequirementsStateChanged
   * updates it.
   */
  private boolean requirementsMet = true;

  BaseDownloadController(Context context) {
    this.context = context.getApplicationContext();
    downloadManager = DlmWrapper.getInstance(context).getDownloadManager();

    // Any message on this main-looper handler runs a progress pass over the downloading items and
    // then re-arms the poll; message 0 is the only one sent.
    handler = new Handler(Looper.getMainLooper(), msg -> {
      for (Download download : downloadManager.getCurrentDownloads()) {
        if (download.state == Download.STATE_DOWNLOADING) {
          updateDownload(download);
        }
      }
      scheduleIdleCheck();
      return true;
    });

    downloadManager.addListener(new DownloadManager.Listener() {
      @Override
      public void onInitialized(DownloadManager downloadManager) {
      }

      @Override
      public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
        // A removed download is reported as NOT_DOWNLOADED with zero progress and no error,
        // whatever state it was in.
        onDownloadStateChanged(download.request.id, DownloadState.NOT_DOWNLOADED, 0d, null);
      }

      @Override
      public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
        updateDownload(download);
        // Each change restarts polling, so progress keeps being republished while the manager
        // stays busy.
        scheduleIdleCheck();
      }

      @Override
      public void onIdle(DownloadManager downloadManager) {
        handler.removeMessages(0);
      }

      @Override
      public void onRequirementsStateChanged(DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {
        requirementsMet = notMetRequirements == 0;
      }

      @Override
      public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {
        // The check uses nothing from the download it finds. The loop only makes the check run at
        // most once, and only when some download is not completed.
        for (Download download : downloadManager.getCurrentDownloads()) {
          if (download.state == Download.STATE_COMPLETED) {
            continue;
          }
          // Calls the handler only while waiting, when an unmetered network is required and is
          // among the not-met requirements.
          if (waitingForRequirements && downloadManager.getRequirements().isUnmeteredNetworkRequired()) {
            int notMetRequirements = downloadManager.getNotMetRequirements();
            // Bit test: the callback fires only if NETWORK_UNMETERED is among the currently unmet
            // requirement flags.
            if ((notMetRequirements & Requirements.NETWORK_UNMETERED) == Requirements.NETWORK_UNMETERED) {
              handleWaitingForRequirements();
            }
          }
          break;
        }
      }
    });

  }

  /**
   * Checks periodically if the downloadManager is idle.
   * If not idle schedules itself again to be executed 1 second later, otherwise it does nothing.
   */
  private void scheduleIdleCheck() {
    // Removing first keeps at most one poll message pending, so repeated calls do not stack
    // timers.
    handler.removeMessages(0);
    if (!downloadManager.isIdle()) {
      handler.sendEmptyMessageDelayed(0, 1000);
    } else {
      android.util.Log.d(TAG, "There are no active downloads");
    }
  }

  void pauseDownloads() {
    DownloadService.sendPauseDownloads(context, DownloadService.class, false);
  }

  void resumeDownloads() {
    DownloadService.sendResumeDownloads(context, DownloadService.class, false);
  }

  void startService() {
    // If the plain start throws IllegalStateException, the service is started in the foreground
    // instead.
    try {
      DownloadService.start(context, DownloadService.class);
    } catch (IllegalStateException e) {
      DownloadService.startForeground(context, DownloadService.class);
    }
  }

  void removeDownload(String mediaId, Uri manifestUri) {
    DownloadService.sendRemoveDownload(context, DownloadService.class, mediaId, false);
  }

  void clearStopReason(String mediaId) {
    // With no stop reason the download becomes eligible to run again, which undoes stopDownload.
    DownloadService.sendSetStopReason(context, DownloadService.class, mediaId, Download.STOP_REASON_NONE, false);
  }

  boolean areDownloadsPaused() {
    return downloadManager.getDownloadsPaused();
  }

  void setUnmeteredOnly(boolean unmeteredOnly) {
    // Requires either an unmetered network or any network; the requirements apply manager-wide,
    // not per download.
    Requirements requirements = new Requirements(unmeteredOnly ? Requirements.NETWORK_UNMETERED : Requirements.NETWORK);
    DownloadService.sendSetRequirements(context, DownloadService.class, requirements, false);
  }

  void addDownload(String mediaId, Uri manifestUri) {
    // The request id is the media id, and onDownloadStateChanged reports that same id back. The id
    // is also stored as request data in the platform default charset, and the manifest is declared
    // as DASH.
    DownloadRequest downloadRequest = new DownloadRequest.Builder(mediaId, manifestUri)
            .setMimeType(MimeTypes.APPLICATION_MPD)
            .setData(mediaId.getBytes())
            .build();

    DownloadService.sendAddDownload(context, DownloadService.class, downloadRequest, false);
  }

  // Stop reason 1 puts the download on hold
  void stopDownload(String mediaId) {
    DownloadService.sendSetStopReason(context, DownloadService.class, mediaId, 1, false);
  }

  abstract void handleWaitingForRequirements();

  abstract void onDownloadStateChanged(String mediaId, DownloadState downloadState, Double progress, Throwable e);

  boolean isRequirementsMet() {
    return this.requirementsMet;
  }


  private void updateDownload(Download download) {
    final DownloadState downloadState;
    // Progress is a fraction, so 45.0 percent becomes 0.45; an unknown or zero percentage becomes
    // 0.
    Double progress = download.getPercentDownloaded() > 0 ? download.getPercentDownloaded() / 100 : 0d;
    Throwable error = null;
    // QUEUED and STOPPED both map to PAUSED, so a queued download that has not started is reported
    // as paused. REMOVING and any unlisted state map to NOT_DOWNLOADED.
    switch (download.state) {
      case Download.STATE_DOWNLOADING:
      case Download.STATE_RESTARTING:
        downloadState = DownloadState.DOWNLOADING;
        break;
      case Download.STATE_COMPLETED:
        downloadState = DownloadState.DOWNLOADED;
        break;
      case Download.STATE_QUEUED:
      case Download.STATE_STOPPED:
        downloadState = DownloadState.PAUSED;
        break;
      case Download.STATE_FAILED:
        downloadState = DownloadState.ERROR;
        // The error is a new IllegalStateException without a message; it marks the failure but
        // carries no cause.
        error = new IllegalStateException();
        break;
      case Download.STATE_REMOVING:
      default:
        downloadState = DownloadState.NOT_DOWNLOADED;
        break;
    }

    onDownloadStateChanged(download.request.id, downloadState, progress, error);
  }

}
