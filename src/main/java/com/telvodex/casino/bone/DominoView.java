package com.telvodex.casino.bone;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvodex.common.Util;

import org.json.simple.parser.ParseException;

/**
 * Hosts the GameService of one Bones game: draws it in a loop on the surface and hands it the
 * touches, as the Cuban view does.
 */
public class DominoView extends SurfaceView implements SurfaceHolder.Callback {
	private GameService game;
	private Thread thread;
	private volatile boolean running = false;
	private boolean organizing = false;
	private Ficha fichaOrg;
	private float mFirstTouchX = 0;
	private float mFirstTouchY = 0;
	private float mLastTouchX = 0;
	private float mLastTouchY = 0;

	public DominoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public void setGame(String idgame, String line, Handler handler) {
		game = new GameService(getContext(), idgame, line, handler);
	}

	public void processFetch(String line) throws ParseException {
		game.setLine(line);
	}

	public String getUpdateDate() {
		return game.getUpdateDate();
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		running = true;
		thread = new Thread() {
			public void run() {
				while (running) {
					Canvas canvas = holder.lockCanvas();
					try {
						synchronized (holder) {
							onDraw(canvas);
						}
					} finally {
						if (canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		};
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		boolean retry = true;
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas == null || game == null)
			return;
		game.setSize(getWidth(), getHeight());
		game.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFirstTouchX = mLastTouchX = x;
			mFirstTouchY = mLastTouchY = y;
			if (organizing) {
				pick(game.player.touch(x, y));
			} else {
				game.touchFicha(x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags that carry no tile pan the board.
			if (!organizing && !game.isMoving(x - mLastTouchX, y - mLastTouchY) && y < game.getBoundaryUpper()) {
				game.move(x - mLastTouchX, y - mLastTouchY);
			}
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (!organizing && game.isMoving(x - mLastTouchX, y - mLastTouchY)) {
				game.touch(mFirstTouchX, mFirstTouchY);
			}
			break;
		}
		return true;
	}

	// While organizing, a tap selects a tile, tapping it again deselects it, and tapping another
	// moves the selection.
	private void pick(Ficha ficha) {
		if (ficha == null)
			return;
		if (fichaOrg != null)
			fichaOrg.toggle(0);
		if (fichaOrg != null && fichaOrg.getIdtile() == ficha.getIdtile()) {
			fichaOrg = null;
		} else {
			fichaOrg = ficha;
			ficha.toggle(3);
		}
	}

	public void setOrganize(boolean checked) {
		if (fichaOrg != null)
			fichaOrg.toggle(0);
		organizing = checked;
		fichaOrg = null;
	}

	public void organize(int mov) {
		if (fichaOrg == null) {
			Util.toast(getContext(), "Select a tile to move or rotate");
		} else if (mov == 1) {
			game.player.moveLeft(fichaOrg.getIdtile());
		} else if (mov == 3) {
			game.player.moveRight(fichaOrg.getIdtile());
		} else {
			game.player.flip(fichaOrg.getIdtile());
		}
	}
}
