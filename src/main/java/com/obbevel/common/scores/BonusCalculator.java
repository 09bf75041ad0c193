/*
 * Turns a score into a rank against a list of thresholds, then passes the rank to bonusForRank,
 * where ranks 101 to 109 map to fixed bonuses; an empty list or a zero score gives 0 before any
 * ranking.
 */
package com.obbevel.common.scores;

import java.util.Vector;

public class BonusCalculator {

	private static Vector<Integer> scoreThresholds = new Vector<Integer>();
	
	public static int bonusForScore(int savedScore) {
		int result = 0;
		
		if (scoreThresholds.size() == 0 || savedScore == 0)
			return result;
		
		// The rank starts at size + 1 and drops by one for each threshold reached, in list order,
		// stopping at the first one missed: thresholds 10, 20, 30 and score 25 give 4, then 3,
		// then 2.
		int position = scoreThresholds.size() + 1;
		for (int i = 0; i < scoreThresholds.size(); i++) {
			if (savedScore < scoreThresholds.get(i))
				break;
			position--;
		}
		
		result = bonusForRank(position);
		
		return result;
	}
	
	// Ranks without a listed bonus are returned unchanged
	private static int bonusForRank(int position) {
		int result = position;
		
		switch (position) {
		
		case 101:
			result = 200;
			break;
		case 102:
			result = 500;
			break;
		case 103:
			result = 1000;
			break;
		case 104:
			result = 10000;
			break;
		case 105:
			result = 100000;
			break;
		case 106:
			result = 1000000;
			break;
		case 107:
			result = 10000000;
			break;
		case 108:
			result = 100000000;
			break;
		case 109:
			result = 1000000000;
			break;
			
		}
		
		return result;
		
	}
	
}
