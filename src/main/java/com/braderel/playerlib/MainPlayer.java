/*
 * Runs the player screen: it binds to the player owned by PlayerService, hands it the video
 * surface, and turns the player's events into updates of channel buttons, seek bar, sync labels,
 * subtitles and documents. onCreate reads the intent extras into customization fields, then either
 * hands over to the CGU activity and finishes, or builds the views, creates the Wi-Fi manager and
 * starts a 200 ms UI refresh loop on the main-thread handler. onResume binds at once when the
 * service already has a player, or starts the service and polls for one. onPause unbinds, so
 * mPlayer is null whenever the activity is not in front, and the UI code checks it for null.
 * Preferences, permission requests, recording, sharing and the full-screen toggle are driven from
 * the same activity state.
 */
package com.braderel.playerlib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braderel.coreplayer.Channel;
import com.braderel.coreplayer.ConfigApp;
import com.braderel.coreplayer.Player;
import com.braderel.coreplayer.ToolKit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the seek bar listener to turn drags into absolute seeks, PlayerStatus so the Wi-Fi
 * manager can query the connection state, and Player.EventListener to receive the events that
 * bindToPlayer subscribes it to.
 */
public class MainPlayer extends AppCompatActivity implements
		SeekBar.OnSeekBarChangeListener,
		VOGOWifiManager.PlayerStatus, Player.EventListener {

	private static final String LOG_TAG = MainPlayer.class.getSimpleName();

	/*** Members *****************************************/
	public boolean mIsFullScreen = false;
	/**
	 * Set only from the "FullScreen" key in updateProperties; while false, toggleFullScreen does
	 * nothing.
	 */
	private boolean mIsFullScreenAllowed = false;
	/**
	 * Horizontal density read at the end of setupUI; it stays 0 before that call.
	 */
	private float mDisplayDPI = 0;

	private LinearLayout mChannelButtonsLayout;
	public LinearLayout mControlButtonsBar;
	private ImageButton mSeekBackButton;
	private ImageButton mSeekForwardButton;
	private ImageButton mPlayButton;
	private ImageButton mRecordButton;
	private ImageButton mSlowMotionButton;
	/**
	 * A progress equal to getMax() stands for the live edge; lower values mean the view is behind
	 * live.
	 */
	public SeekBar mSeekbar;
	private ImageView mDocumentImage;
	private FrameLayout mDocumentLayout;
	private LinearLayout mSidePaneLayout;
	private RelativeLayout mHeaderPaneLayout;
	private ViewGroup mTopInfoLayout;
	private TextView mSyncLabel;
	private TextView mSyncLabelComplement;
	private ImageView mButtonsScrollTriangle;
	/**
	 * Given to the player in bindToPlayer and taken back in unbindFromPlayer; it also draws the
	 * debug string, runs the controls countdown and plays the alpha animations.
	 */
	private GStreamerSurfaceView mMainSurfaceView = null;

	/**
	 * Filled from the "background" extra; readExtras runs before setupUI in onCreate, so the
	 * custom image is already set when getBackgroundDrawable is first called.
	 */
	private String mBackgroundImagePath = "";
	private String mDialogIconPath;
	private String mNotificationIconPath;
	/**
	 * Used only while no player is bound; getPrimaryColor returns the player's color once mPlayer
	 * is set.
	 */
	private int mPrimaryColor = ConfigAppUi.VOGO_BLUE;
	private int mSecondaryColor = Color.WHITE;
	private boolean mIsDefaultTextHidden = false;
	private boolean mHasAutoFullscreen = false;
	private String mNotConnectedText;
	private String mBackgroundNotificationMessage;
	private String mPlayerTitle;
	private String mConnectingText;
	private String mQuitQuestionText;
	/**
	 * Bound to the main looper, so every runnable posted here runs on the UI thread and can touch
	 * views.
	 */
	private Handler mMainLoopHandler;

	/**
	 * Refresh tick: while a player is bound it redraws the seek bar, the sync labels and, if
	 * enabled, the statistics; while unbound it only reschedules itself.
	 */
	private Runnable mUiUpdateRunnable = new Runnable() {

		@Override
		public void run() {
			if (getPlayer() != null) {
				updateSeekbar();
				updateSyncLabel();
				// Statistics are drawn only after the hidden tap sequence in setupDebugTrick has
				// switched the flag to 1.
				if (0 != ConfigAppUi.m_bDisplayStatistics) {
					updateStats();
				}
			}
			// Reschedules itself whether or not a player is bound, so the loop runs from onCreate
			// until onDestroy removes it.
			mMainLoopHandler.postDelayed(this, 200);
		}
	};

	// Polls for the service's player; onPause removes it, and onResume starts it again if needed.
	private Runnable mWaitServiceRunnable;
	// Hides the subtitle shown last, once its delay has passed.
	private Runnable mHideSubtitleRunnable;

	/**
	 * Created in onCreate, started in onConnectedToPlayer and stopped in every onStop, so scanning
	 * only runs between a bind and the next stop.
	 */
	private VOGOWifiManager mVogoWifiManager;
	/**
	 * Kept so createWifiManager can apply it: readExtras runs before the manager exists, so
	 * setOtherPreferredSSID can only store it at that point.
	 */
	private String mOtherPreferredSsid;
	/**
	 * Non-null only between bindToPlayer and unbindFromPlayer; every UI path that can run while
	 * unbound checks it first.
	 */
	private RichPlayer mPlayer;
	/**
	 * Request code for the storage permission; it is also the key of the handler stored in
	 * mPermissionHandlers.
	 */
	protected static final int PERMISSION_ID_WRITE_EXTERNAL_STORAGE = 112;

	/**
	 * Maps each request code to the callback for its answer; askPermission stores an entry and
	 * onRequestPermissionsResult removes it after calling the callback.
	 */
	private Map<Integer, VOGOWifiManager.PermissionHandler> mPermissionHandlers = new HashMap<>();
	private static final String FRAGMENT_PDF_RENDERER_BASIC = "pdf_renderer_basic";
	/**
	 * True while the PDF fragment is on the back stack; onPause and onDisplayAsked pop it and
	 * clear the flag so no fragment outlives the screen or the document change.
	 */
	private boolean bIsPdfFramentVisible = false;


	/*** Getters / Public  *****************/

	public RichPlayer getPlayer() {
		return mPlayer;
	}
	/**
	 * Get the horizontal screen density
	 * @return float, the density in dpi
	 */
	public float getDisplayDPI() {
		return mDisplayDPI;
	}

	/*** Activity Lifecycle  *****************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Created before anything else because onCreate, onResume and startAndWaitService all post
		// work to it.
		mMainLoopHandler = new Handler(getMainLooper());

		// Set custom player settings
		readExtras(getIntent().getExtras());

		// When the CGU screen is needed the activity finishes right away, and the UI, the Wi-Fi
		// manager and the refresh loop are not set up.
		if (mustLaunchCgu()) {
			launchCguAndFinish();
		} else {
			// Reposts the user registration on each creation until a "datasuccess" preference has
			// been stored.
			repostToRemoteIfNecessary();
			// Keep the screen on while the player is displayed
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Must run before any bind, because bindToPlayer hands mMainSurfaceView to the player
			// and the event handlers use the views found here.
			setupUI();

			mVogoWifiManager = createWifiManager();

			// Main event loop
			mMainLoopHandler.post(mUiUpdateRunnable);
		}
	}

	/**
	 * Reads a JSON configuration from a file:// URI given by a VIEW or MAIN intent
	 */
	private String loadJSONConfigurationFile(Intent intent) {
		// Stays null unless a readable file config is found; bindToPlayer then keeps the player's
		// current configuration.
		String strJsonConf = null;

		if (null != intent) {
			String strAction = intent.getAction();

			// Only VIEW or MAIN intents whose data uses the file scheme are read; content URIs and
			// other schemes give null.
			if ((strAction != null) && ((0 == strAction.compareTo(Intent.ACTION_VIEW)) || (0 == strAction.compareTo(Intent.ACTION_MAIN)))) {
				// Check schema "file:///"
				String strScheme = intent.getScheme();
				if ((strScheme != null) && (0 == strScheme.compareTo(ContentResolver.SCHEME_FILE))) {
					Uri data = intent.getData();
					if (null != data) {
						// A read error is swallowed here, so a bad path yields null instead of
						// stopping the bind.
						try {
							strJsonConf = readText(data.getPath());
						} catch (Exception e) {

						}
					}
				}
			}
		}

		return strJsonConf;
	}

	/**
	 * Reads the whole file into memory one byte at a time and decodes it with the platform default
	 * charset, the behavior of ByteArrayOutputStream.toString().
	 */
	private String readText(String fileName) {
		File file = new File(fileName);
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// read() returns -1 at end of stream, which ends the copy.
			for (int iByteRead = ins.read(); iByteRead != -1; iByteRead = ins.read())
				baos.write(iByteRead);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Errors from close are ignored so they cannot hide content that was already read.
			try { ins.close(); } catch (Exception e) { }
		}

		return baos.toString();
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		// Stop the periodic UI updates
		mMainLoopHandler.removeCallbacks(mUiUpdateRunnable);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		Log.d(LOG_TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d(LOG_TAG, "onStop");
		// Chooses between stopping the service and letting it keep playing in the background when
		// the screen leaves view.
		if(PlayerService.getPlayerService() != null) {
			// Grouped as (player exists and state at or below Listening) or no background service;
			// for example, a player that is still listening stops the service, while a rendering
			// player that can replay schedules a notification and keeps running.
			if (PlayerService.getPlayer() != null
					&& PlayerService.getPlayer().core().getState().ordinal() <= Player.State.Listening.ordinal()
					|| !hasBackgroundService()) {
				PlayerService.stop(this);
			}
			else {
				PlayerService.getPlayerService().scheduleNotification();
			}
		}
		// Scanning stops on every stop; onConnectedToPlayer starts it again at the next resume.
		mVogoWifiManager.stop();
		super.onStop();
	}

	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
		// When the service already holds a player, the screen binds immediately without waiting.
		if (PlayerService.getPlayer() != null) {
			onConnectedToPlayer();

			// Refresh the configuration shortly after the activity is resumed
			mMainLoopHandler.postDelayed(new Runnable() {
				public void run()
				{
					// An onPause during the 500 ms delay sets mPlayer to null, so the delayed
					// config refresh is skipped in that case.
					if (null != mPlayer)
					{
						onConfigChangedEvent(mPlayer.core().getConfiguration());
					}
				}
			}, 500);
		} else {
			// First launch, or the service is gone: clear the UI, start the service and poll until
			// its player exists.
			startAndWaitService();
		}
	}

	@Override
	public void onPause() {
		Log.d(LOG_TAG, "onPause");
		// The PDF fragment is popped before pausing so it is not restored over a screen that will
		// rebind.
		if(bIsPdfFramentVisible) {
			getSupportFragmentManager().popBackStack();
			bIsPdfFramentVisible = false;
		}
		// Stops the service polling, so onConnectedToPlayer cannot run while paused; onResume
		// starts it again if the player is still missing.
		mMainLoopHandler.removeCallbacks(mWaitServiceRunnable);
		if (mPlayer != null) {
			// The state is set while mPlayer is still bound, then the surface and listener are
			// detached.
			mPlayer.core().setState(Player.State.Buffering);
			unbindFromPlayer();
		}

		super.onPause();
	}

	/**
	 * The order matters: bindToPlayer sets mPlayer, which setupUIColors and updateBanner read
	 * right after.
	 */
	private void onConnectedToPlayer() {
		bindToPlayer(PlayerService.getPlayer());

		// Set theme colors
		setupUIColors();

		// Update the partner banners
		updateBanner();

		Log.i(LOG_TAG, "onConnectedToPlayer 3: PlayerService.getPlayer() = " + (PlayerService.getPlayer() == null ? "null" : "something"));
		// Marks the player as rendering on this screen, then starts the Wi-Fi manager, which asks
		// isConnectedToVOGO through PlayerStatus.
		mPlayer.core().setState(Player.State.Rendering);
		mVogoWifiManager.start();
	}

	/**
	 * Returns the channels keyed by id; if two channels share an id, the later one in the player's
	 * list wins.
	 */
	Map<Integer, Channel> getChannels() {
		Map<Integer, Channel> res = new HashMap<>();
		for(Channel c : mPlayer.core().getChannels()) {
			res.put(c.getId(), c);
		}
		return res;
	}

	/**
	 * Called for every event of the bound player and sends each type to its handler.
	 */
	@Override
	public void onEvent(Player player, Player.EventType eventType, JSONObject eventData) {
		Log.i(LOG_TAG, "onEvent " + eventType.toString() + " " + (eventData != null ? eventData.toString() : ""));
		switch (eventType) {
			case StateChanged:
				onStateChanged(eventData);
				break;
			case ContentChanged:
				onContentChangedEvent(eventData);
				break;
			case PlayerTooOldButCompatible:
				onPlayerTooOldButCompatibleEvent();
				break;
			case ConfigChanged:
				onConfigChangedEvent(eventData);
				break;
			case SubtitlesReceived:
				onSubtitleReceived(eventData);
				break;
			case ChannelsChanged:
				onChannelsChangedEvent();
				break;
			case CurrentChannelChanged:
				onCurrentChannelChanged();
				break;
			case SpeedChanged:
				onSpeedChanged(eventData);
				break;
			case PositionChanged:
				onPositionChanged(eventData);
				break;
			case RecordFileCreated:
				onRecordFileCreated(eventData);
			    break;
			case StreamRenderingChanged:
				onStreamRenderingChanged();
			    break;
			case DisplayAsked:
				onDisplayAsked(eventData);
			    break;
			case TimeoutInBackground:
			case PreviewEnded:
			case GetAvailableMemory:
			    // We do not care about that
			    break;
			// Any event type not listed above throws, so a new Player.EventType needs a case here.
			default:
				throw new UnknownError("Missing switch case for Player.EventType " + eventType.toString());
		}
	}

	/******************* Background behaviour *******************/

	private boolean hasBackgroundService() {
		// Background playback needs a player that can replay and an SDK newer than KITKAT; onStop
		// and onKeyDown both depend on this.
		return PlayerService.getPlayer() != null
				&& PlayerService.getPlayer().core().canReplay()
				&& android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with background playback available and a bound player in Buffering or a later state
		// shows the explanation dialog instead of leaving right away.
		if(keyCode == KeyEvent.KEYCODE_BACK && hasBackgroundService()
			&& null != mPlayer && mPlayer.core().getState().ordinal() >= Player.State.Buffering.ordinal()) {

			// The flag is static in ConfigAppUi, so the dialog appears only the first time; later
			// back presses go to the default handling.
			if(!ConfigAppUi.m_hasShownBackgroundNotification) {
				ConfigAppUi.m_hasShownBackgroundNotification = true;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(getDialogIcon());
				builder.setTitle(getPlayerTitle());
				builder.setMessage(getBackgroundNotificationMessage() + "\n\n"
						+ getString(R.string.stopServiceExplanation));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				builder.show();
				// Consuming the key keeps the activity open until the user taps OK, which calls
				// finish().
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Menu items come from DebugMenu, which also gets the current player and may receive null
		// when unbound.
		DebugMenu.onCreateContextMenu(this, menu, v, menuInfo, mPlayer);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true for every item, so selection never falls through to the base class.
		DebugMenu.onContextItemSelected(item);
		return true;
	}

	/*** CGU screen **************************/
	private boolean mustLaunchCgu() {
		// Get user data already registered in case his/her email was already filled in and saved locally
		SharedPreferences sharedPreferences = getSharedPreferences("VogoTSharedPref", Context.MODE_PRIVATE);
		// A stored email means the CGU step was already completed on this device.
		String strVogoUserEmail = sharedPreferences.getString("email", null);

		// The CGU screen is needed only when it is not disabled and no email is stored.
		return !areCguDisabled() && strVogoUserEmail == null;
	}

	/**
	 * Retries registering the user to the remote server if it did not succeed before
	 */
	private void repostToRemoteIfNecessary() {
		if (!areCguDisabled()) {

			SharedPreferences sharedPreferences = getSharedPreferences("VogoTSharedPref", Context.MODE_PRIVATE);
			// No "datasuccess" entry means the earlier registration post was not confirmed, so it
			// is sent again.
			String strSuccess = sharedPreferences.getString("datasuccess", null);

			if (strSuccess == null) {
				Log.d(LOG_TAG, "Retry register user to remote");
				ToolKit.postJSONAsync(ConfigAppUi.getUserRegisterUrl(this), new JSONObject(ToolKitExtended.getUserParams(this)), this);
			}
		}
	}

	private boolean areCguDisabled() {

		Bundle extras = getIntent().getExtras();

		// CGU are disabled for Japanese locale or when asked by the caller
		String strDefaultLang = Locale.getDefault().getLanguage();

		// Either condition disables the CGU screen and the registration retry.
		return strDefaultLang.equals("ja") ||
				(extras != null && extras.getBoolean("CguHidden", false));
	}

	private void launchCguAndFinish() {
		Log.d(LOG_TAG, "Show CGU");
		Intent myIntent = new Intent(this, CGUActivity.class);
		// Copies this intent's extras so the CGU activity receives the same settings.
		myIntent.putExtras(getIntent());
		// NO_HISTORY keeps the CGU activity off the back stack once the user leaves it.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(myIntent);
		finish();
	}

	private void setupUI() {
		Log.d(LOG_TAG, "setupUI");

		setContentView(R.layout.main);
		// Shared by both sync labels: tapping either returns playback to live.
		OnClickListener backToLiveOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// back to live mode
				mPlayer.core().backToLive();
			}
		};

		// "synchro" label
		mSyncLabel = ((TextView) findViewById(R.id.syncLabel));
		mSyncLabel.setOnClickListener(backToLiveOnClick);
		mSyncLabelComplement = ((TextView) findViewById(R.id.syncLabelComplement));
		mSyncLabelComplement.setOnClickListener(backToLiveOnClick);
		mTopInfoLayout = (ViewGroup) findViewById(R.id.TopInfoLayout);
		// Hidden until updateChannelButtons sees a state past Buffering.
		mTopInfoLayout.setVisibility(View.INVISIBLE);

		// Documents
		mDocumentImage = (ImageView) findViewById(R.id.documentImage);
		mDocumentImage.setVisibility(View.INVISIBLE);
		mDocumentLayout = (FrameLayout) findViewById(R.id.documentLayout);
		mDocumentLayout.setBackgroundColor(Color.BLACK);
		mDocumentLayout.setVisibility(View.INVISIBLE);

		// Seekbar preparation
		mSeekbar = (SeekBar) findViewById(R.id.seek1);
		// Starts at the live edge; updateSeekbar moves it once a player is bound.
		mSeekbar.setProgress(mSeekbar.getMax());
		mSeekbar.setVisibility(View.INVISIBLE);
		mSeekbar.setOnSeekBarChangeListener(this);

		// Main surface video + background preparation
		mMainSurfaceView = (GStreamerSurfaceView) findViewById(R.id.surface_video);
		mMainSurfaceView.SetParent(this, null);
		mMainSurfaceView.setBackgroundImageDrawable(getBackgroundDrawable());

		mButtonsScrollTriangle = (ImageView) findViewById(R.id.triangle);
		mControlButtonsBar = (LinearLayout) findViewById(R.id.controlButtonsLayout);
		// Player control buttons
		mSeekBackButton = (ImageButton) findViewById(R.id.seekBackButton);
		mSeekForwardButton = (ImageButton) findViewById(R.id.seekForwardButton);
		mPlayButton = (ImageButton) findViewById(R.id.playButton);
		mRecordButton = (ImageButton) findViewById(R.id.recordButton);
		mSlowMotionButton = (ImageButton) findViewById(R.id.slowMotionButton);
		// Hidden until a config event reports that recording is allowed.
		mRecordButton.setVisibility(View.GONE);
		// Events
		mSeekBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mPlayer) {
					// Relative seek of 15000 backwards; each control press also restarts the
					// 5-unit countdown that hides the controls.
					mPlayer.core().seek(-15000);
				}
				mMainSurfaceView.startCountDown(5);
			}
		});

		mSeekForwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mPlayer) {
					mPlayer.core().seek(+15000);
				}
				mMainSurfaceView.startCountDown(5);
			}
		});

		mPlayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mPlayer) {
					int currentSpeed = mPlayer.core().getSpeed();
					// Speed 0 (paused) becomes 100; any other speed becomes 0, so pressing play
					// while in slow motion at 40 pauses playback.
					mPlayer.core().setSpeed(currentSpeed == 0 ? 100 : (currentSpeed == 100 ? 0 : 0));
				}
				mMainSurfaceView.startCountDown(5);
			}
		});

		mSlowMotionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mPlayer) {
					int currentSpeed = mPlayer.core().getSpeed();
					// Normal or paused playback goes to speed 40; speed 40 goes back to 100.
					mPlayer.core().setSpeed(currentSpeed == 100 || currentSpeed == 0 ? 40 : 100);
				}
				mMainSurfaceView.startCountDown(5);
			}
		});

		mRecordButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				recordButtonDidClick();
				mMainSurfaceView.startCountDown(5);
			}
		});

		mSidePaneLayout = (LinearLayout) findViewById(R.id.sidePaneLayout);
		// The side pane stays hidden until rendering starts; updateChannelButtons shows it unless
		// the screen is in full-screen mode.
		mSidePaneLayout.setVisibility(View.GONE);

		mHeaderPaneLayout = (RelativeLayout) findViewById(R.id.headerPaneLayout);

		mChannelButtonsLayout = (LinearLayout) findViewById(R.id.channelButtonsLayout);

		setupDebugTrick();

		//Compute screen density
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// xdpi is the physical horizontal density, not the density bucket.
		mDisplayDPI = metrics.xdpi;
	}

	/**
	 * Hidden switch on the logo image: fast taps toggle the statistics overlay and the debug
	 * context menu.
	 */
	private void setupDebugTrick() {
		ImageView img = (ImageView)findViewById(R.id.imageVogo);
		img.setOnClickListener(new View.OnClickListener() {

			private int m_iNbDebugTrick = 0;
			private long m_StartDebugTrickTime = 0;

			public void onClick(View v) {

				// With the window start at 0, the first tap is far outside 2000 ms and only opens
				// the window, so tap 1 resets and taps 2 to 5 reach the count of 4; five quick
				// taps are needed.
				m_iNbDebugTrick++;
				// clics dans les 2 secondes
				if (System.currentTimeMillis() - m_StartDebugTrickTime <= 2000) {
					// 4 clics
					if (m_iNbDebugTrick >= 4) {
						// Flips the flag between 0 and 1.
						ConfigAppUi.m_bDisplayStatistics = (ConfigAppUi.m_bDisplayStatistics + 1) % 2;
						updateStats();

						// The context menu, and so DebugMenu, is reachable only while statistics
						// are shown.
						if(0 == ConfigAppUi.m_bDisplayStatistics) {
							unregisterForContextMenu(v);
						}
						else {
							registerForContextMenu(v);
						}

						// Starts a new window after the toggle, so five more quick taps switch it
						// back.
						m_StartDebugTrickTime = System.currentTimeMillis();
						m_iNbDebugTrick = 0;
					}
				}
				else {
					m_StartDebugTrickTime = System.currentTimeMillis();
					m_iNbDebugTrick = 0;
				}
			}
		});
	}

	@Override
	public boolean isConnectedToVOGO() {
		// Connected means a bound player in Buffering or a later state of the enum.
		return mPlayer != null && mPlayer.core().getState().ordinal() >= Player.State.Buffering.ordinal();
	}

	@Override
	public boolean hasReceivedStreams() {
		// Same test as isConnectedToVOGO: receiving streams is treated as reaching Buffering.
		return mPlayer != null && mPlayer.core().getState().ordinal() >= Player.State.Buffering.ordinal();
	}

	//************** Dynamic Permission requests ************************

	@Override
	public void askPermission(final VOGOWifiManager.PermissionHandler permissionHandler,
	                           final String permission,
	                           final Integer requestCode,
	                           final String permissionRationaleMsg,
	                           final String permissionRationaleTitle) {
		Log.i(LOG_TAG, "Asking for : " + permission);
		// Stored before requesting; a second request with the same code replaces the earlier
		// handler.
		mPermissionHandlers.put(requestCode, permissionHandler);

		// True when the user has already refused once; the rationale dialog is shown first, and
		// the request is made from its OK button.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			final MainPlayer player = this;

			//This is called if user has denied the permission before
			//In this case a rationale is shown before asking the permission again
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Built on the UI thread because askPermission may be called from the Wi-Fi
					// manager on another thread.
					new AlertDialog.Builder(player).setTitle(permissionRationaleTitle)
							.setMessage(permissionRationaleMsg).setCancelable(true)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									ActivityCompat.requestPermissions(player, new String[]{permission}, requestCode);
								}
							}).create().show();
				}
			});

		} else {
			// Request permission
			ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A canceled request gives an empty array; then no callback runs and the entry stays in
		// the map.
		if (grantResults.length > 0) {
			// Only the first result is read, matching the single permission that askPermission
			// puts in each request.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mPermissionHandlers.get(requestCode).onGranted();
			} else {
				mPermissionHandlers.get(requestCode).onDenied();
			}
			mPermissionHandlers.remove(requestCode);
		}
	}

	/***************** Colors and UI *************************/
	public void setupUIColors() {
		// Themes the layout => channel buttons and the slogan banner
		findViewById(R.id.channelButtonsLayout).setBackgroundColor(getPlayer().getPrimaryColor());
		// Needs a bound player: both color calls go through getPlayer().
		findViewById(R.id.imageVogo).setBackgroundColor(getPlayer().getPrimaryColor());

		// Theme the seekbar
		LayerDrawable ld = (LayerDrawable) mSeekbar.getProgressDrawable().getCurrent();
		ld.setColorFilter(new PorterDuffColorFilter(getPlayer().getPrimaryColor(), PorterDuff.Mode.SRC_IN));
		mSeekbar.getThumb().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

		// Each icon is tinted with getPrimaryColor, which is the player's color while bound.
		mPlayButton.setImageDrawable(
				adaptColor(mPlayButton.getDrawable()));

		mSlowMotionButton.setImageDrawable(
				adaptColor(mSlowMotionButton.getDrawable()));

		mSeekBackButton.setImageDrawable(
				adaptColor(mSeekBackButton.getDrawable()));

		mSeekForwardButton.setImageDrawable(
				adaptColor(mSeekForwardButton.getDrawable()));

		mButtonsScrollTriangle.setImageDrawable(
				adaptColor(mButtonsScrollTriangle.getDrawable()));
		mMainSurfaceView.invalidate();
		// Channel buttons are rebuilt so they take the player's secondary color.
		updateChannelButtons();
	}

	/**
	 * Switches the view through runOnUiThread, so it can be called from any thread; it does
	 * nothing when unbound or when "FullScreen" is not allowed.
	 */
	public void toggleFullScreen() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (null != mPlayer && isFullScreenAllowed()) {
					// Entering full screen hides both the header and the side pane; leaving it
					// shows both again.
					mIsFullScreen = !mIsFullScreen;
					View firstView = mIsFullScreen ? mHeaderPaneLayout : mSidePaneLayout;
					View secondView = mIsFullScreen ? mSidePaneLayout : mHeaderPaneLayout;
					firstView.setVisibility(mIsFullScreen ? View.GONE : View.VISIBLE);
					secondView.setVisibility(!mIsFullScreen ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * Compares the channel list height with its scroll view; both read 0 before the first layout,
	 * which gives false.
	 */
	public boolean isScrollViewScrollable() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.channelButtonsScrollView);
		LinearLayout scrollViewLayout = (LinearLayout) findViewById(R.id.channelButtonsLayout);
		return scrollViewLayout.getHeight() > scrollView.getHeight();
	}

	/**
	 * Stores the SSID and forwards it when the manager already exists; otherwise createWifiManager
	 * applies it later.
	 */
	private void setOtherPreferredSSID(String ssid) {
		mOtherPreferredSsid = ssid;
		if(mVogoWifiManager != null)
			mVogoWifiManager.setOtherPreferredSSID(mOtherPreferredSsid);
	}

	/** ***************** Recording and folder management ***********************************/

	private void shareVideo(String filepath) {
		Log.d(LOG_TAG, "Share video: " + filepath);
		// The authority is the package name plus ".contentvogo"; it has to match the provider
		// declared for this app.
		Uri uri = FileProvider.getUriForFile(
				getApplicationContext(),
				getApplicationContext().getPackageName() + ".contentvogo",
				new File(filepath));
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, uri);

		String hashtag = getPlayer().getShareHashtag();
		// The hashtag is added as text only when the player gives a non-empty one.
		if(!hashtag.isEmpty()) {
			share.putExtra(Intent.EXTRA_TEXT, hashtag);
		}
		share.setType("video/mpeg");

		Intent chooserIntent = Intent.createChooser(share, getResources().getString(R.string.shareClip));
		startActivity(chooserIntent);
	}

	/**
	 * Called for RecordFileCreated: it opens the share chooser when the player allows sharing and
	 * the event names the file, and shows a toast otherwise.
	 */
	void onRecordFileCreated(JSONObject eventData) {
		// Share the record if possible, otherwise display a confirmation toast

		if (mPlayer.canShare() && eventData.has("Filename")) {

			String mFileName = eventData.optString("Filename");
			shareVideo(mFileName);
		}
		else {
			Toast t = Toast.makeText(this, getString(R.string.recordCreated), Toast.LENGTH_LONG);
			t.show();
		}
	}

	private void toggleRecordAndShare() {
		// Starts a new recording, or stops the current one, and swaps the button icon to match.
		if(!mPlayer.core().isRecording()) {

			// Auto naming & path of the record file
			Long ts_long = System.currentTimeMillis()/1000;
			// The file name uses seconds since the epoch; for example, ts 12345 gives
			// "vogo-12345.mp4" in the public Movies folder.
			String ts = ts_long.toString();
			String mRecordStorageDirectory = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_MOVIES).toString();
			String mFileNameForService = "vogo-" + ts + ".mp4";
			String mSelectedRecordFilePath = mRecordStorageDirectory + "/" + mFileNameForService;

			mPlayer.core().startRecord(mSelectedRecordFilePath);
			mRecordButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.recstop, null));
		} else {
			mPlayer.core().stopRecord();
			mRecordButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.rec, null));
		}
	}

	/**
	 * Limits checkRecordPermission to one request; recordButtonDidClick clears it so that each
	 * click without permission asks again.
	 */
	private boolean m_alreadyAskedRecordPermission = false;

	public void recordButtonDidClick() {

		// Without the permission this click only makes the request; the handlers passed in
		// checkRecordPermission are empty, so the user has to tap record again after granting.
		if(ToolKitExtended.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			toggleRecordAndShare();
		else
		{
			m_alreadyAskedRecordPermission = false;
			checkRecordPermission();
		}
	}

	/*************** User Interface updates ************************/

	private void updateControlButtons() {

		if(mPlayer != null) {
			// The play button shows play while paused and pause otherwise; the slow button shows
			// play at any speed other than 0 or 100, so at 40 it shows play and the main button
			// shows pause.
			int currentSpeed = mPlayer.core().getSpeed();
			mPlayButton.setImageDrawable(
					adaptColor(ResourcesCompat.getDrawable(getResources(),
							currentSpeed == 0 ? R.drawable.play : R.drawable.pause, null)));
			mSlowMotionButton.setImageDrawable(
					adaptColor(ResourcesCompat.getDrawable(getResources(),
							currentSpeed != 0 && currentSpeed != 100 ? R.drawable.play : R.drawable.slow, null)));
		}
	}

	private Drawable adaptColor(Drawable base) {

		// Tints the given drawable in place and returns the same instance.
		DrawableCompat.setTint(base, getPrimaryColor());
		return base;
	}

	/**
	 * Replaces the partner, event and main logos with the player's drawables; nothing changes
	 * while unbound.
	 */
	public void updateBanner() {
		Log.i(LOG_TAG, "new content updating banners");
		//Updating partner banners
		if (mPlayer != null) {
			//Default banners
			((ImageView) findViewById(R.id.logo_partner1)).setImageDrawable(mPlayer.getPartner1Drawable());
			((ImageView) findViewById(R.id.logo_partner2)).setImageDrawable(mPlayer.getPartner2Drawable());
			((ImageView) findViewById(R.id.logo_partner3)).setImageDrawable(mPlayer.getPartner3Drawable());
			((ImageView) findViewById(R.id.logo_partner4)).setImageDrawable(mPlayer.getPartner4Drawable());
			((ImageView) findViewById(R.id.logo_evenement)).setImageDrawable(mPlayer.getEventDrawable());
			//MainLogo
			((ImageView) findViewById(R.id.mainLogo)).setImageDrawable(mPlayer.getMainLogoDrawable());
		}
	}

	/****************** Logic ***************/

	private void bindToPlayer(RichPlayer player) {
		// Binding without a player is an error, since every later call dereferences mPlayer.
		if(null == player) {
			throw new IllegalArgumentException("Can not bind to a null Player !");
		}

		Log.i(LOG_TAG, "bindToPlayer");

		// Activate
		mPlayer = player;
		mPlayer.core().addEventListener(this);
		// The player renders into this activity's surface until unbindFromPlayer detaches it.
		mPlayer.core().setSurface(mMainSurfaceView);

		// Set manual configuration (from file)
		String strJsconConfiguration = loadJSONConfigurationFile(getIntent());
		if(null != strJsconConfiguration && !strJsconConfiguration.isEmpty()) {
			Log.i(LOG_TAG, "Set manual configuration : " + strJsconConfiguration);
			mPlayer.core().setConfiguration(strJsconConfiguration);
		}
	}

	private void unbindFromPlayer() {

		Log.i(LOG_TAG, "unbindFromPlayer");
		// The surface is detached before mPlayer is cleared, so the player stops drawing into
		// views of a paused activity.
		mPlayer.core().setSurface(null);
		mPlayer.core().removeEventListener(this);
		mPlayer = null;
	}

	/**
	 * Update the main desynchronization label
	 */
	public void updateSyncLabel() {

		// Get the text displayed by the player instance
		String[] desyncLabel = getPlayer().getDesyncLabel().split("\n");

		mSyncLabel.setText(desyncLabel[0]);

		// The remaining lines go to the complement label
		StringBuilder builder = new StringBuilder();
		if (desyncLabel.length > 1) {
			builder.append(desyncLabel[1]);
			for (int i = 2; i < desyncLabel.length; i++) {
				builder.append("\n").append(desyncLabel[i]);
			}
		}
		mSyncLabelComplement.setText(builder.toString());
		// Both labels take the player's current color, so the color follows the sync state.
		mSyncLabel.setTextColor(getPlayer().getDesyncLabelColor());
		mSyncLabelComplement.setTextColor(getPlayer().getDesyncLabelColor());
	}

	public void updateStats() {
		// The overlay string is empty when statistics are off or no player is bound; the four
		// options select which debug fields the player reports.
		mMainSurfaceView.SetDebugString(0 != ConfigAppUi.m_bDisplayStatistics && mPlayer != null ? mPlayer.core().getDebugInfos(
				ConfigAppUi.m_displayStatisticsOptions[ConfigApp.DBG_CONTENT_TYPE],
				ConfigAppUi.m_displayStatisticsOptions[ConfigApp.DBG_CHANNEL],
				ConfigAppUi.m_displayStatisticsOptions[ConfigApp.DBG_DELTA],
				ConfigAppUi.m_displayStatisticsOptions[ConfigApp.DBG_OPTIONS]) : "");
		mMainSurfaceView.invalidate();
	}

	/**
	 * Update the document images with data from the player
	 *
	 */
	private void onDisplayAsked(JSONObject eventData) {
		// With an empty object, as passed by cleanupUiIfNecessary, the filename is "" and
		// displayAsked is false, so every document view is hidden.
		String filename = eventData.optString("Filename", "");
		boolean displayAsked = eventData.optBoolean("displayAsked", false);
		// The type is taken from the lowercased suffix only, so "FILE.PDF" counts as a PDF.
		boolean isPDF = filename.toLowerCase().endsWith("pdf");
		boolean isImage = (filename.toLowerCase().endsWith("png")
				|| filename.toLowerCase().endsWith("jpg") || filename.toLowerCase().endsWith("jpeg"));

		// Any open PDF fragment is closed first, so only one document is ever shown.
		if(bIsPdfFramentVisible) {
			getSupportFragmentManager().popBackStack();
			bIsPdfFramentVisible = false;
		}

		if (!filename.isEmpty()) {
			File f = new File(filename);
			if (isPDF) {
				//PDF CASE : Open pdf till back button is pressed
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					PdfRendererBasicFragment pdfFragment = new PdfRendererBasicFragment();
					pdfFragment.setZoomTouchListener(new PdfRendererBasicFragment.TouchListener() {
						@Override
						public void onTouchEvent(MotionEvent ev) {

							// Masking drops the pointer index, so a second finger still counts as
							// ACTION_DOWN only for the first touch.
							int action = ev.getAction() & MotionEvent.ACTION_MASK;
							if (MotionEvent.ACTION_DOWN == action && null != mPlayer && mPlayer.core().canReplay()) {

								// A tap on the PDF toggles the controls: it fades them out when
								// visible and shows them with a 5-unit countdown when hidden.
								boolean bHasControlsBarActivated = mControlButtonsBar.getVisibility() == View.VISIBLE
										? true : false;
								// Show the controls bar
								if(bHasControlsBarActivated == false) {
									showControlsWithCountdown(300, 5);
								} else {
									setAlphaAnimationRunnable(mMainSurfaceView.buildAlphaAnimationRunnable(300, 255, 0, true,
											false, mMainSurfaceView.UPDATE_ALL));
								}
							}
						}
					});
					Bundle args = new Bundle();
					args.putString("filename", filename);
					pdfFragment.setArguments(args);
					// The fragment goes into documentLayout and onto the back stack, so Back
					// removes it.
					getSupportFragmentManager().beginTransaction().add(R.id.documentLayout, pdfFragment, FRAGMENT_PDF_RENDERER_BASIC).addToBackStack(null).commit();
					bIsPdfFramentVisible = true;
				} else {
					// Older Android versions: open the PDF with an external viewer
					Uri uri = FileProvider.getUriForFile(
							getApplicationContext(),
							getApplicationContext().getPackageName() + ".contentvogo",
							f);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/pdf");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				}
			} else if (isImage) {
				// Only the file name part is passed, so ToolKitExtended.getDrawable finds the
				// image by name, not by full path.
				mDocumentImage.setImageDrawable(ToolKitExtended.getDrawable(this, f.getName()));
			}
		}
		// Make doc visible if image display is asked
		mDocumentImage.setVisibility(isImage ? View.VISIBLE : View.INVISIBLE);

		// Is it on ?
		mDocumentLayout.setVisibility(displayAsked ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Update the subtitles
	 */
	private void onSubtitleReceived(JSONObject eventData) {
		String text = eventData.optString("text");
		// The color arrives in another format and is converted with WindowToAndroidColor before
		// use.
		int color = ToolKitExtended.WindowToAndroidColor(eventData.optInt("color"));
		int size = eventData.optInt("size");
		int display_delay = eventData.optInt("display_delay");
		Log.i(LOG_TAG, "received subtitles " + text + " col " + color + " size " + size + " delay " + display_delay);
		final TextView subtitleView = (TextView) findViewById(R.id.subtitle);
		subtitleView.setVisibility(View.VISIBLE);
		subtitleView.setText(text);
		subtitleView.setTextColor(color);
		// setTextSize with one argument uses sp, so a size of 4 shows text at 12sp.
		subtitleView.setTextSize(8 + size);
		// The view is hidden after display_delay ms. A missing delay reads as 0, so the text is
		// hidden on the next pass of the loop.
		// A newer subtitle cancels the pending hide of the previous one.
		subtitleView.removeCallbacks(mHideSubtitleRunnable);
		subtitleView.postDelayed(mHideSubtitleRunnable = new Runnable() {
			@Override
			public void run() {
				subtitleView.setVisibility(View.GONE);
			} }, display_delay);
	}

	/**
	 * Update the seek bar
	 */
	public void updateSeekbar() {
		// Compute the seekbar position
		int desync_ms = mPlayer.core().getLiveDesynchronization();
		// The bar is filled by the share of the buffer not yet played: with max 1000, desync 30000
		// and total 120000, progress is 1000 - 250 = 750.
		int totalDuration_ms = mPlayer.core().getTotalDuration();
		boolean isLive = mPlayer.core().isLive();
		// Live playback or an unknown total duration (0) pins the bar to the live edge, which also
		// avoids dividing by zero.
		if(!isLive && totalDuration_ms != 0) {
			int newValue = mSeekbar.getMax() - mSeekbar.getMax() * desync_ms / totalDuration_ms;
			mSeekbar.setProgress(newValue);
		} else {
			mSeekbar.setProgress(mSeekbar.getMax());
		}
	}

	// ********************************************************************************
	// Seekbar events
	// ********************************************************************************
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
	                              boolean fromUser) {
		// Only user drags seek; setProgress from updateSeekbar arrives with fromUser false, so the
		// refresh loop does not trigger seeks.
		if(fromUser) {
			int totalDuration_ms = mPlayer.core().getTotalDuration();
			// The target is an absolute timestamp: the buffer start plus the dragged fraction of
			// the duration, for example start + 120000 * 750 / 1000 = start + 90000.
			long newOffset_ms = mPlayer.core().getBufferMinAbsoluteTimestamp() +
					(totalDuration_ms * progress / seekBar.getMax());
			Log.d(LOG_TAG, "Seek epoch: " + newOffset_ms);
			getPlayer().core().seek(newOffset_ms, true, false, Player.SeekMode.Epoch_ms);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The auto-hide countdown is paused and the surface enters scrolling mode while the finger
		// is down; only the button bar is animated.
		mMainSurfaceView.stopCountDown();
		mMainSurfaceView.startScrolling();
		setAlphaAnimationRunnable(mMainSurfaceView.buildAlphaAnimationRunnable(300, 255, 0, true,
				false, mMainSurfaceView.UPDATE_BUTTON_BAR));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release the countdown restarts from 5, so the controls hide again if left alone.
		mMainSurfaceView.startCountDown(5);
		mMainSurfaceView.stopScrolling();
	}

	private void checkRecordPermission() {
		// Asks at most once until recordButtonDidClick clears the flag; repeated config events do
		// not repeat the request.
		if(!m_alreadyAskedRecordPermission) {
			m_alreadyAskedRecordPermission = true;
			// Both callbacks are empty; the result only removes the map entry, and recording
			// starts on a later tap.
			askPermission(new VOGOWifiManager.PermissionHandler() {
				              @Override
				              public void onGranted() {
				              }

				              @Override
				              public void onDenied() {
				              }
			              }, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_ID_WRITE_EXTERNAL_STORAGE,
					"Access to storage is needed to save video clips", "Save clips");
		}
	}

	/**
	 * Rebuilds every button from the player's channel list; this needs a bound player, because
	 * mPlayer and getPlayer() are used without a check.
	 */
	public void updateChannelButtons() {
		// Remove all childs
		if (mChannelButtonsLayout.getChildCount() > 0)
			mChannelButtonsLayout.removeAllViews();

		Channel currentChannel = getPlayer().core().getCurrentChannel();
		Log.i(LOG_TAG, "Current channel is : " + ((currentChannel != null) ? currentChannel.getId() : 0));

		for(Channel channel : mPlayer.core().getChannels()) {
			//Bouton
			GStreamerSurfaceView button = new GStreamerSurfaceView(getApplicationContext());
			button.setBackgroundColor(getPlayer().getSecondaryColor());
			// View ids are offset by 10, so channel 3 gets view id 13.
			button.setId(channel.getId() + 10); // startId == 10
			button.setChannelIsFile(channel.getType() == Channel.Type.File);
			button.SetParent(this, channel);
			// Add margin between buttons
			LinearLayout.LayoutParams bparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 200);
			button.setLayoutParams(bparams);
			// The margins are set on the same params object that was just assigned, so they still
			// take effect when the view is laid out.
			bparams.setMargins(1, 1, 1, 1);
			// Add to view
			mChannelButtonsLayout.addView(button);
			button.setButtonTitle(channel.getTitle());
			button.setVisibility(View.VISIBLE);
			boolean selected = currentChannel != null && channel.getId() == currentChannel.getId();
			// At most one button is selected: the one whose id matches the current channel, or
			// none when there is no current channel.
			button.setSelected(selected);
			button.invalidate();
		}

		// The heights come from the last layout pass, so just after the buttons are added they can
		// still reflect the previous list.
		mButtonsScrollTriangle.setVisibility(isScrollViewScrollable() ? View.VISIBLE : View.INVISIBLE);

		// Update some stuff depending on the state
		final boolean isRendering = getPlayer().core().getState().ordinal() > Player.State.Buffering.ordinal();
		mTopInfoLayout.setVisibility(isRendering ? View.VISIBLE : View.INVISIBLE);
		// The side pane stays hidden in full screen even once rendering starts.
		mSidePaneLayout.setVisibility((isRendering && !mIsFullScreen) ? View.VISIBLE: View.GONE);
		mSyncLabel.setVisibility(isRendering ? View.VISIBLE : View.GONE);
	}

	/**
	 * Applies a new config: the player takes it first, then the local properties, colors and which
	 * controls can be seen.
	 */
	void onConfigChangedEvent(JSONObject newConfiguration) {
		mPlayer.updateConfiguration(newConfiguration);
		updateProperties(newConfiguration);
		// Set theme colors
		setupUIColors();

		mRecordButton.setVisibility(mPlayer.core().canRecord() ? View.VISIBLE : View.GONE);
		// The control bar and the seek bar show only for players that can replay.
		mControlButtonsBar.setVisibility(mPlayer.core().canReplay() ? View.VISIBLE : View.GONE);
		mSeekbar.setVisibility(mPlayer.core().canReplay() ? View.VISIBLE : View.GONE);

		// Each config that allows recording asks for storage access, but the flag in
		// checkRecordPermission limits this to one request.
		if(mPlayer.core().canRecord()) {
			checkRecordPermission();
		}
	}

	void onChannelsChangedEvent() {
		updateChannelButtons();
	}

	void onCurrentChannelChanged() {
		updateChannelButtons();
	}

	void onSpeedChanged(JSONObject eventData) {

		// The surface is redrawn so it reflects the new speed, and the play and slow icons are
		// updated to match.
		View renderingSurfaceView = findViewById(R.id.surface_video);
		renderingSurfaceView.invalidate();
		updateSyncLabel();
		updateControlButtons();
	}

	void onPositionChanged(JSONObject eventData) {
		// Position events refresh the bar and labels at once instead of waiting for the next 200
		// ms tick.
		updateSeekbar();
		updateSyncLabel();
	}

	private void onStreamRenderingChanged() {
	}

	/**
	 * Only keys present in the config change state; the first value of the wrong type stops the
	 * block, so for example a non-boolean "WithRoaming" leaves the later keys unread.
	 */
	void updateProperties(JSONObject jsonConfiguration) {
		try {
			if (jsonConfiguration.has("WithRoaming"))
				ConfigAppUi.withSoftwareRoaming = jsonConfiguration.getBoolean("WithRoaming");
			if (jsonConfiguration.has("RoamingThreshold"))
				ConfigAppUi.roamingThreshold = jsonConfiguration.getInt("RoamingThreshold");
			if (jsonConfiguration.has("RoamingMinLevel"))
				ConfigAppUi.roamingMinLevel = jsonConfiguration.getInt("RoamingMinLevel");
			if (jsonConfiguration.has("FullScreen"))
				mIsFullScreenAllowed = jsonConfiguration.getBoolean("FullScreen");
		}
		catch (Exception e) {}
	}

	void onPlayerTooOldButCompatibleEvent() {
		// Posted to the UI thread because events may arrive on another thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast t = Toast.makeText(MainPlayer.this, getString(R.string.PlayerTooOldButCompatible), Toast.LENGTH_LONG);
				t.show();
			}});
	}

	/**
	 * A content change refreshes the player's config and the logos only; colors and control
	 * visibility are left as they are.
	 */
	private void onContentChangedEvent(JSONObject jsonConfiguration) {
		mPlayer.updateConfiguration(jsonConfiguration);
		updateBanner();
	}

	public void onStateChanged(JSONObject eventData) {
		// A missing "state" reads as 0 and is passed to fromInt like any other value.
		Player.State currentState = Player.State.fromInt(eventData.optInt("state", 0));
		if(currentState == Player.State.Rendering) {
			// One second after rendering starts, the controls slide in over 1000 ms with a
			// countdown of 8.
			mMainLoopHandler.postDelayed(new Runnable() {

				public void run() {
					// Slide the controls bar
					showControlsWithCountdown(1000, 8);
				}
			}, 1000);
		}
	}

	private void showControlsWithCountdown(int sliding_delay_ms, int hiding_delay) {
		// The slide-in runs only for players that can replay, but the hiding countdown restarts in
		// every case.
		if (null != mPlayer && mPlayer.core().canReplay()) {
			setAlphaAnimationRunnable(mMainSurfaceView.buildAlphaAnimationRunnable(
							sliding_delay_ms, 0, 255, true, true, mMainSurfaceView.UPDATE_ALL));
		}
		mMainSurfaceView.startCountDown(hiding_delay);
	}

	private void cleanupUiIfNecessary() {
		// Removes the channel buttons left from an earlier session before the service is started
		// again.
		if (mChannelButtonsLayout.getChildCount() > 0) {
			Log.i(LOG_TAG, "removing childs :" + mChannelButtonsLayout.getChildCount());
			mChannelButtonsLayout.removeAllViews();
		}
		mMainSurfaceView.setBackgroundImageVisibility(true);
		onDisplayAsked(new JSONObject()); // Secure way to close documents if exists
	}

	// ********************************************************************************
	// Custom parameters
	// ********************************************************************************
	private Drawable getBackgroundDrawable() {
		// Uses the custom path when one was given, with R.drawable.background as the fallback.
		return ToolKitExtended.getDrawable(this, R.drawable.background, mBackgroundImagePath);
	}

	private void setBackgroundDrawable(String fullImagePath) {
		mBackgroundImagePath = fullImagePath;
	}

	public int getPrimaryColor() {
		// The bound player's color wins; the value from the intent extras is only used while
		// unbound.
		return mPlayer != null ? mPlayer.getPrimaryColor() : mPrimaryColor;
	}

	public int getSecondaryColor() {
		return mPlayer != null ? mPlayer.getSecondaryColor() : mSecondaryColor;
	}

	public void setPrimaryColor(int rgbcolor) {
		mPrimaryColor = rgbcolor;
	}

	public void setSecondaryColor(int rgbcolor) {
		mSecondaryColor = rgbcolor;
	}

	public int getDialogIcon() {
		// Resolves the path from the extras to a resource id, falling back to R.drawable.vogo.
		return ToolKitExtended.getResourceIdFromPath(this, mDialogIconPath, R.drawable.vogo);
	}

	public void setDialogIcon(String path) {
		mDialogIconPath = path;
	}

	public void setPlayerTitle(String title) {
		mPlayerTitle = title;
	}

	public String getPlayerTitle() {
		return mPlayerTitle != null ? mPlayerTitle : getString(R.string.app_name);
	}

	public void setConnectingText(String connectingText) {
		mConnectingText = connectingText;
	}

	public String getConnectingText() {
		return mConnectingText != null ? mConnectingText : getString(R.string.Connecting);
	}

	public void setAutofullScreen(boolean hasAutoFullscreen) {
		mHasAutoFullscreen = hasAutoFullscreen;
	}

	public boolean hasAutoFullscreen() {
		return mHasAutoFullscreen;
	}

	public boolean isDefaultTextHidden() {
		return mIsDefaultTextHidden;
	}

	public void setDefaultTextHidden(boolean mIsDefaultTextHidden) {
		this.mIsDefaultTextHidden = mIsDefaultTextHidden;
	}

	public String getNotConnectedText() {
		// The default is two string resources joined by a newline.
		return mNotConnectedText != null ? mNotConnectedText : getString(R.string.join1) + "\n" + getString(R.string.join2);
	}

	public void setNotConnectedText(String notConnectedText) {
		mNotConnectedText = notConnectedText;
	}

	private int getNotificationIcon() {
		return ToolKitExtended.getResourceIdFromPath(this, mNotificationIconPath, R.drawable.vogo_logo_reducted_all_white);
	}

	private void setNotificationIcon(String path) {
		mNotificationIconPath = path;
	}

	private String getBackgroundNotificationMessage() {
		return mBackgroundNotificationMessage != null ? mBackgroundNotificationMessage : getString(R.string.backgroundNotificationMessage);
	}

	private void setBackgroundNotificationMessage(String msg) {
		mBackgroundNotificationMessage = msg;
	}

	public String getQuitText() {
		return mQuitQuestionText != null ? mQuitQuestionText : getString(R.string.quit_app);
	}

	public void setQuitText(String quitText) {
		mQuitQuestionText = quitText;
	}

	/**
	 * Each extra is applied only when its key is present; a missing key keeps the field's default
	 * or null, which the getters turn into a string resource.
	 */
	private void readExtras(Bundle extras) {
		if (extras != null) {
			if (extras.containsKey("background")) {
				setBackgroundDrawable(extras.getString("background"));
			}
			if (extras.containsKey("primaryColor")) {
				setPrimaryColor(extras.getInt("primaryColor", 0));
			}
			if (extras.containsKey("secondaryColor")) {
				setSecondaryColor(extras.getInt("secondaryColor", 0));
			}
			if (extras.containsKey("defaultTextHidden")) {
				setDefaultTextHidden(extras.getBoolean("defaultTextHidden", false));
			}
			if (extras.containsKey("defaultText")) {
				setNotConnectedText(extras.getString("defaultText"));
			}
			if (extras.containsKey("quitText")) {
				setQuitText(extras.getString("quitText"));
			}
			if (extras.containsKey("connectingText")) {
				setConnectingText(extras.getString("connectingText"));
			}
			if (extras.containsKey("playerTitle")) {
				setPlayerTitle(extras.getString("playerTitle"));
			}
			if (extras.containsKey("dialogIcon") ) {
				setDialogIcon(extras.getString("dialogIcon"));
			}
			if (extras.containsKey("backgroundNotificationIcon")) {
				setNotificationIcon(extras.getString("backgroundNotificationIcon"));
			}
			if (extras.containsKey("backgroundNotificationMessage")) {
				setBackgroundNotificationMessage(extras.getString("backgroundNotificationMessage"));
			}
			if (extras.containsKey("autoFullscreen")) {
				setAutofullScreen(extras.getBoolean("autoFullscreen"));
			}
			if (extras.containsKey("preferredSSID")) {
				// Runs before createWifiManager in onCreate, so here the SSID is only stored.
				setOtherPreferredSSID(extras.getString("preferredSSID"));
			}
		}
	}

	private void closeServiceAndFinish() {

		PlayerService.stop(this);
		finish();
	}

	/**
	 * Clears the old UI, starts the service with this activity's intent, then checks every 200 ms
	 * until the service exposes a player.
	 */
	private void startAndWaitService() {
		cleanupUiIfNecessary();
		PlayerService.start(this, getIntent());
		mMainLoopHandler.post(mWaitServiceRunnable = new Runnable() {
			@Override
			public void run() {
				// When the player appears, it binds and stops rescheduling, which ends the
				// polling.
				if (PlayerService.getPlayer() != null) {
					Log.i(LOG_TAG, "startAndWaitService: PlayerService.getPlayer() = " + (PlayerService.getPlayer() == null ? "null" : "something"));
					onConnectedToPlayer();
				} else {
					mMainLoopHandler.postDelayed(this, 200);
				}
			}
		});
	}

	private VOGOWifiManager createWifiManager() {
		VOGOWifiManager res = new VOGOWifiManager(
				new VOGOWifiManager.EventHandler() {
					@Override
					public void onWifiFound() {
						// Reports the network as connected to the player only when the manager is
						// actually connected and a player is bound.
						Log.i(LOG_TAG, String.format("onWifiFound: connected=%b", mVogoWifiManager.isConnected()));
						if(mVogoWifiManager.isConnected()) {
							if (null != mPlayer) {
								mPlayer.core().setConnectedToNetwork(true);
							}
						}
					}},
				this,
				this,
				new VOGOWifiManager.Logger() {
					@Override
					public void log(String msg) {
						// Manager log lines are shown by the player as temporary debug messages
						// with a duration of 10000, and dropped while unbound.
						if (mPlayer != null)
							mPlayer.core().addTemporaryDebugMsg(msg, 10000);
					}},
				this
		);

		// Applies an SSID that readExtras stored before the manager existed.
		if(mOtherPreferredSsid != null)
			res.setOtherPreferredSSID(mOtherPreferredSsid);

		return res;
	}

	public boolean isFullScreenAllowed() {
		return mIsFullScreenAllowed;
	}

	/** ***************** Animation stuff ***********************************/
	Runnable mAlphaAnimationRunnable = null;
	/**
	 * Cancels the pending animation before posting the new one, so only the last requested fade
	 * runs on the handler.
	 */
	public void setAlphaAnimationRunnable(Runnable runnable) {
		if(mAlphaAnimationRunnable != null)
			mMainLoopHandler.removeCallbacks(mAlphaAnimationRunnable);
		mAlphaAnimationRunnable = runnable;
		mMainLoopHandler.post(mAlphaAnimationRunnable);
	}
}
