/*
 * Keeps one process-wide selection of current IDE, board and CPU, drawn from the adapters that an
 * IIDEAdapterList supplies, and tells listeners when it changes. setIDEAdapterManagerList must be
 * called first: it installs the list, and the other calls use that list through get() to load the
 * adapters, collect their IDEs and write selection indexes back. Changing the IDE resets the
 * board, and changing the board clears the CPU. IDE, board and CPU changes go to the current IDE's
 * own listeners, while manager-level CREATED, IDE_CHANGE and DESTROYED go to the static listener
 * list. The static helpers filter arrays of connections, boards or CPUs without using this state.
 */
package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.ListIterator;

public final class IDEAdapterManager {
	/**
	 * The holder class Nested is only initialised when this first reads its field, so the single
	 * instance is built lazily, once, under the JVM's class-init locking.
	 */
	public static IDEAdapterManager get() {
		return Nested.m_ideAdapterManager;
	} // get
	
	public static interface IIDEAdapterManagerEventListener extends EventListener {
		public static final int CREATED = 0;
		public static final int DESTROYED = 1;
		public static final int IDE_CHANGE = 2;
		
		/**
		 * event is one of CREATED, DESTROYED or IDE_CHANGE, as passed to fireEvent.
		 */
		public void onIDEAdapterManagerEvent(int event);
	}

	private static class Nested {
		static final IDEAdapterManager m_ideAdapterManager;
		
		
		static {
			m_ideAdapterManager = new IDEAdapterManager();
		}
	} // Nested
	
	// The IIDEAdapterList provides the main entry point into the IDE Adapter
	// Application Interface
	public static void setIDEAdapterManagerList(IIDEAdapterList ideAdapterList) {
		get().m_ideAdapterList = ideAdapterList;
		
		// Restores the IDE selection stored in the list; a null IDE list, or a stored index out of
		// its range, leaves the current IDE as it was.
		IDE[] aIDE = getIDEList();
		// A list with no adapters also yields null here, so nothing is restored.
		if (aIDE != null) {
			int nIDESelection = get().m_ideAdapterList.getIDESelection();
			if (nIDESelection >= 0 && nIDESelection < aIDE.length) {
				setCurrentIDE(aIDE[nIDESelection], false);
			}
		}

		// The board is only restored for an IDE restored above or already current; a negative or
		// out-of-range stored index clears the board instead.
		if (getCurrentIDE() != null) {
			int nIDEBoardSelection = get().m_ideAdapterList.getIDEBoardSelection();
			if (nIDEBoardSelection >= 0) {
				IDEBoard[] aIDEBoard = getCurrentIDE().getBoardList();
				if (aIDEBoard != null && nIDEBoardSelection < aIDEBoard.length) {
					setCurrentIDEBoard(aIDEBoard[nIDEBoardSelection]);
				} else {
					setCurrentIDEBoard(null);
				}
			} else {
				setCurrentIDEBoard(null);
			}
		}
		
		// CREATED fires after the selections are restored, so listeners see the restored IDE and
		// board.
		fireEvent(IIDEAdapterManagerEventListener.CREATED);
	} // setIDEAdapterManagerList
	
	protected void finalize() throws Throwable {
		super.finalize();
		cleanup();
	} // finalize
	
	/**
	 * Disconnects every IDE of each loaded adapter and then destroys the adapter. DESTROYED only
	 * fires if adapters were loaded, and it fires before the listener list is cleared so that
	 * listeners still receive it.
	 */
	protected void cleanup() {
        if (m_aIDEAdapter != null) {
        	for (IIDEAdapter ideAdapter : m_aIDEAdapter) {
                IDE[] aIDE = ideAdapter.getIDEList();
                if (aIDE != null) {
                	for (IDE ide : aIDE) {
	                    ide.disconnect();
                	}
                }				
				ideAdapter.destroy(null);
        	}
        	fireEvent(IIDEAdapterManagerEventListener.DESTROYED);
        }
        s_eventListeners.clear();
        m_currentIDE = null;
        m_currentIDEBoard = null;
        m_currentIDECPU = null;
        m_aIDEAdapter = null;
        m_ideAdapterList = null;
	} // cleanup
	
	/**
	 * Loads the adapters from the list on the first call and caches them until cleanup. It returns
	 * null while no list is set.
	 */
	protected synchronized IIDEAdapter[] getIDEAdapterList() {
		if (m_aIDEAdapter != null) {
			return m_aIDEAdapter;
		}
		if (m_ideAdapterList != null) {
			m_aIDEAdapter = m_ideAdapterList.getIDEAdapterList();
			return m_aIDEAdapter;
		}
		return null;
	} // getIDEAdapterList
	
	/**
	 * Concatenates the IDEs of every adapter in adapter order; adapters with 2 and 3 IDEs give a
	 * 5-element array. If any adapter returns null, or there are no adapters, the result is null
	 * rather than an empty array.
	 */
	public static IDE[] getIDEList() {
		IIDEAdapter[] ideTypeList = get().getIDEAdapterList();
		if (ideTypeList == null) {
			return null;
		}
		ArrayList<IDE> ideList = new ArrayList<IDE>();
		//Add all IDE's from each IDEType
		IDE[] aIDE = null;
		for (int i=0;i<ideTypeList.length;i++) {
			aIDE = ideTypeList[i].getIDEList();
			if (aIDE == null) {
				return null;
			}
			ideList.addAll(Arrays.asList(aIDE));
		}
		if (aIDE != null) {
			aIDE = ideList.toArray(aIDE);
		}
		return aIDE;
	} // getIDEList
	
	/**
	 * Same concatenation as getIDEList, but over each adapter's running IDEs.
	 */
	public static IDE[] getRunningIDEList() {
		IIDEAdapter[] ideTypeList = get().getIDEAdapterList();
		if (ideTypeList == null) {
			return null;
		}
		ArrayList<IDE> ideList = new ArrayList<IDE>();
		// Add all IDE's from each IDEType
		IDE[] aIDE = null;
		for (int i = 0; i < ideTypeList.length; i++) {
			aIDE = ideTypeList[i].getRunningIDEList();
			if (aIDE == null) {
				return null;
			}
			ideList.addAll(Arrays.asList(aIDE));
		}
		if (aIDE != null) {
			aIDE = ideList.toArray(aIDE);
		}
		return aIDE;
	} // getRunningIDEList
	public static IDE getCurrentIDE() {
		return get().m_currentIDE;
	} // getCurrentIDE

	/**
	 * Also picks the new IDE's first board as the current board.
	 */
	public static void setCurrentIDE(IDE ide) {
		setCurrentIDE(ide, true);
	} // setCurrentIDE
	
	public static void setCurrentIDE(IDE ide, boolean setDefaultBoard) {
		// Re-selecting the current IDE is a no-op only while a board is set. With no board set,
		// the code falls through to the default-board step.
		if ((get().m_currentIDE == ide) && (getCurrentIDEBoard() != null)) {
			return;
		}
		// The IDE being replaced is disconnected and handed to its adapter's destroy before the
		// new one is stored.
		if (get().m_currentIDE != ide) {
			if (getCurrentIDE() != null) {
				if (getCurrentIDE().isConnected()) {
					getCurrentIDE().disconnect();
				}
				getCurrentIDE().getIDEAdapter().destroy(getCurrentIDE());
			}

			get().m_currentIDE = ide;
			IDE[] aIDE = getIDEList();
			int index = -1;
			// The loop leaves index at the match or at aIDE.length. For list [A, B], selecting B
			// stores 1, while an IDE not in the list ends at 2 and is stored as -1.
			for (index = 0; aIDE != null && index < aIDE.length; index++) {
				if (aIDE[index].equals(ide)) {
					break;
				}
			}
			if (aIDE == null || index < 0 || index >= aIDE.length) {
				index = -1;
			}
			get().m_ideAdapterList.setIDESelection(index);
			fireEvent(IIDEAdapterManagerEventListener.IDE_CHANGE);

		}
		// Without setDefaultBoard, or when the IDE is null or has no boards, the board becomes
		// null.
		if (setDefaultBoard && ide != null) {
			IDEBoard[] aIDEBoard = getCurrentIDE().getBoardList();
			if (aIDEBoard != null && aIDEBoard.length > 0) {
				setCurrentIDEBoard(aIDEBoard[0]);
				return;
			}
		}
		setCurrentIDEBoard(null);
	} // setCurrentIDE
	
	public static IDEBoard getCurrentIDEBoard() {
		return get().m_currentIDEBoard;
	} // getCurrentIDEBoard

	/**
	 * Boards are compared by reference, so passing the current board again neither persists nor
	 * fires anything.
	 */
	public static void setCurrentIDEBoard(IDEBoard ideBoard) {
		if (get().m_currentIDEBoard == ideBoard) {
			return;
		}
		get().m_currentIDEBoard = ideBoard;
		get().m_currentIDECPU = null;

		IDEBoard[] aIDEBoard = (getCurrentIDE() != null ? getCurrentIDE().getBoardList() : null);
		int index = -1;
		// Finds the board's position in the current IDE's board list, as in setCurrentIDE. A null
		// board, no current IDE or no match stores -1.
		for (index = 0; ideBoard != null && aIDEBoard != null && index < aIDEBoard.length; index++) {
			if (aIDEBoard[index].equals(ideBoard)) {
				break;
			}
		}
		if (ideBoard == null || aIDEBoard == null || index < 0 || index >= aIDEBoard.length) {
			index = -1;
		}
		get().m_ideAdapterList.setIDEBoardSelection(index);

		if (getCurrentIDE() != null) {
			// Board change fires BOARD_CHANGE and then CPU_CHANGE, since the CPU was cleared above.
			getCurrentIDE().fireEvent(IDE.IIDEEventListener.BOARD_CHANGE,
					(get().m_currentIDEBoard != null ? get().m_currentIDEBoard.toString() : null));
		}

		if (getCurrentIDE() != null) {
			getCurrentIDE().fireEvent(IDE.IIDEEventListener.CPU_CHANGE,
					(get().m_currentIDECPU != null ? get().m_currentIDECPU.toString():null));
		}
	} // setCurrentIDEBoard

	public static IDECPU getCurrentIDECPU() {
		return get().m_currentIDECPU;
	} // getCurrentIDECPU

	/**
	 * Reference comparison as for boards. The CPU is not checked against the current board, and no
	 * event fires when there is no current IDE.
	 */
	public static void setCurrentIDECPU(IDECPU ideCPU) {
		if (get().m_currentIDECPU == ideCPU) {
			return;
		}
		get().m_currentIDECPU = ideCPU;
		if (getCurrentIDE() != null) {
			getCurrentIDE().fireEvent(IDE.IIDEEventListener.CPU_CHANGE,
					(get().m_currentIDECPU != null ? get().m_currentIDECPU.toString() : null));
		}
	} // setCurrentIDECPU

	// ************************* Helper Functions ********************************
	public static IDEConnection[] getConnectionList(IDEConnection[] aIDEConnection, int nConnectionType) {
		ArrayList<IDEConnection> ideConnectionList = new ArrayList<IDEConnection>(Arrays.asList(aIDEConnection));
		ListIterator<IDEConnection> listIterator = ideConnectionList.listIterator();
		while (listIterator.hasNext()) {
			IDEConnection ideConnection = listIterator.next();
			if (ideConnection == null)
				continue;
			if (ideConnection.getConnectionType() != nConnectionType) {
				listIterator.remove();
			}
		}
		return ideConnectionList.toArray(new IDEConnection[0]);
	} // getConnectionList
	
	/**
	 * Keeps the boards whose connection equals ideConnection.
	 */
	public static IDEBoard[] getBoardList(IDEBoard[] aIDEBoard, IDEConnection ideConnection) {
		ArrayList<IDEBoard> ideBoardList = new ArrayList<IDEBoard>(Arrays.asList(aIDEBoard));
		ListIterator<IDEBoard> listIterator = ideBoardList.listIterator();
		while (listIterator.hasNext()) {
			IDEBoard ideBoard = listIterator.next();
			if (ideBoard == null)
				continue;
			if (!ideBoard.getIDEConnection().equals(ideConnection)) {
				listIterator.remove();
			}
		}
		return ideBoardList.toArray(new IDEBoard[0]);
	} // getBoardList

	/**
	 * Keeps the boards whose name (toString) equals sBoard.
	 */
	public static IDEBoard[] getBoardList(IDEBoard[] aIDEBoard, String sBoard) {
		ArrayList<IDEBoard> ideBoardList = new ArrayList<IDEBoard>(Arrays.asList(aIDEBoard));
		ListIterator<IDEBoard> listIterator = ideBoardList.listIterator();
		while (listIterator.hasNext()) {
			IDEBoard ideBoard = listIterator.next();
			if (ideBoard == null)
				continue;
			if (!ideBoard.toString().equals(sBoard)) {
				listIterator.remove();
			}
		}
		return ideBoardList.toArray(new IDEBoard[0]);
	} // getBoardList

	/**
	 * Keeps the CPUs whose board's connection equals ideConnection. CPUs with no board or no
	 * connection are kept rather than removed.
	 */
	public static IDECPU[] getCPUList(IDECPU[] aIDECPU, IDEConnection ideConnection) {
		ArrayList<IDECPU> ideCPUList = new ArrayList<IDECPU>(Arrays.asList(aIDECPU));
		ListIterator<IDECPU> listIterator = ideCPUList.listIterator();
		while (listIterator.hasNext()) {
			IDECPU ideCPU = listIterator.next();
			if (ideCPU == null)
				continue;
			if (ideCPU.getIDEBoard() == null)
				continue;
			if (ideCPU.getIDEBoard().getIDEConnection() == null)
				continue;
			if (!ideCPU.getIDEBoard().getIDEConnection().equals(ideConnection)) {
				listIterator.remove();
			}
		}
		return ideCPUList.toArray(new IDECPU[0]);
	} // getCPUList

	/**
	 * Keeps the CPUs whose board equals ideBoard; CPUs with no board are kept.
	 */
	public static IDECPU[] getCPUList(IDECPU[] aIDECPU, IDEBoard ideBoard) {
		ArrayList<IDECPU> ideCPUList = new ArrayList<IDECPU>(Arrays.asList(aIDECPU));
		ListIterator<IDECPU> listIterator = ideCPUList.listIterator();
		while (listIterator.hasNext()) {
			IDECPU ideCPU = listIterator.next();
			if (ideCPU == null)
				continue;
			if (ideCPU.getIDEBoard() == null)
				continue;
			if (!ideCPU.getIDEBoard().equals(ideBoard)) {
				listIterator.remove();
			}
		}
		return ideCPUList.toArray(new IDECPU[0]);
	} // getCPUList

	public static IDECPU[] getCPUListByType(IDECPU[] aIDECPU, int nCPUType) {
		ArrayList<IDECPU> ideCPUList = new ArrayList<IDECPU>(Arrays.asList(aIDECPU));
		ListIterator<IDECPU> listIterator = ideCPUList.listIterator();
		while (listIterator.hasNext()) {
			IDECPU ideCPU = listIterator.next();
			if (ideCPU == null)
				continue;
			if (ideCPU.getCPUType() != nCPUType) {
				listIterator.remove();
			}
		}
		return ideCPUList.toArray(new IDECPU[0]);
	} // getCPUListByType

	public static IDECPU[] getCPUListByNumber(IDECPU[] aIDECPU, int nCPUNumber) {
		ArrayList<IDECPU> ideCPUList = new ArrayList<IDECPU>(Arrays.asList(aIDECPU));
		ListIterator<IDECPU> listIterator = ideCPUList.listIterator();
		while (listIterator.hasNext()) {
			IDECPU ideCPU = listIterator.next();
			if (ideCPU == null)
				continue;
			if (ideCPU.getCPUNumber() != nCPUNumber) {
				listIterator.remove();
			}
		}
		return ideCPUList.toArray(new IDECPU[0]);
	} // getCPUListByNumber

	// *********************** End Helper Functions ******************************
	
	private static ArrayList<IIDEAdapterManagerEventListener> s_eventListeners = new ArrayList<IIDEAdapterManagerEventListener>();
	/**
	 * Null listeners are ignored. The same listener added twice is called twice per event.
	 */
	public static void addEventListener(IIDEAdapterManagerEventListener listener) {
		if (listener == null) {
			return;
		}
		s_eventListeners.add(listener);
	} // addEventListener

	public static void removeEventListener(IIDEAdapterManagerEventListener listener) {
		s_eventListeners.remove(listener);
	} // removeEventListener

	protected static void fireEvent(int event) {
		Object listener;
		// size() is read on every pass, so a listener added during dispatch is also called for the
		// event in progress.
		for (int i = 0; i < s_eventListeners.size(); i++) {
			listener = s_eventListeners.get(i);
			if (listener instanceof IIDEAdapterManagerEventListener) {
				// An exception from one listener is printed, and the remaining listeners are still
				// called.
				try {
					((IIDEAdapterManagerEventListener)listener).onIDEAdapterManagerEvent(event);
				} catch (Exception e) {
					System.out.println("ERROR! An IIDEAdapterManagerEventListener threw unhandled exception!");
					e.printStackTrace();
				}
			}
		}
	} // fireEvent

	/**
	 * Source of the adapters and the store for the IDE and board selection indexes; null before
	 * setIDEAdapterManagerList and after cleanup.
	 */
	private IIDEAdapterList 			m_ideAdapterList 		= null;
	/**
	 * Cached on the first call to getIDEAdapterList.
	 */
	private IIDEAdapter[] 				m_aIDEAdapter 			= null;
	private IDE 						m_currentIDE 			= null;
	private IDEBoard 					m_currentIDEBoard 		= null;
	private IDECPU 						m_currentIDECPU 		= null;
}
