/*
 * Carries the values of one event row to the page and nothing more: no getter derives, checks or
 * converts, and every field is null until its setter runs, so page code must allow for any of them
 * being null. Related values are stored side by side without being tied together, such as an id
 * and its display name, or the summary and its split parts.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.meta.DataKind;
import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.ProblemClass;

import java.sql.Timestamp;

/**
 * One row of the event list page: a stored event (an NBA_FE row) with its catalog names, its
 * summary split into parts and the locations of its offenders and targets.
 */
public class FlowEvent
{
	/**
	 * Boxed so that a missing id stays null instead of reading as 0.
	 */
	private Integer id = null, streamId = null, severityId = null, statusId = null;
	private Problem problem = null;
	private ProblemClass problemCls = null;
	private DataKind kind = null;
	/**
	 * severity and status hold the display names beside severityId and statusId; setting one does
	 * not change the other.
	 */
	private String resource = null, summary = null, severity = null, status = null;
	private String[] summarySplits = null;
	/**
	 * No order between startOn and endOn is checked here.
	 */
	private Timestamp startOn = null, endOn = null;
	private String offenders = null, targets = null, transits = null;
	/**
	 * Boxed like the ids, so an unset hit count is null rather than 0.
	 */
	private Long hits = null;
	private String offenderLocations = null, targetLocations = null;
	/**
	 * Names and codes of offenders and targets are set separately from the locations and from each
	 * other; nothing here keeps them in step.
	 */
	private String offenderNames = null, offenderCodes = null, targetNames = null, targetCodes = null;

	public Integer getId() { return id; }
	public void setId( Integer id ) { this.id = id; }

	public Integer getStreamId() { return streamId; }
	public void setStreamId( Integer streamId ) { this.streamId = streamId; }

	public Problem getProblem() { return problem; }
	public void setProblem( Problem problem ) { this.problem = problem; }

	public ProblemClass getProblemCls() { return problemCls; }
	public void setProblemCls( ProblemClass problemCls ) { this.problemCls = problemCls; }

	public String getResource() { return resource; }
	public void setResource( String resource ) { this.resource = resource; }

	public String getSummary() { return summary; }
	public void setSummary( String summary ) { this.summary = summary; }

	/**
	 * The summary's message, troubleshoot and location parts, ready to show.
	 */
	public String[] getSummarySplits() { return summarySplits; }
	/**
	 * The array is stored, not copied, so later changes to it by the caller show here; setSummary
	 * never refills it.
	 */
	public void setSummarySplits( String[] summarySplits ) { this.summarySplits = summarySplits; }

	public Integer getSeverityId() { return severityId; }
	public void setSeverityId( Integer severityId ) { this.severityId = severityId; }

	public String getSeverity() { return severity; }
	public void setSeverity( String severity ) { this.severity = severity; }

	public Timestamp getStartOn() { return startOn; }
	/**
	 * Stored as given; a Timestamp can be changed, so changing the caller's object later changes
	 * this event too.
	 */
	public void setStartOn( Timestamp startOn ) { this.startOn = startOn; }

	public Timestamp getEndOn() { return endOn; }
	public void setEndOn( Timestamp endOn ) { this.endOn = endOn; }

	public Integer getStatusId() { return statusId; }
	public void setStatusId( Integer statusId ) { this.statusId = statusId; }

	public String getStatus() { return status; }
	public void setStatus( String status ) { this.status = status; }

	public DataKind getKind() { return kind; }
	public void setKind( DataKind kind ) { this.kind = kind; }

	public String getOffenders() { return offenders; }
	public void setOffenders( String offenders ) { this.offenders = offenders; }

	public String getTargets() { return targets; }
	public void setTargets( String targets ) { this.targets = targets; }

	public String getTransits() { return transits; }
	public void setTransits( String transits ) { this.transits = transits; }

	public Long getHits() { return hits; }
	/**
	 * A null argument puts the count back to unset.
	 */
	public void setHits( Long hits ) { this.hits = hits; }

	public String getOffenderLocations() { return offenderLocations; }
	public void setOffenderLocations( String offenderLocations ) { this.offenderLocations = offenderLocations; }

	public String getTargetLocations() { return targetLocations; }
	public void setTargetLocations( String targetLocations ) { this.targetLocations = targetLocations; }

	public String getOffenderNames() { return offenderNames; }
	public void setOffenderNames( String offenderNames ) { this.offenderNames = offenderNames; }

	public String getOffenderCodes() { return offenderCodes; }
	public void setOffenderCodes( String offenderCodes ) { this.offenderCodes = offenderCodes; }

	public String getTargetNames() { return targetNames; }
	public void setTargetNames( String targetNames ) { this.targetNames = targetNames; }

	public String getTargetCodes() { return targetCodes; }
	/**
	 * Like the other setters, this takes null or any text without a check.
	 */
	public void setTargetCodes( String targetCodes ) { this.targetCodes = targetCodes; }
}
