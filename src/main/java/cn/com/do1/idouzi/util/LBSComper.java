/*
 * Holds four doubles, maxE, minE, maxN and minN, through plain getters and setters. They start at
 * 0, and nothing checks that a max is at least its min.
 */
package cn.com.do1.idouzi.util;

public class LBSComper {
	private double maxE;
	private double minE;
	private double maxN;
	private double minN;
	public void setMaxE(double maxE) {
		this.maxE = maxE;
	}
	public double getMaxE() {
		return maxE;
	}
	public void setMinE(double minE) {
		this.minE = minE;
	}
	public double getMinE() {
		return minE;
	}
	public void setMaxN(double maxN) {
		this.maxN = maxN;
	}
	public double getMaxN() {
		return maxN;
	}
	public void setMinN(double minN) {
		this.minN = minN;
	}
	public double getMinN() {
		return minN;
	}
	
}
