/*
 * Builds a horizontal bar that records from the microphone into a temporary 3GP/AMR file as soon
 * as it is created, with a countdown of the seconds left beside a draining progress bar. recStart
 * configures and starts the MediaRecorder and a one-second timer. Each timer tick is posted to the
 * UI thread, where it lowers lastTime, updates the text and bar, and calls recStop at zero.
 * recStop also ends a recording early: it stops and releases the recorder and cancels the timer.
 * wasRecord tells the caller whether a usable take was captured.
 */
package com.alex.mynotes;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

// Вид записи звука
public class LayoutSoundRecord extends LinearLayout {
    private Timer timer;
    private MediaRecorder recorder;
    private final TextView textViewRecTime;
    private final ProgressBar progressBar;
    /**
     * Seconds left, counting down from StatFields.MAX_RECORD_DURATION.
     */
    private int lastTime=StatFields.MAX_RECORD_DURATION;
    private final Context context;
    /**
     * Set true only after start succeeds, and set false again if stop() fails.
     */
    boolean wasRecord=false;

    public LayoutSoundRecord(Context context){
        super(context);
        this.context=context;

        progressBar = new ProgressBar(this.context, null,android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(StatFields.MAX_RECORD_DURATION);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, Skin.lineV);
        params.setMargins(Skin.pad, Skin.pad, Skin.pad, Skin.pad);
        params.weight=5;
        progressBar.setLayoutParams(params);

        // The bar starts full and drains as the countdown runs.
        progressBar.setProgress(StatFields.MAX_RECORD_DURATION);

        params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight=1;
        textViewRecTime=new TextView(this.context);
        textViewRecTime.setLayoutParams(params);
        textViewRecTime.setGravity(Gravity.END);
        textViewRecTime.setTextColor(Skin.colorBlack);
        textViewRecTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Skin.textSize);
        textViewRecTime.setText(String.valueOf(lastTime));

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setPadding(Skin.pad, Skin.pad, Skin.pad, Skin.pad);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(params);

        addView(textViewRecTime);
        addView(progressBar);
        recStart();
    }

    //Остановить запись звука
    void recStop(){
        if(recorder!=null) {
            // stop() throws when no audio was captured yet; that take is then no recording.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                wasRecord=false;
            }
            recorder.release();
            recorder=null;
        }

        if(timer != null) {//и остановить таймер записи
            timer.cancel();
            timer=null;
        }
    }

    private void recStart(){
        // MediaRecorder needs this setter order: source, then output format, then encoder and
        // output file, then prepare and start.
        recorder=new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Every take overwrites the same temporary file.
        recorder.setOutputFile(FileWork.TEMP_SOUND_DIR +"/"+StatFields.TMP_SOUND_FILE_NAME);
        lastTime =StatFields.MAX_RECORD_DURATION;

        try {
            recorder.prepare();
            recorder.start();
            wasRecord=true;

            timer = new Timer();//Таймер для отсчета времени записи звука
            final Handler uiHandler = new Handler();

            timer.schedule(new TimerTask() {//Задание для таймера на уменьшение времени записи на 1, если таймер активен
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The decrement comes first, so the immediate first tick shows 29 of
                            // 30, and zero is reached on the 30th tick, about 29 seconds after
                            // start.
                            lastTime--;
                            textViewRecTime.setText(String.valueOf(lastTime));
                            progressBar.setProgress(lastTime);
                            if(lastTime <=0){
                                // Stops recording at zero; recStop also cancels this timer, which
                                // ends the countdown.
                                recStop();
                            }
                        }
                    });
                }
            }, 0, 1000);//0 - без задержки, повторение каждую секунду

        } catch (IOException e) {
            Toast.makeText(context, context.getResources().getString(R.string.no_record), Toast.LENGTH_SHORT).show();
            //Запись не начата: stop() вызывать нельзя, только освободить
            recorder.release();
            recorder=null;
            // recorder is already null at this point, so this call only clears the timer, if there
            // is one.
            recStop();
        }
    }
}
