package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import idehost.HostAdapterList;
import idehost.HostIDEAdapter;
import idehost.SimTarget;

/**
 * Declares two IDEs in the stand-in host and resets the manager singleton after each test. The
 * host records the calls that the library makes on it.
 */
public abstract class HostFixture {
	/**
	 * Keeps every host, and so its IDEs, reachable: a finalized host closes its IDEs, which clears
	 * the manager's current board (IDE.dispose) and would reach into a later test.
	 */
	protected static final List<HostIDEAdapter> s_hosts = new ArrayList<HostIDEAdapter>();

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	protected int m_nCreated = 0;
	protected int m_nDestroyed = 0;
	/**
	 * When nonzero, create returns this status instead of creating the IDE, and connect then
	 * fails.
	 */
	protected int m_nCreateStatus = 0;
	protected List<Boolean> m_visible = new ArrayList<Boolean>();
	protected List<Boolean> m_stdoutSwitches = new ArrayList<Boolean>();
	protected HostIDEAdapter m_host;
	protected HostAdapterList m_list;
	protected IDE m_ide1;
	protected IDE m_ide2;

	@Before
	public void declareHost() {
		m_host = new HostIDEAdapter("SimIDE") {
			public int create(IDE ide) {
				m_nCreated++;
				return m_nCreateStatus != 0 ? m_nCreateStatus : super.create(ide);
			}

			public void destroy(IDE ide) {
				m_nDestroyed++;
				super.destroy(ide);
			}

			public int setVisible(IDE ide, boolean isVisible) {
				m_visible.add(isVisible);
				return super.setVisible(ide, isVisible);
			}

			protected IIDECPUAdapter createIDECPUAdapter(IDECPU ideCPU) {
				// Records every stdout switch, so tests can check that it is enabled once and
				// disabled once.
				return new SimTarget(this, ideCPU) {
					public void enableStdoutEvent(boolean enable) {
						m_stdoutSwitches.add(enable);
						super.enableStdoutEvent(enable);
					}
				};
			}
		};
		s_hosts.add(m_host);
		m_ide1 = m_host.addIDE("/opt/ide1", "1.0");
		// Tests depend on this layout. IDE1 has connections Sim and Emu, with BoardA holding two
		// CPUs on Sim and BoardB one CPU on Emu. Both boards have a CPU numbered 0.
		m_host.addCPU(m_ide1, "Sim", IDEConnection.SIM, "BoardA", "CPU0", IDECPU.ARM, IDECPU.TYPE_SIMULATOR, 0);
		m_host.addCPU(m_ide1, "Sim", IDEConnection.SIM, "BoardA", "CPU1", IDECPU.DSP, IDECPU.TYPE_SIMULATOR, 1);
		m_host.addCPU(m_ide1, "Emu", IDEConnection.XDS560, "BoardB", "CPU0", IDECPU.ARM, IDECPU.TYPE_EMULATOR, 0);
		m_ide2 = m_host.addIDE("/opt/ide2", "2.0");
		m_host.addCPU(m_ide2, "Sim", IDEConnection.SIM, "BoardC", "CPU0", IDECPU.DSP, IDECPU.TYPE_SIMULATOR, 0);
		m_list = new HostAdapterList(m_host);
	}

	@After
	public void resetManager() {
		// Clearing the IDE also resets the list's selections to -1, as the manager tests check. It
		// is done only while a list is handed in; the CPU is cleared either way.
		if (IDEAdapterManager.get().getIDEAdapterList() != null) {
			IDEAdapterManager.setCurrentIDE(null);
			IDEAdapterManager.setCurrentIDEBoard(null);
		}
		IDEAdapterManager.setCurrentIDECPU(null);
		// Disconnects any IDE a test left connected and fires DESTROYED.
		IDEAdapterManager.get().cleanup();
	}

	/**
	 * String.valueOf turns null entries into "null", which the filter tests compare against.
	 */
	protected static String[] names(Object[] objects) {
		String[] names = new String[objects.length];
		for (int i = 0; i < objects.length; i++) {
			names[i] = String.valueOf(objects[i]);
		}
		return names;
	}

	/** Hands in the list, connects the first IDE and the target of the named CPU. */
	protected IDECPU connectedCPU(String sName) {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		m_ide1.connect();
		IDECPU cpu = m_ide1.getCPUByName(sName);
		// Returns -1 unless the IDE connect above attached an adapter.
		cpu.targetConnect();
		return cpu;
	}
}
