/*
 * Holds profiling settings tied either to one CPU or to one profile data file. The constructor
 * used decides which of getCPU and getProfileDataFileName is set; the other stays null. The
 * remaining settings, namely the enabled flag, analysis type and class, data source and collection
 * type, interrupt and thread awareness and a free data object, start false or null and change only
 * through their setters, which do no checking.
 */
package com.ti.dvt.ideadapter;

public class IDECPUProfileMetaData {
	private IDECPU m_cpu = null;
	private String m_profileDataFileName = null;
	private boolean m_bEnabled = false;
	private String m_analysisType = null;
	private String m_analysisTypeClass = null;
	private String m_dataSourceType = null;
	private String m_collectionType = null;
	private boolean m_bInterruptAwareness = false;
	private boolean m_bThreadAwareness = false;
	/**
	 * Untyped payload: getData returns exactly what setData stored, so callers must know what type
	 * to cast it to.
	 */
	private Object m_data = null;	
	
	/**
	 * Leaves the CPU null; only the file name identifies this record.
	 */
	public IDECPUProfileMetaData(String profileDataFileName) {
		m_profileDataFileName = profileDataFileName;
	}
	
	public IDECPUProfileMetaData(IDECPU cpu) {
		m_cpu = cpu;
	}
	
	public String getProfileDataFileName() {
		return m_profileDataFileName;
	}
	
	public IDECPU getCPU() {
		return m_cpu;		
	}
	
	public void setEnabled(boolean bEnabled) {
		m_bEnabled = bEnabled;
	}	

	public boolean getEnabled() {
		return m_bEnabled;		
	}
	
	public void setAnalysisType(String analysisType) {
		m_analysisType = analysisType;
	}	

	public String getAnalysisType() {
		 return m_analysisType;		
	}
	
	public void setAnalysisTypeClass(String analysisTypeClass) {
		m_analysisTypeClass = analysisTypeClass;
	}	

	public String getAnalysisTypeClass() {
		 return m_analysisTypeClass;		
	}	
	
	public void setDataSourceType(String dataSourceType) {
		m_dataSourceType = dataSourceType;
	}	

	public String getDataSourceType() {
		 return m_dataSourceType;		
	}	
	
	public void setCollectionType(String collectionType) {
		m_collectionType = collectionType;
	}	

	public String getCollectionType() {
		 return m_collectionType;		
	}	
	
	public void setInterruptAwareness(boolean bInterruptAwareness) {
		m_bInterruptAwareness = bInterruptAwareness;
	}	

	public boolean getInterruptAwareness() {
		 return m_bInterruptAwareness;		
	}
	
	public void setThreadAwareness(boolean bThreadAwareness) {
		m_bThreadAwareness = bThreadAwareness;	
	}	

	public boolean getThreadAwareness() {
		 return m_bThreadAwareness;	
	}
	
	public void setData(Object data) {
		m_data = data;
	}
	
	public Object getData() {
		return m_data;
	}
	
}
