/*
 * Mutable bean describing one output: index, number, address, type, name, an int status and an int
 * controllable value. It has getters and setters only, with no validation; numeric fields default
 * to 0 and the name to null.
 */
package com.honeywell.galaxy.model;

/**
 * Handle output details.
 */
public class Output {
	/**
	 * Index and number are held separately, and nothing here keeps them consistent with each
	 * other.
	 */
	private int outputIndex;
	private int status;
	private String outputName;
	private int controllable;
	private int outputNumber;
	private int outputType;
	private int outputAddress;

	public int getOutputIndex() {
		return outputIndex;
	}

	public void setOutputIndex(int outputIndex) {
		this.outputIndex = outputIndex;
	}

	public int getOutputAddress() {
		return outputAddress;
	}

	public void setOutputAddress(int outputAddress) {
		this.outputAddress = outputAddress;
	}

	public int getControllable() {
		return controllable;
	}

	public void setControllable(int controllable) {
		this.controllable = controllable;
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public int getOutputNumber() {
		return outputNumber;
	}

	public void setOutputNumber(int outputNumber) {
		this.outputNumber = outputNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOutputType() {
		return outputType;
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}
}
