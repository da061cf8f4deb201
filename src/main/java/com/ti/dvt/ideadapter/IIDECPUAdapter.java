package com.ti.dvt.ideadapter;

import java.math.BigInteger;

/**
 * Methods that return an int give a status code; the run-state values and their meaning are fixed
 * by each implementation.
 */
public interface IIDECPUAdapter {
	
	// 
	// Support for accessing the owner IDE
	//

	/*
	 * Get the IDEAdapter object that created this IDECPUAdapter object
	 * 
	 * @return The IDEAdapter object
	 */
	public abstract IIDEAdapter getIDEAdapter();	
	
	/*
	 * Get the Top-level IDE object that created this IDECPUAdapter object
	 * 
	 * @return The IDE object
	 */
	public abstract IDE getIDE();	
	
	// 
	// Support for connecting to the owner CPU
	//
	
	/*
	 * Get the IDECPU object that this IDECPUAdapter object is connected to
	 * 
	 * @return The IDECPU object
	 */
	public abstract IDECPU getIDECPU();	
	
	/*
	 * Get the parent IDECPU object that this IDECPUAdapter object is connected to
	 * In a single CPU system this will be the same as getIDECPU().
	 * In a multiple CPU system the CPU returned by getIDECPU() is a specific CPU within the chip returned
	 * by getParent().
	 * 
	 * @return The IDECPU object
	 */
	public abstract IDECPU getParent();	
	
	/*
	 * Connect to the current IDECPU object
	 * 
	 * @return A status code
	 */
	public abstract int connect();
	
	/*
	 * Disconnect from the current IDECPU object
	 * 
	 * @return A status code
	 */
	public abstract int disconnect();
	
	/*
	 * CCS IDE only. Disable background CCS <-> CCSV5 Adapter cpu refresh. Defering updates saves CPU cycles and CCS performance.
	 * 
	 * @return A status code
	 */
	public abstract int beginRefresh();

	/*
	 * CCS IDE only. Enable background CCS <-> CCSV5 Adapter CPU refresh. CCSV5 Adapter only calls this after a probepoint has hit and view callbacks are made.
	 * After views update additional views wishing to receive updates may re-enable refresh. 
	 * 
	 * @return A status code
	 */
	public abstract int endRefresh();

	/*
	 * CCS IDE Only. Disable background CCS refresh & halt CPU on breakpoint hits only. Required for granular data acquisition at cpu regular intervals.
	 *			   Threads or UIs must be responsible calling probePointEndRefresh() when finished.
	 * 
	 */
	public abstract int probePointBeginRefresh();

	/*
	 * CCS IDE Only. Enable background CCS refresh & halt CPU on external halts.
	 * 
	 */
	public abstract int probePointEndRefresh();
	
	/*
	 * Is the target connected
	 * 
	 * @return true if the target is connected
	 */
	public abstract boolean isTargetConnected();
	
	/*
	 * Is the target in the process of being connected?
	 * 
	 * @return true if the target is in the process of connecting.
	 */
	public abstract boolean isTargetConnecting();
	
	/*
	 * Connect to the target
	 * 
	 * @return A status code
	 */
	public abstract int targetConnect();
	
	/*
	 * Disconnect from the target
	 * 
	 * @return A status code
	 */
	public abstract int targetDisconnect();
	
	/*
	 * Get the current state of the target
	 * 
	 * @return The running state {RUNNING, HALTED, UNKNOWN}
	 */
	public abstract int getTargetRunningState();
	
	/*
	 * Could all of target memory/registers be read/written?
	 * 
	 * @return false if not all of memory/regs could be accessed (such as those in energy lite or low power modes)
	 */
	public abstract boolean getTargetAccessibility();
	
	// 
	// Support for controlling the owner CPU
	//

	/*
	 * Start/continue a connected target
	 * 
	 * @return A status code
	 */
	public abstract int run();
	
	/*
	 * Stop/pause/halt a currently running target
	 * 
	 * @return A status code
	 */
	public abstract int halt();
	
	/*
	 * Set a breakpoint
	 * 
	 * @param address  The address where to set the breakpoint
	 * @return A status code
	 */
	@Deprecated
	public abstract int addBreakpoint(BigInteger address);

	// 
	// Support for adding a breakpoint at a given file and line number
	//
	
	/*
	 * Set a line number breakpoint in the target 
	 * 
	 * @param filename  file-name to name of the file containing the source code
	 * @param lineNum   line-number to line number of the source-file
	 * @return A status code
	 */
	public abstract int addBreakpoint(String filename, int lineNum);
	
	/*
	 * Delete a breakpoint from a previously set address
	 * 
	 * @param address  The address to remove the breakpoint from
	 * @return A status code
	 */
	@Deprecated
	public abstract int removeBreakpoint(BigInteger address);

	// 
	// Support for removing a breakpoint at a given file and line number
	//
	
	/*
	 * Remove a line number breakpoint from the target 
	 * 
	 * @param filename  file-name to name of the file containing the source code
	 * @param lineNum   line-number to line number of the source-file
	 * @return A status code
	 */
	public abstract int removeBreakpoint(String filename, int lineNum);
	
	// 
	// Support for reading and writing target questions about the CPU
	//
	
	/*
	 * Is the CPU configuration set to use a big-endian format?
	 * 
	 * @return true for big-endian, false for little-endian 
	 */
	public abstract boolean isBigEndian();
	
	/*
	 * Get an array of addressable memory pages supported by this CPU
	 * 
	 * @return Array of memory pages
	 */
	public abstract String[] getMemoryPages();
	
	/*
	 * Get a pages word size in bits.  This is the smallest contiguous unit of access within this page.
	 * For example, many CPU's only allow 32-bit aligned word accesses of memory within their data
	 * memory area. 
	 * 
	 * @param page  Address page
	 * @return the word size in bits
	 */
	public abstract short getWordSizeInBits(short page);
	
	/*
	 * Get a pages address size in bits (# of address lines).  This indicates the addressable size of the
	 * address bus for this CPU.  It is not necessarily the same as the ADDRESS_BITS configuration property
	 * for this CPU.
	 * 
	 * @param page  Address page
	 * @return the address size in bits
	 */
	public abstract short getAddressSizeInBits(short page);
	
	/*
	 * Get a pages address size in bits.  This indicates the formal addressable unit size for this CPU, for
	 * word addressable CPU's this will be the word size, for byte addressable CPU's this will be 8-bits.
	 * It is not necessarily the same as the ADDRESS_BITS_DATA_SPACE configuration property for this CPU.
	 * It may also be different from the physical address line width of the CPU.  If this CPU can have different
	 * data spaces with different access widths, that also may be different.
	 *  
	 * @param page  Address page
	 * @return the addressable data size in bits
	 */
	public abstract short getAddressableDataSizeInBits(short page);
	
	/*
	 * Read a block of data from the target's memory
	 * 
	 * @param address   address in target to begin reading at
	 * @param page      address page to read from
	 * @param count     Number of integers to read from the target's memory and store in 'data' array
	 * @param buffer    Place the memory in this buffer
	 * @return A status code
	 */
	public abstract int readMemory(BigInteger address, short page, int count, int buffer[]);

	/*
	 * Write a block of data to the target's memory
	 * 
	 * @param address   address in target where writing will begin to
	 * @param page      address page to write to
	 * @param count     Number of integers to write to target from the 'data' byte array
	 * @param buffer    Take the memory from this buffer 'byte' array
	 * @return A status code
	 */
	 public abstract int writeMemory(BigInteger address, short page, int count, int buffer[]);
	
	// 
	// Support for loading programs and querying/getting meta data on those programs
	//

	/*
	 * Load the program pointed to by the 'file' parameter
	 *
	 * @param fullyQualifiedFileName  Name of the file to be loaded into the target
	 * @return A status code
	 */
	public abstract int loadProgram(String fullyQualifiedFileName);

	/*
	 * Get the list of the symbol files that have been loaded by this CPU instance
	 *
	 * @return An array of IDESymbolFile objects.  See IDESymbolFile for more information on each object in the array
	 */
	public abstract IDESymbolFile[] getSymbolFileList();

	/*
	 * Tells IDE to add the specified file to the list of symbols files.  If has no effect on any already loaded files.
	 *
	 * @param  fullyQualifiedFileName  IN  Fully qualified file name of symbol file to load into IDE
	 * @param  codeOffset  IN   Adds this offset to all addresses from this file during loading.
	 * @param  dataOffset  IN   Adds this offset to all data addresses from this file during loading.
	 *
	 * @return A status code
	 */
	public abstract int loadSymbols(String fullyQualifiedFileName, BigInteger codeOffset, BigInteger dataOffset);
	
	/*
	 * Returns the fully qualified file name that corresponds to the passed in debugging source file information.
	 * @param  fileName      name of source file with relative path as used in debugging symbols
	 * @param  sbLocation    SBUFFER to receive IDE location of the requested source file.
	 *                       The location string is IDE and CPU specific. 
	 *                       A zero length string is returned if the file can't be located.
	 *
	 * @return A status code
	 */
	public abstract int getSourcePathName(String fileName, StringBuffer sbLocation); 

	/*
	 * Opens the named source file in the Host IDE.  Opens the specified file in the IDE.
	 * @param    fqFileName    The fully qualified name of the file to open in the Host IDE
	 * @param    lineNum       The line number to display in the Host IDE.  A line number of -1 means no line
	 * @return A status code
	 */
	public abstract int openSourceFile(String fqFileName, long lineNum); 
	
	/*
	 * Get the value of a symbolic variable
	 * 
	 * @param name      Name of symbolic variable 
	 * @param ppValue   Value of symbolic variable requested
	 * @return A status code
	 */
	public abstract int lookupSymbolValue(String name, Long ppValue);
	
	/*
	 * Return name of the highest scoped symbol for the given location in the target's memory
	 * @param  xAddr      Address to find.
	 * @param  page       Address Page
	 * @param  psbSymname Caller allocated string buffer to receive the symbol name
	 *
	 * @return A status code
	 */
	public abstract int lookupSymbol(BigInteger xAddr, short page, StringBuffer psbSymname);
	
	/*
	 * Take an array of input strings that represent expressions and return an array of results.
	 * 
	 * @param arrExpressions      Array of input strings in the format: <source-file-name>#<line number> | <function name> | <symbolic variable value> | <register name> | <memory reference> | <binary operations>
	 * @param arrValues      Array containing pairs[register or addr, value] of attempted variable results. 'Halted' run-state only ;
	 *                       wordValue = computed 32 bit value of the left side expression
	 *                       pageValue = computed 32 bit value of the right side expression
	 * @param arrResults     Status result of each attempted expression evaluation.  If expression == -1 then not attempted.
	 * @return A status code
	 */
	public abstract int evaluate(String arrExpressions, long arrValues[], StringBuffer arrResults);

	/*
	 * Take an array of input strings that represent expressions and return an array of results.
	 * 
	 * @param arrExpressions      Array of input strings in the format: <source-file-name>#<line number> | <function name> | <symbolic variable value> | <register name> | <memory reference> | <binary operations>
	 * @param arrValues      Array containing pairs[register or addr, value] of attempted variable results. 'Halted' run-state only ;
	 *                       wordValue = computed 32 bit value of the left side expression
	 *                       pageValue = computed 32 bit value of the right side expression
	 * @param arrResults     Status result of each attempted expression evaluation.  If expression == -1 then not attempted.
	 * @param  hostBaseType  Returns the evaluated expression as a base10 unsigned value.
	 * @return A status code
	 */
	public abstract int evaluate(String arrExpressions, long arrValues[], StringBuffer arrResults, int hostBaseType);

	/*
	 * Take an array of input strings that represent expressions and return an array of results.
	 * Similar to the above method except one that returns 'value' as a pair of an
	 * arbitrarily large register (like a pair of 64bit values) and page value.
	 * For example, if a word is 64 bits and 2 such words are requested as a single value then:
	 * and whole value is retrieved in 'BigInteger value' as follows:
	 * 
     * BigInteger value1 = convertInt64ToBigInteger(values[0]);
	 * BigInteger value2 = convertInt64ToBigInteger(values[1]);
	 * BigInteger bigValue = value2.shiftLeft(64);
	 * BigInteger data = bigValue.add(value1);
	 * 
	 * @param arrExpressions      Array of input strings in the format: <source-file-name>#<line number> | <function name> | <symbolic variable value> | <register name> | <memory reference> | <binary operations>
	 * @param arrValues      wordValue = computed 64 bit value of the left side expression
	 *                       pageValue = computed 64 bit value of the right side expression
	 * @param arrResults     Status result of each attempted expression evaluation.  If expression == -1 then not attempted.
	 * @return A status code
	 */
	public abstract int evaluate2(String arrExpressions, BigInteger arrValues[], StringBuffer arrResults);
	
	/*
	 * Take an array of input strings that represent expressions and return an array of results.
	 * Similar to the above method except one that returns 'value' as a pair of an
	 * arbitrarily large register (like a pair of 64bit values) and page value.
	 * For example, if a word is 64 bits and 2 such words are requested as a single value then:
	 * and whole value is retrived in 'BigInteger value' as follows:
	 * 
     * BigInteger value1 = convertInt64ToBigInteger(values[0]);
	 * BigInteger value2 = convertInt64ToBigInteger(values[1]);
	 * BigInteger bigValue = value2.shiftLeft(64);
	 * BigInteger data = bigValue.add(value1);
	 * 
	 * @param arrExpressions      Array of input strings in the format: <source-file-name>#<line number> | <function name> | <symbolic variable value> | <register name> | <memory reference> | <binary operations>
	 * @param arrValues      wordValue = computed 64 bit value of the left side expression
	 *                       pageValue = computed 64 bit value of the right side expression
	 * @param arrResults     Status result of each attempted expression evaluation.  If expression == -1 then not attempted.
	 * @return A status code
	 */
	public abstract int evaluate2(String arrExpressions, BigInteger arrValues[], StringBuffer arrResults, int hostBaseType);
	
	// 
	// Support for stack trace and call stack
	//
	
	/*
	 * Return the current target call stack. This call should be made only when the target is halted.
	 * 
	 * @return The call stack object.
	 */
	public abstract IDECallStack getCallStack();

	/*
	 * Create a register context object
	 * 
	 * @return The register context
	 */
	public abstract IDECallStack.IIDERegisterContext createRegisterContext();
	
	/*
	 * Return a stack trace of the current target.  This call should be made only when the target is halted.
	 * 
	 * @return The stack trace as an XML string
	 */
	public abstract String getStackTrace();
	
	/*
	 * Return a stack trace of the current target.  This call should be made only when the target is halted.
	 * 
	 * @return The stack trace as an XML string
	 */
	public abstract String getStackTrace(IDECallStack.IIDERegisterContext registerContext);

	/*
	 * Compares the current stack memory window with the previous stack memory
	 * window and returns information about new frames found in the current window. 
	 * A new stack frame is detected when a 'call' instruction is found.
	 * 
	 * @param  baseAddress        Corresponds to the current value of SP.
	 * @param  length             Indicates the number of addresses on the stack to save for the current state.
	 * @param  page               Address page to read
	 * @param  frameSizeOnly      Indicates that only the size of the collect information is wanted. Result does not include collected information.
	 *
	 * @return A status code
	 */
	public abstract String analyzeStackMemory(BigInteger baseAddress, int length, int page, boolean frameSizeOnly);
	
	// 
	// IDECPU refresh methods
	//
  
	public abstract void targetConnected();
  
	/**
	 * The methods from here on are notifications that announce target events to the adapter;
	 * calling them does not change the target.
	 */
	public abstract void targetDisconnected();
  
	/**
	 * Called when the target is reset.
	 */
	public abstract void targetReset();
  
	/**
	 * Called when the target halts; getCallStack and getStackTrace should only be used once the
	 * target is halted.
	 */
	public abstract void targetHalted();
  
	/**
	 * Called when the target starts running.
	 */
	public abstract void targetRunning();
  
	/**
	 * Called when a breakpoint is hit.
	 */
	public abstract void breakpointHit();
  
	/**
	 * Called after a symbol file is loaded; getSymbolFileList can change after this.
	 */
	public abstract void symbolFileLoadedEvent();
  
	/**
	 * Called after a symbol file is unloaded.
	 */
	public abstract void symbolFileUnloadedEvent();
  
	/**
	 * Called while the target is disconnecting, before targetDisconnected.
	 */
	public abstract void targetDisconnecting();
  
	/**
	 * Called when target memory is changed from outside this adapter.
	 */
	public abstract void externalMemoryChange();
  
	/**
	 * Called when the target reports a fatal error.
	 */
	public abstract void targetFatal();
  
	/**
	 * Passes length words that start at currAddr on the given page, read into buffer.
	 */
	public abstract void memoryUpdate(BigInteger currAddr, short page, int length, int[] buffer);
  
	/**
	 * Called once a program has been loaded onto the target.
	 */
	public abstract void targetProgramLoaded();
  
	/**
	 * Called when the target program restarts.
	 */
	public abstract void targetRestarted();
  
	/**
	 * Called before a program load starts; targetProgramLoaded follows when the load is done.
	 */
	public abstract void startProgramLoading();

	/**
	 * Passes the new profiling state as a metadata object.
	 */
	public abstract void profilingStateChange(IDECPUProfileMetaData metaData);
	
	/**
	 * Called when the user's access rights to target resources change.
	 */
	public abstract void userAccessesChanged();
	
	/**
	 * Delivers program output text; enableStdoutEvent turns this delivery on or off.
	 */
	public abstract void stdout(String buffer);
	
	/**
	 * Turns stdout event delivery on when enable is true and off when it is false.
	 */
	public abstract void enableStdoutEvent(boolean enable);
	
	/**
	 * Called when any probepoint hits occur.
	 */
	public abstract void probepointHit(IDECPU.IIDECPUProbeHitListener handler);
	
	/*
	 * Called by a view implementing IDECPU.IIDECPUProbeHitListener to register itself to the CCSV5 Adapter. This allows CCSV5 Adapter
	 * to call back the view when capable of refresh.
	 * 
	 * @param viewName  A unique view name in the project context. View cpu throttling data is retained in the order received.
	 * @param handler  An IDECPU.IIDECPUProbeHitListener handler. This may be removed when not or no longer needed for refresh
	 */
	public abstract void registerView(String viewName, IDECPU.IIDECPUProbeHitListener handler);
	
	/*
	 * Unregister a view from requiring CPU refresh callbacks
	 * 
	 * @param viewName  The name of the view to remove from the callback list
	 *                   
	 */
	public abstract void deRegisterView(String viewName);
	
	/*
	 * Toggle whether a CPU should halt when it performs a refresh
	 * 
	 * @param viewName  A unique view name in the project context. View Probepoint provides live CPU data such as PC, memory etc
	 * @param halt  Stop CPU on or make CPU continue on probe hits  
	 */
	public abstract void setHaltOnRefresh(String viewName, boolean halt);

}
