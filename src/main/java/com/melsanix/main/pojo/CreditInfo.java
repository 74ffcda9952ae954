/*
 * Holds one credit change: the score for an action, a running total and the action's description.
 * The total is stored in scores but exposed as getTotalScores and setTotalScores.
 */
package com.melsanix.main.pojo;

import java.io.Serializable;

public class CreditInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	protected int score;
	protected int scores;
	protected String actdesc;
	
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getTotalScores() {
		return scores;
	}
	public void setTotalScores(int scores) {
		this.scores = scores;
	}
	public String getActdesc() {
		return actdesc;
	}
	public void setActdesc(String actdesc) {
		this.actdesc = actdesc;
	}		
	public String toString() {
		return "CreditInfo [score=" + score + ", scores=" + scores + ", actdesc=" + actdesc + "]";
	}
	
}
