/*
 * Abstract contract: subclasses map a command object to a result object.
 */
package jes.ext.factory;

public abstract class SocketCommandAnalysis
{
	public abstract Object analysisCommand(Object command);
}
