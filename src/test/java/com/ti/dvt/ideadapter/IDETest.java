package com.ti.dvt.ideadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import org.junit.Test;

import com.ti.dvt.ideadapter.IDE.IIDEEventListener;
import com.ti.dvt.ideadapter.IDEAdapterManager.IIDEAdapterManagerEventListener;

public class IDETest extends HostFixture {

	@Test
	public void walksTheTargetTree() {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		assertArrayEquals(new String[] { "Sim", "Emu" }, names(m_ide1.getConnectionList()));
		assertArrayEquals(new String[] { "BoardA", "BoardB" }, names(m_ide1.getBoardList()));
		assertArrayEquals(new String[] { "BoardA/CPU0", "BoardA/CPU1", "BoardB/CPU0" }, names(m_ide1.getCPUList()));
		IDEConnection sim = m_ide1.getConnectionList()[0];
		// A connection lists only its own boards and CPUs. Sim holds BoardA, while Emu holds
		// BoardB.
		assertArrayEquals(new String[] { "BoardA" }, names(sim.getBoardList()));
		assertArrayEquals(new String[] { "BoardA/CPU0", "BoardA/CPU1" }, names(sim.getCPUList()));
		assertArrayEquals(new String[] { "BoardB/CPU0" }, names(m_ide1.getBoardList()[1].getCPUList()));

		IDECPU cpu = m_ide1.getCPUByName("BoardA/CPU1");
		assertEquals("CPU1", cpu.getCPU());
		assertEquals(IDECPU.DSP, cpu.getCPUFamily());
		assertEquals(IDECPU.TYPE_SIMULATOR, cpu.getCPUType());
		assertEquals(1, cpu.getCPUNumber());
		assertSame(m_ide1, cpu.getIDE());
		// Lookup needs the full board/CPU name, so a bare CPU name finds nothing.
		assertNull(m_ide1.getCPUByName("CPU1"));

		assertEquals(0, m_ide1.getSelectedCPUList().length);
		m_ide1.connect();
		// No CPU is selected until the IDE connects. After connecting, one is.
		assertEquals(1, m_ide1.getSelectedCPUList().length);
	}

	@Test
	public void connectsAndDisconnectsTheIDE() {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		List<Integer> events = new ArrayList<Integer>();
		List<Integer> managerEvents = new ArrayList<Integer>();
		m_ide1.addEventListener((event, data) -> events.add(event));
		IDEAdapterManager.addEventListener(managerEvents::add);

		m_ide1.connect();
		assertTrue(m_ide1.isConnected());
		// Connecting fires CPU_ADDED once per CPU, three for m_ide1, and each CPU adapter points
		// back at its own CPU.
		assertEquals(3, Collections.frequency(events, IIDEEventListener.CPU_ADDED));
		assertTrue(events.contains(IIDEEventListener.CONNECTED));
		IDECPU[] cpus = m_ide1.getCPUList();
		for (IDECPU cpu : cpus) {
			assertSame(cpu, cpu.getIDECPUAdapter().getIDECPU());
		}

		events.clear();
		m_ide1.disconnect();
		assertFalse(m_ide1.isConnected());
		// Disconnecting reverses this: one CPU_REMOVED per CPU, and every adapter is detached.
		assertEquals(3, Collections.frequency(events, IIDEEventListener.CPU_REMOVED));
		assertTrue(events.contains(IIDEEventListener.DISCONNECTED));
		for (IDECPU cpu : cpus) {
			assertNull(cpu.getIDECPUAdapter());
		}
		assertEquals(0, IDEAdapterManager.getRunningIDEList().length);

		m_ide1.connect();
		assertTrue(m_ide1.isConnected());
		assertEquals(0, m_ide1.getCPUByName("BoardB/CPU0").targetConnect());
		IDE second = IDEAdapterManager.getIDEList()[1];
		second.connect();
		// Both IDEs of the one host can be connected and have targets connected at the same time.
		assertTrue(m_ide1.isConnected() && second.isConnected());
		assertEquals(0, second.getCPUList()[0].targetConnect());

		// cleanup disconnects the IDEs. Manager listeners get IDE_CHANGE from the hand-in, then
		// DESTROYED.
		IDEAdapterManager.get().cleanup();
		assertFalse(m_ide1.isConnected());
		assertEquals(Arrays.asList(IIDEAdapterManagerEventListener.IDE_CHANGE, IIDEAdapterManagerEventListener.DESTROYED), managerEvents);
	}

	@Test
	public void createsTheIDEOnTheFirstOpenAndDestroysItAtTheLastClose() {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		m_ide1.connect();
		assertEquals(1, m_nCreated);
		assertEquals(0, m_nDestroyed);
		// Detaching one CPU's adapter keeps the IDE connected without a destroy call. Only
		// disconnecting the IDE destroys it.
		m_ide1.getCPUList()[0].adapterDisconnect();
		assertTrue(m_ide1.isConnected());
		assertEquals(0, m_nDestroyed);
		m_ide1.disconnect();
		assertEquals(1, m_nCreated);
		assertEquals(1, m_nDestroyed);

		// A nonzero create status makes connect fail, leaving the IDE disconnected and no adapters
		// attached.
		m_nCreateStatus = 5;
		m_ide1.connect();
		assertFalse(m_ide1.isConnected());
		assertNull(m_ide1.getCPUList()[0].getIDECPUAdapter());
	}

	@Test
	public void servesCPUListenersBeforeOtherIDEListeners() {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		List<Boolean> adaptersAttached = new ArrayList<Boolean>();
		// All three CPU adapters are already attached when this listener hears CONNECTED.
		m_ide1.addEventListener((event, data) -> {
			if (event == IIDEEventListener.CONNECTED) {
				for (IDECPU cpu : m_ide1.getCPUList()) {
					adaptersAttached.add(cpu.getIDECPUAdapter() != null);
				}
			}
		});
		m_ide1.connect();
		assertEquals(Arrays.asList(true, true, true), adaptersAttached);
	}

	@Test
	public void readsPropertiesAndTellsTheirListeners() {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		IDEProperties properties = m_ide1.getProperties();
		List<String> changes = new ArrayList<String>();
		properties.addEventListener((property, value) -> changes.add(property + "=" + value));

		// An unset property reads as -1. Setting one on the host tells listeners its name and
		// value.
		assertEquals(-1, properties.getInt(IDEProperties.IDEPROPERTY_CONTINUOUS_REFRESH_GRAPH_VIEWS));
		m_host.setProperty(IDEProperties.IDEPROPERTY_CONTINUOUS_REFRESH_GRAPH_VIEWS, 500);
		// 1L << 40 is 1099511627776, beyond int range, so it is read back with getLong.
		m_host.setProperty("Trace Buffer", 1L << 40);
		assertEquals(500, properties.getInt(IDEProperties.IDEPROPERTY_CONTINUOUS_REFRESH_GRAPH_VIEWS));
		assertEquals(1L << 40, properties.getLong("Trace Buffer"));
		assertEquals(-1, properties.getLong("Unknown"));
		assertEquals(Arrays.asList("Continuous Refresh Interval=500", "Trace Buffer=1099511627776"), changes);
	}

	@Test
	public void handlesActionsWindowAndProjectFiles() throws Exception {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		IDE.IAction action = new IDE.IAction() {
			public void setName(String name) {}
			public String getName() { return "Graph"; }
			public String getPlugin() { return null; }
			public String getIconPath() { return null; }
			public void setExpression(String text) {}
			public void setTypeName(String typeName) {}
			public void setBitSize(int bitsize) {}
			public void run() {}
		};
		m_ide1.addAction(action);
		// A null action is not added, so the list holds only the real action.
		m_ide1.addAction(null);
		assertEquals(Arrays.asList(action), m_ide1.getActions());
		m_ide1.removeAction(action);
		assertTrue(m_ide1.getActions().isEmpty());

		m_ide1.setVisible(false);
		assertEquals(Arrays.asList(false), m_visible);

		File dir = m_folder.getRoot();
		File inProject = new File(m_folder.newFolder("app"), "main.c");
		assertTrue(inProject.createNewFile());
		File outside = m_folder.newFile("notes.txt");
		m_ide1.setCurrentDirectory(dir.getPath());
		// With a project name, the file is looked up in that subfolder of the current directory.
		// With null it is looked up in the directory itself. A file absent from the named folder
		// gives null.
		assertEquals(inProject.getAbsolutePath(), m_ide1.getProjectFile("app", "main.c"));
		assertEquals(outside.getAbsolutePath(), m_ide1.getProjectFile(null, "notes.txt"));
		assertNull(m_ide1.getProjectFile("app", "notes.txt"));
	}

	@Test
	public void defersRemovalOfAListenerRemovedDuringAnEvent() {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		List<String> heard = new ArrayList<String>();

		IIDEEventListener[] ideListeners = new IIDEEventListener[3];
		// Listener A removes itself and listener C during the first event. C is already skipped in
		// that same round, while B still runs.
		ideListeners[0] = (event, data) -> {
			heard.add("ide A");
			m_ide1.removeEventListener(ideListeners[0]);
			m_ide1.removeEventListener(ideListeners[2]);
		};
		ideListeners[1] = (event, data) -> heard.add("ide B");
		ideListeners[2] = (event, data) -> heard.add("ide C");

		EventListener[] cpuListeners = new EventListener[3];
		cpuListeners[0] = (IDECPU.IIDECPUEventListener) event -> {
			heard.add("cpu A");
			cpu.removeEventListener(cpuListeners[0]);
			cpu.removeEventListener(cpuListeners[2]);
		};
		cpuListeners[1] = (IDECPU.IIDECPUEventListener) event -> heard.add("cpu B");
		cpuListeners[2] = (IDECPU.IIDECPUEventListener) event -> heard.add("cpu C");

		IDEProperties properties = m_ide1.getProperties();
		IDEProperties.IIDEPropertyEventListener[] propertyListeners = new IDEProperties.IIDEPropertyEventListener[3];
		propertyListeners[0] = (property, value) -> {
			heard.add("property A");
			properties.removeEventListener(propertyListeners[0]);
			properties.removeEventListener(propertyListeners[2]);
		};
		propertyListeners[1] = (property, value) -> heard.add("property B");
		propertyListeners[2] = (property, value) -> heard.add("property C");

		for (int i = 0; i < 3; i++) {
			m_ide1.addEventListener(ideListeners[i]);
			cpu.addEventListener(cpuListeners[i]);
			properties.addEventListener(propertyListeners[i]);
		}
		for (int i = 0; i < 2; i++) {
			// Setting the current CPU gives the IDE event of each round, halt gives the CPU event
			// and setProperty gives the property event. In the second round only B remains on each
			// source.
			IDEAdapterManager.setCurrentIDECPU(i == 0 ? cpu : null);
			cpu.halt();
			m_host.setProperty("Interval", i);
		}
		assertEquals(Arrays.asList("ide A", "ide B", "cpu A", "cpu B", "property A", "property B",
				"ide B", "cpu B", "property B"), heard);
	}

	@Test
	public void aThrowingListenerDoesNotStopTheOthers() {
		IDECPU cpu = connectedCPU("BoardA/CPU0");
		List<String> heard = new ArrayList<String>();
		// The first listener of each source throws, yet the second listener of each source still
		// hears its event.
		m_ide1.addEventListener((event, data) -> { throw new IllegalStateException("ide"); });
		m_ide1.addEventListener((event, data) -> heard.add("ide"));
		cpu.addEventListener((IDECPU.IIDECPUEventListener) event -> { throw new IllegalStateException("cpu"); });
		cpu.addEventListener((IDECPU.IIDECPUEventListener) event -> heard.add("cpu"));
		m_ide1.getProperties().addEventListener((property, value) -> { throw new IllegalStateException("property"); });
		m_ide1.getProperties().addEventListener((property, value) -> heard.add("property"));

		IDEAdapterManager.setCurrentIDECPU(cpu);
		cpu.halt();
		m_host.setProperty("Interval", 1);
		assertEquals(Arrays.asList("ide", "cpu", "property"), heard);
	}
}
