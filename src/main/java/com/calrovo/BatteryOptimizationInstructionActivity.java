/*
 * Inflates the instruction layout and sets three click listeners; the background and Continue
 * listeners both call finish.
 */
package com.calrovo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import gg.rallychat.rally.gamer.voice.chat.R;

/**
 * Shown over the battery-optimization settings to tell the user what to do there. A tap on the
 * background or on "Continue" closes it.
 */
public class BatteryOptimizationInstructionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_optimization_instruction);

        final View background = findViewById(R.id.background);
        final View mainContainer = findViewById(R.id.main_container);
        final Button continueButton = findViewById(R.id.continueButton);

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This empty listener makes the card clickable. If the card sits inside the background
        // view, a tap on it stops here instead of reaching the background listener that closes the
        // screen.
        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
