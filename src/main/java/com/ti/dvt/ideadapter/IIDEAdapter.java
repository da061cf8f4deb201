package com.ti.dvt.ideadapter;

/**
 * Each property read through IDEProperties returns -1 when it is not found, so -1 cannot be told
 * apart from a stored value of -1.
 */
public interface IIDEAdapter {
	
    /**
     * Redeclared so toString is part of the contract every adapter has to provide.
     */
    public abstract String toString();
    
    /********************************************************************
     *
     * Information about IDE's and CPU's
     *
     *********************************************************************/
	
    /*
     * Get the list of IDE's
     * 
     * @return An array of IDE objects.  An empty array is returned if there are no IDE's.
     */
    public abstract IDE[] getIDEList();
  
    /*
     * Get the list of running IDE's
     * 
     * @return An array of running IDE objects.  An empty array is returned if there are no starting running IDE's.
     */
    public abstract IDE[] getRunningIDEList();
  
    /*
     * Get the list of connections (targets) defined in an IDE
     * 
     * @param ide  The IDE object.
     * 
     * @return An array of connection objects.  An empty array is returned if there are no connections.
     */
    public abstract IDEConnection[] getConnectionList(IDE ide);
  
    /*
     * Get the list of boards defined in a connection (target)
     * 
     * @param connection  The IDE connection object.
     * 
     * @return An array of board objects.  An empty array is returned if there are no boards.
     */
    public abstract IDEBoard[] getBoardList(IDEConnection connection);
  
    /*
     * Get the list of CPU's defined on or in a board
     * 
     * @param board  The IDE board object.
     * 
     * @return An array of CPU objects.  An empty array is returned if there are no CPUs.
     */
    public abstract IDECPU[] getCPUList(IDEBoard board);
  
    /*
     * Get the selected CPU
     * 
     * @return An array of CPU objects.  The array consists of a single CPU object.  An empty array
     *         is returned if there was no CPU selected.
     */
    public abstract IDECPU[] getSelectedCPUList();

    /********************************************************************
     *
     * Creating, destroying and managing an IDE environment
     *
     *********************************************************************/

    /*
     * Create an instance of an IDE.  The CCS or ECLIPSE Java Framework must be
     * fully started before you make this call (there should be an event
     * indicating the framework has started).
     * 
     * @param  ide  The IDE object to create
     * 
     * @return A status code
     */
    public abstract int create(IDE ide);

    /*
     * Destroy the specified IDE
     * 
     * @param  ide  The IDE to destroy
     */
    public abstract void destroy(IDE ide);

    /*
     * Called to show or hide the IDE.  
     * 
     * @param ide       The IDE object
     * @param isVisible True if the IDE is be shown or hidden, false if the IDE is to be hidden
     * 
     * @return A status code
     */
    public abstract int setVisible(IDE ide, boolean isVisible);
    
    /********************************************************************
     *
     * Connecting to the IDE
     *
     *********************************************************************/

    /*
     * Connect to the IDE at the CPU level
     * 
     * @param idecpu  An IDECPU object representing the connection to be opened
     * 
     * @return The IIDECPUAdapter object for an open connection.  If any error occurs then null is returned.
     */
    public abstract IIDECPUAdapter connect(IDECPU idecpu);

    /*
     * Disconnect a previously opened connection
     * 
     * @param iidecpuAdapter  The connection to be disconnected
     */
    public abstract void disconnect(IIDECPUAdapter iidecpuAdapter);

    /********************************************************************
     *
     * External access to the IDE and it's state
     *
     *********************************************************************/

    /*
     * Get the IDE properties object
     * 
     * @return The IDE properties object
     */
    public abstract IDEProperties getProperties();

    /*
     * Get the value of the given integer IDE property
     * 
     * @param propertyName  The property name
     * 
     * @return The numeric value of the property or -1 if the property is not found
     */
    public abstract int getIntProperty(String propertyName);
    
    /*
     * Get the value of the given long IDE property
     * 
     * @param propertyName  The property name
     * 
     * @return The numeric value of the property or -1 if the property is not found
     */
    public abstract long getLongProperty(String propertyName);
    
    /*
     * Convenience method to return the fully qualified file name of the specified project file
     * 
     * @param projectName  The project name, if null the current project name is used
     * @param fileName     The name of the file
     * 
     * @return The fully qualified file name of the specified project file or null if no file found
     */
    public abstract String getProjectFile(String projectName, String fileName);
    
    /*
     * Set the default working directory.  Used in evaluate() expressions which use the source file#linenumber format.
     * If this directory is not set start ups, ide instance CCS/eclipses launch directory is used as default for 
     * relative paths.
     */
    public abstract void setCurrentDirectory(String directory);
}
