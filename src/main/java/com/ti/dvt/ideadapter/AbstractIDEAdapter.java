/*
 * Keeps one open session per IDE that its CPU connections share. connect() opens the IDE through
 * its reference count, calls create() only on the first open, then builds, connects and records a
 * CPU adapter. disconnect() reverses these steps, and close() calls destroy() once the last
 * reference is released.
 */
package com.ti.dvt.ideadapter;

import java.util.ArrayList;

public abstract class AbstractIDEAdapter implements IIDEAdapter
{
	protected ArrayList<IDE> m_ideList = new ArrayList<IDE>();
	protected java.util.HashMap<IDECPU, IIDECPUAdapter> m_ideCPUList = new java.util.HashMap<IDECPU, IIDECPUAdapter>();

	/** 
 	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable
	{
		// Each disconnect() removes its own entry from the map, so this loop ends once every
		// adapter is gone.
		while (m_ideCPUList.size() > 0) {
			disconnect(m_ideCPUList.values().iterator().next());
		}
		
		IDE ide = null;
		while ((m_ideList.size() > 0) && ((ide = m_ideList.remove(0)) != null)) {
			destroy(ide);
		}
		
		super.finalize();
	}

	protected boolean open(IDE ide)
	{
		if (ide.open()) {
			int nRet = create(ide);
			if (nRet == 0) {
				m_ideList.add(ide);
				
				return true;
			}
			
			// Undoes the reference taken by open() when create() returns a nonzero result.
			ide.close();

			return false;
		}
		
		// The IDE was already open: ide.open() returned false because the count was above zero, so
		// create() is skipped and the added reference still counts as success.
		return true;
	}

	protected void close(IDE ide)
	{
		if (ide.close()) {
			m_ideList.remove(ide);

			destroy(ide);

			ide = null;
		}
	}

	/**
	 * @see com.ti.dvt.ideadapter.IIDEAdapter#connect(com.ti.dvt.ideadapter.IDECPU)
	 */
	public final IIDECPUAdapter connect(IDECPU ideCPU)
	{
		IIDECPUAdapter ideCPUAdapter = null;
		IDECPU[] aIDECPU = ideCPU.getIDEBoard().getCPUList();
		
		for (int i = 0; i < aIDECPU.length; i++) {
			if (
				ideCPU.getIDEBoard().toString().equals(aIDECPU[i].getIDEBoard().toString()) &&
				ideCPU.getCPU().equals(aIDECPU[i].getCPU())
			   ) {
				if (!open(ideCPU.getIDE())) {
					return null;
				}
				if ((ideCPUAdapter = createIDECPUAdapter(ideCPU)) != null) {
					ideCPUAdapter.connect(); 				// Always connect() the cpu adapter
					m_ideCPUList.put(ideCPU, ideCPUAdapter);
				}
				
				break;
			}
		}
		
		return ideCPUAdapter;
	}

	protected abstract IIDECPUAdapter createIDECPUAdapter(IDECPU ideCPU);
	
	
	public final void disconnect(IIDECPUAdapter ideCPUAdapter)
	{
		if (ideCPUAdapter == null) return;
		
		IDECPU ideCPU = ideCPUAdapter.getIDECPU();
		IDE ide = ideCPU.getIDE();
		
		ideCPUAdapter.disconnect();
		
		m_ideCPUList.remove(ideCPU);
						
		close(ide);
	}
}
