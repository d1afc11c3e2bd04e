/*
 * Shows a live motion-sensor test screen. It points the BaseDataProvider and AGDataProvider
 * singletons at the product id passed in the launching intent, starts them, and starts the two
 * chart views a second later. Two main-thread timers print statistics from MotionTestInfo and the
 * latest accelerometer and gyroscope reading, and a seek bar changes the sensor chart's vertical
 * scale. onDestroy stops AGDataProvider and disposes both timers so they stop writing to the views
 * once the screen is gone.
 */
package com.elmetra.jni.motion.demo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elmetra.tvsport.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

@TargetApi(21)
public class MotionTestActivity extends Activity {
    /**
     * Launches this screen; the id travels under the "productId" extra, which onCreate reads back.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, MotionTestActivity.class);
        intent.putExtra("productId", id);
        context.startActivity(intent);
    }

    public TextView stateText;
    public TextView sensorText;
    public MotionTestSensorView sensorView;
    public MotionTestStateView stateView;

    public SeekBar seekBar;

    public Disposable countSub;
    public Disposable count2Sub;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.motion_activity_test);

        stateText = (TextView) findViewById(R.id.state_text);
        sensorText = (TextView) findViewById(R.id.sensor_text);

        String productId = getIntent().getStringExtra("productId");

        // All provider settings are applied before start(-1). AGDataProvider is started next, and
        // the sensor chart reads its data through getDate().
        BaseDataProvider.getInstance().setId(productId);
        BaseDataProvider.getInstance().setHz(50.0f);
        BaseDataProvider.getInstance().setCallback(null);
        BaseDataProvider.getInstance().setIsCbList(false);
        BaseDataProvider.getInstance().start(-1);

        AGDataProvider.getInstance().setIsCbList(false);
        AGDataProvider.getInstance().start(-1, 5000L);

        sensorView = (MotionTestSensorView) findViewById(R.id.sensor_view);
        sensorView.setScaleX(5);
        sensorView.setScaleY(30);
        // MotionTestSensorView.start() does nothing until its first layout has recorded the size,
        // so drawing is started one second later. If layout has not happened by then, the chart
        // never starts.
        sensorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                sensorView.start();
            }
        }, 1000);

        stateView = (MotionTestStateView) findViewById(R.id.state_view);
        stateView.setScaleX(8);
        stateView.setScaleY(1);
        stateView.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateView.start();
            }
        }, 1000);

        seekBar = (SeekBar) findViewById(R.id.seekbar_line);
        // Progress 30 matches the initial vertical scale set above. It is set before the listener
        // exists, so it triggers no callback.
        seekBar.setProgress(30);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamped to at least 1 so the chart's vertical scale never drops to zero, which
                // would flatten every trace onto its base line.
                if (progress <= 0) {
                    progress = 1;
                }
                sensorView.setScaleY(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // Fires once a second on the main thread. The hz figure is samples per second: msAvg 20
        // with package size 1 gives 1000/20*1 = 50. When msAvg is 0 it shows Infinity, because the
        // division is done in float.
        countSub = Observable.interval(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                stateText.setText("base:" + MotionTestInfo.getInstance().getStdMs() + "  " +
                        "max:" + MotionTestInfo.getInstance().msMax + "  " +
                        "min:" + MotionTestInfo.getInstance().msMin + "  " +
                        "avg:" + MotionTestInfo.getInstance().msAvg + "  " +
                        "std:" + MotionTestInfo.getInstance().msStd + "\n" +
                        "curr-:" + MotionTestInfo.getInstance().msCurrF + "  " +
                        "curr+:" + MotionTestInfo.getInstance().msCurrZ + "\n" +
                        "loss:" + MotionTestInfo.getInstance().lossSum + "   " +
                        "pkg-size:" + MotionTestInfo.getInstance().getStdPSize() + "   " +
                        "wrong:" + MotionTestInfo.getInstance().wrongPSize + "   " +
                        "hz:" + 1000f / MotionTestInfo.getInstance().msAvg * MotionTestInfo.getInstance().getStdPSize() + "\n" +
                        "skipMax:" + MotionTestInfo.getInstance().skipMax + "   " +
                        "skipAvg:" + MotionTestInfo.getInstance().skipAvg);
            }
        });

        // Fires every 100 ms. The "% .2f" format puts a space before positive numbers, so 1.234
        // shows as " 1.23" and -1.234 as "-1.23", keeping the columns aligned.
        count2Sub = Observable.interval(100L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                AGSensorPoint point = AGDataProvider.getInstance().getLastPoint();
                if (point != null) {
                    sensorText.setText("ax:" + String.format("% .2f", point.ax) + " ay:" + String.format("% .2f", point.ay) + " az:" + String.format("% .2f", point.az) +
                            " gx:" + String.format("% .2f", point.gx) + " gy:" + String.format("% .2f", point.gy) + " gz:" + String.format("% .2f", point.gz));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        AGDataProvider.getInstance().stop();
        // Disposing both timers stops their callbacks from touching the text views after the
        // activity is destroyed.
        countSub.dispose();
        count2Sub.dispose();
        super.onDestroy();
    }
}
