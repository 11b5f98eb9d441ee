package research.ch.cern.unicos.plugins.tiapg.client.output;

/**
 * Listener for the output of a line processed by TiaOutputLineProcessor
 */
public interface IOutputLineListener {
	/**
	 * Receives only the "Running command:" and "Finished command:" messages, untrimmed.
	 */
	void parsedLine(String line);
}
