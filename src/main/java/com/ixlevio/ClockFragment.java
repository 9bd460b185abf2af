/*
 * Builds and drives one countdown page for a ClockPagerAdapter; it is a plain object, not an
 * Android fragment. createView inflates the clock layout and sets fonts. It then marks the page's
 * own dot and heading from its position, draws once, and starts a timer that redraws every half
 * second. updateDisplay is the single drawing routine, called by the timer, by createView and by
 * setClockCount, and it does nothing until createView has stored the view. The adapter calls
 * cancelTimer when the page is dropped, which relies on createView having run first.
 */
package com.ixlevio;

import android.app.Activity;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class ClockFragment {
    private TextView minutesView1;
    private TextView minutesView2;
    private TextView secondsView1;
    private TextView secondsView2;
    private TextView colonView;
    private TextView negativeView;
    private TextView directionLabel;
    private TextView tripLabel;
    private TextView scheduledArrivalTextView;
    private Date     arrivalTime;
    private String   stopName;
    private String   direction;
    private View     view;
    /**
     * Number of clocks in the pager; decides how many of the three dots are shown.
     */
    private int      clockCount;
    /**
     * Page index: 0 is the previous train, 1 the user's train, 2 the next train.
     */
    private int      position;
    private CountDownTimer timer;

    public ClockFragment(ClockInfo clockInfo, int position) {
        this.arrivalTime = clockInfo.getArrivalTime();
        this.stopName = clockInfo.getStopName();
        this.direction = clockInfo.getDirection();
        this.position = position;
    }

    /**
     * Leaves the arrival, stop and direction null, so updateDisplay draws nothing for such an
     * object.
     */
    public ClockFragment() {
        this.clockCount = 3;
    }

    public View createView(LayoutInflater inflater, ViewGroup collection, Activity activity) {
        // Not attached here, because the adapter adds the view to the pager itself.
        this.view = inflater.inflate(R.layout.clock, collection, false);
        this.minutesView1 = (TextView) this.view.findViewById(R.id.minutesView1);
        this.minutesView2 = (TextView) this.view.findViewById(R.id.minutesView2);
        this.secondsView1 = (TextView) this.view.findViewById(R.id.secondsView1);
        this.secondsView2 = (TextView) this.view.findViewById(R.id.secondsView2);
        this.tripLabel = (TextView) this.view.findViewById(R.id.tripLabel);
        this.directionLabel = (TextView) this.view.findViewById(R.id.directionLabel);
        this.colonView = (TextView) this.view.findViewById(R.id.colonView);
        this.negativeView = (TextView) view.findViewById(R.id.negativeView);
        this.scheduledArrivalTextView = (TextView) this.view.findViewById(R.id.scheduledArrivalTextView);
        Typeface opensansLight = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Light.ttf");
        Typeface opensans = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        Typeface opensansBold = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Bold.ttf");
        this.minutesView1.setTypeface(opensansLight);
        this.minutesView2.setTypeface(opensansLight);
        this.secondsView1.setTypeface(opensansLight);
        this.secondsView2.setTypeface(opensansLight);
        this.colonView.setTypeface(opensansLight);
        this.negativeView.setTypeface(opensansLight);
        this.tripLabel.setTypeface(opensans);
        this.directionLabel.setTypeface(opensansBold);
        this.scheduledArrivalTextView.setTypeface(opensans);

        ImageView dot = null;
        // Positions above 2 get no dark dot and keep the layout's own heading text.
        switch (this.position) {
            case 0:
                dot = (ImageView) this.view.findViewById(R.id.dotOne);
                scheduledArrivalTextView.setText("The previous train was scheduled to arrive:");
                break;
            case 1:
                dot = (ImageView) this.view.findViewById(R.id.dotTwo);
                scheduledArrivalTextView.setText("Your train is scheduled to arrive:");
                break;
            case 2:
                dot = (ImageView) this.view.findViewById(R.id.dotThree);
                scheduledArrivalTextView.setText("The next train is scheduled to arrive:");
                break;
        }
        if (dot != null) {
            dot.setImageResource(R.drawable.dot_dark);
        }

        // Drawing once here shows correct digits before the first tick. The timer below runs for
        // arrival minus now plus one hour: an arrival ten minutes ahead gives 600000 + 3600000 =
        // 4200000 ms of half-second ticks. An arrival more than an hour past gives a non-positive
        // duration, so the timer finishes at once without ticking.
        this.updateDisplay();

        // Start a timer to update the display until an hour after the
        // arrival time, or until the page is dropped.
        this.timer = new CountDownTimer(this.arrivalTime.getTime() - System.currentTimeMillis() + 3600000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                ClockFragment.this.updateDisplay();
            }

            @Override
            public void onFinish() {
            }
        }.start();

        return this.view;
    }

    /**
     * Stops the refresh timer of a page that the pager has dropped.
     */
    public void cancelTimer() {
        // Precondition: createView has run, since the timer is null before that.
        this.timer.cancel();
    }

    public void setClockCount(int clockCount) {
        this.clockCount = clockCount;
        // Before createView the view is null, so this only stores the count.
        this.updateDisplay();
    }

    public void updateDisplay() {
        if (this.view != null && this.direction != null && this.stopName != null && this.arrivalTime != null) {
            this.directionLabel.setText(this.direction.toUpperCase());
            // Short time format in the device locale.
            DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
            this.tripLabel.setText(df.format(this.arrivalTime) + " @ " + this.stopName);
            // Integer division truncates toward zero, so anything from 999 ms late to 999 ms early
            // gives 0 and still counts as not late.
            long diffSeconds = (this.arrivalTime.getTime() - System.currentTimeMillis()) / 1000;

            // The sign is dropped so late trains count up in the same digits. For diffSeconds =
            // -75, minutes is 1 and seconds 15, shown as 01:15 with the negative marker visible.
            long minutes = Math.abs(diffSeconds / 60);
            long seconds = Math.abs(diffSeconds % 60);

            // Color variables
            if (diffSeconds < 0) {
                this.negativeView.setVisibility(View.VISIBLE);
                // Vertical gradient from y = 120 up to 40: edge colour, lighter middle, edge
                // colour, clamped outside that band. The late version uses reds, the on-time one
                // greys.
                Shader textShader = new LinearGradient(0, 120, 0, 40, new int[] { 0xffff5050, 0xffffbebe, 0xffff5050 }, null, Shader.TileMode.CLAMP);
                this.minutesView1.getPaint().setShader(textShader);
                this.minutesView2.getPaint().setShader(textShader);
                this.secondsView1.getPaint().setShader(textShader);
                this.secondsView2.getPaint().setShader(textShader);
                this.colonView.setTextColor(0xffff4d4d);
                this.directionLabel.setTextColor(0xffff4d4d);
            } else {
                this.negativeView.setVisibility(View.INVISIBLE);
                Shader textShader = new LinearGradient(0, 120, 0, 40, new int[] { 0xff535353, 0xffbebebe, 0xff535353 }, null, Shader.TileMode.CLAMP);
                this.minutesView1.getPaint().setShader(textShader);
                this.minutesView2.getPaint().setShader(textShader);
                this.secondsView1.getPaint().setShader(textShader);
                this.secondsView2.getPaint().setShader(textShader);
                this.colonView.setTextColor(0xff535353);
                this.directionLabel.setTextColor(0xff308c6d);
            }

            // Set digit values
            if (minutes > 59) {
                this.minutesView1.setText("-");
                this.minutesView2.setText("-");
                this.secondsView1.setText("-");
                this.secondsView2.setText("-");
            } else {
                // Example: 125 s gives minutes 2 and seconds 5, drawn as 0 2 : 0 5.
                this.minutesView1.setText(Integer.toString((int) minutes / 10));
                this.minutesView2.setText(Integer.toString((int) minutes % 10));
                this.secondsView1.setText(Integer.toString((int) seconds / 10));
                this.secondsView2.setText(Integer.toString((int) seconds % 10));
            }

            // A count of n shows the first n dots, capped at three; with one clock only the first
            // dot is visible, and with zero none are.
            if (this.clockCount >= 1) {
                this.view.findViewById(R.id.dotOne).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.dotOne).setVisibility(View.GONE);
            }
            if (this.clockCount >= 2) {
                this.view.findViewById(R.id.dotTwo).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.dotTwo).setVisibility(View.GONE);
            }
            if (this.clockCount >= 3) {
                this.view.findViewById(R.id.dotThree).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.dotThree).setVisibility(View.GONE);
            }
        }
    }
}
