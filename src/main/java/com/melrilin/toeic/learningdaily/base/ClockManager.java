/*
 * Shows a countdown on a Button, starting from a number of minutes and displayed as HH:MM:SS. A
 * Handler reposts one runnable every second, and pause and resume only toggle a flag that the
 * runnable checks. When the count reaches zero, the runnable shows 00:00:00, calls close() and
 * then fires onTimeout once. updateInfo can swap in a new view and listener while the count keeps
 * going. If the view is null at construction, no Handler is created and the clock never ticks.
 */
package com.melrilin.toeic.learningdaily.base;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

public class ClockManager {
	Button mClockView = null;
	int mTimeCount = 0;
	Handler mHandler = null; 
	Runnable mRunnable = null;
	boolean isPaused = false;
	ClockManagerListener mListener;
	
	public ClockManager(Button view, int timeStartInMin, ClockManagerListener listener){
		mClockView 	= view;
		// Kept in seconds, so a start of 2 minutes gives 120.
		mTimeCount	= timeStartInMin*60;
		mListener	= listener;
		mRunnable	= new Runnable() {
			
			@Override
			public void run() {
				if(!isPaused){
		            mTimeCount--;
		            // The count drops before the check, so a start of 0 minutes reaches -1, is
		            // clamped to 0 and times out after one second. The listener is kept for the
		            // call, since close() clears it.
		            if(mTimeCount>0){
			            updateTimeCounter();
						if(mHandler!=null)
				            mHandler.postDelayed(this, 1000);
		            }
		            else{
		            	mTimeCount = 0;
			            updateTimeCounter();
		            	ClockManagerListener listener = mListener;
		            	close();

		            	if(listener!=null) listener.onTimeout();
		            }
				}
				else if(mHandler!=null){
					// Keep ticking while paused so that resume() continues the countdown
					mHandler.postDelayed(this, 1000);
				}
			}
		};
		if(mClockView!=null){
			mClockView.setVisibility(View.VISIBLE);
			updateTimeCounter();
			// The no-argument Handler binds to the constructing thread's Looper, so the clock must
			// be built on a thread that has one, such as the main thread.
			mHandler = new Handler();
			mHandler.postDelayed(mRunnable, 1000);
		}
	}
	
	public void pause(){
		isPaused = true;
	}
	
	public void resume(){
		isPaused = false;
	}
	
	/**
	 * A tick that is already queued still runs once. It finds no view and no listener, so it shows
	 * and reports nothing, and with no Handler it does not repost.
	 */
	public void close(){
		mListener	= null;
		mHandler = null;
		mClockView = null;
		mTimeCount = 0;
		mRunnable = null;
	}
	
	/**
	 * Only rebinds the view and listener and redraws them. If the constructor got a null view,
	 * there is still no Handler, so nothing starts ticking.
	 */
	public void updateInfo(Button view, ClockManagerListener listener){
		mClockView 	= view;
		mListener	= listener;
		if(mClockView!=null){
			mClockView.setVisibility(View.VISIBLE);
			updateTimeCounter();
		}
	}
	private void updateTimeCounter(){
		if(mClockView==null) return;
		
        // For example, 3725 seconds gives h=1, m=2, s=5, shown as "01:02:05".
        int h = (mTimeCount)/3600;
        int m = (mTimeCount-h*3600)/60;
        int s = (mTimeCount-h*3600-m*60);

        mClockView.setText(formatTime(h)+":"+formatTime(m)+":"+formatTime(s));
        
	}
	/**
	 * Pads only single digits, so values of 10 or more print as they are: 100 hours shows as
	 * "100".
	 */
	private String formatTime(int data){
        String ret = "";
	    if(data>=10){
	        ret = ""+data;
	    }
	    else{
	        ret += "0"+data;
	    }
	    return ret;
	}
	public interface ClockManagerListener{
		void onTimeout();
	}
}
