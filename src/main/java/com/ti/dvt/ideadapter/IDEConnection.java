/*
 * Describes one debugger connection of an IDE (name, type, driver and port) and derives its boards
 * and CPUs from the IDE's adapter. getBoardList asks the adapter for the boards on this
 * connection, and getCPUList merges each board's CPU list into one array.
 */
package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.Arrays;

public class IDEConnection {

	/**
	 * Connection type codes; the constructor stores nConnectionType without checking it against
	 * these.
	 */
	public static final int SIM = 0;
	public static final int XDS510 = 1;
	public static final int XDS560 = 2;

	private IDE m_ide = null;
	private String m_sConnection = null;
	private int m_nConnectionType = 0;
	private String m_sConnectionDriver = null;
	private long m_nConnectionPort = -1;

	public IDEConnection(final IDE ide, final String sConnection,
			final int nConnectionType, final String sConnectionDriver,
			final long nConnectionPort)
	{
		m_ide = ide;
		if (sConnection != null) {
			m_sConnection = new String(sConnection);
		}
		m_nConnectionType = nConnectionType;
		if (sConnectionDriver != null) {
			m_sConnectionDriver = new String(sConnectionDriver);
		}
		m_nConnectionPort = nConnectionPort;
	}

	@Override
	public String toString() {
		// Returns null when the connection was built with a null name.
		return m_sConnection;
	}

	public IDE getIDE() {
		return m_ide;
	}

	public int getConnectionType() {
		return m_nConnectionType;
	}

	public String getConnectionDriver() {
		return m_sConnectionDriver;
	}

	public long getConnectionPort() {
		return m_nConnectionPort;
	}

	/**
	 * Returns an empty array rather than null when no IDE or adapter is reachable, so getCPUList
	 * can loop without a null check.
	 */
	public IDEBoard[] getBoardList() {
		if (getIDE() != null && getIDE().getIDEAdapter() != null) {
			return getIDE().getIDEAdapter().getBoardList(this);
		}
		return new IDEBoard[0];
	}

	/**
	 * Keeps board order, then each board's CPU order. For example, boards with 2 and 1 CPUs give 3
	 * entries, with the first board's CPUs first; no boards gives an empty array.
	 */
	public IDECPU[] getCPUList() {
		ArrayList<IDECPU> ideCPUList = new ArrayList<IDECPU>();
		IDECPU[] aIDECPU = null;
		IDEBoard[] aIDEBoard = this.getBoardList();
		for (int j = 0; j < aIDEBoard.length; j++) {
			aIDECPU = aIDEBoard[j].getCPUList();
			ideCPUList.addAll(Arrays.asList(aIDECPU));
		}
		return ideCPUList.toArray(new IDECPU[0]);
	}
}
