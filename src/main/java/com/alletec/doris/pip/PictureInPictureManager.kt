/*
 * Manages picture-in-picture for a single host activity held by a process-wide singleton. attach
 * stores the activity, pushes basic params and registers lifecycle callbacks, and detach undoes
 * all three. isFeatureEnabled and canEnterInPictureInPicture push params again whenever they
 * change, so auto-enter follows both flags. The host reports its mode through
 * isInPictureInPictureMode, which notifies listeners and registers or unregisters the broadcast
 * receiver for the play/pause action. updatePlaybackState rebuilds params with one remote action.
 * Taps on that action arrive as broadcasts and are passed on to listeners as play or pause
 * requests.
 */
package com.alletec.doris.pip

import android.app.Activity
import android.app.AppOpsManager
import android.app.AppOpsManager.MODE_ALLOWED
import android.app.Application
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.media3.common.util.Log
import com.alletec.doris.R
import com.alletec.doris.entity.VideoType

object PictureInPictureManager {
    private const val TAG = "PictureInPictureManager"
    private const val ACTION_MEDIA_CONTROL = "media_control"
    private const val EXTRA_CONTROL_TYPE = "control_type"
    private const val CONTROL_TYPE_PLAY = 1
    private const val CONTROL_TYPE_PAUSE = 2
    private const val REQUEST_CODE_PLAY = 1
    private const val REQUEST_CODE_PAUSE = 2


    /**
     * Set only by attach and detach. While it is null, every param push, entry request and
     * receiver call does nothing.
     */
    var hostActivity: Activity? = null
        private set

    /**
     * Before attach, refreshAutoEnabledApi returns early, so only the stored value changes until
     * attach pushes it.
     */
    var isFeatureEnabled: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                refreshAutoEnabledApi()
            }
        }

    var canEnterInPictureInPicture: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                refreshAutoEnabledApi()
            }
        }

    private var isActivityAttached: Boolean = false

    /**
     * The host must set this from its own PiP mode callback, because this object never reads the
     * mode from the activity. The setter ignores writes that do not change the value.
     */
    var isInPictureInPictureMode: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                onPictureInPictureModeChanged(value)
            }
        }

    private val eventListeners: MutableList<EventListener> = mutableListOf()

    @JvmStatic
    fun getInstance(): PictureInPictureManager = this

    /**
     * A second attach is ignored until detach, even for a different activity, so the lifecycle
     * callbacks are registered only once.
     */
    fun attach(hostActivity: Activity) {
        if (isActivityAttached) return

        this.hostActivity = hostActivity

        refreshAutoEnabledApi()

        hostActivity.application.registerActivityLifecycleCallbacks(lifecycleCallback)

        isActivityAttached = true
    }

    fun detach() {
        isActivityAttached = false
        hostActivity?.application?.unregisterActivityLifecycleCallbacks(lifecycleCallback)
        hostActivity = null
    }

    /**
     * Enters PiP only when the activity is not finishing and not already in PiP. The feature must
     * also be enabled, supported and permitted, and the caller must allow entry. Below API 26 the
     * params builder returns null, so nothing happens.
     */
    fun requestEnterPictureInPicture() {
        val activity = hostActivity ?: return

        if (activity.isFinishing || isInPictureInPictureMode) {
            return
        }

        if (!isFeatureAvailable(activity)) return
        if (!canEnterInPictureInPicture) return

        val params = createBasicPictureInPictureParams() ?: return
        safeEnterPictureInPictureMode(activity, params)
    }

    /**
     * Pushes no params below API 26, with no host, or when the feature is unavailable, because the
     * builder then returns null.
     */
    fun updatePlaybackState(isPlaying: Boolean, videoType: VideoType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val activity = hostActivity ?: return

        val params = createMediaPictureInPictureParams(isPlaying, videoType) ?: return
        safeSetPictureInPictureParams(activity, params)
    }

    /**
     * Duplicates are ignored, so each listener receives each event once.
     */
    fun addEventListener(eventListener: EventListener) {
        if (!eventListeners.contains(eventListener)) {
            eventListeners.add(eventListener)
        }
    }

    fun removeEventListener(eventListener: EventListener) {
        eventListeners.remove(eventListener)
    }

    private fun isFeatureAvailable(context: Context): Boolean {
        return isFeatureEnabled &&
                isPictureInPictureSupported(context) &&
                isPictureInPicturePermissionGranted(context)
    }

    /**
     * Listeners are notified before the receiver changes, so they see the new mode even if
     * registration fails.
     */
    private fun onPictureInPictureModeChanged(value: Boolean) {
        eventListeners.forEach { it.onPictureInPictureModeChanged(value) }
        if (value) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 a receiver registration must state whether it is exported. This one
                // is registered as exported.
                hostActivity?.registerReceiver(mediaControlReceiver, IntentFilter(ACTION_MEDIA_CONTROL), Context.RECEIVER_EXPORTED)
            } else {
                hostActivity?.registerReceiver(mediaControlReceiver, IntentFilter(ACTION_MEDIA_CONTROL))
            }
        } else {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered with this activity. That exception is swallowed.
            try {
                hostActivity?.unregisterReceiver(mediaControlReceiver)
            } catch (_: IllegalArgumentException) {
            }
        }
    }

    private val mediaControlReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.action != ACTION_MEDIA_CONTROL) return
            // This is where we are called back from taps on the custom actions in our PIP params.
            // The extra associated with this intent tells us which button was tapped.
            when (intent.getIntExtra(EXTRA_CONTROL_TYPE, 0)) {
                CONTROL_TYPE_PLAY -> eventListeners.forEach { it.onPictureInPicturePlayRequest() }
                CONTROL_TYPE_PAUSE -> eventListeners.forEach { it.onPictureInPicturePauseRequest() }
            }
        }
    }

    /**
     * Only the attached host counts, and only while the reported mode is PiP. The host being
     * stopped in PiP becomes a pause request, and being started again becomes a play request.
     */
    private val lifecycleCallback = object : SimpleActivityLifecycleCallbacks() {
        override fun onActivityStarted(activity: Activity) {
            if (activity === hostActivity && isInPictureInPictureMode) {
                // The host activity was started while in PIP
                eventListeners.forEach { it.onPictureInPicturePlayRequest() }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (activity === hostActivity && isInPictureInPictureMode) {
                // The host activity was stopped while in PIP
                eventListeners.forEach { it.onPictureInPicturePauseRequest() }
            }
        }
    }

    private fun refreshAutoEnabledApi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val activity = hostActivity ?: return
        val params = createBasicPictureInPictureParams() ?: return
        safeSetPictureInPictureParams(activity, params)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun safeSetPictureInPictureParams(activity: Activity, params: PictureInPictureParams) {
        // A finishing activity gets no params. Any exception from the platform call is logged
        // instead of propagating to the caller.
        if (activity.isFinishing) {
            return
        }

        runCatching { activity.setPictureInPictureParams(params) }
            .onFailure {
                Log.e(TAG, "Exception when setting PiP params", it)
            }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun safeEnterPictureInPictureMode(activity: Activity, params: PictureInPictureParams) {
        if (activity.isFinishing) {
            return
        }

        runCatching { activity.enterPictureInPictureMode(params) }
            .onFailure {
                Log.e(TAG, "Exception when entering PiP mode", it)
            }
    }

    private fun createBasicPictureInPictureParams(): PictureInPictureParams? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null

        val activity = hostActivity ?: return null
        // Returns null when PiP is unsupported or not permitted, so callers push no params. A
        // disabled feature still gets params, so auto-enter is turned off.
        if (!isPictureInPictureSupported(activity) || !isPictureInPicturePermissionGranted(activity)) return null

        val builder = PictureInPictureParams.Builder()

        // Auto-enter exists only from API 31. On API 26 to 30, entry happens only through
        // requestEnterPictureInPicture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(isFeatureEnabled && canEnterInPictureInPicture)
        }

        return builder.build()
    }

    /**
     * Unlike the basic params, this returns null when the feature is disabled, so no action params
     * are pushed in that case.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createMediaPictureInPictureParams(
        isPlaying: Boolean,
        videoType: VideoType
    ): PictureInPictureParams? {
        val context = hostActivity ?: return null

        if (!isFeatureAvailable(context)) return null

        // The action shows the opposite of the current state. For example, when isPlaying is true
        // it shows pause and sends CONTROL_TYPE_PAUSE with request code 2. PendingIntent matching
        // ignores extras, so each control type needs its own request code. Otherwise the first
        // PendingIntent, with its old extra, would be returned again.
        val controlType = if (isPlaying) CONTROL_TYPE_PAUSE else CONTROL_TYPE_PLAY
        val requestCode = if (isPlaying) REQUEST_CODE_PAUSE else REQUEST_CODE_PLAY
        // Live content gets an empty icon, and the action is disabled further down, so no
        // play/pause control is offered.
        val iconId =
            if (videoType == VideoType.LIVE) R.drawable.ic_pip_empty
            else if (isPlaying) R.drawable.ic_pip_pause else R.drawable.ic_pip_play
        val titleId =
            if (isPlaying) R.string.exo_controls_pause_description else R.string.exo_controls_play_description

        val builder = PictureInPictureParams.Builder()

        val intent = Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, controlType)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val icon = Icon.createWithResource(context, iconId)
        val title = context.getString(titleId)
        val action = RemoteAction(icon, title, title, pendingIntent)
        action.isEnabled = videoType != VideoType.LIVE

        // Sets the whole action list, replacing the previous play or pause action instead of
        // adding to it.
        builder.setActions(arrayListOf(action))

        if (SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(isFeatureEnabled && canEnterInPictureInPicture)
        }

        return builder.build()
    }

    /**
     * Always false below API 26, which is also the lower bound for the params builder.
     */
    private fun isPictureInPictureSupported(context: Context): Boolean {
        if (SDK_INT < Build.VERSION_CODES.O) return false
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    /**
     * checkOpNoThrow reports the app-op mode without throwing. Anything other than MODE_ALLOWED,
     * such as the user turning PiP off for the app, counts as not granted.
     */
    private fun isPictureInPicturePermissionGranted(context: Context): Boolean {
        if (SDK_INT < Build.VERSION_CODES.O) return false
        return checkOp(context, AppOpsManager.OPSTR_PICTURE_IN_PICTURE) == MODE_ALLOWED
    }

    private fun checkOp(context: Context, op: String): Int {
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return appOpsManager.checkOpNoThrow(
            op,
            context.applicationInfo.uid,
            context.packageName
        )
    }

    /**
     * Every method has an empty default, so listeners override only the events they need.
     */
    interface EventListener {
        fun onPictureInPictureModeChanged(inPictureInPictureMode: Boolean) {}
        fun onPictureInPicturePauseRequest() {}
        fun onPictureInPicturePlayRequest() {}
    }

    /**
     * Empty implementations let the callback object override just onActivityStarted and
     * onActivityStopped.
     */
    private abstract class SimpleActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
