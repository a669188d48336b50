/*
 * Builds a MediaPlayer for a raw track and a Visualizer on audio session 0 whose waveform callback
 * passes each captured byte buffer to VisualizerView.updateVisualizer. The play/pause button
 * toggles the player and relabels itself, while onDestroy stops and releases the player and
 * releases the visualizer.
 */
package com.sec.android.app.audiocoredebug;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Plays a bundled track and shows its waveform using the {@link Visualizer} API.
 *
 */
public class TestVisualizer extends Activity implements View.OnClickListener
{
    MediaPlayer mediaplayer;
    Visualizer visualizer;
    VisualizerView visualizer_view;
    Button playpause_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.testhelper_visualizer);

        playpause_btn = (Button) findViewById(R.id.visualizer_playpause_btn);
        playpause_btn.setOnClickListener(this);

        // MediaPlayer.create returns null when the resource cannot be prepared, which is why every
        // later use checks mediaplayer for null.
        mediaplayer = MediaPlayer.create(this, R.raw.over_the_horizon);

        visualizer_view = (VisualizerView)findViewById(R.id.view_visualizer);

        // The visualizer is set up and enabled here, before the player is ever started.
        setupVisualizerFxAndUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The visualizer is released on its own, since it is attached to session 0 rather than to
        // this player.
        if(mediaplayer!=null) {
            if(mediaplayer.isPlaying()){
                mediaplayer.pause();
            }
            mediaplayer.stop();
            mediaplayer.release();
        }
        if(visualizer!=null)
            visualizer.release();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.visualizer_playpause_btn)
            toggleMediaPlayer();
    }

    /**
     * The button label names the next action: Pause while playing, Play while paused.
     */
    private void toggleMediaPlayer() {
        if(mediaplayer!=null) {
            if(mediaplayer.isPlaying()){
                mediaplayer.pause();
                playpause_btn.setText(R.string.play);
            }
            else{
                mediaplayer.start();
                playpause_btn.setText(R.string.pause);
            }
        }
    }

    private void setupVisualizerFxAndUI() {

        // Session 0 is the global output mix, so the capture reflects everything the device plays,
        // not only this player.
        visualizer = new Visualizer(0);

        // setCaptureSize is allowed only while the visualizer is disabled, so the largest size
        // from getCaptureSizeRange (index 1) is set only in that branch; the recreated visualizer
        // keeps its default size.
        if (!visualizer.getEnabled())
        {
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        }
        else
        {
            visualizer.release();
            visualizer = null;
            // Recreate the visualizer after releasing the already enabled one
            visualizer = new Visualizer(0);
        }
        // The rate is in milliHertz: if the maximum were 20000, half of it would give 10000 mHz,
        // ten captures per second. Waveform capture is on and FFT capture off, so onFftDataCapture
        // stays empty.
        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                        visualizer_view.updateVisualizer(bytes);
                    }

                    public void onFftDataCapture(Visualizer visualizer,
                                                 byte[] bytes, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);

        // Enabling comes after the listener is set, so the first captures already reach the view.
        if (!visualizer.getEnabled())
        {
            visualizer.setEnabled(true);
        }
    }
}
