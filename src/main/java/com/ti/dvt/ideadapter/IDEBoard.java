/*
 * Describes a board by name on an IDEConnection and gets its CPUs from the adapter reached through
 * connection, IDE and adapter. If any link in that chain is null, it returns an empty array.
 */
package com.ti.dvt.ideadapter;

public class IDEBoard {
	/**
	 * A null sBoard leaves the name null, so toString and getBoard return null.
	 */
	public  IDEBoard(IDEConnection ideConnection, String sBoard) {
		m_ideConnection = ideConnection;
		if (sBoard != null) {
			m_sBoard = new String(sBoard);
		}
	} // IDEBoard
	
	public String toString() {
		return m_sBoard;
	}

	public String getBoard() {
		return toString();
	} // getBoard
	
	public IDEConnection getIDEConnection() {
		return m_ideConnection;
	} // getIDEConnection

	public IDECPU[] getCPUList() {
		if (getIDEConnection() != null && getIDEConnection().getIDE() != null &&
				getIDEConnection().getIDE().getIDEAdapter() != null) {
			return getIDEConnection().getIDE().getIDEAdapter().getCPUList(this);
		}
		return new IDECPU[0];
	} // getCPUList

	private IDEConnection 			m_ideConnection;
	private String 					m_sBoard;

}
