/*
 * Stand-in for the Scoreloop SDK's leaderboards screen, which no registry serves: lists the
 * scores submitted so far, highest first.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the singleton's kept scores, sorted on a copy from highest down, as numbered rows under a
 * title.
 */
public class LeaderboardsScreenActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final List<Double> scores = new ArrayList<Double>(ScoreloopManagerSingleton.get().getScores());
		Collections.sort(scores, Collections.reverseOrder());
		
		final LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		final TextView title = new TextView(this);
		title.setText("High scores");
		list.addView(title);
		for (int i = 0; i < scores.size(); i++) {
			final TextView row = new TextView(this);
			row.setText(String.format("%d. %.0f", i + 1, scores.get(i)));
			list.addView(row);
		}
		setContentView(list);
	}
}
