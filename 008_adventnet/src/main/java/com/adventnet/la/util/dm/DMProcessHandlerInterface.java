package com.adventnet.la.util.dm;

/**
 * A process of a data management task: it is given its process config, the task config and the
 * task before it runs.
 */
public interface DMProcessHandlerInterface
{
	public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task);

	public void executeProcess() throws Exception;
}
