package com.adventnet.netflow.nba.engine;

/**
 * The heuristics settings of a flow aggregation stream (named by the stream's RATIONALIZELET
 * class): the least horizontal, vertical and diagonal spans, aspect ratio, sparsity and flux rate
 * of the sources and of the destinations, the least divergence and convergence, and the pattern
 * sequence they are applied in. The stream's transformlet sets them from its parameters.
 */
public class ProblemRationalizelet
{
	private int srchspan = 0, dsthspan = 0, srcvspan = 0, dstvspan = 0, srcdspan = 0, dstdspan = 0;
	private float srcaratio = 0, dstaratio = 0, srcsparsity = 0, dstsparsity = 0;
	private int srcflux = 0, dstflux = 0, divergence = 0, convergence = 0;
	private String patternseq = null;

	public void setSrcHorzSpan(int span) { this.srchspan = span; }

	public void setDstHorzSpan(int span) { this.dsthspan = span; }

	public void setSrcVertSpan(int span) { this.srcvspan = span; }

	public void setDstVertSpan(int span) { this.dstvspan = span; }

	public void setSrcDiagSpan(int span) { this.srcdspan = span; }

	public void setDstDiagSpan(int span) { this.dstdspan = span; }

	public void setSrcAspectRatio(float ratio) { this.srcaratio = ratio; }

	public void setDstAspectRatio(float ratio) { this.dstaratio = ratio; }

	public void setSrcSparsity(float sparsity) { this.srcsparsity = sparsity; }

	public void setDstSparsity(float sparsity) { this.dstsparsity = sparsity; }

	public void setSrcFluxRate(int rate) { this.srcflux = rate; }

	public void setDstFluxRate(int rate) { this.dstflux = rate; }

	public void setDivergence(int divergence) { this.divergence = divergence; }

	public void setConvergence(int convergence) { this.convergence = convergence; }

	/**
	 * The PATTERNSEQUENCE parameter: the order the heuristics are applied in.
	 */
	public void confHeuristics(String patternseq) { this.patternseq = patternseq; }
}
