/*
 * Pairs an Output with an int action code; the no-argument constructor leaves output null and
 * action 0 until the setters run.
 */
package com.honeywell.galaxy.model;

/**
 * Handle output activation.
 */
public class OutputAction {
	private Output output;
	private int action;

	public OutputAction(Output output, int action) {
		super();
		this.output = output;
		this.action = action;
	}

	public OutputAction() {

	}

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
