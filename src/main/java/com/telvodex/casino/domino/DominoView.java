/*
 * Renders a multiplayer domino table on a SurfaceView and turns the player's touches into moves
 * sent to a game server. setGame and setLine parse JSON state lines into fields for seat names,
 * scores, opponent tile counts, whose turn it is, the local hand (Player) and the laid tiles
 * (Board). Messages go out to the caller's Handler, and the status field picks what onDraw paints.
 * A touch-down picks a hand tile, moves drag it over the board ends, and release calls play().
 * play() posts the move over HTTP and feeds the reply back into setLine. A DominoThread is started
 * when the surface appears and joined when it goes away.
 */
package com.telvodex.casino.domino;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvodex.common.HttpRequest;
import com.telvodex.common.ITask;
import com.telvodex.common.MyJson;
import com.telvodex.common.ResolutionMgr;
import com.telvodex.common.SizeMgr;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DominoView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * setLine and fetchChampion choose these values; onDraw has a branch for GAME_OVER, WAIT and
	 * ROUND_OVER, while COOL and PASSING_TURN both reach the full table branch.
	 */
	public static final int STATUS_COOL = 0;
	public static final int STATUS_GAME_OVER = 1;
	public static final int STATUS_WAIT = 2;
	public static final int STATUS_ROUND_OVER = 4;
	public static final int STATUS_PASSING_TURN = 5;
	/**
	 * Number of frames in animStates; the waiting animation's state index cycles through 0, 1 and
	 * 2.
	 */
	private static int TOTAL_STATES = 3;

	private Context context;
	private DominoThread thread;
	private ResolutionMgr resMgr;
	private SizeMgr mgr;
	private Player player;
	/**
	 * ficha is the hand tile being dragged toward the board (toggle 1 while dragging, 2 while its
	 * play request runs); fichaOrg is the tile picked in organize mode (toggle 3).
	 */
	private Ficha ficha;
	private Ficha fichaOrg;
	private SharedPreferences mPrefs;

	/**
	 * Board end tiles currently highlighted under the dragged tile's centre, kept so the highlight
	 * can be switched off once the tile leaves them.
	 */
	private Tile tileHead;
	private Tile tileTail;
	private Board board;
	private GhostTile tileGhost;

	private Paint tilePaint;
	private Paint finalPaint;
	private Paint namePaint;
	private Paint currentPaint;

	private Resources res;
	private Bitmap[] animStates;
	private Bitmap imgTop;
	private Bitmap imgLeft;
	private Bitmap imgRight;
	private Bitmap imgWon;
	private Bitmap imgLost;
	private Bitmap imgBg;

	private Handler mHandler;

	private String error;

	/**
	 * The first pair holds the ACTION_DOWN point; the last pair is updated on every move so each
	 * event yields a delta.
	 */
	private float mFirstTouchX = 0;
	private float mFirstTouchY = 0;
	private float mLastTouchX = 0;
	private float mLastTouchY = 0;

	protected String toast = "";
	/**
	 * Face-down tile counts per opponent seat, drawn by drawTop, drawLeft and drawRight.
	 */
	private int player_top_num_tiles = 0;
	private int player_left_num_tiles = 0;
	private int player_right_num_tiles = 0;

	/**
	 * vWidth stays zero until the first onDraw, which uses that as the cue to size bitmaps and
	 * fonts once.
	 */
	private float vWidth = 0;
	private float vHeight = 0;
	/**
	 * Fixed offset added inside the side seats when deriving leftBoundary and rightBoundary.
	 */
	private float height = 10;

	private boolean isColored;

	private String idgame = "";
	public String updateDate = null;
	private String player_name = "";
	private String name_top = "";
	private String name_left = "";
	private String name_right = "";
	private String player_top_pnts = "";
	private String player_left_pnts = "";
	private String player_right_pnts = "";
	/**
	 * Server ids of the players in each seat, passed to board.draw.
	 */
	private int player_top = 0;
	private int player_left = 0;
	private int player_right = 0;
	private String points = "";
	private int num_players;
	private String statusCode = "";
	/**
	 * Seat whose turn it is: 1 is the local player, the only value that allows dragging; 2 right,
	 * 3 top, 4 left, with the single opponent of a two-player game at top but numbered 2.
	 */
	private int current = 0;
	/**
	 * Set by drawLeft and drawRight; read by the ghost tile and drawBoard, and zero before the
	 * first full frame.
	 */
	private float rightBoundary = 0;
	private float leftBoundary = 0;
	/**
	 * True while a play request is in flight, so touch() leaves the tile selected for
	 * onPostExecute to clear.
	 */
	boolean isWorking = false;
	/**
	 * In organize mode touches pick tiles for reordering, and dragging or playing is suppressed.
	 */
	private boolean organizing = false;
	private boolean isChamp = true;
	private int status = STATUS_COOL;
	private String idOver = "";
	private String lastToast;
	
	public DominoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// Created here but started only in surfaceCreated.
		thread = new DominoThread(holder, this);

		setFocusable(true);

		resMgr = new ResolutionMgr();

		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		isColored = mPrefs.getBoolean("key_pref_color", true);
		// The size preference is stored as a string; a non-numeric value would make
		// Integer.valueOf throw.
		int size = Integer.valueOf(mPrefs.getString("key_pref_size", "2"));
		mgr = new SizeMgr(size);

		res = context.getResources();
		
		Bitmap imgFicha = BitmapFactory.decodeResource(res,
				R.drawable.table_ficha);
		Bitmap imgFichaDot = BitmapFactory.decodeResource(res,
				R.drawable.table_dot);
		player = new Player(imgFicha, imgFichaDot, mPrefs);
		board = new Board();
		tilePaint = new Paint();
		tilePaint.setColor(Color.WHITE);
		tilePaint.setAntiAlias(true);
		tilePaint.setTypeface(Typeface.DEFAULT_BOLD);

		finalPaint = new Paint();
		finalPaint.setColor(Color.WHITE);
		finalPaint.setAntiAlias(true);
		finalPaint.setTypeface(Typeface.DEFAULT_BOLD);

		namePaint = new Paint();
		namePaint.setColor(Color.WHITE);
		namePaint.setAntiAlias(true);
		namePaint.setTypeface(Typeface.DEFAULT_BOLD);
		namePaint.setShadowLayer(1, 1, 1, Color.parseColor("#7B7B7B"));

		currentPaint = new Paint();
		currentPaint.setColor(Color.parseColor("#E7F2FF"));
		currentPaint.setAntiAlias(true);
		
		imgWon = BitmapFactory.decodeResource(res, R.drawable.sc_winner);
		imgLost = BitmapFactory.decodeResource(res, R.drawable.sc_loser);
		imgBg = BitmapFactory.decodeResource(res, R.drawable.table_mask);
		
		animStates = new Bitmap[TOTAL_STATES];
		animStates[0] = BitmapFactory.decodeResource(res, R.drawable.seal1);
		animStates[1] = BitmapFactory.decodeResource(res, R.drawable.seal2);
		animStates[2] = BitmapFactory.decodeResource(res, R.drawable.seal3);		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Java Thread can be started only once, so after surfaceDestroyed has joined the old
		// one, a fresh thread is built when the surface comes back.
		if (thread.getState() == Thread.State.TERMINATED) {
			thread = new DominoThread(getHolder(), this);
		}
		thread.setRunning(true);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Repeats join until it completes without interruption, so drawing has stopped before the
		// surface is released.
		boolean retry = true;
		thread.setRunning(false);
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {

			}
		}
	}

	protected void onDraw(Canvas canvas) {
		if (canvas == null)
			return;

		// The view width is known only after layout, so the scaled tile bitmaps, hand geometry and
		// text sizes are set up here on the first draw.
		if (vWidth == 0) {
			vWidth = this.getWidth();
			vHeight = this.getHeight();
			resMgr.setWidth((int) vWidth);
			mgr.setResolution((int) vWidth);
			player.setSize(resMgr.getFichaWidth(), resMgr.getFichaHeight(),
					resMgr.getFichaGap(), resMgr.getFichaTopLeft(),
					resMgr.getFichaTopLower(), resMgr.getFichaTopRight(),
					resMgr.getFichaTopUpper(), resMgr.getFichaBottomLower(),
					resMgr.getFichaBottomUpper());

			Bitmap imgTileVer = BitmapFactory.decodeResource(res,
					mgr.getTileVertical());
			Bitmap imgTileHor = BitmapFactory.decodeResource(res,
					mgr.getTileHorizontal());
			
			
			Bitmap imgVerGhost = BitmapFactory.decodeResource(res,
					mgr.getGhostVertical());
			Bitmap imgHorGhost = BitmapFactory.decodeResource(res,
					mgr.getGhostHorizontal());
			float tile_width = mgr.getWidth();
			float tile_height = mgr.getHeight();
			tileGhost = new GhostTile(tile_width, tile_height, imgVerGhost, imgHorGhost);
			

			Bitmap imgTileDot = BitmapFactory.decodeResource(res,
					mgr.getDot());
			// With colours on, each side gets its own dot bitmap and the alternate side images;
			// otherwise one dot bitmap is used for all four sides.
			if (isColored) {
				Bitmap imgTileDotLeft = BitmapFactory.decodeResource(res,
						mgr.getLeftDot());
				Bitmap imgTileDotRight = BitmapFactory.decodeResource(res,
						mgr.getRightDot());
				Bitmap imgTileDotTop = BitmapFactory.decodeResource(res,
						mgr.getTopDot());
				board.set(tile_width, tile_height, imgTileVer,
						imgTileHor, imgTileDot, imgTileDotLeft, imgTileDotRight,
						imgTileDotTop);
				
				imgTop = BitmapFactory.decodeResource(res, R.drawable.table_side_top_alt);
				imgRight = BitmapFactory.decodeResource(res, R.drawable.table_side_right_alt);
				imgLeft = BitmapFactory.decodeResource(res, R.drawable.table_side_left_alt);				
			}
			else
			{
				imgTop = BitmapFactory.decodeResource(res, R.drawable.table_side_top);
				imgRight = BitmapFactory.decodeResource(res, R.drawable.table_side_right);
				imgLeft = BitmapFactory.decodeResource(res, R.drawable.table_side_left);				
				board.set(tile_width, tile_height, imgTileVer,
						imgTileHor, imgTileDot, imgTileDot, imgTileDot, imgTileDot);				
			}			
			tilePaint.setTextSize(resMgr.getFontSize());

			namePaint.setTextSize(resMgr.getFontSize());
			
		    finalPaint.setTextSize(resMgr.getFinalFontSize());
		}
		
		// The result screen replaces the whole table, with its text centred horizontally at y 30.
		if(status == STATUS_GAME_OVER)
		{
			if(isChamp)
			{
				final String txt = "Congratulations, you won";
				canvas.drawBitmap(imgWon, 0, 0, null);
				float widthTxt = finalPaint.measureText(txt);
				float left = (vWidth - widthTxt) / 2;
				canvas.drawText(txt, left, 30, finalPaint);
			}
			else
			{
				final String txt = "Sorry, you lost";
				canvas.drawBitmap(imgLost, 0, 0, null);
				float widthTxt = finalPaint.measureText(txt);
				float left = (vWidth - widthTxt) / 2;
				canvas.drawText(txt, left, 30, finalPaint);				
			}			
		}
		else if(status == STATUS_WAIT)
		{
			drawBoard(canvas);
			// Frames advance at most once per 100 ms: with draws at 0, 60 and 120 ms only the 120
			// ms draw advances, and the modulo wraps frame 2 back to 0.
			long current = System.currentTimeMillis();
			if(current - animStartTime > 100)
			{
				animStartTime = current;
				state++;
				state = state % TOTAL_STATES;
			}
			int widthImg = animStates[state].getWidth();
			// Half the frame height, so the image is centred vertically on vHeight/2.
			int heightImg = animStates[state].getHeight() / 2;
			
			final String txt = "Waiting for other players...";
			float widthTxt = tilePaint.measureText(txt);
			// Centres the image-plus-text group and shifts it 5 left; for example a width of 480,
			// text of 200 and an image of 40 give (480-240)/2-5 = 115.
			float left = (vWidth - widthTxt - widthImg) / 2 - 5;
			float top = vHeight / 2;
			
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			p.setAntiAlias(true);
			// A white rectangle, then a dark one 5 pixels inside it, forms the bordered box.
			canvas.drawRect(left-15, top-heightImg-15, widthImg + left + widthTxt + 25, heightImg + top + 15, p);
			p.setColor(Color.rgb(57, 60, 57));
			canvas.drawRect(left-10, top-heightImg-10, widthImg + left + widthTxt + 20, heightImg + top + 10, p);
			canvas.drawBitmap(animStates[state], left, top - heightImg, null);
			canvas.drawText(txt, widthImg + left + 10, 5 + top, tilePaint);
		}
		else if(status == STATUS_ROUND_OVER)
		{
			drawBoard(canvas);
		}
		else
		{
			drawBoard(canvas);
			// The ghost target is drawn only while a tile is selected, laid horizontally for
			// doubles.
			if (ficha != null) {
				boolean isHorizontal = ficha.isDouble();
				tileGhost.draw(canvas, isHorizontal, leftBoundary, resMgr.getBoundaryLower(), rightBoundary, resMgr.getBoundaryUpper());
			}

			// Score rows run local, right, top, left, each getScoreHeight below the one before;
			// the row of the seat named by current gets a highlight bar.
			int top = resMgr.getScoreBoard();
			if (player_name.length() > 0) {
				if (current == 1) {
					canvas.drawRect(0, top - resMgr.getCurrentBottom(),
							resMgr.getCurrentLength(), top + 5, currentPaint);
				}
				// Only the local row resets the colour, so with colours off the other rows keep
				// black.
				namePaint.setColor(Color.BLACK);
				canvas.drawText(getName(player_name), 5, top, namePaint);
				float offset = namePaint.measureText(points);
				canvas.drawText(points, resMgr.getScoreLeft() - offset, top,
						namePaint);
			}
			if (name_right.length() > 0) {
				top += resMgr.getScoreHeight();
				if (current == 2) {
					canvas.drawRect(0, top - resMgr.getCurrentBottom(),
							resMgr.getCurrentLength(), top + 5, currentPaint);
				}
				if (isColored) {
					namePaint.setColor(Color.parseColor("#009403"));
				}
				canvas.drawText(getName(name_right), 5, top, namePaint);
				float offset = namePaint.measureText(player_right_pnts);
				canvas.drawText(player_right_pnts, resMgr.getScoreLeft()
						- offset, top, namePaint);
			}
			if (name_top.length() > 0) {
				top += resMgr.getScoreHeight();
				// In a two-player game the top opponent is seat 2, so either 2 or 3 marks the top
				// row as current.
				if (((num_players == 2) && (current == 2)) || (current == 3)) {
					canvas.drawRect(0, top - resMgr.getCurrentBottom(),
							resMgr.getCurrentLength(), top + 5, currentPaint);
				}
				if (isColored) {
					namePaint.setColor(Color.parseColor("#9400e0"));
				}
				canvas.drawText(getName(name_top), 5, top, namePaint);
				float offset = namePaint.measureText(player_top_pnts);
				canvas.drawText(player_top_pnts, resMgr.getScoreLeft() - offset,
						top, namePaint);

			}
			if (name_left.length() > 0) {
				top += resMgr.getScoreHeight();
				if (current == 4) {
					canvas.drawRect(0, top - resMgr.getCurrentBottom(),
							resMgr.getCurrentLength(), top + 5, currentPaint);
				}
				if (isColored) {
					namePaint.setColor(Color.parseColor("#e06f00"));
				}
				canvas.drawText(getName(name_left), 5, top, namePaint);
				float offset = namePaint.measureText(player_left_pnts);
				canvas.drawText(player_left_pnts, resMgr.getScoreLeft() - offset,
						top, namePaint);

			}		
					
			// The status text from the server is centred horizontally.
			float widthTxt = tilePaint.measureText(toast);
			float left = (vWidth - widthTxt)/2;
			canvas.drawText(toast, left, resMgr.getToast(), tilePaint);
		
			drawTop(canvas);
			drawLeft(canvas);
			drawRight(canvas);
	
			// The hand is drawn last so it sits above everything else.
			player.draw(canvas, vWidth, resMgr.getFichaTop());
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// y is cut to an integer before being stored as a float.
		float y = (int) event.getY();

		int eventAction = event.getAction();
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			mFirstTouchX = x;
			mFirstTouchY = y;

			mLastTouchX = x;
			mLastTouchY = y;
			touchFicha(mFirstTouchX, mFirstTouchY);
			break;
		// isMoving shifts any dragged tile by the delta as a side effect; when nothing is being
		// dragged, horizontal motion with y less than getBoundaryUpper scrolls the board instead.
		case MotionEvent.ACTION_MOVE:
			float mx = x - mLastTouchX;
			float my = y - mLastTouchY;

			if (!organizing && !isMoving(mx, my)) {
				if (y < resMgr.getBoundaryUpper()) {
					board.move(mx);
				}
			}
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Applies the last delta through isMoving; if a tile was being dragged, touch() then
			// tries to play it.
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;

			if (!organizing) {				
				if (isMoving(dx, dy)) {
					touch(mFirstTouchX, mFirstTouchY);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Stores the Handler that setLine messages, so it must run before any setLine call that
	 * carries a current value; parse errors in the first line are dropped.
	 */
	public void setGame(String idgame, String line, Handler mHandler)
	{
		this.idgame = idgame;
		this.mHandler = mHandler;
		player.setGame(idgame);
		board.clear();
		try {
			setLine(line);
		} catch (ParseException e) {
	
		}
	}

	/**
	 * A success of "true" refreshes the fields; any other value routes through errorCode. Keys
	 * absent from a line leave earlier values in place.
	 */
	public void setLine(String line) throws ParseException
	{
		JSONParser parser = new JSONParser();
		JSONObject json = (JSONObject) parser.parse(line);
		
		Object success = json.get("success");
		Object status = json.get("status");
		Object statusCode = json.get("statusCode");
		Object objNum_players = json.get("num_players");
		Object player1 = json.get("player1");
		Object player2 = json.get("player2");
		Object player3 = json.get("player3");
		Object player4 = json.get("player4");
		Object player2_tiles = json.get("player2_tiles");
		Object player3_tiles = json.get("player3_tiles");
		Object player4_tiles = json.get("player4_tiles");
		Object points = json.get("points");
		Object player2_points = json.get("player2_points");
		Object player3_points = json.get("player3_points");
		Object player4_points = json.get("player4_points");
		Object player2_id = json.get("player2_id");
		Object player3_id = json.get("player3_id");
		Object player4_id = json.get("player4_id");
		Object result = json.get("result");
		Object on_board = json.get("on_board");
		Object current = json.get("current");
		Object headval = json.get("headval");
		Object tailval = json.get("tailval");
		Object dateended = json.get("dateended");		
		
		if (success != null) {
			if(String.valueOf(success).compareTo("true") == 0)
			{
				// Each successful line resets the status, so PASSING_TURN lasts only while the
				// server keeps sending statusCode 3.
				this.status = STATUS_COOL;
				if(objNum_players != null)
				{
					// Without num_players nothing else in a successful line is read.
					this.num_players = Integer.parseInt(String.valueOf(objNum_players));
					if (current != null) {
						// Every line that names a turn sends MSG_RESIGN with that seat in arg1.
						this.current = Integer.parseInt(String.valueOf(current));
						Message msg = new Message();
						msg.what = Util.MSG_RESIGN;
						msg.arg1 = this.current;
						mHandler.sendMessage(msg);
					}

					if(status != null)
					{
						toast = String.valueOf(status);
						if(this.toast != this.lastToast)
						{
							this.lastToast = this.toast;
						}
					}
					
					if(dateended != null)
					{
						updateDate = String.valueOf(dateended);
					}
					
					if(statusCode != null)
					{
						this.statusCode = String.valueOf(statusCode);
						// statusCode 3 also blocks touchFicha, isMoving and touch, which all check
						// it.
						if (this.statusCode.compareTo("3") == 0) {
							this.status = STATUS_PASSING_TURN;
							sendMessage(Util.MSG_PASS_TURN);
						}
					}

					if (headval != null) {
						player.setHeadValue(Integer.parseInt(String.valueOf(headval)));
					}
					if (tailval != null) {
						player.setTailValue(Integer.parseInt(String.valueOf(tailval)));
					}
				
					if (points != null) {
						this.points = String.valueOf(points);
					}
					if (player1 != null) {
						player_name = String.valueOf(player1);
					}

					// With three or more players, player2 sits right, player3 top and, only with
					// four, player4 left; with two players player2 takes the top seat.
					if (player2_tiles != null) {
						if (num_players > 2) {
							player_right_num_tiles = Integer.parseInt(String.valueOf(player2_tiles));
							name_right = String.valueOf(player2);
							player_right_pnts = String.valueOf(player2_points);
							player_right = Integer.parseInt(String.valueOf(player2_id));

							player_top_num_tiles = Integer.parseInt(String.valueOf(player3_tiles));
							name_top = String.valueOf(player3);
							player_top_pnts = String.valueOf(player3_points);
							player_top = Integer.parseInt(String.valueOf(player3_id));

							if (num_players > 3) {
								player_left_num_tiles = Integer.parseInt(String.valueOf(player4_tiles));
								name_left = String.valueOf(player4);
								player_left_pnts = String.valueOf(player4_points);
								player_left = Integer.parseInt(String.valueOf(player4_id));
							}
						} else {
							player_top_num_tiles = Integer.parseInt(String.valueOf(player2_tiles));
							name_top = String.valueOf(player2);
							player_top_pnts = String.valueOf(player2_points);
							player_top = Integer.parseInt(String.valueOf(player2_id));
						}
					}
					if (result != null) {
						JSONArray array = (JSONArray) result;
						int num_tiles = array.size();
						// The hand is rebuilt only when the tile count changes, so a local
						// rearrangement survives polls until a tile is played or drawn: 7 held and
						// 7 sent keeps the order, 6 sent rebuilds it.
						if(num_tiles!=player.size())
						{
							player.clear();
							for (int i = 0; i < num_tiles; i++) {
								JSONObject obj = (JSONObject) array.get(i);
								
								int idtile = Integer.parseInt(String.valueOf(obj.get("idtile")));
								int sideA = Integer.parseInt(String.valueOf(obj.get("side_a")));
								int sideB = Integer.parseInt(String.valueOf(obj.get("side_b")));
								player.add(idtile, sideA, sideB);
							}
							player.commit();
						}
					}
					if (on_board != null) {
						JSONArray array = (JSONArray) on_board;
						int num_tiles = array.size();
						// Every on_board entry is passed on each parse with its position and
						// owning player id; the local variable player shadows the hand field
						// inside this loop.
						for (int i = 0; i < num_tiles; i++) {
							JSONObject obj = (JSONObject) array.get(i);
							MyJson myJson = new MyJson(obj);
							int idtile = myJson.getInt("idtile");
							int sideA = myJson.getInt("side_a");
							int sideB = myJson.getInt("side_b");
							int pos = myJson.getInt("pos");
							int player = myJson.getInt("player");
							board.add(idtile, sideA, sideB, pos, player);				
						}
					}				
				}			
			}
			else
			{
				Object error = json.get("error");
				String errorCode = String.valueOf(json.get("errorCode"));
				if (error != null) {					
					// Round over: the message and board reset happen only on the transition into
					// this status.
					if (errorCode.compareTo("23") == 0) {
						if(this.status != STATUS_ROUND_OVER)
						{
							this.status = STATUS_ROUND_OVER;
							sendMessage(Util.MSG_ROUND_OVER);
							board.reset();
						}
					} else if (errorCode.compareTo("24") == 0) {
						// Waiting: the animation clock restarts only when entering this status.
						if(this.status != STATUS_WAIT)
						{
							this.status = STATUS_WAIT;
							animStartTime = System.currentTimeMillis();
						}
					} else if (errorCode.compareTo("25") == 0) {
						animStartTime = System.currentTimeMillis();
						fetchChampion();
						sendMessage(Util.MSG_GAME_OVER);
					}
					else if (errorCode.compareTo("32") == 0) {
					}
				}
			}
		}
	}
	
	/**
	 * Synchronized on the view, so concurrent callers post one at a time.
	 */
	private synchronized void sendMessage(int m)
	{
		mHandler.sendEmptyMessage(m);
	}
	
	private void drawTop(Canvas canvas) {
		float top = resMgr.getTop();
		if (player_top_num_tiles > 0) {
			// Centres the row: 5 tiles of width 20 on a width of 480 start at (480-100)/2 = 190.
			float left = (vWidth - player_top_num_tiles * resMgr.getTileWidth()) / 2;
			for (int i = 0; i < player_top_num_tiles; i++) {
				canvas.drawBitmap(imgTop, left, top, null);
				left += resMgr.getTileWidth();
			}
		}
	}
	/**
	 * Clock and frame index for the waiting animation, advanced in onDraw.
	 */
	private long animStartTime = 0L;
	private int state = 0;
	private void drawLeft(Canvas canvas) {
		float left = resMgr.getSideTileGap();
		// onDraw calls drawBoard before drawLeft and drawRight, so the board uses the boundaries
		// from the previous full frame.
		leftBoundary = height + left;
		// Centres the column within a 250-unit span below getSide: 5 tiles of width 20 give
		// (250-100)/2 = 75.
		float top = resMgr.getSide()
				+ (250 - player_left_num_tiles * resMgr.getTileWidth()) / 2;
		for (int i = 0; i < player_left_num_tiles; i++) {
			canvas.drawBitmap(imgLeft, left, top, null);
			top += resMgr.getTileWidth();
		}
	}
	
	private void drawRight(Canvas canvas) {
		// The right seat's tiles start at the boundary itself.
		rightBoundary = vWidth - height - resMgr.getSideTileGap();
		float top = resMgr.getSide()
				+ (250 - player_right_num_tiles * resMgr.getTileWidth()) / 2;
		for (int i = 0; i < player_right_num_tiles; i++) {
			canvas.drawBitmap(imgRight, rightBoundary, top, null);
			top += resMgr.getTileWidth();
		}
	}

	private void drawBoard(Canvas canvas) {
		canvas.drawColor(Color.parseColor("#336eb2"));
		canvas.drawBitmap(imgBg, 0, 0, null);
		// The board is inset 16 from each side boundary and gets each seat's player id.
		board.draw(canvas, leftBoundary + 16, resMgr.getBoundaryLower(),
				rightBoundary - 16, resMgr.getBoundaryUpper(),
				player_left, player_right, player_top);		
	}

	/**
	 * Names that fit are returned as is; otherwise characters are dropped from the end until the
	 * name plus "..." fits within getNameLength.
	 */
	private String getName(String name)
	{
		if(namePaint.measureText(name) <= resMgr.getNameLength())
		{
			return name;
		}
		else
		{
			while(namePaint.measureText(name + "...") > resMgr.getNameLength())
			{
				name = name.substring(0, name.length() - 1);
			}
			return name + "...";
		}
	}
	
	private void touchFicha(float x, float y) {
		// In organize mode the first touch selects a tile, touching it again deselects it, and
		// touching another moves the selection.
		if (organizing) {
			Ficha ficha = player.touch(x, y);
			if (ficha != null) {
				if (fichaOrg == null) {
					fichaOrg = ficha;
					ficha.toggle(3);
				} else {
					if (fichaOrg.getIdtile() == ficha.getIdtile()) {
						fichaOrg = null;
						ficha.toggle(0);
					} else {
						fichaOrg.toggle(0);
						fichaOrg = ficha;
						ficha.toggle(3);
					}
				}
			}
		}
		else {
			// Outside organize mode a tile can be picked only on the local turn and not while
			// passing; on an empty board the ghost target is armed as well.
			if (current == 1 && statusCode.compareTo("3") != 0) {
				boolean isEmpty = board.size() == 0;
				Ficha ficha = player.touch(x, y);
				if (ficha != null) {
					this.ficha = ficha;
					ficha.toggle(1);
					if (isEmpty) {
						tileGhost.setToggle(1);
					}
				}
			}
		}
	}

	/**
	 * Moves the dragged tile's bounds by the delta and tests its centre: on an empty board against
	 * the ghost, otherwise against the head and tail ends. Returns whether a tile was being
	 * dragged.
	 */
	private boolean isMoving(float x, float y) {
		boolean isMov = current == 1 && statusCode.compareTo("3") != 0 &&  ficha != null && ficha.getToggle() == 1;
		boolean firstMove = board.size() == 0;

		if (isMov) {
			float lowerBoundary = ficha.getLowerBoundary() + y;
			float upperBoundary = ficha.getUpperBoundary() + y;
			float leftBoundary = ficha.getLeftBoundary() + x;
			float rightBoundary = ficha.getRightBoundary() + x;
			ficha.setLowerBoundary(lowerBoundary);
			ficha.setUpperBoundary(upperBoundary);
			ficha.setLeftBoundary(leftBoundary);
			ficha.setRightBoundary(rightBoundary);			
			float centerX = (leftBoundary + rightBoundary) / 2;
			float centerY = (lowerBoundary + upperBoundary) / 2;
			if (firstMove) {
				tileGhost.touch(centerX, centerY);
			} else {
				Tile tileHead = board.touchHead(centerX, centerY);
				if (tileHead != null) {
					// A tile is toggled only when the centre first enters it, and it is released
					// as soon as the centre leaves it.
					if (!tileHead.isToggled()) {
						this.tileHead = tileHead;
						this.tileHead.toggle(true);
					}
				} else {
					if (this.tileHead != null) {
						this.tileHead.toggle(false);
						this.tileHead = null;
					}
				}

				Tile tileTail = board.touchTail(centerX, centerY);
				if (tileTail != null) {
					if (!tileTail.isToggled()) {
						this.tileTail = tileTail;
						this.tileTail.toggle(true);
					}
				} else {
					if (this.tileTail != null) {
						this.tileTail.toggle(false);
						this.tileTail = null;
					}
				}
			}
		}
		return isMov;
	}

	/**
	 * On release, plays the dragged tile at side 1 (head) or 2 (tail). For example, with a head
	 * value of 5 a 3|5 tile over the head plays at side 1, while a tile matching neither end shows
	 * a toast.
	 */
	private void touch(float x, float y) {
		boolean isMov = current == 1 && statusCode.compareTo("3") != 0 && ficha != null && ficha.getToggle() == 1;
		boolean firstMove = board.size() == 0;

		if (isMov) {
			if (firstMove) {
				// On the first move the tile is sent only when the ghost reports toggle 2; the
				// ghost is reset either way.
				if (tileGhost.getToggle() == 2) {
					int idtile = ficha.getIdtile();
					play(idtile, 1);
				}
				tileGhost.setToggle(0);
			} else {
				int idtile = ficha.getIdtile();
				int sideA = ficha.getSideA();
				int sideB = ficha.getSideB();
				if (tileHead != null) {
					if (sideA == player.getHeadValue()
							|| sideB == player.getHeadValue()) {
						play(idtile, 1);
					} else if (board.size() == 1
							&& (sideA == player.getTailValue() || sideB == player
									.getTailValue())) {
						play(idtile, 2);
					} else {
						Util.toast(context, "Sorry, Tiles do not match.");
					}
				} else if (tileTail != null) {
					if (sideA == player.getTailValue()
							|| sideB == player.getTailValue()) {
						play(idtile, 2);
					} else {
						Util.toast(context, "Sorry, Tiles do not match.");
					}
				}
			}
			// When a request was started, isWorking keeps the tile selected until onPostExecute
			// clears it.
			if (ficha != null && !isWorking) {
				ficha.toggle(0);
				ficha = null;
			}
		}
	}
	
	/**
	 * Marks the tile pending, shows a progress dialog and sends the move in the background.
	 * onPostExecute runs on the UI thread, where it clears the highlights and passes the reply to
	 * setLine.
	 */
	private void play(final int idtile, final int side)
	{
		isWorking = true;
		if (ficha != null) {
			ficha.toggle(2);
		}
		
		final ProgressDialog pd = ProgressDialog.show(context, "",
				Util.WORKING, true);
		
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String line;
				try {
					// Form data is built from Util.getLine pieces joined with &, adding the tile
					// id, side (1 head, 2 tail) and game id.
					String data = Util.getLine();
					data += "&" + Util.getLine("idtile", idtile);
					data += "&" + Util.getLine("side", side);
					data += "&" + Util.getLine("idgame", idgame);
					line = HttpRequest.send(
							Util.URL_TILE_PLAY, data);

				} catch (Exception e) {
					// The exception message is kept in error for onPostExecute to show, since line
					// is null.
					error = e.getMessage();
					line = null;
				}
				return line;
			}

			@Override
			protected void onPostExecute(String line) {
				try {
					// An IllegalArgumentException from dismissing the dialog is ignored.
					pd.dismiss();
				} catch (IllegalArgumentException iae) {
				}
				isWorking = false;
				if (line == null) {
					Util.toast(context, error);
				} else {
					if (tileTail != null) {
						tileTail.toggle(false);
						tileTail = null;
					}
					if (tileHead != null) {
						tileHead.toggle(false);
						tileHead = null;
					}
					
					try {
						setLine(line);
					} catch (Exception e) {
						Util.toast(context, e.getMessage());
					}
				}
				if (ficha != null) {
					ficha.toggle(0);
					ficha = null;
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Asks the server for the game winner. On success it sets GAME_OVER, takes isChamp from win
	 * equal to "1" (keeping the previous value if win is absent) and builds the final toast with
	 * the returned game id.
	 */
	private void fetchChampion() {
		try {
			String data = Util.getLine();
			data += "&" + Util.getLine("idgame", idgame);
			Util.doTask(context, Util.URL_GAME_CHAMPION, data, new ITask(){

				@Override
				public void taskToDo(MyJson json) {
					String success = json.getString("success");
					if(success != null && success.compareTo("true")==0)
					{
						status = STATUS_GAME_OVER;
						String win = json.getString("win");
						if(win != null)
						{
							isChamp = (win.compareTo("1")==0);
						}
						String idgame = json.getString("idgame");
						if(idgame != null)
						{
							idOver = idgame;
						}
						toast = "Sorry, you lost game ";
						if(isChamp)
						{
							toast = "Congratulations, you won game ";
						}
						toast += idOver;
						if(toast != lastToast)
						{
							lastToast = toast;
						}
												
					}
				}});
		} catch (Exception e) {
		}
	}
	
	public void setOrganize(boolean checked) {
		// Clears any organize selection before the mode switches, so no tile stays marked.
		if (fichaOrg != null) {
			fichaOrg.toggle(0);			
		}
		organizing = checked;
		fichaOrg = null;
	}

	public void organize(int mov) {
		if (fichaOrg != null) {
			// mov 1 moves the selected tile left, 3 moves it right, and any other value flips it.
			switch (mov) {
			case 1:
				player.moveLeft(fichaOrg.getIdtile());
				break;
			case 3:
				player.moveRight(fichaOrg.getIdtile());
				break;
			default:
				player.flip(fichaOrg.getIdtile());
				break;
			}
		} else {
			Util.toast(context, "Select a tile to move or rotate");
		}
	}
}
