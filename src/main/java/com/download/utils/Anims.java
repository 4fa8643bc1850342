/*
 * Fades views in and out with ViewPropertyAnimator over mShortAnimationDuration, which is 500 ms.
 * fade runs its animation after a delay through one shared static Handler. showAndhide crossfades
 * two views at once, and the hidden view ends as GONE.
 */
package com.download.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

@SuppressLint("NewApi")
public class Anims {
	static  int mShortAnimationDuration = 500;
	/**
	 * Created when the class loads, so it binds to that thread's Looper, and that thread must have
	 * one.
	 */
	private static Handler handler = new Handler();
	
	public static void fade(final View inView,final boolean in,int postdelay){
		// A null runnable matches no callback, so an earlier fade still waiting runs too; the
		// download screen posts a fade-in and at once a fade-out and needs both.
		handler.removeCallbacks(null); 
		
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        if(in){
		        	inView.setAlpha(0f);
					inView.setVisibility(View.VISIBLE);
					// Clearing the listener stops an earlier fade-out's end callback from setting
					// the view GONE after it has faded back in.
					inView.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
		    	}else{
			        inView.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
					    @Override
					    public void onAnimationEnd(Animator animation) {
					    	inView.setVisibility(View.GONE);
					    }
					});
		    	}
		    }
		}, postdelay);
	}
	public static void showAndhide(View showView,final View hideView){
		showView.setAlpha(0f);
		showView.setVisibility(View.VISIBLE);
		showView.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
		hideView.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
		    @Override
		    public void onAnimationEnd(Animator animation) {
		    	hideView.setVisibility(View.GONE);
		    }
		});	
	}
}
