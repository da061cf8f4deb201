/*
 * Holds the name and code and data offsets of one symbol file loaded into the IDE. The constructor
 * sets all three values once, and the getters only read them back, since there are no setters.
 */
package com.ti.dvt.ideadapter;

import java.math.BigInteger;

/********************************************************************
 *
 * Describes a symbol file that has been loaded into the IDE 
 *
 *********************************************************************/

public class IDESymbolFile {

	private String     m_sFileName = null;
	/**
	 * Starts at zero, but the constructor always overwrites it, so this default is never seen by
	 * callers.
	 */
	private BigInteger m_xCodeOffset = BigInteger.ZERO;
	private BigInteger m_xDataOffset = BigInteger.ZERO;
	
  /********************************************************************
   *  Constructor
   *
   ********************************************************************/
  public IDESymbolFile(String sFileName, BigInteger xCodeOffset, BigInteger xDataOffset) {
  	
  	// The name is copied into a new String, so a null name throws NullPointerException here.
  	m_sFileName   = new String(sFileName);
  	// Offsets are stored as given, so a null argument replaces the zero default.
  	m_xCodeOffset = xCodeOffset;  	
  	m_xDataOffset = xDataOffset;  	
  }

  /********************************************************************
   *  Return the symbol file name
   *
   ********************************************************************/
  public String getFileName() {
  	
  	return m_sFileName;
  }

  /********************************************************************
   *  Return the code offset
   *
   ********************************************************************/  	
  public BigInteger getCodeOffset() {
  	
  	return m_xCodeOffset;
  }

  /********************************************************************
   *  Return the data offset
   *
   ********************************************************************/  	
  public BigInteger getDataOffset() {
  	
  	return m_xDataOffset;
  }

}
