/*
 * Stand-in for the Scoreloop SDK's result overlay, which no registry serves: shows the score
 * submitted last.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

public class ShowResultOverlayActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final List<Double> scores = ScoreloopManagerSingleton.get().getScores();
		final TextView result = new TextView(this);
		result.setText(scores.isEmpty() ? "No score submitted"
				: String.format("Score submitted: %.0f", scores.get(scores.size() - 1)));
		setContentView(result);
	}
}
