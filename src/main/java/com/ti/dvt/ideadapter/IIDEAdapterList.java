package com.ti.dvt.ideadapter;

/**
 * The list returned here has one entry for each IDE instance and for each board of that instance,
 * so a selection index may point to an IDE or to an IDE/board pair.
 */
public interface IIDEAdapterList {

  /*
   * Get the list of IDE adapter objects
   * 
   * @return An array of IDE adapter objects.  There is one element in the array for each
   *  	     CCS/Eclipse instance started and for EVERY board found for this CCS/Eclipse instance
   */
  public abstract IIDEAdapter[] getIDEAdapterList();
  
  /*
   * Select a particular IDE instance
   * 
   * @return The Index of the IDE adapter object selected by default
   */
  public abstract int getIDESelection();
  
  /*
   * Remember/Persist the users IDE selection
   * 
   * @param index The index of the IDE instance rememebered
   */
  public abstract void setIDESelection(int index);
  
  /*
   * Select a particular IDE instance/Board combination
   * 
   * @return The Index of the IDE adapter object selected by default
   */
  public abstract int getIDEBoardSelection();
  
  /*
   * Remember/Persist the users IDE selection
   * 
   * @param index The index of the IDE instance rememebered
   */
  public abstract void setIDEBoardSelection(int index);
}
