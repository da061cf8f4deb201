package com.ti.dvt.ideadapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.Vector;

/**
 * The root of the IDE object hierarchy.
 * 
 */
public final class IDE implements Serializable {
    private static final long serialVersionUID = -5074789504388341610L;
    /**
     * Counts open() calls not yet matched by close(); the IDE counts as connected while it is
     * above zero.
     */
    private int m_nRefCount;
    /**
     * Set while disconnect() fires DISCONNECTED, so the last close() it causes does not fire it
     * again.
     */
    private boolean m_bDisconnecting = false;
    private IIDEAdapter m_ideAdapter;
    private String m_sIDELocation = null;        // String path to location of IDE.exe or directory
    private String m_sIDEVersion = null;        // Version of IDE.exe or location

    public IDE(IIDEAdapter ideAdapter, String sIDELocation, String sIDEVersion) {
        m_ideAdapter = ideAdapter;                    // IIDEAdapter
        if (sIDELocation != null) {
            // sIDEVersion is copied only when a location is given, and must not be null then; with
            // no location both fields stay null.
            m_sIDELocation = new String(sIDELocation);    // String path to location of IDE.exe or directory
            m_sIDEVersion = new String(sIDEVersion);    // Version of IDE.exe or directory
        }
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() {
        // An IDE being finalized is unreachable, so the manager's current board and CPU are not
        // its own; dispose() would clear them whichever IDE they belong to.
        if (IDEAdapterManager.getCurrentIDE() == this) {
            dispose();
        }
        m_eventListeners.clear();


        m_ideAdapter = null;            // IIDEAdapter

        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void dispose() {
    	// Both selections are cleared here, on every close and disconnect, not only for this IDE's
    	// own board and CPU.
    	IDEAdapterManager.setCurrentIDEBoard(null);
    	IDEAdapterManager.setCurrentIDECPU(null);
    }

    public String toString() {
    	String sIDE;
        if (m_ideAdapter != null)
        	sIDE = new String(m_ideAdapter.toString() + " - " + m_sIDELocation);
        else
        	sIDE = new String(" - " + m_sIDELocation);

        return sIDE;
    }

    protected IIDEAdapter getIDEAdapter() {
        return m_ideAdapter;
    }

    public String getIDEType() {
        if (this.getIDEAdapter() != null) {
            return this.getIDEAdapter().toString();
        }

        return null;
    }

    public String getIDELocation() {
        return m_sIDELocation;
    }

    public String getIDEVersion() {
        return m_sIDEVersion;
    }

    public boolean isConnected() {
        return (m_nRefCount > 0);
    }

    /**
     * Does not change the reference count, so isConnected() is unaffected; the event fires only
     * while the count is zero.
     */
    public void connect() {
        if (!isConnected()) {
            if (IDEAdapterManager.getCurrentIDEBoard() == null) {
                IDEAdapterManager.setCurrentIDE(this, true);
            }

            fireEvent(IIDEEventListener.CONNECTED, this.toString());
        }
    }

    public void disconnect() {
        if (isConnected()) {
            m_bDisconnecting = true;
            fireEvent(IIDEEventListener.DISCONNECTED, this.toString());
            m_bDisconnecting = false;

            dispose();
            // Asks the runtime to finalize pending objects, so adapters and IDEs already
            // unreachable release their resources now.
            Runtime.getRuntime().runFinalization();
        }
    }

    /**
     * Returns true only for the first open, when the count goes from zero to one. Every call
     * raises the count, even when false is returned.
     */
    protected boolean open() {
        boolean bResult = false;

        if (m_nRefCount == 0) {
            bResult = true;
        }

        m_nRefCount++;

        return bResult;
    }

    /**
     * Returns true only on the call that brings the count to zero, after firing DISCONNECTED
     * unless disconnect() is firing it. Extra calls at zero do nothing and return false.
     */
    protected boolean close() {
        if (m_nRefCount > 0) {
            m_nRefCount--;

            if (m_nRefCount == 0) {
                if (!m_bDisconnecting) {
                    fireEvent(IIDEEventListener.DISCONNECTED, this.toString());
                }
                dispose();
                Runtime.getRuntime().runFinalization();

                return true;
            }
        }

        return false;
    }

    public void setVisible(boolean bVisible) {
        if (this.getIDEAdapter() != null) {
            this.getIDEAdapter().setVisible(this, bVisible);
        }
    }

    public IDEConnection[] getConnectionList() {
        if (this.getIDEAdapter() != null) {
            return this.getIDEAdapter().getConnectionList(this);
        }

        return new IDEConnection[0];
    }
    
    public IDEBoard[] getBoardList() {
    	ArrayList<IDEBoard> ideBoardList = new ArrayList<IDEBoard>();
    	IDEBoard[] aIDEBoard = null;
    	IDEConnection[] aIDEConnection = null;
    	
    	// A null connection list makes this return null rather than an empty array; getCPUList()
    	// and getCPUByName() pass that on.
    	if ((aIDEConnection = getConnectionList()) == null) return null;
    	
    	for (int i = 0; i < aIDEConnection.length; i++) {
    		aIDEBoard = aIDEConnection[i].getBoardList();
    		ideBoardList.addAll(Arrays.asList(aIDEBoard));
    	}
    	
    	return ideBoardList.toArray(new IDEBoard[0]);
    }
    
    public IDECPU[] getCPUList() {
    	ArrayList<IDECPU> ideCPUList = new ArrayList<IDECPU>();
    	IDECPU[] aIDECPU = null;
    	
    	IDEBoard[] aIDEBoard = getBoardList();
    	
    	if (aIDEBoard == null) return null;
    	
    	for (IDEBoard board : aIDEBoard)
		{
    		aIDECPU = board.getCPUList();
    		ideCPUList.addAll(Arrays.asList(aIDECPU));
		}
    	
    	return ideCPUList.toArray(new IDECPU[0]);
    }

    /**
     * Unlike the other adapter calls, this has no null check on the adapter.
     */
    public IDECPU[] getSelectedCPUList() {
        return m_ideAdapter.getSelectedCPUList();
    }

    public IDECPU getCPUByName(String cpuName)
    {
        IDECPU ideCPUs[] = getCPUList();
        if(ideCPUs != null)
        {
            for(IDECPU cpu : ideCPUs)
            {
                // CPUs are matched by their toString() text; the first match in board order wins.
                if(cpu.toString().equals(cpuName))
                {
                    return cpu;
                }
            }
        }
        return null;
    }

    /**
     * Returns the {@link IDEProperties} object that provides the properties related to that IDE.
     * <p>Default implementation checks for the IDE's adapter if not <code>null</code> and returns its
     * {@link IIDEAdapter#getProperties() IIDEAdapter's properties}.</p>
     * 
     * @return the current <b>IDE</b>'s IDEProperties object, or <code>null</code> if there is no adapter.
     */
    public IDEProperties getProperties() {
        if (this.getIDEAdapter() != null) {
            return this.getIDEAdapter().getProperties();
        }

        return null;
    }

    /**
     * Return the absolute pathname for the specified (project) filename.
     * <p>Default implementation checks for the IDE's adapter if not <code>null</code> and returns its
     * {@link IIDEAdapter#getProjectFile(String, String) IIDEAdapter's implementation}.</p>
     * 
     * @param project the project name
     * @param filename the relative filename
     * @return the absolute pathname for the specified filename, or <code>null</code> if there is no adapter.
     */
    public String getProjectFile(String project, String filename) {
        if (this.getIDEAdapter() != null) {
            return this.getIDEAdapter().getProjectFile(project, filename);
        }

        return null;
    }

    /**
     * Event interface that defines the delegate methods that should be
     * implemented in order to respond to IDE events.
     */
    public interface IIDEEventListener extends EventListener {
        public static final int CONNECTED = 0;

        public static final int DISCONNECTED = 1;

        /**
         * The IIDEEventListener#BOARD_CHANGE event indicates that the currently
         * selected {@link com.ti.dvt.ideadapter.IDEBoard IDEBoard} has changed.
         */
        public static final int BOARD_CHANGE = 2;

        /**
         * The IIDEEventListener#CPU_CHANGE event indicates that the currently
         * selected {@link com.ti.dvt.ideadapter.IDECPU IDECPU} has changed.
         */
        public static final int CPU_CHANGE = 5;

        /**
         * The CPU_ADDED event indicates that the connected Cpus have changed.
         * @see com.ti.dvt.ideadapter.IDECPU
         */
        public static final int CPU_ADDED = 6;

        /**
         * The CPU_REMOVED event indicates that a CPU has been removed.
         * @see com.ti.dvt.ideadapter.IDECPU
         */
        public static final int CPU_REMOVED = 7;

        /**
         * Method triggered on each IDE's event. If a listener has been added to the <b>IDE</b>
         * object, it will be notified of every IDE event.
         *
         * @param nEvent The identifier of the triggered event.
         * @param data Optional info (that may be <b>null</b>) concerning the associated event.
         */
        void onIDEEvent(int nEvent, String data);
    }

    /**
     * The list of {@link IIDEEventListener IDEEventListener} that will be notified of the current <b>IDE</b>'s events.
     */
    private Vector<IIDEEventListener> m_eventListeners = new Vector<IIDEEventListener>();
    private boolean eventFiring = false;
    private Vector<IIDEEventListener> eventListenersToRemove = new Vector<IIDEEventListener>();

    /**
     * Adds a listener to the <b>IDE</b>'s listener list.
     *
     * @param listener The listener which will be notified of every <b>IDE</b> event.
     */
    public synchronized void addEventListener(IIDEEventListener listener) {
        if (listener == null) return;

        // Listeners are changed on a copy that is then swapped in, so a fireEvent() already
        // walking the old Vector keeps a stable list.
        @SuppressWarnings("unchecked")
        Vector<IIDEEventListener> eventListeners = (Vector<IIDEEventListener>) m_eventListeners.clone();

        eventListeners.add(listener);

        m_eventListeners = eventListeners;
    }

    /**
     * Removes a listener from the <b>IDE</b>'s listener list. While an event is being
     * fired, the removal is deferred until the firing has finished.
     *
     * @param listener The listener to be removed.
     */
    public synchronized void removeEventListener(IIDEEventListener listener) {
        if (eventFiring == false) {
            @SuppressWarnings("unchecked")
            Vector<IIDEEventListener> eventListeners = (Vector<IIDEEventListener>) m_eventListeners.clone();

            eventListeners.remove(listener);

            m_eventListeners = eventListeners;
        } else {
            // While firing, removal is deferred; fireEvent() skips listeners queued here and
            // removes them when the outermost firing ends.
            eventListenersToRemove.add(listener);
        }
    }

    /**
     * Notifies the registered listeners of an <b>IDE</b> event, {@link IDECPU IDECPU}
     * listeners first, then all others.
     *
     * @param event The associated event.
     * @param data Optional info (that may be <b>null</b>) concerning the associated event.
     */
    protected void fireEvent(int event, String data) {
        boolean bEventAlreadyFiring = false;

        // A listener may fire another event from its callback; only the outermost call resets the
        // flag and removes deferred listeners.
        if (eventFiring == true) {
            bEventAlreadyFiring = true;
        } else {
            eventFiring = true;
        }

        int i = -1;
        // Both loops walk the list as it was when the fire began; add and remove swap in a copy,
        // so another thread's change cannot shift it.
        Vector<IIDEEventListener> eventListeners = m_eventListeners;

        // Work on IDECPU first
        //
        for (i = 0; i < eventListeners.size(); i++) {
            Object listener = eventListeners.get(i);

            if (eventListenersToRemove.contains(listener)) {
                continue;
            }

            if ((!(listener instanceof IIDEEventListener)) ||
               (!(listener instanceof IDECPU))) {
                continue;
            }

            // Exceptions from one listener are printed and skipped so the rest still get the
            // event.
            try {
                ((IIDEEventListener) listener).onIDEEvent(event, data);
            } catch (Exception e) {
                System.out.println("ERROR! An IIDEEventListener threw unhandled exception!");
                e.printStackTrace();
            }
        }

        // Now work on the remaining listeners
        //
        for (i = 0; i < eventListeners.size(); i++) {
            Object listener = eventListeners.get(i);

            if (eventListenersToRemove.contains(listener)) {
                continue;
            }

            if (
                (!(listener instanceof IIDEEventListener)) ||
                (listener instanceof IDECPU)
               ) {
                continue;
            }

            try {
                ((IIDEEventListener) listener).onIDEEvent(event, data);
            } catch (Exception e) {
                System.out.println("ERROR! An IIDEEventListener threw unhandled exception!");
                e.printStackTrace();
            }
        }

        if (!bEventAlreadyFiring) {
            // Deferred removals act on whatever list is current now, which may be a copy swapped
            // in during firing; with the flag cleared, removeEventListener swaps in a copy, under
            // the same lock.
            synchronized (this) {
                eventFiring = false;

                while (eventListenersToRemove.size() > 0) {
                    removeEventListener(eventListenersToRemove.remove(0));
                }
            }
        }
    }

    public interface IAction {
        void setName(String name);
        String getName();
        String getPlugin();
        String getIconPath();
        void setExpression(String text);

        void setTypeName(String typeName);
        void setBitSize(int bitsize);
        void run();
    }

    private ArrayList<IAction> actions = new ArrayList<IAction>();

    public void addAction(IAction action) {
        if (action == null) return;
        actions.add(action);
    }

    public void removeAction(IAction action) {
        actions.remove(action);
    }

    /**
     * Returns the live list, so changes by the caller alter this IDE's actions directly.
     */
    public ArrayList<IAction> getActions() {
        return actions;
    }
    public void setCurrentDirectory(String absolutePath) {
        if (this.getIDEAdapter() != null) {
           this.getIDEAdapter().setCurrentDirectory(absolutePath);
        }
    }
}
