/*
 * Tests the CPU wrapper against the host's simulated targets: run state, breakpoints, paged
 * memory, symbol and program loading, expression evaluation, call stacks, listener dispatch and
 * view refresh. Most tests first call connectedCPU, which hands in the list and connects m_ide1
 * and the CPU's target, because without a CPU adapter the wrapper answers with -1, null or empty
 * results. Symbol files are text lines of a name and a hex address, written to the rule's
 * temporary folder.
 */
package com.ti.dvt.ideadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IDECPUTest extends HostFixture {

	/**
	 * These match the addresses written by program(), so breakpoints and lookups can be checked
	 * against them.
	 */
	private static final BigInteger MAIN = BigInteger.valueOf(0x100);
	private static final BigInteger HELPER = BigInteger.valueOf(0x180);

	/**
	 * Writes one line per entry into the per-test temporary folder and returns the path the CPU
	 * calls take.
	 */
	private String symbolFile(String sName, String... lines) throws IOException {
		File file = new File(m_folder.getRoot(), sName);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	private String program() throws IOException {
		return symbolFile("app.sym", "main 0x100", "helper 0x180");
	}

	/**
	 * A connected target starts halted. run and halt return 0 and switch the running state. After
	 * targetDisconnect, run no longer returns 0.
	 */
	@Test
	public void drivesTheTarget() {
		IDECPU cpu = connectedCPU("BoardA/CPU1");
		assertTrue(cpu.isTargetConnected());
		assertFalse(cpu.isTargetConnecting());
		assertTrue(cpu.isTargetAccessible());
		assertTrue(cpu.isTargetSuspended());
		assertSame(cpu, cpu.getParent());

		assertEquals(0, cpu.run());
		assertEquals(IDECPU.TARGET_RUNNING, cpu.getTargetRunningState());
		assertFalse(cpu.isTargetSuspended());
		assertEquals(0, cpu.halt());
		assertEquals(IDECPU.TARGET_HALTED, cpu.getTargetRunningState());

		assertEquals(0, cpu.targetDisconnect());
		assertFalse(cpu.isTargetConnected());
		assertFalse(cpu.isTargetAccessible());
		assertNotEquals(0, cpu.run());
	}

	@Test
	public void answersWithoutAnAttachedAdapter() throws IOException {
		// Only the list is handed in and the IDE is never connected, so no CPU adapter exists.
		// Every call below answers -1, false, null or empty instead of failing.
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		IDECPU cpu = m_ide1.getCPUList()[0];
		BigInteger[] xValue = new BigInteger[1];
		StringBuffer text = new StringBuffer();
		assertEquals(-1, cpu.targetConnect());
		assertEquals(-1, cpu.run());
		assertEquals(-1, cpu.getTargetRunningState());
		assertFalse(cpu.isTargetSuspended());
		assertFalse(cpu.isTargetConnected());
		assertNull(cpu.getParent());
		assertEquals(-1, cpu.addBreakpoint(MAIN));
		assertNull(cpu.getMemoryPages());
		assertEquals(-1, cpu.getWordSizeInBits((short) 0));
		assertEquals(-1, cpu.readMemory(MAIN, (short) 0, 1, new int[1]));
		assertEquals(-1, cpu.loadProgram(program()));
		assertEquals(0, cpu.getSymbolFileList().length);
		assertEquals(-1, cpu.evaluate2("PC", xValue, text));
		assertNull(cpu.getCallStack());
		assertEquals(-1, cpu.beginRefresh());
	}

	@Test
	public void setsAndRemovesBreakpoints() {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		StringBuffer pc = new StringBuffer();
		// Both breakpoints are set. The first run stops at MAIN, 0x100. Once MAIN is removed, the
		// next run stops at HELPER, 0x180.
		assertEquals(0, cpu.addBreakpoint(HELPER));
		assertEquals(0, cpu.addBreakpoint(MAIN));
		cpu.run();
		cpu.evaluate("PC", new long[1], pc);
		assertEquals("0x100", pc.toString());
		assertEquals(0, cpu.removeBreakpoint(MAIN));
		cpu.run();
		cpu.evaluate("PC", new long[1], pc);
		assertEquals("0x180", pc.toString());
		// Removing a breakpoint that is no longer set does not return 0, and the same holds for
		// file and line breakpoints.
		assertNotEquals(0, cpu.removeBreakpoint(MAIN));

		assertEquals(0, cpu.addBreakpoint("main.c", 12));
		assertEquals(0, cpu.removeBreakpoint("main.c", 12));
		assertNotEquals(0, cpu.removeBreakpoint("main.c", 12));
	}

	@Test
	public void readsAndWritesMemory() {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		// Page 1, Data, has 32-bit words on 8-bit addressable units, so word i after 0x2000 sits
		// at 0x2000 + 4 × i.
		assertArrayEquals(new String[] { "Program", "Data" }, cpu.getMemoryPages());
		assertEquals(32, cpu.getWordSizeInBits((short) 1));
		assertEquals(32, cpu.getAddressSizeInBits((short) 1));
		assertEquals(8, cpu.getAddressableDataSizeInBits((short) 1));
		assertFalse(cpu.isBigEndian());

		assertEquals(0, cpu.writeMemory(BigInteger.valueOf(0x2000), (short) 1, 2, new int[] { 7, -9 }));
		// 0x2008 is the third word from 0x2000, which is why the four-word read below gives 7, -9,
		// 11 and 0.
		assertEquals(0, cpu.writeMemory(0x2008L, (short) 1, 1, new int[] { 11 }));
		int[] buffer = new int[4];
		assertEquals(0, cpu.readMemory(0x2000L, (short) 1, 4, buffer));
		assertArrayEquals(new int[] { 7, -9, 11, 0 }, buffer);
		// Page 0 at the same address is separate storage and still reads 0.
		assertEquals(0, cpu.readMemory(BigInteger.valueOf(0x2000), (short) 0, 1, buffer));
		assertEquals(0, buffer[0]);
	}

	@Test
	public void readsNegativeLongAddressesAsUnsigned() throws IOException {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		// The long -8 taken as unsigned 64 bits is 2^64 - 8, which is this value.
		BigInteger xTop = new BigInteger("FFFFFFFFFFFFFFF8", 16);
		cpu.writeMemory(-8L, (short) 1, 1, new int[] { 42 });
		int[] buffer = new int[1];
		cpu.readMemory(xTop, (short) 1, 1, buffer);
		assertEquals(42, buffer[0]);

		// Code offset -8 becomes xTop and data offset -1 becomes xTop + 7. Symbol top at 0x0 thus
		// lands at xTop, and address -1L, which is xTop + 7, looks up as top.
		cpu.loadSymbols(symbolFile("top.sym", "top 0x0"), -8L, -1L);
		StringBuffer sSymbol = new StringBuffer();
		assertEquals(0, cpu.lookupSymbol(-1L, (short) 0, sSymbol));
		assertEquals("top", sSymbol.toString());
		assertEquals(xTop, cpu.getSymbolFileList()[0].getCodeOffset());
		assertEquals(xTop.add(BigInteger.valueOf(7)), cpu.getSymbolFileList()[0].getDataOffset());
	}

	@Test
	public void loadsProgramsAndSymbolsAndFindsSources() throws IOException {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		String sProgram = program();
		String sLibrary = symbolFile("lib.sym", "lib_init 0x40");
		assertEquals(0, cpu.loadProgram(sProgram));
		assertEquals(0, cpu.loadSymbols(sLibrary, BigInteger.valueOf(0x1000), BigInteger.valueOf(0x8000)));
		// A file that does not exist fails and is not listed, so only two symbol files remain.
		assertNotEquals(0, cpu.loadSymbols(sLibrary + ".missing", BigInteger.ZERO, BigInteger.ZERO));

		IDESymbolFile[] files = cpu.getSymbolFileList();
		assertEquals(2, files.length);
		assertEquals(sProgram, files[0].getFileName());
		assertEquals(BigInteger.valueOf(0x1000), files[1].getCodeOffset());
		assertEquals(BigInteger.valueOf(0x8000), files[1].getDataOffset());
		StringBuffer sSymbol = new StringBuffer();
		// 0x17f lies between main at 0x100 and helper at 0x180, so it resolves to main. 0x1040 is
		// lib_init at 0x40 plus code offset 0x1000.
		assertEquals(0, cpu.lookupSymbol(BigInteger.valueOf(0x17f), (short) 0, sSymbol));
		assertEquals("main", sSymbol.toString());
		assertEquals(0, cpu.lookupSymbol(BigInteger.valueOf(0x1040), (short) 0, sSymbol));
		assertEquals("lib_init", sSymbol.toString());
		// A null output array is accepted. Only the return code tells whether the symbol exists.
		assertEquals(0, cpu.lookupSymbolValue("helper", null));
		assertNotEquals(0, cpu.lookupSymbolValue("lib_exit", null));
		long[] nPC = new long[1];
		// Loading the program leaves PC at main, 0x100.
		cpu.evaluate("PC", nPC, sSymbol);
		assertEquals(0x100, nPC[0]);

		File source = m_folder.newFile("main.c");
		// The source name is resolved against the IDE's current directory. Opening the file makes
		// the IDE visible, as the recorded true shows.
		m_ide1.setCurrentDirectory(m_folder.getRoot().getPath());
		StringBuffer sPath = new StringBuffer();
		assertEquals(0, cpu.getSourcePathName("main.c", sPath));
		assertEquals(source.getAbsolutePath(), sPath.toString());
		assertEquals(0, cpu.openSourceFile(sPath.toString(), 3));
		assertEquals(Arrays.asList(true), m_visible);
	}

	@Test
	public void evaluatesExpressions() throws IOException {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		cpu.loadSymbols(program(), BigInteger.ZERO, BigInteger.ZERO);
		long[] nValue = new long[1];
		BigInteger[] xValue = new BigInteger[1];
		StringBuffer text = new StringBuffer();

		// Expressions may be symbol names, hex literals or decimal literals. An unknown symbol
		// inside an expression makes the call return nonzero.
		assertEquals(0, cpu.evaluate("helper", nValue, text));
		assertEquals(0x180, nValue[0]);
		assertEquals("0x180", text.toString());
		assertEquals(0, cpu.evaluate("0x20", nValue, text, 1000));
		assertEquals(0x20, nValue[0]);
		assertEquals(0, cpu.evaluate2("main", xValue, text));
		assertEquals(MAIN, xValue[0]);
		assertEquals(0, cpu.evaluate2("42", xValue, text, 1000));
		assertEquals(BigInteger.valueOf(42), xValue[0]);
		assertNotEquals(0, cpu.evaluate2("missing + 1", xValue, text));
	}

	@Test
	public void tracesTheCallStack() throws IOException {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		cpu.loadProgram(program());
		IDECallStack callStack = cpu.getCallStack();
		// The trace is XML with a function attribute per frame. After the load it names main,
		// because PC is 0x100.
		assertTrue(callStack.getStackTrace().contains("function=\"main\""));

		IDECallStack.IIDERegisterContext context = callStack.createRegisterContext();
		context.fetch(new String[] { "PC" });
		assertEquals(0x100, context.get("PC"));
		// Setting PC to 0x184 in the context, which is inside helper from 0x180, makes the trace
		// built from that context name helper.
		context.set("PC", 0x184);
		assertTrue(callStack.getStackTrace(context).contains("function=\"helper\""));
		context.clear();
		assertEquals(0, context.get("PC"));

		// Of the four words, only 0x180 and 0x100 equal symbol addresses and become frames. With
		// true as the extra argument, the result is their count, "2".
		cpu.writeMemory(BigInteger.valueOf(0x3000), (short) 1, 4, new int[] { 0x180, 7, 0x100, 0x181 });
		String sFrames = callStack.analyzeStackMemory(BigInteger.valueOf(0x3000), 1, 4);
		assertEquals("<frames><frame address=\"0x180\" function=\"helper\"/>"
				+ "<frame address=\"0x100\" function=\"main\"/></frames>", sFrames);
		assertEquals("2", callStack.analyzeStackMemory(BigInteger.valueOf(0x3000), 1, 4, true));
	}

	@Test
	public void handsAdapterEventsToListeners() throws IOException {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		List<Object> heard = new ArrayList<Object>();
		List<String> stdout = new ArrayList<String>();
		// Each event reaches the code listener first and then the data listener, so heard holds
		// code and data pairs, for example 12 with the EventSource of the memory write.
		cpu.addEventListener((IDECPU.IIDECPUEventListener) heard::add);
		cpu.addEventListener(cpu.new IDECPUEventListener2() {
			public void onIDECPUEvent(int event, Object data) {
				heard.add(data);
			}
		});
		IDECPU.IIDECPUStdoutListener first = stdout::add;
		IDECPU.IIDECPUStdoutListener second = text -> stdout.add("second " + text);
		cpu.addEventListener(first);
		cpu.addEventListener(second);

		int[] buffer = { 5, 6 };
		cpu.writeMemory(BigInteger.valueOf(0x40), (short) 1, 2, buffer);
		// The EventSource carries the write's address, page, count and the caller's own buffer
		// array.
		IDECPU.EventSource source = (IDECPU.EventSource) heard.get(1);
		assertEquals(IDECPU.IIDECPUEventListener.CPU_ON_MEMORY_UPDATE, source.event);
		assertEquals(BigInteger.valueOf(0x40), source.xAddress);
		assertEquals(1, source.nPage);
		assertEquals(2, source.rwType);
		assertSame(buffer, source.nBuffer);

		IDECPUProfileMetaData metaData = new IDECPUProfileMetaData(cpu);
		// The profiling change is pushed straight through the CPU adapter and is heard as 15 with
		// the metadata.
		cpu.getIDECPUAdapter().profilingStateChange(metaData);
		cpu.halt();
		String sProgram = program();
		cpu.loadProgram(sProgram);
		// Each program load is heard as codes 10, 0 and 8 with null data. The first load reaches
		// both stdout listeners, the second reaches only the remaining one.
		cpu.removeEventListener(first);
		cpu.loadProgram(sProgram);
		cpu.removeEventListener(second);
		assertEquals(Arrays.asList(12, source, 15, metaData, 2, null, 10, null, 0, null, 8, null,
				10, null, 0, null, 8, null), heard);
		assertEquals(Arrays.asList("Loaded " + sProgram, "second Loaded " + sProgram, "second Loaded " + sProgram), stdout);
		// The host's stdout event is switched on when the first stdout listener is added and off
		// only after the last is removed.
		assertEquals(Arrays.asList(true, false), m_stdoutSwitches);
	}

	@Test
	public void countsStdoutListenersAddedOrRemovedWithoutAnAdapter() throws IOException {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		IDECPU cpu = m_ide1.getCPUByName("BoardA/CPU0");
		List<String> stdout = new ArrayList<String>();
		IDECPU.IIDECPUStdoutListener listener = stdout::add;
		cpu.addEventListener(listener);
		// This second removal, with no listener left, does not disturb the count. After the final
		// add, connecting switches stdout on once and the listener hears the load.
		cpu.removeEventListener(listener);
		cpu.removeEventListener(listener);
		cpu.addEventListener(listener);
		m_ide1.connect();
		cpu.targetConnect();
		String sProgram = program();
		cpu.loadProgram(sProgram);
		assertEquals(Arrays.asList("Loaded " + sProgram), stdout);
		assertEquals(Arrays.asList(true), m_stdoutSwitches);
	}

	@Test
	public void refreshesViewsOnProbeHits() {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		List<String> hits = new ArrayList<String>();
		// Each halted refresh bracket calls the registered views. The first calls graph and
		// memory, and after memory is deregistered the second calls only graph.
		cpu.registerView("graph", () -> hits.add("graph"));
		cpu.registerView("memory", () -> hits.add("memory"));
		cpu.halt();
		assertEquals(0, cpu.beginRefresh());
		cpu.halt();
		assertEquals(0, cpu.endRefresh());
		cpu.deRegisterView("memory");
		cpu.halt();
		assertEquals(0, cpu.probePointBeginRefresh());
		cpu.halt();
		assertEquals(0, cpu.probePointEndRefresh());
		assertEquals(Arrays.asList("graph", "memory", "graph"), hits);

		cpu.addBreakpoint(MAIN);
		// With halt-on-refresh off for graph, hitting the breakpoint refreshes graph once more
		// while the target stays running.
		cpu.setHaltOnRefresh("graph", false);
		cpu.run();
		assertEquals(Arrays.asList("graph", "memory", "graph", "graph"), hits);
		assertEquals(IDECPU.TARGET_RUNNING, cpu.getTargetRunningState());
	}
}
