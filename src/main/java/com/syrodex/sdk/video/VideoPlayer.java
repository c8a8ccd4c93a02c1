/*
 * Declares the playback contract (play, pause, stop, seek, path, position, duration, and showing
 * or hiding controls) plus a nested listener interface through which an implementation reports
 * play, pause, resume, completion, error, info and prepared events to its registered callbacks.
 */
package com.syrodex.sdk.video;

public interface VideoPlayer {
	
	public void play();
	
	public void pause();

	public void enablePlaybackControls();
	
	public void disablePlaybackControls();
	
    public void setVideoPath( String videoPath );
    
    public int getCurrentPosition();
    
    public int getDuration();
    
    public void seekTo( int msec );
    
    public void addPlayerCallback( PlayerCallback callback );
    
    public void removePlayerCallback( PlayerCallback callback );
    
    /**
     * Stops the video.
     */
    public void stopPlayback();
    
    
    /**
     * Callbacks notified about player events
     * 
     */
    interface PlayerCallback {
        public void onPlay();
        
        public void onPause();
        
        public void onResume();       
        
        public void onCompleted();
        
        /**
         * BaseVideoPlayer passes the media player's what and extra codes here unchanged.
         */
        public void onError(int what, int _extra);

		public void onInfo(int what, int extra);

		public void onPrepared();        
    }
}
