/*
 * Builds a vertical panel that plays one recorded file from the sound directory. The panel shows
 * the file's title, an optional time stamp taken from its name, stop and play/pause buttons and a
 * progress bar counted in seconds. soundState acts as a small state machine (stop, play, pause):
 * playStart, playPause, playPlay and playStop each move between states, swap the button icon and
 * start or cancel a one-second timer whose ticks advance the bar and call playStop once the player
 * stops playing. Playback starts when the view is built, and exitPlay releases the player and
 * timer when leaving the screen.
 */
package com.alex.mynotes;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// Режим воспроизведения записи
public class LayoutSoundPlay extends LinearLayout{
    /**
     * Ticks once a second while playing; startTimer replaces it each time, and pause, stop and
     * exit cancel it.
     */
    private Timer timer;
    private final ProgressBar progressBar;
    private final Context context;
    private MediaPlayer player;
    private final String playFileName;
    /**
     * Seconds shown on the bar. It is kept across a pause so resuming continues the count, and
     * only playStop resets it to 0.
     */
    private int lastTime;
    private final int STATE_STOP=0;
    private final int STATE_PLAY=1;
    private final int STATE_PAUSE=2;
    /**
     * Holds STATE_STOP, STATE_PLAY or STATE_PAUSE; the play/pause listener reads it to pick the
     * next action.
     */
    private int soundState;
    private final ImageButton buttonPlayPause;

    public LayoutSoundPlay(Context context, String fileName){
        super(context);
        this.context=context;
        // Full path to the file; fileName itself is split below to get the displayed title and
        // time stamp.
        playFileName=FileWork.SOUND_DIR+"/"+fileName;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setPadding(Skin.pad, Skin.pad, Skin.pad, Skin.pad);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(params);

        // Prepares a player here so its duration can set the bar's maximum; player stays null if
        // the file could not be opened.
        createPlayer();

        progressBar = new ProgressBar(this.context, null,android.R.attr.progressBarStyleHorizontal);
        // The bar counts whole seconds: a 4500 ms file gives 4500/1000+1 = 5, so the last tick
        // still fits under the maximum.
        if(player!=null) progressBar.setMax(player.getDuration()/1000+1);
        lastTime=0;
        soundState=STATE_STOP;

        LinearLayout layoutVoiceButtons = new LinearLayout(this.context);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Skin.pad, 0, Skin.pad);
        layoutVoiceButtons.setLayoutParams(params);

        LinearLayout.LayoutParams paramsRec = new LinearLayout.LayoutParams(
                0, Skin.lineV);
        paramsRec.setMargins(Skin.pad, Skin.pad, Skin.pad, Skin.pad);
        paramsRec.weight= 1;

        LinearLayout.LayoutParams paramsPlay = new LinearLayout.LayoutParams(
                0, Skin.lineV);
        paramsPlay.setMargins(Skin.pad, Skin.pad, Skin.pad, Skin.pad);
        paramsPlay.weight= 2;

        ImageButton buttonStop = new ImageButton(this.context);
        buttonStop.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.stop_sound, null));
        buttonStop.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.but_bgr, null));//colorful
        buttonStop.setLayoutParams(paramsRec);
        buttonStop.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundState!=STATE_STOP) playStop();
            }
        });

        //Кнопка проигрывания/паузы
        buttonPlayPause = new ImageButton(this.context);
        buttonPlayPause.setLayoutParams(paramsPlay);
        buttonPlayPause.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonPlayPause.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.pause_sound, null));
        buttonPlayPause.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.but_bgr, null));//colorful
        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopped starts from the beginning, playing pauses, and paused resumes from the
                // same position.
                switch (soundState){
                    case STATE_STOP:playStart();
                        break;
                    case STATE_PLAY:playPause();
                        break;
                    case STATE_PAUSE:playPlay();
                        break;
                    default:
                }
            }
        });

        layoutVoiceButtons.addView(buttonStop);
        layoutVoiceButtons.addView(buttonPlayPause);

        TextView textViewInfo=new TextView(this.context);
        textViewInfo.setTextColor(Skin.colorSeaWaveLight);
        // Splits on literal dots (the regex is escaped): "name.12345" gives the title "name" and
        // reads 12345 as epoch milliseconds for the second line.
        String[] items=fileName.split("\\.");
        textViewInfo.setText(items[0]);
        addView(textViewInfo);

        if(items.length>1){
            textViewInfo=new TextView(this.context);
            try {
                Date date = new Date();
                date.setTime(Long.parseLong(items[1]));
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy (HH:mm:ss)", Locale.getDefault());
                textViewInfo.setTextColor(Skin.colorSeaWaveLight);
                textViewInfo.setText(dateFormat.format(date));
            }catch (NumberFormatException e){
                // A second part that is not a number leaves this line empty instead of showing a
                // date.
                textViewInfo.setText("");
            }
            addView(textViewInfo);
        }
        addView(layoutVoiceButtons);
        addView(progressBar);

        // Playback begins at once; because the state is STATE_STOP, playStart prepares a player
        // first.
        playStart();
    }

    private void playStart(){
        // Only a start from stop prepares a player; resuming after a pause goes through playPlay
        // and keeps the position.
        if(soundState==STATE_STOP)createPlayer();
        // If preparing failed, nothing changes: the state stays stop and no timer starts.
        if(player!=null){
            player.start();
            soundState=STATE_PLAY;
            buttonPlayPause.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.pause_sound, null));
            startTimer();
        }
    }

    private void playStop(){
        if(player!=null){
            // stop() is called only while playing, because a player that finished on its own is no
            // longer playing; release follows in both cases.
            if (player.isPlaying()) player.stop();
            player.release();
        }
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        // Rewinds the counter and the bar so the next start counts from zero with the play icon
        // shown.
        lastTime=0;
        buttonPlayPause.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.play_sound, null));
        progressBar.setProgress(0);
        soundState=STATE_STOP;
    }

    private void playPause(){
        // The timer is cancelled here but the field is not cleared; playPlay later replaces it
        // with a new one.
        if(player!=null && timer!=null){
            if (player.isPlaying()) player.pause();
            timer.cancel();
        }
        soundState=STATE_PAUSE;
        buttonPlayPause.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.play_sound, null));
    }

    private void playPlay(){
        if(player!=null){
            // Resumes from the paused position, and lastTime carries on from where the bar
            // stopped.
            if (!player.isPlaying()) player.start();
            startTimer();
            soundState=STATE_PLAY;
            buttonPlayPause.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.pause_sound, null));
        }
    }

    private void startTimer(){
        timer = new Timer();//Таймер для отсчета времени воспроизведения
        // The Handler binds to the thread that calls startTimer, which is the UI thread for the
        // constructor and clicks, so the posted runnable may touch views.
        final Handler uiHandler = new Handler();

        timer.schedule(new TimerTask() {//Задание для таймера на увеличение времени воспроизведения на 1
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick runs immediately with lastTime unchanged, so a fresh
                        // start shows 0, then 1, 2 and so on each second.
                        progressBar.setProgress(lastTime);
                        lastTime++;

                        // When playback ends on its own, this check notices it within a second and
                        // resets the panel through playStop.
                        if(player!=null && !player.isPlaying()){
                            playStop();
                        }
                    }
                });
            }
        }, 0, 1000);//0 - без задержки, повторение каждую секунду
    }

    private void createPlayer(){
        // Releases any earlier player so that only one holds the audio resources.
        if(player!=null) player.release();
        player = new MediaPlayer();

        try {
            player.setDataSource(playFileName);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A blocking prepare; the duration read in the constructor depends on it succeeding.
            player.prepare();
        } catch (IOException e) {
            // If the file cannot be opened, a toast is shown and the player is dropped, so the
            // player!=null checks skip it.
            Toast.makeText(context, context.getResources().getString(R.string.no_record), Toast.LENGTH_SHORT).show();
            player.release();
            player=null;
        }
    }

    //Освобождение ресурсов при уходе на другой экран
    void exitPlay(){
        // Nulling both fields after release and cancel stops later null checks from using them.
        if(player!=null){
            player.release();
            player=null;
        }
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
}
