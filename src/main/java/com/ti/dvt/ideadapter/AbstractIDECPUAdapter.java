/*
 * Base for a per-CPU adapter that turns target notifications into events on the IDECPU it was
 * built for. The constructor records the owning IIDEAdapter, the CPU and that CPU's IDE. Each
 * notifier then calls fireEvent on the stored IDECPU with one IIDECPUEventListener code, while
 * probe hits and text output use their own fire methods.
 */
package com.ti.dvt.ideadapter;

import java.math.BigInteger;

public abstract class AbstractIDECPUAdapter implements IIDECPUAdapter
{
	protected IIDEAdapter m_ideAdapter;
	protected IDE m_ide;
	protected IDECPU m_ideCPU;

	protected AbstractIDECPUAdapter(IIDEAdapter ideAdapter, IDECPU ideCPU)
	{
		m_ideAdapter = ideAdapter;
		// A null CPU leaves both m_ide and m_ideCPU null; the notifier methods dereference
		// m_ideCPU, so they need an adapter built with a CPU.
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

	public final void targetConnected() 
	{
		// Each target notifier below maps one callback to a single IIDECPUEventListener code on
		// the stored CPU and keeps no state here.
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_CONNECTED);
	}

	public final void targetDisconnected() 
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_DISCONNECTED);
	}

	public final void targetReset()
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_RESET);
	}

	public final void targetHalted()
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_HALTED);
	}

	public final void targetRunning()
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_RUNNING);
	}
	
	/** 
	 * Event thrown when a breakpoint hits
	 */
	public final void breakpointHit()
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_BREAKPOINT_HIT);
	}

	/** 
	 * Event thrown when a probepoint hits
	 */
	public final void probepointHit(IDECPU.IIDECPUProbeHitListener probeHitListener)
	{
		// Hands the given probe-hit listener to the CPU instead of firing a numbered event code.
		m_ideCPU.fireProbeHitEvent(probeHitListener);
	}

	public final void symbolFileLoadedEvent()
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.SYMBOLS_LOADED);
	}
	
	public final void symbolFileUnloadedEvent()
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.SYMBOLS_UNLOADED);
	}
	
	public final void targetDisconnecting()
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_DISCONNECTING);
	}
	
	/** 
	 * Event thrown when an external process manipulates the IDE's
	 * programmatic model memory.
	 */
	public final void externalMemoryChange()
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_EXT_MEMORY_CHANGE);
	}

	public final void targetFatal()
	{
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_ON_FATAL);
	}
	
	/**
	 * The address, page, access type and buffer are passed on in an IDECPU.EventSource.
	 */
	public final void memoryUpdate(BigInteger xAddress, short nPage, int rwType, int[] nBuffer)
	{
		// Packs the address, page, access type and buffer with the event code into one
		// EventSource, so listeners receive them together; the code is set in the source and also
		// passed as the first argument.
		IDECPU.EventSource eventSource = new IDECPU.EventSource();
		eventSource.event = IDECPU.IIDECPUEventListener.CPU_ON_MEMORY_UPDATE;
		eventSource.xAddress = xAddress;
		eventSource.nPage = nPage;
		eventSource.rwType = rwType;
		eventSource.nBuffer = nBuffer;
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_ON_MEMORY_UPDATE, eventSource);
	}

	public final void targetProgramLoaded() {
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_PROGRAM_LOADED);
	}

	public final void targetRestarted() {
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_RESTART);
	}

	public final void startProgramLoading() {
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_START_PROGRAM_LOADING);
	}
	/**
	 * Passes the profiling metadata along with its code.
	 */
	public final void profilingStateChange(IDECPUProfileMetaData data) {
		// Passes the metadata object as the event's data instead of building an EventSource.
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_PROFILING_STATE_CHANGE, data);
	}
	
	public final void userAccessesChanged(){
		m_ideCPU.fireEvent(IDECPU.IIDECPUEventListener.CPU_ACCESSIBILITY_CHANGE);		
	}
	public final void stdout(String sText){
		// Text output goes through its own fire method on the CPU rather than through an event
		// code.
		m_ideCPU.fireStdoutEvent(sText);
	}
}
