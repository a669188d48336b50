/*
 * Drives a SemVolumeMonitor alongside local file playback. The user picks an audio file through
 * the system content picker. onActivityResult stores its Uri and shows its display name, and Play
 * builds a MediaPlayer from that Uri. The volume monitor buttons all share the single mVM field,
 * so Create must run first: On/Off, State, AVC and volume-set each log a warning and return while
 * mVM is null. onClick sends every button to its handler, and onDestroy switches the monitor off,
 * disables and releases it, then releases the player.
 */
package com.sec.android.app.audiocoredebug.testhelper.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.SemVolumeMonitor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sec.android.app.audiocoredebug.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestVolumeMonitor extends Activity implements View.OnClickListener{
	private Context mContext = null;

	private Button mBtnOpen = null;
	private TextView mTextViewOpen = null;
	private Button mBtnPlay = null;
	private Button mBtnStop = null;

	private Uri mUri = null;
	private MediaPlayer mMediaPlayer = null;
	private AudioManager mAudioManager = null;

	private Button mBtnVmCreate = null;
	private Button mBtnVmDestroy = null;
	private Button mBtnVmOn = null;
	private Button mBtnVmOff = null;
	private Button mBtnVmState = null;

	private TextView mTextViewState = null;

	private Button mBtnAvcOn = null;
	private Button mBtnAvcOff = null;

	private Button mBtnVolSet = null;

	/**
	 * Null until Create and again after Destroy; every monitor handler checks it before use.
	 */
	private SemVolumeMonitor mVM = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_volume_monitor);

		// Kept so setDataSource can be given a Context from inside the click handler.
		mContext = this;

		// Used only by the volume-set handler, to read the music stream index.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mBtnOpen = (Button) findViewById(R.id.buttonOpen);
		mTextViewOpen = (TextView) findViewById(R.id.textViewOpen);
		mBtnOpen.setOnClickListener(this);
		mBtnPlay = (Button) findViewById(R.id.buttonPlay);
		mBtnPlay.setOnClickListener(this);
		mBtnStop = (Button) findViewById(R.id.buttonStop);
		mBtnStop.setOnClickListener(this);

		mBtnVmCreate = (Button) findViewById(R.id.buttonVmCreate);
		mBtnVmCreate.setOnClickListener(this);
		mBtnVmDestroy = (Button) findViewById(R.id.buttonVmDestroy);
		mBtnVmDestroy.setOnClickListener(this);
		mBtnVmOn = (Button) findViewById(R.id.buttonVmOn);
		mBtnVmOn.setOnClickListener(this);
		mBtnVmOff = (Button) findViewById(R.id.buttonVmOff);
		mBtnVmOff.setOnClickListener(this);
		mBtnVmState = (Button) findViewById(R.id.buttonVmState);
		mBtnVmState.setOnClickListener(this);
		mTextViewState = (TextView) findViewById(R.id.textViewState);
		// Lets the state log scroll inside its view; the log grows by appended entries on each
		// State press.
		mTextViewState.setMovementMethod(new ScrollingMovementMethod());

		mBtnAvcOn = (Button) findViewById(R.id.buttonAvcOn);
		mBtnAvcOn.setOnClickListener(this);
		mBtnAvcOff = (Button) findViewById(R.id.buttonAvcOff);
		mBtnAvcOff.setOnClickListener(this);

		mBtnVolSet = (Button) findViewById(R.id.buttonVolSet);
		mBtnVolSet.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
	    // Uses the same steps as Off and then Destroy: switch off, disable, then release, before
	    // the activity goes away.
	    if (mVM != null) {
            mVM.onOff(false);
            mVM.setEnabled(false);
            mVM.release();
	    }
	    if (mMediaPlayer != null) {
	        mMediaPlayer.release();
	    }

	    super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// 42 is the request code passed by performFileSearch. Results for other requests, or a
		// cancelled picker, leave mUri and the label unchanged.
		if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
			// Cleared first, so a successful result with no data leaves no file selected and Play
			// does nothing.
			mUri = null;
			String displayName = null;
			if (resultData != null) {
				mUri = resultData.getData();

				Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
				if (cursor != null) {
					// The provider may not offer DISPLAY_NAME; getColumnIndex then returns -1 and
					// the Uri string is used as the label instead.
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (nameIndex >= 0) {
						Log.i("TestVolumeMonitor", "nameIndex found");
						cursor.moveToFirst();
						displayName = cursor.getString(nameIndex);
					}
					cursor.close();
				}

				if (displayName == null) {
					Log.i("TestVolumeMonitor", "use uri");
                    displayName = mUri.toString();
				}

				mTextViewOpen.setText(displayName);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the id of the clicked view; any id not listed reaches default and is
		// ignored.
		switch (view.getId()) {
			case R.id.buttonOpen:
				performFileSearch();
				break;

			case R.id.buttonPlay:
				try {
					// Play does nothing before a file is picked or while a player exists, so Stop
					// must be pressed before a new file can play.
					if (mMediaPlayer == null && mUri != null) {
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setDataSource(mContext, mUri);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// The player that could not be set or prepared is dropped, so Play can try again.
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				break;

			case R.id.buttonStop:
				try {
					// Stop with no player does nothing. After stopping, the player is released and
					// the field cleared so Play can create a fresh one.
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				break;

			case R.id.buttonVmCreate:
				performVolumeMonitorCreateDestroy(true);
				break;

			case R.id.buttonVmDestroy:
				performVolumeMonitorCreateDestroy(false);
				break;

			case R.id.buttonVmOn:
				performVolumeMonitorOnOff(true);
				break;

			case R.id.buttonVmOff:
				performVolumeMonitorOnOff(false);
				break;

			case R.id.buttonVmState:
				performVolumeMonitorState();
				break;

			case R.id.buttonAvcOn:
				performVolumeMonitorAvcOn(true);
				break;

			case R.id.buttonAvcOff:
				performVolumeMonitorAvcOn(false);
				break;

			case R.id.buttonVolSet:
				performVolumeMonitorVolSet();
				break;

			default:
				break;
		}
	}

	/**
	 * Opens a picker for openable audio content; the chosen item comes back to onActivityResult
	 * under request code 42.
	 */
	private void performFileSearch() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("audio/*");
		startActivityForResult(intent, 42);
	}

	/**
	 * Create reuses an existing instance and only enables it again. Destroy disables and releases
	 * the instance and drops the reference, so a later Create builds a new one.
	 */
	private void performVolumeMonitorCreateDestroy(boolean bCreate) {
		if (bCreate) {
			if (mVM == null) {
				mVM = new SemVolumeMonitor(0, -2);
			}
			mVM.setEnabled(true);
		} else {
			if (mVM == null) {
				Log.w("TestVolumeMonitor", "no volume monitor instance");
				return;
			}
			mVM.setEnabled(false);
			mVM.release();
			mVM = null;
		}
	}

	/**
	 * Passes the flag to onOff on the existing monitor; unlike Create and Destroy it does not
	 * change the enabled state.
	 */
	private void performVolumeMonitorOnOff(boolean bOnOff) {
		if (mVM == null) {
			Log.w("TestVolumeMonitor", "no volume monitor instance");
			return;
		}
		mVM.onOff(bOnOff);
	}

	private void performVolumeMonitorState() {
		if (mVM == null) {
			Log.w("TestVolumeMonitor", "no volume monitor instance");
			return;
		}
		byte[] value;
		byte[] valueByte;
		// Queries the monitor with these two arguments and keeps only the first 58 bytes of the
		// returned array.
		value = mVM.getOneMinScoreStatus(244, 58); //F4 3A
		valueByte = new byte[58];

		System.arraycopy(value, 0, valueByte, 0, 58);

		// The same bytes are decoded with the platform default charset, so any readable text shows
		// beside the hex dump.
		String valueString = new String(valueByte);

		Date curr = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(curr);
		// Each press appends a timestamped entry with the hex form and the text form; earlier
		// entries stay, so the view keeps a running history.
		mTextViewState.append("\n" + dateString + " --> byte:" + byteArrayToHex(valueByte) + "\n --> str:" + valueString + "\n");
	}

	/**
	 * Passes the On or Off choice straight to setAbsoluteVolumeState; it needs an existing monitor
	 * but not a prior On.
	 */
	private void performVolumeMonitorAvcOn(boolean bAvcOn) {
		if (mVM == null) {
			Log.w("TestVolumeMonitor", "no volume monitor instance");
			return;
		}
		Log.i("TestVolumeMonitor", "performVolumeMonitorAvcOn. bOn:" + bAvcOn);
		mVM.setAbsoluteVolumeState(bAvcOn);
	}

	private void performVolumeMonitorVolSet() {
		if (mVM == null) {
			Log.w("TestVolumeMonitor", "no volume monitor instance");
			return;
		}
		// Reads the current index of the music stream and passes it unchanged, with no scaling.
		int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.i("TestVolumeMonitor", "performVolumeMonitorVolSet. vol:" + vol);
		mVM.setBluetoothVolume(vol);
	}

    /**
     * Formats each byte as two lowercase hex digits plus a space. Masking with 0xff turns negative
     * bytes into 0..255, so (byte)-1 prints as "ff " rather than a sign-extended value.
     */
    private String byteArrayToHex(byte[] a) {
		StringBuilder sb = new StringBuilder();
		for(byte b: a)
			sb.append(String.format("%02x ", b&0xff));
		return sb.toString();
    }

}
