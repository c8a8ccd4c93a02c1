package com.syrodex.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syrodex.util.RFMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>BaseVideoPlayer</code> is a custom <code>VideoView</code> with registration of <code>MediaController</code> enabled .
 * This class supports multiple listeners for every event on the <code>VideoView</code> .
 * 
 */
public class BaseVideoPlayer extends VideoView implements VideoPlayer{

    /*
     * VideoPlayer State
     */
    
	private static enum PlayerState {
        STOPPED,
        PAUSED,
        PLAYING
    }
	
	/**
     * Listeners are added on <code>VideoView</code>. So that a single event can be notified to multiple clients.
     */
    private final List<VideoPlayer.PlayerCallback> callbacks = new ArrayList<VideoPlayer.PlayerCallback>(1);
    
    /**
     * Created once in initialize(), anchored to this view and reused each time controls are
     * enabled.
     */
    private MediaController mediaController;
    
    /**
     * Tracks the media play state
     */
    private PlayerState playerState;

    /**
     * Constructor 
     */
    public BaseVideoPlayer(Context context) {
        super(context);
        initialize();
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }  
    
    /*
     * Registers listeners and initializes the MediaController.This initialization is done on BaseVideoPlayer construction.
     * 
     */
    private void initialize() {
        // Starting in STOPPED makes the first start() notify onPlay().
        playerState = PlayerState.STOPPED;        
        mediaController = new MediaController(getContext());
        mediaController.setAnchorView(this);
        enablePlaybackControls();
        // On completion the player is reset and put back on this view's surface, and the state
        // returns to STOPPED, so the next start() reports onPlay() rather than onResume().
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// The controller is detached before reset() and attached again once the display is
				// restored.
				disablePlaybackControls();
				mp.reset();
				// reset() resets the mediaplayer with old video display
				mp.setDisplay(getHolder());
				enablePlaybackControls();
				playerState = PlayerState.STOPPED;
				// Notify all listeners
				for (PlayerCallback callback : callbacks) {
					callback.onCompleted();
				}
			}
		});
      
        // Returning true marks the error as handled, so MediaPlayer does not go on to report
        // completion for it.
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	playerState = PlayerState.STOPPED;
                // Notify all listeners
                for (PlayerCallback callback : callbacks) {
                    callback.onError(what, extra);
                }
                return true;
            }
        });
        
        // State is not changed here; it becomes PLAYING only when start() is called.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Notify all listeners
                for (PlayerCallback callback : callbacks) {
                    callback.onPrepared();
                }
            }
        });
        // The InfoListener is added to the super class only on API level 17 and above
        if ((Build.VERSION.SDK_INT > 16)) {
        	super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// List of InfoListeners
					for (PlayerCallback callback : callbacks) {
						callback.onInfo(what, extra);
					}
					// Returning false reports the info as not handled by this listener.
					return false;
				}
			});
		}
         
    }

    /**
	 * Method to handle the clean up of the attached surface
	 * on activity destroy
	 */
    public void onDestroy(){
		// Any failure while releasing the surface is logged and swallowed, so this method never
		// throws.
		try{
			/*
			 * Release the surface explicitly
			 */
			if(Build.VERSION.SDK_INT >= 14){
				getHolder().getSurface().release();
			}
					
			} catch(Exception e){
				if(RFMLog.canLogVerbose())
						e.printStackTrace();
				if(RFMLog.canLogDebug())
						RFMLog.d("BaseVideoPlayer", "cleanUp", "Error while VideView is released , " + e.toString());
			}
	}
    
    /*
     *  Player Controls APIs
     */
    
    /**
     * Video player doesn't support MediaPlayer.OnCompletionListener.
     * It throws UnsupportedOperationException for setOnCompletionListener(MediaPlayer.OnCompletionListener l)
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        // Completion and error listeners are set through super in initialize(). Overriding these
        // keeps callers from replacing them, so clients must use addPlayerCallback().
        throw new UnsupportedOperationException();
    }
    
    /**
     * Video player doesn't support MediaPlayer.OnErrorListener.
     * It throws UnsupportedOperationException for setOnErrorListener(MediaPlayer.OnErrorListener listener)
     */
    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        throw new UnsupportedOperationException();
    }

    /**
     * Playing or resuming the MediaPlayer.
     */
    public void play() {
        start();
    }
    
    /**
     * Plays or resumes the video.
     * Callbacks are notified with onPlay() when coming from stopped and with onResume() when coming from paused.
     */
    public void start() {
        super.start();
        PlayerState previousState = playerState;
        playerState = PlayerState.PLAYING;

        // Calling start() while already PLAYING notifies no callback.
        switch (previousState) {
            case STOPPED:
                for (PlayerCallback callback : callbacks) {
                    callback.onPlay();
                }
                break;
            case PAUSED:
                for (PlayerCallback callback : callbacks) {
                    callback.onResume();
                }
                break;
        }
    }
    
    /**
     * Pauses the video.
     * After calling this method the BaseVideoPlayer can transition to the following player states:
     * 
     * <pre>
     * Paused --&gt; Playing (call start() or play())
     * Paused --&gt; Stopped (call stopPlayback())
     * </pre>
     */
    public void pause() {
        super.pause();
        playerState = PlayerState.PAUSED;
        for( PlayerCallback callback : callbacks ){
        	callback.onPause();
        }
    }
    
    /**
     * Stops the video.
     * After calling this method the BaseVideoPlayer can transition to the following player states:
     * 
     * <pre>
     * Stopped --&gt; Playing (call start() or play())
     * </pre>
     */  
    public void stopPlayback() {
        // No callback is notified here; the next start() reports onPlay().
        super.stopPlayback();
        playerState = PlayerState.STOPPED;
    }
    
    

    public void disablePlaybackControls() {
        // Passing null detaches the controller; enablePlaybackControls() reattaches the one made
        // in initialize().
        setMediaController(null);
    }
    
    public void enablePlaybackControls() {
        setMediaController(mediaController);
    }

    
    /**
     * Add the param callback to set of player callbacks
     * @param callback - VideoPlayer.PlayerCallback
     */
    public void addPlayerCallback(PlayerCallback callback) {
        callbacks.add(callback);
    }
    
    /**
     * Removes the param callback from set of player callbacks
     * @param callback - VideoPlayer.PlayerCallback
     */
    public void removePlayerCallback(PlayerCallback callback) {
        callbacks.remove(callback);
    }

    private enum PlaybackState {
        STOPPED,
        PAUSED,
        PLAYING
    }
}
