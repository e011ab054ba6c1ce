// Stand-in for a part of an intruder-alarm panel (see Panel): its outputs, each with a name, a type
// code, whether users may switch it, and its state; users below the outputs' level may not see them.
package host.panel;

import java.util.ArrayList;
import java.util.List;

public class Outputs {

	private static class Output {
		final String name;
		final int type;
		final boolean controllable;
		boolean on;

		Output(String name, int type, boolean controllable, boolean on) {
			this.name = name;
			this.type = type;
			this.controllable = controllable;
			this.on = on;
		}
	}

	private final List<Output> outputs = new ArrayList<>();
	private int level = 3;

	/** The next output; the type code indexes the app's output type texts. */
	public synchronized Outputs add(String name, int type, boolean controllable, boolean on) {
		outputs.add(new Output(name, type, controllable, on));
		return this;
	}

	/** The lowest user level that may see and switch outputs. */
	public synchronized Outputs level(int level) {
		this.level = level;
		return this;
	}

	public synchronized boolean on(int index) {
		return outputs.get(index).on;
	}

	/** The reply to OUTPUTS or SWITCH|index|status from a user; a switch is logged. */
	synchronized String answer(String[] command, Panel.User user, EventLog events) {
		if ("OUTPUTS".equals(command[0])) {
			if (user.level < level) {
				return "OUTPUTS|DENIED\n";
			}
			StringBuilder reply = new StringBuilder();
			for (int i = 0; i < outputs.size(); i++) {
				Output output = outputs.get(i);
				// Four outputs to a module; the number is line, module and output on it.
				int module = i / 4;
				int number = (module / 16 + 1) * 1000 + (module % 16) * 10 + i % 4 + 1;
				reply.append(String.join("|", "OUTPUT", String.valueOf(i), String.valueOf(number), String.valueOf(module),
						String.valueOf(output.type), output.controllable ? "1" : "0", output.on ? "1" : "0", output.name))
						.append('\n');
			}
			return reply.append("OUTPUTS|OK|").append(outputs.size()).append('\n').toString();
		}
		int index = Integer.parseInt(command[1]);
		Output output = outputs.get(index);
		boolean on = "1".equals(command[2]);
		if (output.controllable && user.level >= level && output.on != on) {
			output.on = on;
			events.user(EventLog.TEST_OUTPUT, user.index, output.name + (on ? " On" : " Off"));
		}
		return "SWITCHED|" + index + "|" + (output.on ? 1 : 0) + "\n";
	}
}
