package com.ti.dvt.ideadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ti.dvt.ideadapter.IDEAdapterManager.IIDEAdapterManagerEventListener;

import idehost.HostAdapterList;
import idehost.HostIDEAdapter;

public class IDEAdapterManagerTest extends HostFixture {

	@Test
	public void handingInTheListCachesAdaptersRestoresSelectionAndFiresCreated() {
		// A one-element array lets the anonymous subclass count calls through a captured final
		// reference.
		final int[] nListCalls = { 0 };
		HostAdapterList list = new HostAdapterList(m_host) {
			public IIDEAdapter[] getIDEAdapterList() {
				nListCalls[0]++;
				return super.getIDEAdapterList();
			}
		};
		list.setIDESelection(0);
		list.setIDEBoardSelection(1);
		List<Integer> events = new ArrayList<Integer>();
		// This listener would record -1. It is removed before the list is handed in, so the
		// expected events show removed listeners are not called.
		IIDEAdapterManagerEventListener removed = event -> events.add(-1);
		IDEAdapterManager.addEventListener(events::add);
		IDEAdapterManager.addEventListener(removed);
		IDEAdapterManager.removeEventListener(removed);

		// Selection 0 and board 1 were stored on the list beforehand. Handing it in restores
		// m_ide1 and its second board, BoardB.
		IDEAdapterManager.setIDEAdapterManagerList(list);
		IDEAdapterManager.getIDEList();
		IDEAdapterManager.getRunningIDEList();

		assertSame(m_ide1, IDEAdapterManager.getCurrentIDE());
		assertEquals("BoardB", IDEAdapterManager.getCurrentIDEBoard().toString());
		assertEquals(Arrays.asList(IIDEAdapterManagerEventListener.IDE_CHANGE, IIDEAdapterManagerEventListener.CREATED), events);
		// getIDEList and getRunningIDEList both ran after the hand-in, yet the list was asked for
		// adapters only once, so the manager keeps the first answer.
		assertEquals(1, nListCalls[0]);
	}

	@Test
	public void restoringAnOutOfRangeIDEOrBoardAndNullClearingTheRestoredIDE() {
		m_list.setIDESelection(1);
		// IDE index 1 is m_ide2, which has only BoardC. Board index 5 is out of range, so no board
		// is made current while the IDE still is.
		m_list.setIDEBoardSelection(5);
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		assertSame(m_ide2, IDEAdapterManager.getCurrentIDE());
		assertNull(IDEAdapterManager.getCurrentIDEBoard());

		m_list.setIDESelection(0);
		m_list.setIDEBoardSelection(0);
		// cleanup drops the cached list so that the next hand-in reads the new indexes again.
		IDEAdapterManager.get().cleanup();
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		assertEquals("BoardA", IDEAdapterManager.getCurrentIDEBoard().toString());
		// Clearing the current IDE also clears the board and writes -1 back to both list indexes.
		IDEAdapterManager.setCurrentIDE(null);
		assertNull(IDEAdapterManager.getCurrentIDE());
		assertNull(IDEAdapterManager.getCurrentIDEBoard());
		assertEquals(-1, m_list.getIDESelection());
		assertEquals(-1, m_list.getIDEBoardSelection());

		// There are only two IDEs, indexes 0 and 1, so index 2 restores no IDE at all.
		m_list.setIDESelection(2);
		IDEAdapterManager.get().cleanup();
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		assertNull(IDEAdapterManager.getCurrentIDE());
	}

	@Test
	public void listsIDEsOfAllAdaptersAndTheirRunningOnes() {
		HostIDEAdapter other = new HostIDEAdapter("OtherIDE");
		s_hosts.add(other);
		IDE ide3 = other.addIDE("/opt/other", "3.1");
		// IDEs are listed adapter by adapter in the order the list holds the hosts. The running
		// list holds only connected IDEs.
		IDEAdapterManager.setIDEAdapterManagerList(new HostAdapterList(m_host, other));

		assertArrayEquals(new IDE[] { m_ide1, m_ide2, ide3 }, IDEAdapterManager.getIDEList());
		assertEquals(0, IDEAdapterManager.getRunningIDEList().length);
		m_ide1.connect();
		assertArrayEquals(new IDE[] { m_ide1 }, IDEAdapterManager.getRunningIDEList());
		assertEquals("OtherIDE", ide3.getIDEType());
		assertEquals("/opt/other", ide3.getIDELocation());
		assertEquals("3.1", ide3.getIDEVersion());
		// toString joins the IDE type and its location with " - ".
		assertEquals("OtherIDE - /opt/other", ide3.toString());
	}

	@Test
	public void selectsIDEBoardAndCPUAndRemembersThem() {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		List<Integer> managerEvents = new ArrayList<Integer>();
		List<String> ideEvents = new ArrayList<String>();
		IDEAdapterManager.addEventListener(managerEvents::add);
		m_ide1.addEventListener((event, data) -> ideEvents.add(event + ":" + data));

		// Selecting an IDE makes its first board current. The IDE listener then gets code 2 with
		// BoardA, followed by code 5 with null, before any CPU is chosen.
		IDEAdapterManager.setCurrentIDE(m_ide1);
		assertEquals("BoardA", IDEAdapterManager.getCurrentIDEBoard().toString());
		IDEBoard boardB = m_ide1.getBoardList()[1];
		IDEAdapterManager.setCurrentIDEBoard(boardB);
		// The board index in the IDE's board list, 1 for BoardB, is stored back on the adapter
		// list.
		assertEquals(1, m_list.getIDEBoardSelection());
		IDEAdapterManager.setCurrentIDECPU(boardB.getCPUList()[0]);
		// Only the IDE change reaches manager listeners. Board and CPU changes are reported to IDE
		// listeners alone.
		assertEquals(Arrays.asList(IIDEAdapterManagerEventListener.IDE_CHANGE), managerEvents);
		assertEquals(Arrays.asList("2:BoardA", "5:null", "2:BoardB", "5:null", "5:BoardB/CPU0"), ideEvents);

		m_ide1.connect();
		m_nDestroyed = 0;
		// With false, the switch leaves m_ide1 disconnected with the host destroy counter at 2,
		// and m_ide2 comes in with no board. The list therefore records IDE 1 and board -1.
		IDEAdapterManager.setCurrentIDE(m_ide2, false);
		assertFalse(m_ide1.isConnected());
		assertEquals(2, m_nDestroyed);
		assertSame(m_ide2, IDEAdapterManager.getCurrentIDE());
		assertNull(IDEAdapterManager.getCurrentIDEBoard());
		assertEquals(1, m_list.getIDESelection());
		assertEquals(-1, m_list.getIDEBoardSelection());
	}

	@Test
	public void filtersConnectionsBoardsAndCPUs() {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		IDEConnection[] connections = m_ide1.getConnectionList();
		IDEBoard[] boards = m_ide1.getBoardList();
		IDECPU[] cpus = m_ide1.getCPUList();

		// Only the Emu connection is XDS560. Sim matches the other filters, keeping BoardA and its
		// two CPUs. Number 0 picks CPU0 on both boards.
		assertArrayEquals(new String[] { "Emu" }, names(IDEAdapterManager.getConnectionList(connections, IDEConnection.XDS560)));
		assertArrayEquals(new String[] { "BoardA" }, names(IDEAdapterManager.getBoardList(boards, connections[0])));
		assertArrayEquals(new String[] { "BoardB" }, names(IDEAdapterManager.getBoardList(boards, "BoardB")));
		assertArrayEquals(new String[] { "BoardA/CPU0", "BoardA/CPU1" }, names(IDEAdapterManager.getCPUList(cpus, connections[0])));
		assertArrayEquals(new String[] { "BoardB/CPU0" }, names(IDEAdapterManager.getCPUList(cpus, boards[1])));
		assertArrayEquals(new String[] { "BoardA/CPU0", "BoardA/CPU1" }, names(IDEAdapterManager.getCPUListByType(cpus, IDECPU.TYPE_SIMULATOR)));
		assertArrayEquals(new String[] { "BoardA/CPU0", "BoardB/CPU0" }, names(IDEAdapterManager.getCPUListByNumber(cpus, 0)));
	}

	/**
	 * Each helper keeps a null entry while filtering out every entry that does not match.
	 */
	@Test
	public void helperFunctionsKeepNullEntries() {
		IDEAdapterManager.setIDEAdapterManagerList(m_list);
		// connections[1] is Emu and cpus[1] is BoardB/CPU0, an emulator on Emu. boards[0] is
		// BoardA on Sim.
		IDEConnection[] connections = { null, m_ide1.getConnectionList()[1] };
		IDEBoard[] boards = { m_ide1.getBoardList()[0], null };
		IDECPU[] cpus = { null, m_ide1.getCPUList()[2] };

		// SIM drops Emu, and the board filter on Emu drops BoardA. The CPU filters on Sim, BoardA
		// and simulator type drop BoardB/CPU0, leaving only null in each case.
		assertArrayEquals(new String[] { "null" }, names(IDEAdapterManager.getConnectionList(connections, IDEConnection.SIM)));
		assertArrayEquals(new String[] { "null" }, names(IDEAdapterManager.getBoardList(boards, connections[1])));
		assertArrayEquals(new String[] { "null" }, names(IDEAdapterManager.getBoardList(boards, "BoardB")));
		assertArrayEquals(new String[] { "null" }, names(IDEAdapterManager.getCPUList(cpus, boards[0].getIDEConnection())));
		assertArrayEquals(new String[] { "null" }, names(IDEAdapterManager.getCPUList(cpus, boards[0])));
		assertArrayEquals(new String[] { "null" }, names(IDEAdapterManager.getCPUListByType(cpus, IDECPU.TYPE_SIMULATOR)));
		// BoardB/CPU0 has number 0, so it stays next to the null entry.
		assertArrayEquals(new String[] { "null", "BoardB/CPU0" }, names(IDEAdapterManager.getCPUListByNumber(cpus, 0)));
	}
}
