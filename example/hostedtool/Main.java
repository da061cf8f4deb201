/*
 * Example: the part of a tool hosted in an IDE, run against the IDE host stand-in in stubs/.
 */
package hostedtool;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDEBoard;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDEConnection;

import idehost.HostAdapterList;
import idehost.HostIDEAdapter;

public class Main
{
	private static final String[] EVENTS = { "symbols loaded", "symbols unloaded", "halted", "running",
		"breakpoint hit", "connected", "disconnected", "reset", "program loaded", "restart",
		"start program loading", "disconnecting", "memory update", "external memory change", "fatal",
		"profiling state change", "accessibility change" };

	public static void main(String[] args) throws Exception
	{
		HostIDEAdapter host = new HostIDEAdapter("SimIDE");
		IDE ide = host.addIDE("/opt/simide", "1.0");
		host.addCPU(ide, "Simulator", IDEConnection.SIM, "Board0", "CPU0", IDECPU.ARM, IDECPU.TYPE_SIMULATOR, 0);
		host.addCPU(ide, "Simulator", IDEConnection.SIM, "Board0", "CPU1", IDECPU.DSP, IDECPU.TYPE_SIMULATOR, 1);

		// The manager reads its IDEs from this adapter list, so the list must be handed in before
		// getIDEList is called.
		IDEAdapterManager.setIDEAdapterManagerList(new HostAdapterList(host));
		for (IDE each : IDEAdapterManager.getIDEList()) {
			System.out.println("IDE " + each + ", version " + each.getIDEVersion());
			for (IDEBoard board : each.getBoardList()) {
				System.out.println("  board " + board);
				for (IDECPU cpu : board.getCPUList()) {
					System.out.println("    cpu " + cpu);
				}
			}
		}

		System.out.println("Connecting the IDE and the target of Board0/CPU0");
		ide.connect();
		// CPU names take the form board/CPU. IDETest expects a bare "CPU1" to find nothing.
		IDECPU cpu = ide.getCPUByName("Board0/CPU0");
		// The listener is registered before targetConnect so that the events raised by connecting
		// are printed too.
		cpu.addEventListener(new IDECPU.IIDECPUEventListener() {
			public void onIDECPUEvent(int event)
			{
				System.out.println("  event: " + EVENTS[event]);
			}
		});
		// The IDE must be connected first. Without an attached CPU adapter, IDECPUTest expects
		// targetConnect to return -1.
		cpu.targetConnect();

		System.out.println("Writing 0x1234 0x5678 to Data at 0x2000");
		// Page 1 is the page named "Data" in getMemoryPages. The count of 2 is in words, not
		// bytes.
		cpu.writeMemory(BigInteger.valueOf(0x2000), (short) 1, 2, new int[] { 0x1234, 0x5678 });
		int[] buffer = new int[2];
		cpu.readMemory(BigInteger.valueOf(0x2000), (short) 1, 2, buffer);
		System.out.printf("Read back 0x%x 0x%x%n", buffer[0], buffer[1]);

		// The file goes in a fresh temporary directory so that its fixed name cannot clash with an
		// existing file.
		File symbols = new File(Files.createTempDirectory("hostedtool").toFile(), "app.sym");
		Files.write(symbols.toPath(), Arrays.asList("main 0x100", "helper 0x180"));
		symbols.deleteOnExit();
		// deleteOnExit deletes in reverse order of registration. The file was registered first, so
		// it is removed before its directory, which must be empty to be deleted.
		symbols.getParentFile().deleteOnExit();
		System.out.println("Loading symbols from " + symbols);
		// With zero code and data offsets, each symbol keeps its file address, so main resolves to
		// 0x100.
		cpu.loadSymbols(symbols.getPath(), BigInteger.ZERO, BigInteger.ZERO);
		BigInteger[] main = new BigInteger[1];
		StringBuffer text = new StringBuffer();
		// evaluate2 returns the value in the one-slot BigInteger array and its text form in the
		// buffer.
		cpu.evaluate2("main", main, text);
		System.out.println("main = " + text + "; breakpoint there, then run");
		cpu.addBreakpoint(main[0]);
		cpu.run();
		long[] pc = new long[1];
		// The same text buffer is reused. IDECPUTest shows evaluate replaces its content rather
		// than appending.
		cpu.evaluate("PC", pc, text);
		System.out.println("Stopped at PC = " + text + ", halted: " + cpu.isTargetSuspended());
		System.out.println("Stack trace: " + cpu.getCallStack().getStackTrace());

		System.out.println("Disconnecting");
		// The target is disconnected before its IDE, mirroring the connect order above.
		cpu.targetDisconnect();
		ide.disconnect();
	}
}
