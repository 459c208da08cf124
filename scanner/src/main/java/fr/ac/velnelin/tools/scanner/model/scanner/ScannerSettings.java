/*
 * Base holder for the transfer mode, indicators mode and output format shared by scan settings.
 * The constructor fills them with "memory", "show" and "jpg", and subclasses receive these through
 * the implicit super call.
 */
package fr.ac.velnelin.tools.scanner.model.scanner;

public abstract class ScannerSettings {

	private String tranferMode;

	private String indicatorsMode;

	private String outputFormat;

	public ScannerSettings() {
		this.tranferMode = "memory";
		this.indicatorsMode = "show";
		this.outputFormat = "jpg";
	}

	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public String getTranferMode() {
		return tranferMode;
	}

	public void setTranferMode(String tranferMode) {
		this.tranferMode = tranferMode;
	}

	public String getIndicatorsMode() {
		return indicatorsMode;
	}

	public void setIndicatorsMode(String indicatorsMode) {
		this.indicatorsMode = indicatorsMode;
	}

}
