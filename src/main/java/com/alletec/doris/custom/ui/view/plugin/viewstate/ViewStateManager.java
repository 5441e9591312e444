/*
 * Runs a single state machine for the player UI: mutate maps each StateChangingEvent to a new
 * State and then notifies the registered listeners. Some events are dropped in certain states and
 * leave no trace. Each listener that is notified gets onStateChanged and then
 * onStateChangingEvent. A ViewTimerManager is notified of every event that is not dropped. Other
 * listeners hear only real changes or the few events that force notification.
 * forceNotifyStateChange replays the current state to appearance listeners alone.
 */
package com.alletec.doris.custom.ui.view.plugin.viewstate;

import androidx.media3.common.util.Log;

import com.alletec.doris.custom.ui.view.plugin.appearance.ViewAppearanceManager;

import java.util.ArrayList;
import java.util.List;

public class ViewStateManager {

    private static final String TAG = ViewStateManager.class.getName();

    public enum State {
        preparing,
        uiHidden,
        seeking,
        fastSeeking,
        controls,
        restart,
        delayedLoad,
        playlist,
        error,
        externalOverlay,
        externalLandscapeOverlay,
        showSkipMarker,
        hideSkipMarker,
        none;

        /**
         * A linear scan; with no arguments it returns false.
         */
        public boolean isOneOf(State... states) {
            for (State state : states) {
                if (this == state) return true;
            }

            return false;
        }
    }

    public enum StateChangingEvent {
        prepare,
        tapOnControl,
        userInteractionBegan,
        userInteractionEnd,
        settingsShown,
        settingsDismissed,
        fastSeekingStarted,
        fastSeekingEnded,
        seekingStarted,
        seekingEnded,
        hideUi,
        restart,

        delayLoad,
        playlistDragged,
        playlistCollapsed,

        enterPictureInPicture,
        exitPictureInPicture,

        externalLandscapeOverlayShown,
        externalLandscapeOverlayDismissed,
        externalOverlayShown,
        externalOverlayDismissed,
        adStarted,
        adEnded,
        rotation,
        error,
        showSkipMarker,
        hideSkipMarker
    }

    public interface StateListener {

        default void onStateChanged(State newState) { }

        default void onStateChangingEvent(StateChangingEvent lastEvent) { }

    }

    private State state = State.none;

    /**
     * Listeners are called in registration order; one added twice is notified twice, and none can
     * be removed.
     */
    private List<StateListener> listeners = new ArrayList<>();

    public void addStateListener(StateListener listener) {
        this.listeners.add(listener);
    }

    public void mutate(StateChangingEvent event) {
        Log.d(TAG, "Mutate with event: " + event);
        State lastState = state;
        // Stays true only for events whose case never clears it, namely both picture-in-picture
        // events, rotation, adStarted and adEnded. For those, every listener hears the event even
        // when the state did not change.
        boolean forceNotifyStateChanged = true;

        switch (event) {
            case prepare:

                state = State.preparing;
                forceNotifyStateChanged = false;
                break;

            case hideUi:

                state = State.uiHidden;
                forceNotifyStateChanged = false;
                break;

            case tapOnControl:

                state = State.controls;
                forceNotifyStateChanged = false;
                break;

            case restart:

                state = State.restart;
                forceNotifyStateChanged = false;
                break;
            case userInteractionBegan:

                // do not consider user interaction if the other events in those states are used
                if (state.isOneOf(State.delayedLoad, State.restart, State.error, State.preparing, State.externalLandscapeOverlay, State.externalOverlay))
                    return;

                // toggle controls visibility
                if (state.isOneOf(State.controls, State.playlist)) {
                    state = State.uiHidden;
                    forceNotifyStateChanged = false;
                } else {
                    state = State.controls;
                    forceNotifyStateChanged = false;
                }

                break;
            case userInteractionEnd:

                state = State.uiHidden;
                forceNotifyStateChanged = false;
                break;
            case fastSeekingStarted:

                state = State.fastSeeking;
                forceNotifyStateChanged = false;
                break;

            case seekingStarted:

                state = State.seeking;
                forceNotifyStateChanged = false;
                break;

            case seekingEnded:
            case fastSeekingEnded:

                // keep the restart state when a seek ends
                if (state.isOneOf(State.restart))
                    return;

                state = State.controls;
                forceNotifyStateChanged = false;
                break;
            case delayLoad:

                state = State.delayedLoad;
                forceNotifyStateChanged = false;
                break;

            case settingsShown:

                state = State.uiHidden;
                forceNotifyStateChanged = false;
                break;
            case settingsDismissed:

                // Controls come back only from uiHidden; from any other state the state stays, so
                // only the timer hears the event.
                if (state.isOneOf(State.uiHidden)) {
                    state = State.controls;
                }
                forceNotifyStateChanged = false;
                break;
            case playlistDragged:

                // do not consider playlist drag if the other events in those states are used
                if (state.isOneOf(State.delayedLoad, State.restart, State.error, State.preparing, State.externalLandscapeOverlay, State.externalOverlay))
                    return;

                state = State.playlist;
                forceNotifyStateChanged = false;

                break;
            case playlistCollapsed:

                // do not consider playlist collapse in the restart state
                if (state.isOneOf(State.restart))
                    return;

                // A collapse outside the playlist state keeps the current state.
                if (state.isOneOf(State.playlist))
                    state = State.uiHidden;

                forceNotifyStateChanged = false;
                break;
            case enterPictureInPicture:
            case exitPictureInPicture:
                break;
            case error:

                state = State.error;
                forceNotifyStateChanged = false;
                break;

            case externalOverlayShown:

                state = State.externalOverlay;
                forceNotifyStateChanged = false;
                break;
            case externalLandscapeOverlayShown:

                state = State.externalLandscapeOverlay;
                forceNotifyStateChanged = false;
                break;
            case externalOverlayDismissed:
            case externalLandscapeOverlayDismissed:

                state = State.uiHidden;
                forceNotifyStateChanged = false;
                break;
            case rotation:
                // Other states are kept, but listeners are still notified because the force flag
                // stays true.
                if (state.isOneOf(State.externalLandscapeOverlay))
                    state = State.uiHidden;
                break;
            case adStarted:
            case adEnded:
                // Both ad events hide the UI unless a restart is showing, and they always notify.
                if (!state.isOneOf(State.restart))
                    state = State.uiHidden;
                break;
            // The showSkipMarker and hideSkipMarker events land here and leave the state
            // unchanged, so only the timer hears them.
            default:
                forceNotifyStateChanged = false;
                break;
        }

        Log.d(TAG, "State: " + state);

        for (StateListener listener : listeners) {
            // the timer needs to be informed always,
            // because he can start again the timer for the ui anytime the same button is pressed.
            if (listener instanceof ViewTimerManager) {
                listener.onStateChanged(state);
                listener.onStateChangingEvent(event);
            } else if (lastState != state || forceNotifyStateChanged) {
                listener.onStateChanged(state);
                listener.onStateChangingEvent(event);
            }
        }
    }

    public void forceNotifyStateChange() {
        for (StateListener listener : listeners) {
            // Only ViewAppearanceManager listeners get the current state, and no event is
            // delivered with it.
            if (listener instanceof ViewAppearanceManager)
                listener.onStateChanged(state);
        }
    }

    public State getCurrentState() {
        return state;
    }

}
