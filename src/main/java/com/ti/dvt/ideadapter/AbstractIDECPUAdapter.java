package com.ti.dvt.ideadapter;

import java.math.BigInteger;

public abstract class AbstractIDECPUAdapter implements IIDECPUAdapter
{
	protected IIDEAdapter m_ideAdapter;
	protected IDE m_ide;
	protected IDECPU m_ideCPU;

	/**
	 * A null ideCPU leaves m_ide null; the event methods below then fail, as they all go through
	 * m_ideCPU.
	 */
	protected AbstractIDECPUAdapter(IIDEAdapter ideAdapter, IDECPU ideCPU)
	{
		m_ideAdapter = ideAdapter;
		if (ideCPU != null) {
			m_ide = ideCPU.getIDE();
		}
		else {
			m_ide = null;
		}
		m_ideCPU = ideCPU;
	}
	
	/**
	 * @see com.ti.dvt.ideadapter.IIDECPUAdapter#getIDEAdapter()
	 */
	public final IIDEAdapter getIDEAdapter()
	{
		return m_ideAdapter;
	}
	
	public final IDE getIDE()
	{
		return m_ide;
	}

	public final IDECPU getIDECPU()
	{
		return m_ideCPU;
	}

	/**
	 * Each event method forwards a fixed event code to m_ideCPU; listeners there tell events apart
	 * only by these numbers, so a code must not be changed without changing its receivers.
	 */
	public final void targetConnected() 
	{
		m_ideCPU.fireEvent(5);
	}

	public final void targetDisconnected() 
	{
		m_ideCPU.fireEvent(6);
	}

	public final void targetReset()
	{
		m_ideCPU.fireEvent(7);
	}

	public final void targetHalted()
	{
		m_ideCPU.fireEvent(2);
	}

	public final void targetRunning()
	{
		m_ideCPU.fireEvent(3);
	}
	
	/** 
	 * Event thrown when a breakpoint hits
	 */
	public final void breakpointHit()
	{
		m_ideCPU.fireEvent(4);
	}

	/** 
	 * Event thrown when a probepoint hits
	 */
	public final void probepointHit(IDECPU.IIDECPUProbeHitListener probeHitListener)
	{
		m_ideCPU.fireProbeHitEvent(probeHitListener);
	}

	public final void symbolFileLoadedEvent()
	{
		m_ideCPU.fireEvent(0);
	}
	
	public final void symbolFileUnloadedEvent()
	{
		m_ideCPU.fireEvent(1);
	}
	
	public final void targetDisconnecting()
	{
		m_ideCPU.fireEvent(11);
	}
	
	/** 
	 * Event thrown when an external process manipulates the IDE's
	 * programmatic model memory.
	 */
	public final void externalMemoryChange()
	{
		m_ideCPU.fireEvent(13);
	}

	public final void targetFatal()
	{
		m_ideCPU.fireEvent(14);
	}
	
	/**
	 * The address, page, access type and buffer are passed on in an IDECPU.EventSource.
	 */
	public final void memoryUpdate(BigInteger xAddress, short nPage, int rwType, int[] nBuffer)
	{
		IDECPU.EventSource eventSource = new IDECPU.EventSource();
		eventSource.event = 12;
		eventSource.xAddress = xAddress;
		eventSource.nPage = nPage;
		eventSource.rwType = rwType;
		eventSource.nBuffer = nBuffer;
		m_ideCPU.fireEvent(12, eventSource);
	}

	public final void targetProgramLoaded() {
		m_ideCPU.fireEvent(8);
	}

	public final void targetRestarted() {
		m_ideCPU.fireEvent(9);
	}

	public final void startProgramLoading() {
		m_ideCPU.fireEvent(10);
	}
	/**
	 * Passes the profiling metadata along with its code.
	 */
	public final void profilingStateChange(IDECPUProfileMetaData data) {
		m_ideCPU.fireEvent(15, data);
	}
	
	public final void userAccessesChanged(){
		m_ideCPU.fireEvent(16);		
	}
	public final void stdout(String sText){
		m_ideCPU.fireStdoutEvent(sText);
	}
}
