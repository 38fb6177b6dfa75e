/*
 * Holds the client-side state of one domino game and paints it onto an Android Canvas. Server JSON
 * replies come in through the constructor or setLine. processFetch parses them into the hand
 * (Player), the tiles on the Board, the open-end values and counts, the scores and a status, and
 * posts the notable changes to the UI Handler. draw reads that state each frame and lays it out
 * against vWidth and vHeight, which stay zero until setSize has run. Touch input runs from
 * touchFicha (pick a tile) through isMoving (drag) to touch (drop); a valid drop calls play, which
 * sends the move on a background task and feeds the reply back through setLine.
 */
package com.telvodex.casino.bone;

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

import com.telvodex.common.HttpRequest;
import com.telvodex.common.MyJson;
import com.telvodex.common.ResolutionMgr;
import com.telvodex.common.SizeMgr;
import com.telvodex.common.Util;
import com.telvodex.domino.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GameService {

	/**
	 * Server statusCode values matched against the reply's "statusCode" text: "3" marks a passed
	 * turn and "4" a finished game. Both also block picking, dragging and dropping tiles in
	 * touchFicha, isMoving and touch.
	 */
	private static final String CODE_PASSING_TURN = "3";
	private static final String CODE_GAME_OVER = "4";
    /**
     * Number of seal frames in animStates; draw advances state modulo this count, so frames run 0,
     * 1, 2, 0.
     */
    private static final int TOTAL_STATES = 3;
	/**
	 * Values for status. STATUS_COOL is set on each successful reply; processFetch chooses WAIT,
	 * ROUND_OVER, PASSING_TURN and GAME_OVER, and draw paints differently for WAIT and ROUND_OVER.
	 */
	public static final int STATUS_COOL = 0;
	public static final int STATUS_GAME_OVER = 1;
	public static final int STATUS_WAIT = 2;
	public static final int STATUS_ROUND_OVER = 4;
	public static final int STATUS_PASSING_TURN = 5;
	public Player player;

	private Bitmap imgTop;
	private Bitmap imgBg;
	private Bitmap imgSquare;
	private Bitmap imgSquareDot;
	private Bitmap imgBiHoSquare;
	private Bitmap imgBiVeSquare;

	private Board board;
	private GhostTile tileGhost;

	private Paint namePaint;

	private Paint tilePaint;
	private Paint finalPaint;
	private Paint currentPaint;

	private ResolutionMgr resMgr;

	/**
	 * Last "statusCode" text from a successful reply; null until a reply carries that key.
	 */
	private String statusCode;

	/**
	 * Status line drawn centered at the resMgr.getToast() height; replaced by each reply's
	 * "status" value.
	 */
	protected String toast = "";

	/**
	 * Gate for processFetch: while it is false, incoming lines are ignored. It is cleared when the
	 * turn reaches this player, on a passed turn, on game over and on round over, and setLine sets
	 * it again before parsing.
	 */
	private boolean mRun = true;
	private Context context;
	/**
	 * Opponent tile count that drawTop draws as backs, capped at 10 in processFetch.
	 */
	private int player_top_num_tiles = 0;
	private String name_top = "";
	private String player_top_pnts = "";
	private float vWidth = 0, vHeight = 0;
	private Resources res;

	private Bitmap imgDash;
	private Bitmap imgRightArrow;
	private Bitmap imgLeftArrow;

	private String idgame = "";
	private String player_name = "", boneyard = "";
	/**
	 * Opponent id from "player2_id", passed to board.draw.
	 */
	private int player_top = 0;
	/**
	 * Per-direction counts from the server. drawDash uses them to choose single or double
	 * indicators, and to decide whether north and south are drawn at all.
	 */
	private int north = 0, south = 0, west = 0, east = 0;
	/**
	 * A value of 1 marks the tile at that end as a double, which drawDash paints with a two-cell
	 * indicator.
	 */
	private int northdouble = 0, southdouble = 0, westdouble = 0, eastdouble = 0;
	private String points = "";
	private int num_players;
	/**
	 * Whose turn it is, from "current". 1 means this device's player, and only then may tiles be
	 * picked and played.
	 */
	private int current = 0;
	/**
	 * Recomputed by every drawBoard call and reused in the same frame as the ghost tile's limits.
	 */
	private float rightBoundary = 0;
	private float leftBoundary = 0;

	/**
	 * Tile the user is holding; set in touchFicha and cleared after a drop or after the play
	 * reply.
	 */
	private Ficha ficha;
	/**
	 * True while a play request is in flight. touch then leaves the held tile toggled, so
	 * onPostExecute can release it.
	 */
	boolean isWorking = false;
	private Handler mHandler;
	/**
	 * Message of the last exception from the background request, shown when the reply is null. It
	 * is written on the worker thread and read in onPostExecute.
	 */
	private String error;

	private int status = STATUS_COOL;
	private SizeMgr mgr;

	/**
	 * Time of the last seal frame change; reset when waiting starts and advanced by draw.
	 */
	private long animStartTime = 0;
	private Bitmap[] animStates;
	private int state = 0;

	private String lastToast;

	/**
	 * "dateended" value of the last successful reply; null until one arrives.
	 */
	private String updateDate = null;

	private boolean isColored;
	private Paint dashPaint;

	/**
	 * Builds the paints and decodes the bitmaps using the default shared preferences.
	 * "key_pref_color" (default true) selects the colored top-dot and opponent-tile images.
	 * "key_pref_size" (default "2") picks tile sizes through SizeMgr, and a non-numeric size
	 * throws NumberFormatException. The initial line is parsed last, so board and player already
	 * exist when processFetch fills them; a ParseException there is swallowed and the game starts
	 * empty.
	 */
	public GameService(Context context, String idgame, String line, Handler mHandler) {
		this.context = context;
		this.idgame = idgame;
		this.mHandler = mHandler;

		resMgr = new ResolutionMgr();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		isColored = prefs.getBoolean("key_pref_color", true);

		String val = prefs.getString("key_pref_size", "2");
		int size = Integer.valueOf(val);
		mgr = new SizeMgr(size);

		res = context.getResources();

		Bitmap imgFicha = BitmapFactory.decodeResource(res, R.drawable.table_ficha);

		Bitmap imgFichaDot = BitmapFactory.decodeResource(res, R.drawable.table_dot);

		player = new Player(imgFicha, imgFichaDot, idgame, prefs);

		Bitmap imgTileVer = BitmapFactory.decodeResource(res, mgr.getTileVertical());
		Bitmap imgTileHor = BitmapFactory.decodeResource(res, mgr.getTileHorizontal());
		Bitmap imgVerGhost = BitmapFactory.decodeResource(res, mgr.getGhostVertical());
		Bitmap imgHorGhost = BitmapFactory.decodeResource(res, mgr.getGhostHorizontal());

		// The board tiles and the ghost share these SizeMgr dimensions.
		float tile_width = mgr.getWidth();
		float tile_height = mgr.getHeight();

		tileGhost = new GhostTile(tile_width, tile_height, imgVerGhost, imgHorGhost);

		tilePaint = new Paint();
		tilePaint.setColor(Color.WHITE);
		tilePaint.setAntiAlias(true);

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

		dashPaint = new Paint();
		dashPaint.setColor(Color.parseColor("#AA000000"));
		dashPaint.setAntiAlias(true);

		imgBg = BitmapFactory.decodeResource(res, R.drawable.bone_table_mask);
		imgDash = BitmapFactory.decodeResource(res, R.drawable.dash);
		imgSquare = BitmapFactory.decodeResource(res, R.drawable.square);
		imgSquareDot = BitmapFactory.decodeResource(res, R.drawable.table_tile_dot_m);
		imgBiHoSquare = BitmapFactory.decodeResource(res, R.drawable.table_tile_horizontal_m);
		imgBiVeSquare = BitmapFactory.decodeResource(res, R.drawable.table_tile_vertical_m);

		Bitmap imgTileDot = BitmapFactory.decodeResource(res, mgr.getDot());

		// In colored mode the board gets a separate top-dot bitmap; otherwise the plain dot image
		// is passed for both.
		if (isColored) {
			Bitmap imgTileDotTop = BitmapFactory.decodeResource(res, mgr.getTopDot());
			board = new Board(tile_width, tile_height, imgTileVer, imgTileHor, imgTileDot, imgTileDotTop, imgVerGhost, imgHorGhost);
			imgTop = BitmapFactory.decodeResource(res, R.drawable.table_side_top_alt);
		} else {
			imgTop = BitmapFactory.decodeResource(res, R.drawable.table_side_top);
			board = new Board(tile_width, tile_height, imgTileVer, imgTileHor, imgTileDot, imgTileDot, imgVerGhost, imgHorGhost);
		}

		animStates = new Bitmap[TOTAL_STATES];
		animStates[0] = BitmapFactory.decodeResource(res, R.drawable.seal1);
		animStates[1] = BitmapFactory.decodeResource(res, R.drawable.seal2);
		animStates[2] = BitmapFactory.decodeResource(res, R.drawable.seal3);
		imgRightArrow = BitmapFactory.decodeResource(res, R.drawable.right_arrow);
		imgLeftArrow = BitmapFactory.decodeResource(res, R.drawable.left_arrow);

		try {
			processFetch(line);
		} catch (ParseException e) {

		}
	}

	/**
	 * Entry point for later server replies. It re-arms mRun so the line is parsed even after
	 * processFetch stopped, and unlike the constructor it lets ParseException reach the caller.
	 */
	public void setLine(String line) throws ParseException {
		mRun = true;
		processFetch(line);
	}

	/**
	 * Parses one JSON reply and copies each key that is present into fields, Player and Board;
	 * absent keys leave earlier values unchanged. Numbers go through String.valueOf and
	 * Integer.parseInt, so a present but non-numeric value throws NumberFormatException. Nothing
	 * happens while mRun is false.
	 */
	@SuppressWarnings("unchecked")
	private void processFetch(String line) throws ParseException {
		if (mRun) {

			JSONParser parser = new JSONParser();
			JSONObject obj = (JSONObject) parser.parse(line);

			// success is compared as text, so both a JSON boolean true and the string "true" pass.
			Object success = obj.get("success"), status = obj.get("status"), statusCode = obj.get("statusCode");

			Object objNum_players = obj.get("num_players");
			Object player1 = obj.get("player1");
			Object player2 = obj.get("player2");
			Object player2_tiles = obj.get("player2_tiles");
			Object boneyard = obj.get("boneyard");
			Object points = obj.get("points");
			Object player2_points = obj.get("player2_points");
			Object player2_id = obj.get("player2_id");
			Object result = obj.get("result");

			// Receive data of tiles on the board
			Object on_board = obj.get("on_board");

			// Player whose turn it is
			Object current = obj.get("current");

			Object northval = obj.get("northval");
			Object southval = obj.get("southval");
			Object westval = obj.get("westval");
			Object eastval = obj.get("eastval");

			Object north = obj.get("north");
			Object south = obj.get("south");
			Object west = obj.get("west");
			Object east = obj.get("east");

			Object northdouble = obj.get("northdouble");
			Object southdouble = obj.get("southdouble");
			Object westdouble = obj.get("westdouble");
			Object eastdouble = obj.get("eastdouble");

			Object dateended = obj.get("dateended");
			Object obj_win = obj.get("win");
			Object obj_final_msg = obj.get("final_msg");
			Object obj_opponentid = obj.get("opponentid");

			if (success != null) {
				if (String.valueOf(success).compareTo("true") == 0) {

					this.status = STATUS_COOL;
					
					// All success handling sits under "num_players"; a success reply without that
					// key only resets status to STATUS_COOL.
					if (objNum_players != null) {
						this.num_players = Integer.parseInt(String.valueOf(objNum_players));

						if (current != null) {

							this.current = Integer.parseInt(String.valueOf(current));

							// When the turn reaches this player, parsing stops, so later lines are
							// dropped until setLine is called.
							if (this.current == 1)
								this.mRun = false;

							board.setTurn(this.current == 1);

							// On every reply that has "current", the turn value reaches the
							// handler as arg1 of MSG_RESIGN.
							Message msg = new Message();
							msg.what = Util.MSG_RESIGN;
							msg.arg1 = this.current;
							mHandler.sendMessage(msg);
						}

						if (status != null) {
							toast = String.valueOf(status);

							if (toast != lastToast)
								lastToast = toast;

						}

						if (dateended != null)
							updateDate = String.valueOf(dateended);

						if (statusCode != null) {
							this.statusCode = String.valueOf(statusCode);

							// Passing turn: parsing stops, status is flagged and the handler is
							// notified.
							if (this.statusCode.compareTo(CODE_PASSING_TURN) == 0) {
								mRun = false;
								this.status = STATUS_PASSING_TURN;

								sendMessage(Util.MSG_PASS_TURN);

							} else if (this.statusCode.compareTo(CODE_GAME_OVER) == 0) {

								// A game-over reply must carry numeric "win", "final_msg" and
								// "opponentid"; a missing key hands the text "null" to parseInt,
								// which throws.
								int win = Integer.parseInt(String.valueOf(obj_win));
								int final_msg = Integer.parseInt(String.valueOf(obj_final_msg));
								int opponentid = Integer.parseInt(String.valueOf(obj_opponentid));

								// The handler hears of the end only when final_msg is 0, with win
								// as arg1 and the opponent id as arg2. Status becomes game over
								// and board.setTurn(false) is called either way.
								if (final_msg == 0)
									sendMessage(Util.MSG_GAME_OVER, win, opponentid);

								mRun = false;
								this.status = STATUS_GAME_OVER;

								board.setTurn(false);
							}
						}

						// The four open-end values are kept on Player, where touch and drawDash
						// read them.
						if (northval != null)
							player.setNorthValue(Integer.parseInt(String.valueOf(northval)));

						if (southval != null)
							player.setSouthValue(Integer.parseInt(String.valueOf(southval)));

						if (westval != null)
							player.setWestValue(Integer.parseInt(String.valueOf(westval)));

						if (eastval != null)
							player.setEastValue(Integer.parseInt(String.valueOf(eastval)));

						if (north != null)
							this.north = Integer.parseInt(String.valueOf(north));

						if (south != null)
							this.south = Integer.parseInt(String.valueOf(south));

						if (west != null)
							this.west = Integer.parseInt(String.valueOf(west));

						if (east != null)
							this.east = Integer.parseInt(String.valueOf(east));

						if (northdouble != null)
							this.northdouble = Integer.parseInt(String.valueOf(northdouble));

						if (southdouble != null)
							this.southdouble = Integer.parseInt(String.valueOf(southdouble));

						if (westdouble != null)
							this.westdouble = Integer.parseInt(String.valueOf(westdouble));

						if (eastdouble != null)
							this.eastdouble = Integer.parseInt(String.valueOf(eastdouble));

						if (points != null)
							this.points = String.valueOf(points);

						if (boneyard != null)
							this.boneyard = String.valueOf(boneyard);

						if (player1 != null)
							this.player_name = String.valueOf(player1);

						if (player2_tiles != null) {
							// Example: a "player2_tiles" of 14 is stored as 10, so drawTop never
							// draws more than ten backs. The opponent's name, points and id are
							// read only together with this count.
							this.player_top_num_tiles = Math.min(10, Integer.parseInt(String.valueOf(player2_tiles)));
							this.name_top = String.valueOf(player2);
							this.player_top_pnts = String.valueOf(player2_points);
							this.player_top = Integer.parseInt(String.valueOf(player2_id));
						}

						if (result != null) {
							JSONArray array = (JSONArray) result;

							int num_tiles = array.size();

							// The hand is rebuilt only when the tile count changes, for example 7
							// held and 6 received. An equal count leaves the existing Player tiles
							// in place, even if their values differ.
							if (num_tiles != player.size()) {

								player.clear();

								for (int i = 0; i < num_tiles; ++i) {

									JSONObject tmp = (JSONObject) array.get(i);

									int idtile = Integer.parseInt(String.valueOf(tmp.get("idtile")));
									int sideA = Integer.parseInt(String.valueOf(tmp.get("side_a")));
									int sideB = Integer.parseInt(String.valueOf(tmp.get("side_b")));

									player.add(idtile, sideA, sideB);
								}

								player.commit();
							}
						}

						if (on_board != null) {

							JSONArray array = (JSONArray) on_board;
							int num_tiles = array.size();

							// Each on_board entry is passed to board.add on every reply; MyJson
							// reads the fields by key.
							for (int i = 0; i < num_tiles; ++i) {
								JSONObject tmp = (JSONObject) array.get(i);

								MyJson o = new MyJson(tmp);

								int idtile = o.getInt("idtile");
								int sideA = o.getInt("side_a");
								int sideB = o.getInt("side_b");
								int pos = o.getInt("pos");
								int dir = o.getInt("dir");
								int player = o.getInt("player");

								board.add(idtile, sideA, sideB, pos, dir, player);
							}

						}

					}
				} else {

					// String.valueOf turns a missing errorCode into "null", which matches none of
					// the codes below.
					Object error = obj.get("error");
					String errorCode = String.valueOf(obj.get("errorCode"));

					if (error != null) {
						if (errorCode.compareTo("23") == 0) // Round over
						{

							// The status check makes round over act once. The handler message, the
							// board reset and the stop happen on the first such reply only.
							if (this.status != STATUS_ROUND_OVER) {

								this.status = STATUS_ROUND_OVER;

								sendMessage(Util.MSG_ROUND_OVER);

								board.reset();

								mRun = false;
							}

						} else if (errorCode.compareTo("24") == 0) // Waiting for the opponent

						{
							// Entering wait restarts the seal timing from now; repeated wait
							// replies keep the running animation.
							if (this.status != STATUS_WAIT) {
								this.status = STATUS_WAIT;
								animStartTime = System.currentTimeMillis();
							}
						} else if (errorCode.compareTo("32") == 0) {
						}

					}
				}
			}
		}
	}
	
	/**
	 * Posts a bare what code to the UI handler.
	 */
	private synchronized void sendMessage(int what){
		mHandler.sendEmptyMessage(what);
	}
	
	/**
	 * Posts what with two int arguments; used for game over, with the winner and the opponent id.
	 */
	private synchronized void sendMessage(int what, int arg1, int arg2){
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandler.sendMessage(msg);
	}

	/**
	 * Updates the resolution managers and the hand layout on every call. The size-dependent
	 * bitmaps are decoded again only while vWidth is still zero, that is on the first call, so
	 * later size changes keep those bitmaps. vWidth and vHeight are stored last, so that test sees
	 * the previous width.
	 */
	public void setSize(float width, float height) {

		resMgr.setWidth((int) width);
		mgr.setResolution((int) width);

		player.setSize(resMgr.getFichaWidth(), resMgr.getFichaHeight(), resMgr.getFichaTopLeft(), resMgr.getFichaTopLower(),
				resMgr.getFichaTopRight(), resMgr.getFichaTopUpper(), resMgr.getFichaBottomLower(), resMgr.getFichaBottomUpper());

		if (vWidth == 0) {

			Bitmap imgTileVer = BitmapFactory.decodeResource(res, mgr.getTileVertical());
			Bitmap imgTileHor = BitmapFactory.decodeResource(res, mgr.getTileHorizontal());
			Bitmap imgVerGhost = BitmapFactory.decodeResource(res, mgr.getGhostVertical());
			Bitmap imgHorGhost = BitmapFactory.decodeResource(res, mgr.getGhostHorizontal());

			float tile_width = mgr.getWidth();
			float tile_height = mgr.getHeight();

			tileGhost.set(tile_width, tile_height, imgVerGhost, imgHorGhost);

			Bitmap imgTileDot = BitmapFactory.decodeResource(res, mgr.getDot());

			if (isColored) {
				Bitmap imgTileDotTop = BitmapFactory.decodeResource(res, mgr.getTopDot());
				board.set(tile_width, tile_height, imgTileVer, imgTileHor, imgTileDot, imgTileDotTop, imgVerGhost, imgHorGhost);
				imgTop = BitmapFactory.decodeResource(res, R.drawable.table_side_top_alt);
			} else {
				imgTop = BitmapFactory.decodeResource(res, R.drawable.table_side_top);
				board.set(tile_width, tile_height, imgTileVer, imgTileHor, imgTileDot, imgTileDot, imgVerGhost, imgHorGhost);
			}
		}

		this.vWidth = width;
		this.vHeight = height;

	}

	/**
	 * Draws one back image per opponent tile, centered across the view. Example: vWidth 720, 7
	 * tiles and tile width 40 give left = (720 - 280) / 2 = 220, and the row ends at 500.
	 */
	private void drawTop(Canvas canvas) {

		float top = resMgr.getTop();

		float left;

		if (player_top_num_tiles > 0) {
			left = (vWidth - player_top_num_tiles * resMgr.getTileWidth()) / 2.0f;

			for (int i = 0; i < player_top_num_tiles; ++i) {
				canvas.drawBitmap(imgTop, left, top, null);
				left += resMgr.getTileWidth();
			}
		}
	}

	private void drawBoard(Canvas canvas) {

		// The boundaries sit 10 px inside the side gap. The board is drawn a further 16 px inside
		// them, while the ghost uses these values as they are.
		leftBoundary = resMgr.getSideTileGap() + 10.0f;
		rightBoundary = vWidth - resMgr.getSideTileGap() - 10.0f;

		// The solid fill and the mask go down first, so the board draws over them.
		canvas.drawColor(Color.parseColor("#336eb2"));
		canvas.drawBitmap(imgBg, 0, 0, null);

		board.draw(canvas, leftBoundary + 16.0f, resMgr.getBoundaryLower(),
				rightBoundary - 16.0f, resMgr.getBoundaryUpper(), player_top);
	}

	/**
	 * Draws the central indicator of the open-end values, only once at least one tile is on the
	 * board. West and east are drawn whenever it shows; north and south only when their count
	 * exceeds 1.
	 */
	private void drawDash(Canvas canvas) {

		if (!board.isEmpty()) {

			float x = resMgr.getDashX();
			float y = resMgr.getDashY();

			int width_dash = imgDash.getWidth();
			int height_dash = imgDash.getHeight();
			int width_square = imgSquare.getWidth();
			int height_square = imgSquare.getHeight();

			int bi_ve_height_square = imgBiVeSquare.getHeight();
			int bi_ve_width_square = imgBiVeSquare.getWidth();
			int bi_ho_height_square = imgBiHoSquare.getHeight();
			int bi_ho_width_square = imgBiHoSquare.getWidth();
			
			final float gap = 5.0f;

			// Translucent backdrop that reaches one gap, one square and half the dash on each side
			// of (x, y). width_dash / 2 is integer division, so an odd width of 31 adds 15.
			canvas.drawRect(x - gap - width_square - width_dash / 2, y - gap - height_square - height_dash / 2,
					x + gap + width_square + width_dash / 2, y + gap + height_square + height_dash / 2, dashPaint);
			
			canvas.drawBitmap(imgDash, x - width_dash / 2, y - height_dash / 2, null);

			// West uses the two-cell vertical indicator when the west tile is a double, or when
			// west is 1 and east exceeds 1; east mirrors this rule.
			if (westdouble == 1 || (west == 1 && east > 1)) {

				drawBiVeDash(canvas, x - bi_ve_width_square - width_dash / 2, y - bi_ve_height_square / 2, player.getWestValue());
			} else {

				drawUniDash(canvas, x - width_square - width_dash / 2, y - height_square / 2, player.getWestValue());
			}

			if (eastdouble == 1 || (east == 1 && west > 1))
				drawBiVeDash(canvas, x + (width_dash / 2), y - bi_ve_height_square / 2, player.getEastValue());
			else
				drawUniDash(canvas, x + (width_dash / 2), y - height_square / 2, player.getEastValue());

			// North and south use the horizontal two-cell form for doubles.
			if (north > 1) {
				if (northdouble == 1) {
					drawBiHoDash(canvas, x - bi_ho_width_square / 2, y - bi_ho_height_square - height_dash / 2,
							player.getNorthValue());
				} else {
					drawUniDash(canvas, x - width_square / 2, y - height_square - height_dash / 2, player.getNorthValue());

				}
			}

			if (south > 1) {
				if (southdouble == 1) {
					drawBiHoDash(canvas, x - bi_ho_width_square / 2, y + (height_dash / 2), player.getSouthValue());
				} else {

					drawUniDash(canvas, x - width_square / 2, y + (height_dash / 2), player.getSouthValue());

				}
			}

		}
	}

	/**
	 * Draws one value as pips on a 3 by 3 grid inside imgSquare, spaced dotSeparatorGap apart.
	 * Each threshold adds a pair: above 1 one diagonal, above 3 the other diagonal, above 5 the
	 * top and bottom middle, above 7 the left and right middle, and odd values add the centre.
	 * Example: 5 gives four corners plus the centre, 6 gives the corners plus the top and bottom
	 * middle, and 0 leaves the square empty.
	 */
	private void drawUniDash(Canvas canvas, float left, float top, int val) {

		canvas.drawBitmap(imgSquare, left, top, null);

		float horWallGap = resMgr.getDashWallGapHor();
		float verWallGap = resMgr.getDashWallGapVer();
		float dotSeparatorGap = resMgr.getDashWallGap();

		if (val > 1) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap + (2.0f * dotSeparatorGap), null);
		}
		if (val > 5) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap + (2.0f * dotSeparatorGap), null);
		}

		if (val > 3) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap + (2.0f * dotSeparatorGap), null);
		}
		if (val > 7) {
			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap + dotSeparatorGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap + dotSeparatorGap, null);
		}

		if (val % 2 == 1) {
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap + dotSeparatorGap, null);
		}

	}

	/**
	 * Applies the same pip rules twice inside imgBiVeSquare, the second copy shifted down by half
	 * the image height. The above-5 and above-7 pairs are swapped compared with drawUniDash, so 6
	 * shows the middle row's left and right pips instead of top and bottom.
	 */
	private void drawBiVeDash(Canvas canvas, float left, float top, int val) {

		canvas.drawBitmap(imgBiVeSquare, left, top, null);
		// Integer half of the height, converted to float after the division.
		float profileShift = imgBiVeSquare.getHeight() / 2;

		float horWallGap = resMgr.getDashWallGapHor();
		float verWallGap = resMgr.getDashWallGapVer();
		float dotSeparatorGap = resMgr.getBiDashWallGap();

		if (val > 1) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap + (2.0f * dotSeparatorGap),
					null);

			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap + profileShift, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap + profileShift
					+ (2.0f * dotSeparatorGap), null);
		}
		if (val > 7) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap + (2.0f * dotSeparatorGap), null);

			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap + profileShift, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap + (2.0f * dotSeparatorGap)
					+ profileShift, null);
		}

		if (val > 3) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap + (2.0f * dotSeparatorGap), null);

			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap + profileShift, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap + (2.0f * dotSeparatorGap) + profileShift, null);
		}
		if (val > 5) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap + dotSeparatorGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap + dotSeparatorGap, null);

			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap + dotSeparatorGap + profileShift, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap + dotSeparatorGap
					+ profileShift, null);
		}

		if (val % 2 == 1) {
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap + dotSeparatorGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap + dotSeparatorGap + profileShift, null);
		}

	}

	/**
	 * Horizontal two-cell form. The pips follow drawUniDash's layout, and the second copy sits
	 * half the image width to the right.
	 */
	private void drawBiHoDash(Canvas canvas, float left, float top, int val) {

		canvas.drawBitmap(imgBiHoSquare, left, top, null);
		float profileShift = imgBiHoSquare.getWidth() / 2;

		float horWallGap = resMgr.getDashWallGapHor();
		float verWallGap = resMgr.getDashWallGapVer();
		float dotSeparatorGap = resMgr.getBiDashWallGap();

		if (val > 1) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap + (2.0f * dotSeparatorGap),
					null);

			canvas.drawBitmap(imgSquareDot, left + horWallGap + profileShift, top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + profileShift + (2.0f * dotSeparatorGap), top + verWallGap
					+ (2.0f * dotSeparatorGap), null);

		}
		if (val > 5) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap + (2.0f * dotSeparatorGap), null);

			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap + profileShift, top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap + profileShift, top + verWallGap + (2.0f * dotSeparatorGap),
					null);
		}

		if (val > 3) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap + (2.0f * dotSeparatorGap), null);

			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap) + profileShift, top + verWallGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + profileShift, top + verWallGap + (2.0f * dotSeparatorGap), null);
		}
		if (val > 7) {

			canvas.drawBitmap(imgSquareDot, left + horWallGap, top + verWallGap + dotSeparatorGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap), top + verWallGap + dotSeparatorGap, null);

			canvas.drawBitmap(imgSquareDot, left + horWallGap + profileShift, top + verWallGap + dotSeparatorGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + (2.0f * dotSeparatorGap) + profileShift, top + verWallGap
					+ dotSeparatorGap, null);
		}

		if (val % 2 == 1) {
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap, top + verWallGap + dotSeparatorGap, null);
			canvas.drawBitmap(imgSquareDot, left + horWallGap + dotSeparatorGap + profileShift, top + verWallGap + dotSeparatorGap, null);
		}
	}

	/**
	 * Paints one frame with the board first. Then comes either the waiting banner or, unless the
	 * round is over, the indicator, the held ghost, scores, status text, boneyard count, opponent
	 * backs, hand and scroll arrows. During round over only the board shows.
	 */
	public void draw(Canvas canvas) {

		final float size = resMgr.getFontSize();
		// The bold face is set again each frame because the boneyard text below switches tilePaint
		// to the default face.
		tilePaint.setTextSize(size);
		tilePaint.setTypeface(Typeface.DEFAULT_BOLD);

		namePaint.setTextSize(size);
		finalPaint.setTextSize(resMgr.getFinalFontSize());
		
		drawBoard(canvas);

		float widthTxt;

		if (status == STATUS_WAIT) {

			// Draw Seal

			long current = System.currentTimeMillis();
			// The frame advances at most once per draw call, and only after more than 100 ms, so
			// the seal changes no more than about ten times a second whatever the redraw rate.
			if (current - animStartTime > 100) {
				animStartTime = current;
				state++;
				state %= TOTAL_STATES;
			}

			final int widthImg = animStates[state].getWidth();
			// Half the frame height, so the banner is centered vertically on vHeight / 2.
			final int heightImg = animStates[state].getHeight() / 2;
			String txt = "Waiting for your opponent...";
			widthTxt = tilePaint.measureText(txt);
			// Centers the image and text as one block, then shifts it 5 px left.
			float left = (vWidth - widthTxt - widthImg) / 2.0f - 5f;
			float top = vHeight / 2.0f;

			Paint p = new Paint();
			p.setColor(Color.WHITE);
			p.setAntiAlias(true);

			final float gap = 10.0f;
			float extra = 5f;

			// White border 5 px outside the dark box drawn next.
			canvas.drawRect(left - gap - extra, top - heightImg - gap - extra, left + widthImg + widthTxt + 2 * gap + extra, top + heightImg + gap + extra, p);

			p.setColor(Color.rgb(0x39, 0x3c, 0x39));

			canvas.drawRect(left - gap, top - heightImg - gap, left + widthImg + widthTxt + 2 * gap, top + heightImg + gap, p);
			canvas.drawBitmap(animStates[state], left, top - heightImg, null);
			canvas.drawText(txt, left + widthImg + (gap), top + 5f, tilePaint);

		} else if (status != STATUS_ROUND_OVER) {

			drawDash(canvas);
			
			// The ghost shows only while a tile is held.
			if(ficha != null)
				tileGhost.draw(canvas, false, leftBoundary, resMgr.getBoundaryLower(), rightBoundary, resMgr.getBoundaryUpper(), leftBoundary, resMgr.getBoundaryLower(), rightBoundary, resMgr.getBoundaryUpper());
		
			int top = resMgr.getScoreBoard();

			float valLength;

			if (player_name.length() > 0) {

				// Highlight strip behind this player's row while it is their turn.
				if (current == 1) {

					canvas.drawRect(0, top - resMgr.getCurrentBottom(), resMgr.getCurrentLength(), top + 5, currentPaint);
				}

				// This player's row is black. The opponent row turns purple only in colored mode;
				// otherwise it keeps this black.
				namePaint.setColor(Color.BLACK);

				canvas.drawText(getName(player_name), 5.0f, top, namePaint);

				// The points are right-aligned so they end at getScoreLeft.
				valLength = namePaint.measureText(points);

				canvas.drawText(points, resMgr.getScoreLeft() - valLength, top, namePaint);

			}

			if (name_top.length() > 0) {

				top += resMgr.getScoreHeight();

				// The second row is highlighted when current is 2 in a two-player game, or 3 in
				// any game.
				if ((num_players == 2 && current == 2) || current == 3) {

					canvas.drawRect(0, top - resMgr.getCurrentBottom(), resMgr.getCurrentLength(), top + 5, currentPaint);
				}

				if (isColored)
					namePaint.setColor(Color.parseColor("#9400e0"));

				canvas.drawText(getName(name_top), 5.0f, top, namePaint);

				valLength = namePaint.measureText(player_top_pnts);

				canvas.drawText(player_top_pnts, resMgr.getScoreLeft() - valLength, top, namePaint);

			}

			widthTxt = tilePaint.measureText(toast);

			float left = (vWidth - widthTxt) / 2.0f;

			canvas.drawText(toast, left, resMgr.getToast(), tilePaint);

			top = resMgr.getBoneyard();

			// Right-aligned with a 5 px margin, in regular weight.
			String bones = boneyard + " tiles remain";
			
			tilePaint.setTypeface(Typeface.DEFAULT);
			
			widthTxt = tilePaint.measureText(bones) + 5.0f;

			canvas.drawText(bones, vWidth - widthTxt, top, tilePaint);

			drawTop(canvas);
			player.draw(canvas, vWidth, resMgr.getFichaTop());

			// Arrows appear only when Player reports tiles beyond the visible edges; touchFicha
			// hit-tests the same positions.
			if (player.hasLeftOverFlow())
				canvas.drawBitmap(imgLeftArrow, 0, resMgr.getArrow(), null);

			if (player.hasRightOverFlow()) {
				left = vWidth - imgRightArrow.getWidth();
				canvas.drawBitmap(imgRightArrow, left, resMgr.getArrow(), null);
			}

		}

	}

	/**
	 * Returns name unchanged if it fits getNameLength. Otherwise it drops the last character until
	 * name plus "..." fits, and returns that. Example: if "Dominoes" is too wide and "Domin..." is
	 * the first form that fits, "Domin..." is returned.
	 */
	private String getName(String name) {

		if (namePaint.measureText(name) <= resMgr.getNameLength())
			return name;

		while (namePaint.measureText(name + "...") > resMgr.getNameLength()) {
			name = name.substring(0, name.length() - 1);
		}

		return name + "...";
	}

	/**
	 * Handles a tap. A tap on a visible arrow scrolls the hand; the hit area is twice the arrow's
	 * width in from the edge and the arrow's height tall. On this player's live turn, a tile under
	 * the tap is then held with toggle 1, and on an empty board the ghost is armed too, because
	 * the first tile is placed through it.
	 */
	public void touchFicha(float touchX, float touchY) {

		if (player.hasLeftOverFlow() && touchX <= 2 * imgLeftArrow.getWidth()
				&& (touchY >= resMgr.getArrow() && touchY <= resMgr.getArrow() + imgLeftArrow.getHeight()))

			player.offset(true);

		if (player.hasRightOverFlow() && touchX >= vWidth - 2 * imgRightArrow.getWidth()
				&& (touchY >= resMgr.getArrow() && touchY <= resMgr.getArrow() + imgRightArrow.getHeight()))

			player.offset(false);

		if (current == 1 && statusCode.compareTo(CODE_PASSING_TURN) != 0 && statusCode.compareTo(CODE_GAME_OVER) != 0) {

			final boolean firstMove = board.isEmpty();
			Ficha pFicha = player.touch(touchX, touchY);

			if (pFicha != null) {
				ficha = pFicha;
				ficha.toggle(1);

				if (firstMove)
					tileGhost.setToggle(1);
			}
		}
	}

	/**
	 * Drag step. touchX and touchY are added to all four bounds of the held tile, so callers pass
	 * offsets, not positions. The new centre is hit-tested against the ghost on the first move,
	 * otherwise against the board. Example: left 100, right 140 and touchX 15 become 115 and 155,
	 * centre 135. Returns whether a tile was being dragged.
	 */
	public boolean isMoving(float touchX, float touchY) {

		final boolean isMoving = (current == 1 && statusCode.compareTo(CODE_PASSING_TURN) != 0 && statusCode.compareTo(CODE_GAME_OVER) != 0
				&& ficha != null && ficha.getToggle() == 1);

		final boolean firstMove = board.isEmpty();

		if (isMoving) {

			float newLowerBound = ficha.getLowerBoundary() + touchY, newUpperBound = ficha.getUpperBoundary() + touchY;
			float newLeftBound = ficha.getLeftBoundary() + touchX, newRightBound = ficha.getRightBoundary() + touchX;

			ficha.setLowerBoundary(newLowerBound);
			ficha.setUpperBoundary(newUpperBound);
			ficha.setLeftBoundary(newLeftBound);
			ficha.setRightBoundary(newRightBound);

			float centerX = ((newLeftBound + newRightBound) / 2.0f), centerY = ((newLowerBound + newUpperBound) / 2.0f);

			if (firstMove) {

				tileGhost.touch(centerX, centerY);
			} else {
				board.touch(centerX, centerY);
			}
		}

		return isMoving;

	}

	/**
	 * Drop. On an empty board the tile is played with side 1 only when the ghost reports toggle 2
	 * and the tile is a double; otherwise board.getDir picks the target end.
	 */
	public void touch(float touchX, float touchY) {

		final boolean isMoving = (current == 1 && statusCode.compareTo(CODE_PASSING_TURN) != 0 && statusCode.compareTo(CODE_GAME_OVER) != 0
				&& ficha != null && ficha.getToggle() == 1);

		final boolean firstMove = board.isEmpty();

		if (isMoving) {

			if (firstMove) {

				if (tileGhost.getToggle() == 2) {
					if (ficha.isDouble()) {
						int idtile = ficha.getIdtile();
						play(idtile, 1);
					} else
						Util.toast(context, "First tile must be a double.");

				}

				tileGhost.setToggle(0);

			} else {

				int idtile = ficha.getIdtile();
				int sideA = ficha.getSideA();
				int sideB = ficha.getSideB();
				int dir = board.getDir();

				int val = -1;

				// dir values 1 to 4 map to east, north, west and south; 0 means no end was
				// targeted, and nothing is played or shown. Example: dir 2 with a north value of 4
				// accepts 4-1 or 6-4 and rejects 3-5.
				if (dir != 0) {
					switch (dir) {
					case 1:
						val = player.getEastValue();
						break;
					case 2:
						val = player.getNorthValue();
						break;
					case 3:
						val = player.getWestValue();
						break;
					case 4:
						val = player.getSouthValue();
						break;
					}

					if ((sideA == val) || (sideB == val)) {

						play(idtile, dir);
					} else
						Util.toast(context, "Sorry, Tiles do not match.");
				}
			}

			// When play has started, isWorking is already true, so the tile stays held with toggle
			// 2 until the reply arrives; otherwise it is released here.
			if (!isWorking) {
				if (ficha != null) {
					ficha.toggle(0);
					ficha = null;
				}

				board.untoggle();
			}
		}
	}

	/**
	 * Marks the tile as pending with toggle 2 and shows an indeterminate dialog. It then sends
	 * idtile, side and idgame, joined with & through Util.getLine, to URL_BONE_PLAY on a
	 * background thread.
	 */
	private void play(final int idtile, final int side) {

		isWorking = true;

		if (ficha != null)
			ficha.toggle(2);

		final ProgressDialog pd = ProgressDialog.show(context, "", Util.WORKING, true);

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {

					String line = Util.getLine();

					line += "&" + Util.getLine("idtile", idtile);
					line += "&" + Util.getLine("side", side);
					line += "&" + Util.getLine("idgame", idgame);

					// If this throws, result stays null and error keeps the message.
					result = HttpRequest.send(Util.URL_BONE_PLAY, line);

				} catch (Exception e) {
					error = e.getMessage();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// An IllegalArgumentException from dismiss is ignored, so the reply is still
				// handled.
				try {
					pd.dismiss();
				} catch (IllegalArgumentException e) {
				}

				isWorking = false;

				if (result == null) {
					Util.toast(context, error);
				} else {
					board.untoggle();

					try {
						// setLine re-arms mRun, so the reply is parsed even though the turn had
						// stopped parsing; a bad reply appears as a toast.
						setLine(result);
					} catch (Exception e) {
						Util.toast(context, e.getMessage());
					}
				}
				// The tile is released whatever the outcome.
				if (ficha != null) {
					ficha.toggle(0);
					ficha = null;
				}
			}
		};

		task.execute();
	}

	/**
	 * Forwards pointer movement to the board without checking turn or held tile.
	 */
	public void move(float touchX, float touchY) {
		board.move(touchX, touchY);
	}

	public int getStatus() {
		return status;
	}

	public boolean isMyTurn() {
		return current == 1;
	}

	public String getId() {
		return idgame;
	}

	public float getBoundaryUpper() {
		return resMgr.getBoundaryUpper();
	}

	public String getUpdateDate() {
		return updateDate;
	}
}
