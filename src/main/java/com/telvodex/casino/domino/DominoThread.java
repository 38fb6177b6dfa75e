package com.telvodex.casino.domino;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The drawing loop of DominoView: locks the surface's canvas and lets the view draw on it.
 */
public class DominoThread extends Thread {
	private SurfaceHolder holder;
	private DominoView view;
	private volatile boolean running = false;

	public DominoThread(SurfaceHolder holder, DominoView view) {
		this.holder = holder;
		this.view = view;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = holder.lockCanvas();
			try {
				synchronized (holder) {
					view.onDraw(canvas);
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
