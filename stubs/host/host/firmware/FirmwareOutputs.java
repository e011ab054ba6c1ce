// Stand-in for the outputs part of the app's JNI library BackendFirmware (see BackendFirmware):
// fetches the panel's outputs, switches them, and reports a change of their states once for each
// time the app turns the report on. It locks the library's state.
package host.firmware;

import com.honeywell.galaxy.model.Output;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class FirmwareOutputs {

	private final BackendFirmware firmware;
	/** The outputs as the panel last told them. */
	private final List<Output> outputs = new ArrayList<>();
	private boolean answered;
	private boolean denied;
	/** Outputs switched that the panel has not confirmed yet. */
	private final Set<Integer> pending = new HashSet<>();
	private boolean reporting;
	private boolean changed;

	FirmwareOutputs(BackendFirmware firmware) {
		this.firmware = firmware;
	}

	/** On: asks the panel for its outputs afresh and reports their changes. */
	void activate(boolean on) {
		synchronized (firmware) {
			if (on) {
				outputs.clear();
				answered = false;
				denied = false;
				changed = false;
				firmware.send("OUTPUTS");
			}
			reporting = on;
		}
	}

	boolean report(boolean on) {
		synchronized (firmware) {
			reporting = on;
			return on;
		}
	}

	/** The number of outputs, once the panel has answered (0 when it refused). */
	int count() {
		synchronized (firmware) {
			firmware.await(() -> answered);
			return outputs.size();
		}
	}

	/** False when the panel refused the user its outputs. */
	boolean allowed() {
		synchronized (firmware) {
			firmware.await(() -> answered);
			return answered && !denied;
		}
	}

	boolean received() {
		synchronized (firmware) {
			return answered && !denied;
		}
	}

	/** Copies of the outputs, with their states as the panel last told them. */
	Output[] list() {
		synchronized (firmware) {
			Output[] copies = new Output[outputs.size()];
			for (int i = 0; i < copies.length; i++) {
				Output output = outputs.get(i);
				copies[i] = output(output.getOutputIndex(), output.getOutputNumber(), output.getOutputAddress(),
						output.getOutputType(), output.getControllable(), output.getStatus(), output.getOutputName());
			}
			return copies;
		}
	}

	void set(int status, int index) {
		synchronized (firmware) {
			pending.add(index);
			firmware.send("SWITCH", index, status);
		}
	}

	boolean allSet() {
		synchronized (firmware) {
			return pending.isEmpty();
		}
	}

	/** Waits a moment for a change to report; true (and the report off) when there is one. */
	boolean awaitChange() {
		synchronized (firmware) {
			if (!(changed && reporting)) {
				try {
					firmware.wait(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			if (!(changed && reporting)) {
				return false;
			}
			changed = false;
			reporting = false;
			return true;
		}
	}

	/** Wakes a wait for a change. */
	void stopWaiting() {
		synchronized (firmware) {
			firmware.notifyAll();
		}
	}

	/** A reply line from the panel (the library's lock held). */
	void handle(String[] reply) {
		switch (reply[0]) {
		case "OUTPUT":
			outputs.add(output(Integer.parseInt(reply[1]), Integer.parseInt(reply[2]), Integer.parseInt(reply[3]),
					Integer.parseInt(reply[4]), Integer.parseInt(reply[5]), Integer.parseInt(reply[6]), reply[7]));
			break;
		case "OUTPUTS":
			answered = true;
			denied = "DENIED".equals(reply[1]);
			break;
		case "SWITCHED":
			int index = Integer.parseInt(reply[1]);
			int status = Integer.parseInt(reply[2]);
			pending.remove(index);
			for (Output output : outputs) {
				if (output.getOutputIndex() == index && output.getStatus() != status) {
					output.setStatus(status);
					changed = true;
				}
			}
			break;
		default:
			break;
		}
	}

	private static Output output(int index, int number, int address, int type, int controllable, int status, String name) {
		Output output = new Output();
		output.setOutputIndex(index);
		output.setOutputNumber(number);
		output.setOutputAddress(address);
		output.setOutputType(type);
		output.setControllable(controllable);
		output.setStatus(status);
		output.setOutputName(name);
		return output;
	}
}
