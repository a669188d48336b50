/*
 * Drives a manual test screen for call audio. Toggles and radio buttons push call parameters,
 * audio mode, speaker, Bluetooth SCO and mic mute through AudioManagerHelper, while two buttons
 * start and stop one recording session and one playback session. Settings come from the "WfdApp"
 * shared preferences, read in onCreate and again in every onResume, so values saved in
 * SettingsActivity take effect when the user returns. An intent extra picks between an AP-side
 * VoWiFi layout and a CP-side call layout, hiding the controls that do not apply. Button tags hold
 * "true" or "false" to track whether a session was started, and an acoustic echo canceler is
 * attached to each new recording's session, with three buttons to check, enable and disable it.
 */
package com.sec.android.app.audiocoredebug.testhelper.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sec.android.app.audiocoredebug.R;
import com.sec.android.app.audiocoredebug.testhelper.playback.AudioTrackActivity;
import com.sec.android.app.audiocoredebug.testhelper.playback.TestMediaPlayer;
import com.sec.android.app.audiocoredebug.testhelper.record.AudioRecorder;
import com.sec.android.app.audiocoredebug.testhelper.utils.AudioManagerHelper;
import com.sec.android.app.audiocoredebug.testhelper.utils.Constants;
import com.sec.android.app.audiocoredebug.testhelper.utils.SettingsActivity;

import java.io.IOException;

/**
 * Holds at most one recorder and one player at a time, because each is created only while its
 * field is null; the click handlers and lifecycle methods test for null before starting or tearing
 * down.
 */
public class CallManualActivity extends Activity {

	private AudioRecorder mRecorder;
	private TestMediaPlayer mediaPlayer;

	private int mInputSource;
	private int mStreamType;
	/**
	 * Sample rate for new recordings; it comes from preferences but is replaced by the band's rate
	 * when the VoWiFi toggle is on at start time.
	 */
	private int mInputSampleRate;
	private int mRecChannels = AudioFormat.CHANNEL_IN_MONO;
	private int mInputBand;
  /**
   * Static, so one canceler is shared by every instance of this activity; it is replaced each time
   * a recording starts and released when recording stops, or in onDestroy while a recorder is
   * open.
   */
  private static AcousticEchoCanceler aec ;
	private SharedPreferences mSharedPreference;

	/**
	 * Playback source: a file named 0.mp3 under the directory in Constants.mDirectoryPath.
	 */
	private String mFilepath = "" + Constants.mDirectoryPath + "0.mp3";
	/**
	 * Mirrors the VoWiFi toggle and is read when a recording starts.
	 */
	private boolean isVoWifiChecked;
	/**
	 * Mirrors the video toggle and selects the video branches in hanldeCall.
	 */
	private boolean isVideo;

	private ToggleButton tBtnSpk;
	private ToggleButton tBtnVoWifi;
	private ToggleButton tBtnSco;
	private ToggleButton tBtnVideo;
	private ToggleButton tBtnExVol;
	private ToggleButton tBtnMemo;
	private ToggleButton tMicMute;
	private ToggleButton tBtnCp;
	private Button btnInput;
	private Button btnOutput;
	private Button btnCall;
	private Button mBtnAECCheck;
	private Button mBtnAecEnable;
	private Button mBtnAecDisable;
	private ToggleButton tBtnCsVolte;
	private RadioGroup rBtnModeGroup;
	/**
	 * Mirrors the CS/VoLTE toggle and selects the VoLTE branches in hanldeCall.
	 */
	private boolean mIsVolte;
	/**
	 * True only when the launching intent carries call_type "vowifi"; it decides which controls
	 * updateButtonsForCallType hides and whether the video toggle sends parameters at once.
	 */
	private boolean isApCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_manual);
		mSharedPreference = getSharedPreferences("WfdApp",
				Context.MODE_PRIVATE);
		// prepare AudioManager
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only the first screen to run registers its AudioManager; later ones reuse the helper's
		// existing instance.
		if (AudioManagerHelper.getAudioManager() == null) {
			AudioManagerHelper.setAudioManager(am);

		}

		// read params from sharedprefs
		readParams();
		// initViews must run before updateButtonsForCallType, which hides views through the fields
		// initViews assigns.
		initViews();
		Intent intent = getIntent();
		String intentMsg = intent.getStringExtra("call_type");
		if (intentMsg != null && intentMsg.equals("vowifi")) {
			isApCall = true;
		}
		updateButtonsForCallType();

		// enabling bluetooth at start
		AudioManagerHelper.startBluetoothSco(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A session that is already running keeps the settings it was started with; only new
		// sessions use the reread values.
		readParams();
		// button text follows the sessions that still run
		btnOutput.setTag(String.valueOf(mediaPlayer != null));
		// This is also where btnOutput and btnInput first get a tag, which their click handlers
		// compare. With no sessions both tags read "false" and the labels read like "START OUTPUT
		// 15" with the default stream type.
		btnOutput.setText((mediaPlayer != null ? "STOP" : "START") + " OUTPUT " + mStreamType);
		btnInput.setTag(String.valueOf(mRecorder != null));
		btnInput.setText((mRecorder != null ? "STOP" : "START") + " INPUT " + mInputSource);

	}

	@Override
	protected void onDestroy() {
		// Ends what the screen started: recording with its effect, playback and Bluetooth SCO.
		if (mRecorder != null) {
			mRecorder.stopRecording();
			mRecorder.release();
			mRecorder = null;
			if (aec != null)
				aec.release();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		// Turns SCO off to match the startBluetoothSco(true) call in onCreate.
		AudioManagerHelper.startBluetoothSco(false);
		super.onDestroy();
	}

	private void updateButtonsForCallType() {
		// The AP (VoWiFi) layout hides memo, CP, CS/VoLTE and the call button; the CP layout
		// instead hides the audio-mode radio group and the VoWiFi toggle, so each layout shows
		// only its own set.
		if (isApCall) {
			tBtnMemo.setVisibility(View.GONE);
			tBtnCp.setVisibility(View.GONE);
			tBtnCsVolte.setVisibility(View.GONE);
			btnCall.setVisibility(View.GONE);

		} else {
			rBtnModeGroup.setVisibility(View.GONE);
			tBtnVoWifi.setVisibility(View.GONE);
		}
	}

	private void initViews() {

		rBtnModeGroup = (RadioGroup) findViewById(R.id.radio_group_call_modes);
		rBtnModeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each radio button maps to one AudioManager mode; an unknown id changes
						// nothing.
						switch (checkedId) {
						case R.id.rd_btn_mode_0:
							AudioManagerHelper.setAudioMode(AudioManager.MODE_NORMAL);
							break;
						case R.id.rd_btn_mode_1:
							AudioManagerHelper.setAudioMode(AudioManager.MODE_RINGTONE);
							break;
						case R.id.rd_btn_mode_2:
							AudioManagerHelper.setAudioMode(AudioManager.MODE_IN_CALL);
							break;
						case R.id.rd_btn_mode_3:
							AudioManagerHelper.setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
							break;
						default:
							break;
						}

					}

				});

		tBtnSpk = (ToggleButton) findViewById(R.id.tg_btn_spk);
		tBtnSpk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AudioManagerHelper.setSpeakerphoneOn(isChecked);

			}
		});

		tBtnVoWifi = (ToggleButton) findViewById(R.id.tg_btn_voWifi);
		tBtnVoWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isVoWifiChecked = isChecked;
				// Sends the VoWiFi parameters with the band read from preferences; the stored flag
				// also makes the next recording use that band's sample rate.
				AudioManagerHelper.paramForVoWifi(isChecked, mInputBand, false);

			}
		});

		tBtnSco = (ToggleButton) findViewById(R.id.tg_btn_sco);
		tBtnSco.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AudioManagerHelper.setBluetoothScoOn(isChecked);
			}
		});

		tBtnVideo = (ToggleButton) findViewById(R.id.tg_btn_Video);
		tBtnVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isVideo = isChecked;
				// In an AP call the video parameters are sent immediately; otherwise the flag only
				// takes effect on the next call button press, through hanldeCall.
				if (isApCall) {
					AudioManagerHelper.paramForVideoCallAP(isChecked);
				}
			}
		});

		tBtnExVol = (ToggleButton) findViewById(R.id.tg_btn_exVol);
		tBtnExVol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Sends a key=value string, here "g_call_extra_volume_enable=true" or "=false".
				AudioManagerHelper.setParameters("g_call_extra_volume_enable"
						+ "=" + isChecked);
			}
		});

		tBtnMemo = (ToggleButton) findViewById(R.id.tg_btn_memo);
		tBtnMemo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Sends "g_call_memo_state=on" or "=off", unlike the extra-volume key, which takes
				// true or false.
				AudioManagerHelper.setParameters("g_call_memo_state"
						+ "=" + (isChecked ? "on" : "off"));
			}
		});

		tBtnCp = (ToggleButton) findViewById(R.id.tg_btn_cpType);
		tBtnCp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AudioManagerHelper.setCp2(isChecked);
			}
		});

		tBtnCsVolte = (ToggleButton) findViewById(R.id.tg_btn_csVolte);
		tBtnCsVolte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only stores the choice; nothing is sent until the call button is pressed.
				mIsVolte = isChecked;
			}
		});

		tMicMute = (ToggleButton) findViewById(R.id.tg_btn_micMute);
		tMicMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AudioManagerHelper.setMicMute(isChecked);
			}
		});

		// toggle input recording
		btnInput = (Button) findViewById(R.id.btn_manual_input);
		btnInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createToast("onclick recording" + String.valueOf(mRecorder));
				// With tag "false" a recorder is built only if none exists; if one does, nothing
				// starts but the label still flips.
				if (btnInput.getTag().equals("false")) {
					if (mRecorder == null) {

						// if it is vowifi and band is selected , setting
						// samplerate according to band.
						if (isVoWifiChecked) {
							mInputSampleRate = Constants
									.getSampleRateForBand(mInputBand);
						}
						mRecorder = new AudioRecorder(mInputSource,
								mInputSampleRate, mRecChannels, true);

						try {
							mRecorder.startRecording();
              // The canceler is tied to the recorder's audio session, so it can only be created
              // after the recorder starts. The check button is enabled whatever isAvailable
              // reports, while the enable button stays off when the device lacks AEC.
              aec = AcousticEchoCanceler.create(mRecorder.sessionID());
              boolean isAvailable = AcousticEchoCanceler.isAvailable();
              mBtnAECCheck.setEnabled(true);
              if(isAvailable)
                mBtnAecEnable.setEnabled(true);
              else
              {
                mBtnAecEnable.setEnabled(false);
                mBtnAecDisable.setEnabled(false);
              }
						} catch (Exception e) {
							createToast("Exception during recording");
							e.printStackTrace();
							// The failed recorder is released and the button stays at START.
							mRecorder.stopRecording();
							mRecorder.release();
							mRecorder = null;
							return;
						}
					}
				} else {
					// Stopping needs a live recording; a recorder that exists but is not recording
					// is kept, and only a toast is shown.
					if (mRecorder != null) {
						if (mRecorder.isRecording()) {
							mRecorder.stopRecording();
							mRecorder.release();
							mRecorder = null;
              if(aec != null)
                aec.release();
              // With the recording gone, all three AEC buttons stay disabled until the next
              // successful start.
              mBtnAecEnable.setEnabled(false);
              mBtnAecDisable.setEnabled(false);
              mBtnAECCheck.setEnabled(false);
						} else {
							createToast("No recording session active");
						}
					}

				}
				// The label flips on every click but a failed start, which returns above. The tag
				// follows clicks, not the recorder.
				toggleInputButton();
			}
		});

		// toggle output playback
		btnOutput = (Button) findViewById(R.id.btn_manual_output);
		btnOutput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tag "false" starts playback. If the TestMediaPlayer constructor throws
				// IOException, mediaPlayer stays null, nothing plays, and the label still flips to
				// STOP.
				if (btnOutput.getTag().equals("false")) {
					if (mediaPlayer == null) {
						try {

							mediaPlayer = new TestMediaPlayer(
									getApplicationContext(), mStreamType,
									mFilepath);

						} catch (IOException e) {
							createToast("exception during playback");
							e.printStackTrace();
						}

						if (mediaPlayer != null)
							mediaPlayer.start();
					}
				} else {
					if (mediaPlayer != null) {
						// The player is dropped even when it had already stopped playing, so the
						// next START builds a fresh one with the current stream type and file.
						if (mediaPlayer.isPlaying())
							mediaPlayer.stop();
						mediaPlayer = null;
					}
				}
				toggleOutputButton();
			}
		});

		// Toggle call on or off
		btnCall = (Button) findViewById(R.id.btn_manual_call);
		// Unlike the input and output buttons, this tag is set here, because onResume does not
		// touch it.
		btnCall.setTag("false");
		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Each press alternates. Tag "false" sends the call-start parameters and marks the
				// call active; the next press sends the call-end parameters using the VoLTE and
				// video flags as they stand at that moment.
				if (btnCall.getTag().equals("false")) {
					hanldeCall(true);
					btnCall.setTag("true");
					btnCall.setText("End Calll");
					createToast("call made ");
				} else {
					hanldeCall(false);
					btnCall.setTag("false");
					btnCall.setText("Call");
					createToast("call made ");
				}

			}
		});
    
    mBtnAECCheck = (Button) findViewById(R.id.btn_aec_check);
    // All three AEC buttons start disabled and are enabled only after a recording starts.
    mBtnAECCheck.setEnabled(false);
    mBtnAECCheck.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        checkAcousticEchoCanceler();
      }
    });
    
    mBtnAecEnable = (Button) findViewById(R.id.btn_aec_enable);
    mBtnAecEnable.setEnabled(false);
    mBtnAecEnable.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        enableAEC();
      }
    });
    
    mBtnAecDisable = (Button) findViewById(R.id.btn_aec_disable);
    mBtnAecDisable.setEnabled(false);
    mBtnAecDisable.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        disableAEC();
      }
    });

	}
  
  private void checkAcousticEchoCanceler()
  {
    // Reports device support; this method only ever disables the enable and disable buttons and
    // never re-enables them.
    boolean isSupported = AcousticEchoCanceler.isAvailable();
    createToast("AEC is Available: " + isSupported);
    if (!isSupported) {
      mBtnAecEnable.setEnabled(false);
      mBtnAecDisable.setEnabled(false);
    }
  }
  
  private void enableAEC()
  {
    // Uses the canceler of the latest recording. The buttons swap only if setEnabled returns; on
    // any exception they stay as they were.
    try
    {
      aec.setEnabled(true);
      mBtnAecEnable.setEnabled(false);
      mBtnAecDisable.setEnabled(true);
      createToast("AEC Enabled");
    }
    catch (Exception e)
    {
      createToast("setEnabled in wrong state ");
      Log.e("TestAudio", "setEnabled in wrong state " + e.toString());
      e.printStackTrace();
    }
  }
  
  private void disableAEC()
  {
    // Mirrors enableAEC: on success only the enable button is left usable.
    try
    {
      aec.setEnabled(false);
      mBtnAecDisable.setEnabled(false);
      mBtnAecEnable.setEnabled(true);
      createToast("AEC Disabled");
    }
    catch (Exception e)
    {
      createToast("setEnabled in wrong state ");
      Log.e("TestAudio", "setEnabled in wrong state " + e.toString());
      e.printStackTrace();
    }
  }

	/**
	 * Takes a View to match the click-handler signature, though the view itself is not used; it
	 * opens AudioTrackActivity with the extra type "at".
	 */
	public void handleTxButton(View view) {
		Log.e("TestAudio", "Launch AudioTrackActivity ");
		Intent intent = new Intent(this, AudioTrackActivity.class);
		intent.putExtra("type", "at");
		startActivity(intent);
	}

	private void hanldeCall(boolean isCalling) {
		// Logs the mode, the call kind and the video flag before choosing one of four parameter
		// sets.
		Log.e("TestAudio", "Handle Call " + AudioManagerHelper.getMode()
				+ (mIsVolte ? "volte" : "cs") + " video " + isVideo);
		// Example: mIsVolte false and isVideo true gives paramForVideoCallAP(isCalling); both
		// false gives paramForVoiceCS(isCalling).
		if (mIsVolte) {
			if (isVideo)
				AudioManagerHelper.paramForVolteVideoCallCP(isCalling);
			else
				AudioManagerHelper.paramsForVolTeCS(isCalling);
		} else {
			if (isVideo)
				AudioManagerHelper.paramForVideoCallAP(isCalling);
			else
				AudioManagerHelper.paramForVoiceCS(isCalling);
		}

	}

	private void readParams() {
		// Missing keys fall back to 15 for the stream type, 13 for the input source, 1 for the
		// band and 16000 Hz for the sample rate.
		mStreamType = mSharedPreference.getInt(
				"manOutputSrc",
				15);
		mInputSource = mSharedPreference.getInt(
				"manInputSrc",
				13);
		mInputBand = mSharedPreference.getInt("man_call_band",
				1);
		mInputSampleRate = mSharedPreference.getInt(
				"man_call_sample_rate",
				16000);
	}

	private void toggleOutputButton() {
		// Flips only the tag and label, never the player; the label shows mStreamType as read at
		// that time.
		if (btnOutput.getTag().equals("false")) {
			btnOutput.setTag("true");
			btnOutput.setText("STOP OUTPUT " + mStreamType);
		} else {
			btnOutput.setTag("false");
			btnOutput.setText("START OUTPUT " + mStreamType);
		}
	}

	private void toggleInputButton() {
		// Same scheme for input: for example, tag "false" becomes "true" with the text "STOP INPUT
		// 13" when the default source is in use.
		if (btnInput.getTag().equals("false")) {
			btnInput.setTag("true");
			btnInput.setText("STOP INPUT " + mInputSource);
		} else {
			btnInput.setTag("false");
			btnInput.setText("START INPUT " + mInputSource);
		}

	}

	private void createToast(String message) {
		// Uses the application context, so the toast holds no reference to this activity.
		Context context = getApplicationContext();
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens settings unless playback or recording is still active.

		int id = item.getItemId();
		// Returns true even when the launch is refused, so the item counts as handled either way;
		// the extra setting_for "manual" is passed to SettingsActivity.
		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra("setting_for", "manual");
			Log.e("TestAudio",
					"sent from here  isManual"
							+ intent.getStringExtra("setting_for"));
			// Only a player that is playing or a recorder that is recording blocks settings; an
			// idle one that still exists does not.
			if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
				createToast("playback is active , stop it first and then launch settings");
			} else if ((mRecorder != null) && (mRecorder.isRecording())) {
				createToast("recording is active , stop it first and then launch settings");

			} else {
				startActivity(intent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
