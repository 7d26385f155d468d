/*
 * Wraps android.os.CountDownTimer so that a countdown can be paused and resumed, and forwards each
 * tick and the finish to the subclass callbacks. start counts down from the full duration. Each
 * tick stores the remaining time in current. pause cancels the platform timer, and resume builds a
 * new platform timer from that stored remaining time.
 */
package com.norroza.PishpirikOnline.timer;

public abstract class CountDownTimer {
	
	private final long duration;
	private final long period;
	private long current;
	private boolean isPaused;
	private android.os.CountDownTimer timer;

	 public CountDownTimer(long duration, long period) {
		this.duration = duration;
		this.period = period;
	}

	// Implement this method to get the information on each counter update.
	public abstract void onTick(long millisUntilFinished);

	// Implement this method to perform additional tasks when done
	// counting to 0.
	public abstract void onFinish();

	public void start() {
		this.current = this.duration;
		this.timer = new android.os.CountDownTimer(duration, period) {

			@Override
			public void onTick(long millisUntilFinished) {
				current = millisUntilFinished;
				CountDownTimer.this.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				CountDownTimer.this.onFinish();
			}
		};
		timer.start();
	}
	public void cancel() {
		this.isPaused = false;
		timer.cancel();
	}

	public void pause() {
		this.isPaused = true;
		if (timer != null)
			timer.cancel();
	}
	public boolean isPaused() {
		return this.isPaused;
	}
	public void resume() {
		this.isPaused = false;
		// Resumes from the remaining time reported by the last tick, not from the moment of the
		// pause. With a period of 1000, a pause 300 ms after a tick that reported 8000 resumes at
		// 8000.
		this.timer = new android.os.CountDownTimer(current, period) {

			@Override
			public void onTick(long millisUntilFinished) {
				current = millisUntilFinished;
				CountDownTimer.this.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				CountDownTimer.this.onFinish();
			}
		};
		timer.start();
	}
}
