/*
 * Delivers ad session events to registered listeners and fires tracking-beacon requests for
 * adverts. Each raise method checks the released flag, then posts one runnable to the main-thread
 * handler. That runnable walks the current listener set and calls one listener method on each,
 * swallowing any exception so a failing listener does not stop the rest. fireEventsBeacons looks
 * up the URLs for each analytic event and fires them as parallel RxJava fetches, then raises a
 * tracking callback for the playback-progress events. Fetch failures return on the main thread as
 * tracking-error callbacks, and release() stops further calls, pending posts and fetches.
 */
package com.alletec.doris.common.ad.sdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alletec.doris.common.ad.sdk.AdvertSession;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager;
import com.alletec.doris.common.ad.sdk.AdvertTrackError;
import com.alletec.doris.common.ad.util.FetchUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class is responsible to dispatch/raise callbacks to the registered listeners, and fire all registered
 * asynchronous beacons, which could be executed in parallel.
 * These callbacks are posted to a handler on the main thread.
 * <p>
 * Note: The list of listeners is a {@link CopyOnWriteArraySet}, for the following reasons:
 * <li> 1. it avoids concurrent access errors </li>
 * <li> 2. The list updates operation does not affect the iterator</li>
 */
public final class AdvertEventHandler {

    private static final String TAG = "AdSdkEventHandler";

    /**
     * Bound to the main looper, so every listener callback runs on the main thread whichever
     * thread called the raise method.
     */
    private final @NonNull Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Being a set, adding the same listener twice registers it once. The set is read when a posted
     * runnable runs, not when it is posted, so a listener added in between still gets that event.
     */
    private final @NonNull Collection<AdvertSessionManager.EventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Holds the beacon fetch subscriptions so release() can cancel them together; anything added
     * after dispose() is disposed at once.
     */
    private final @NonNull CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Set only by release() and never reset, so a released handler stays inert.
     */
    private boolean released;

    public void addEventListener(@NonNull AdvertSessionManager.EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(@Nullable AdvertSessionManager.EventListener listener) {
        listeners.remove(listener);
    }

    public void raiseAnalyticUpdateCallback(@NonNull AdvertSession session) {
        if (isReleased()) {
            return;
        }
        // Listeners receive the same session object, read when the post runs on the main thread,
        // not a copy taken at call time.
        mainHandler.post(() -> {
            for (AdvertSessionManager.EventListener listener : listeners) {
                try {
                    listener.onAnalyticUpdate(session);
                } catch (Exception ex) {
                    // Ignore listener exceptions
                }
            }
        });
    }

    public void raiseSessionErrorCallback(@NonNull AdvertSessionManager.SessionError error,
                                          @Nullable AdvertSession session) {
        // The session may be null here and is handed to listeners unchanged.
        if (isReleased()) {
            return;
        }
        mainHandler.post(() -> {
            for (AdvertSessionManager.EventListener listener : listeners) {
                try {
                    listener.onSessionError(error, session);
                } catch (Exception ex) {
                    // Ignore listener exceptions
                }
            }
        });
    }

    public void raiseBreakCallback(boolean isStart, @NonNull String breakUid, @NonNull AdvertSession session) {
        if (isReleased()) {
            return;
        }
        mainHandler.post(() -> {
            for (AdvertSessionManager.EventListener listener : listeners) {
                try {
                    // isStart picks onAdBreakStart or onAdBreakEnd, so each listener gets exactly
                    // one of them per call.
                    if (isStart) {
                        listener.onAdBreakStart(breakUid, session);
                    } else {
                        listener.onAdBreakEnd(breakUid, session);
                    }
                } catch (Exception ex) {
                    // Ignore listener exceptions
                }
            }
        });
    }

    public void raiseAdvertCallback(boolean isStart, @NonNull AdvertSession.AdvertInfo advertInfo,
                                    @NonNull AdvertSession session) {
        if (isReleased()) {
            return;
        }
        mainHandler.post(() -> {
            for (AdvertSessionManager.EventListener listener : listeners) {
                try {
                    if (isStart) {
                        listener.onAdvertStart(advertInfo, session);
                    } else {
                        listener.onAdvertEnd(advertInfo, session);
                    }
                } catch (Exception ex) {
                    // Ignore listener exceptions
                }
            }
        });
    }

    public void raiseMarkersCallback(@NonNull AdvertSession.AdvertMarkers markers,
                                     @NonNull AdvertSession session) {
        if (isReleased()) {
            return;
        }
        mainHandler.post(() -> {
            for (AdvertSessionManager.EventListener listener : listeners) {
                try {
                    listener.onAdvertMarkersUpdate(markers, session);
                } catch (Exception ex) {
                    // Ignore listener exceptions
                }
            }
        });
    }

    public void raiseAdPositionUpdateCallback(long positionMs, @NonNull AdvertSession.AdvertInfo advertInfo,
                                              @NonNull AdvertSession session) {
        if (isReleased()) {
            return;
        }
        mainHandler.post(() -> {
            for (AdvertSessionManager.EventListener listener : listeners) {
                try {
                    // positionMs is passed through as given, with no conversion.
                    listener.onAdPositionUpdate(positionMs, advertInfo, session);
                } catch (Exception ex) {
                    // Ignore listener exceptions
                }
            }
        });
    }

    public void fireEventsBeacons(@NonNull AdvertSession.AdvertInfo advertInfo,
                                  @NonNull AdvertSession session,
                                  @Nullable AdvertSessionManager.AnalyticEvent ...events) {
        // A null events array does nothing and an empty one loops zero times. For each event, its
        // beacons are fired first and the tracking callback raised after, in the order the events
        // are given.
        if (isReleased() || events == null) {
            return;
        }

        for (AdvertSessionManager.AnalyticEvent event : events) {
            // The analytics map may hold no entry for an event; the resulting null reaches
            // fireBeacons, which then fires nothing, but the tracking callback below is still
            // raised.
            String[] urls = advertInfo.advert.analytics.get(event);
            fireBeacons(event.name(), urls, advertInfo, session);
            raiseTrackingCallback(advertInfo.advert.uid, event, session);
        }
    }

    public void fireBeacons(@NonNull String eventName,
                            @Nullable String[] urls,
                            @NonNull AdvertSession.AdvertInfo advertInfo,
                            @NonNull AdvertSession session) {
        // Null and empty arrays both give 0 and return below without logging.
        int len = urls == null ? 0 : urls.length;

        if (isReleased() || len == 0) {
            return;
        }

        // For example, three URLs for the start event log "Fire 3 beacons, start, advert <uid>".
        Log.d(TAG, "Fire " + len + " beacons, " + eventName + ", advert " + advertInfo.advert.uid);

        // Each URL is its own subscription on the io scheduler, so the requests may run in
        // parallel and finish in any order; the response is ignored.
        for (String url : urls) {
            FetchUtil.fetch(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {},
                            error -> {
                                // Each failure carries its own URL and event name, so a listener
                                // can tell which beacon failed; one tracking-error callback is
                                // raised per failed URL.
                                AdvertTrackError advertTrackError =
                                        new AdvertTrackError(error.getMessage(), url, eventName, advertInfo);
                                raiseTrackingErrorCallback(advertTrackError, session);
                            },
                            // Held until it ends, so release() can dispose any fetch still in
                            // flight.
                            compositeDisposable
                    );
        }
    }

    public void release() {
        // Order matters: the flag is set first so calls made meanwhile return early. Then
        // listeners are dropped, in-flight fetches are cancelled, and callbacks already posted to
        // the main handler are removed, so none reaches a listener after release.
        released = true;
        listeners.clear();
        compositeDisposable.dispose();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void raiseTrackingCallback(@NonNull String advertUid,
                                       @NonNull AdvertSessionManager.AnalyticEvent event,
                                       @NonNull AdvertSession session) {
        if (isReleased()) {
            return;
        }
        // Only the five playback-progress events below reach onTrackingEvent; every other event
        // falls to the default branch and notifies no one, though its beacons were still fired.
        switch (event) {
            case start:
            case firstQuartile:
            case midpoint:
            case thirdQuartile:
            case complete:
                mainHandler.post(() -> {
                    for (AdvertSessionManager.EventListener listener : listeners) {
                        try {
                            listener.onTrackingEvent(event, session);
                        } catch (Exception ex) {
                            // Ignore listener exceptions
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void raiseTrackingErrorCallback(@NonNull AdvertTrackError error, @NonNull AdvertSession session) {
        if (isReleased()) {
            return;
        }
        mainHandler.post(() -> {
            for (AdvertSessionManager.EventListener listener : listeners) {
                try {
                    listener.onTrackingError(error, session);
                } catch (Exception ex) {
                    // Ignore listener exceptions
                }
            }
        });
    }

    private boolean isReleased() {
        return released;
    }
}
