/*
 * Represents one CPU on a board and forwards debug operations (refresh, run and halt, breakpoints,
 * memory, symbols, expression evaluation, call stack) to a CPU adapter obtained from the IDE's
 * adapter. The CPU registers itself for IDE events when it is built. The IDE's CONNECTED event
 * attaches the adapter, and DISCONNECTED tears everything down through dispose. Each forwarding
 * method first checks isAdapterConnected and otherwise returns a fallback such as -1, false, null
 * or an empty array. Separately, the CPU keeps its own listener list for CPU events and stdout
 * text, which fireEvent dispatches by listener type and by the sign of the event code.
 */
package com.ti.dvt.ideadapter;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.EventListener;
import java.util.Vector;

public final class IDECPU implements IDE.IIDEEventListener, Serializable {

  private static final long serialVersionUID = -7622285509472941145L;
  public static final int DSP = 0x140;
  public static final int ARM = 0x1d6;
  /**
   * Target kinds; the constructor stores nCPUType as given, with no check against these values.
   */
  public static final int TYPE_EMULATOR = 0;
  public static final int TYPE_SIMULATOR = 1;
  public static final int TYPE_DSK = 2;
  public static final int TYPE_MODEL = 3;
  public static final int TYPE_NON_DEBUG = 4;
  public static final int TYPE_ROUTER = 5;
  /**
   * Running-state codes from getTargetRunningState. TARGET_UNKNOWN equals the -1 returned when no
   * adapter is connected, and isTargetSuspended tests only for TARGET_HALTED.
   */
  public static final int TARGET_UNKNOWN = -1;
  public static final int TARGET_HALTED = 0;
  public static final int TARGET_RUNNING = 1;
  public static final int TARGET_FREE_RUNNING = 2;
  public static final int TARGET_NO_POWER = 3;
  public static final int TARGET_CABLE_BREAK = 4;
  public static final int TARGET_NO_CLOCK = 5;
  public static final int TARGET_LOW_POWER_RUNNING = 6;
  public static final int TARGET_HELD_IN_RESET = 7;
  private IDEBoard m_ideBoard = null;
  private IIDECPUAdapter m_ideCPUAdapter = null;
  private String m_sCPU = null;
  private int m_nCPUFamily = 0;
  private int m_nCPUSubFamily = 0;
  private int m_nCPURevision = 0;
  private int m_nCPUType = 0;
  private int m_nCPUNumber = 0;
  public static final int BYTES = 0;
  public static final int SHORTS = 1;
  public static final int WORDS = 2;

  /**
   * Plain mutable holder that groups an event code with the same address, page, access type and
   * buffer that readMemory and writeMemory take.
   */
  public static class EventSource {

    public int event;
    public BigInteger xAddress;
    public short nPage;
    public int rwType;
    public int[] nBuffer;
  }

  /**
   * Copies the CPU name and numeric identity, then registers with the IDE reached through board
   * and connection so that onIDEEvent receives CONNECTED and DISCONNECTED. If any link in that
   * chain is null, no listener is registered and this CPU gets no IDE events.
   */
  public IDECPU(final IDEBoard ideBoard,
                final String sCPU,
                final int nCPUFamily,
                final int nCPUSubFamily,
                final int nCPURevision,
                final int nCPUType,
                final int nCPUNumber) {
    m_ideBoard = ideBoard;
    // The adapter starts null and is attached later by adapterConnect on the IDE's CONNECTED event,
    // so every forwarding method must check isAdapterConnected first.
    m_ideCPUAdapter = null;
    if (sCPU != null) {
      m_sCPU = new String(sCPU);
    }
    m_nCPUFamily = nCPUFamily;
    m_nCPUSubFamily = nCPUSubFamily;
    m_nCPURevision = nCPURevision;
    m_nCPUType = nCPUType;
    m_nCPUNumber = nCPUNumber;
    if (m_ideBoard != null && m_ideBoard.getIDEConnection() != null
            && m_ideBoard.getIDEConnection().getIDE() != null) {
      m_ideBoard.getIDEConnection().getIDE().addEventListener(this);
    }
  }

  /**
   * Lets garbage collection run the same teardown as an IDE DISCONNECTED event.
   */
  @Override
  protected void finalize() {
    this.dispose();
  }

  /**
   * Undoes what the constructor and adapterConnect set up: it stops IDE events, releases the
   * adapter (which fires CPU_REMOVED), drops all CPU listeners and clears the manager's current
   * board and CPU if they point here.
   */
  protected void dispose() {
    // cleanup
    if (m_ideBoard != null && m_ideBoard.getIDEConnection() != null
            && m_ideBoard.getIDEConnection().getIDE() != null) {
      m_ideBoard.getIDEConnection().getIDE().removeEventListener(this);
    }
    this.adapterDisconnect();
    m_eventListeners.clear();
    // Reset together with the listener list so the count matches the now empty list; a later
    // stdout listener then enables adapter stdout again.
    stdoutEventListeners = 0;
    if (IDEAdapterManager.getCurrentIDEBoard() == m_ideBoard) {
      IDEAdapterManager.setCurrentIDEBoard(null);
    }
    if (IDEAdapterManager.getCurrentIDECPU() == this) {
      IDEAdapterManager.setCurrentIDECPU(null);
    }
    try {
      super.finalize();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Prefixes the board's text and a slash when that text is non-empty. For example, board "B1" and
   * CPU "C0" give "B1/C0". This string is also the data sent with CPU_ADDED and CPU_REMOVED.
   */
  @Override
  public String toString() {
    String sCPU = null;
    if (m_ideBoard != null && m_ideBoard.toString() != null
            && m_ideBoard.toString().length() > 0) {
      sCPU = new String(m_ideBoard.toString() + "/" + m_sCPU);
    } else {
      sCPU = new String(m_sCPU);
    }
    return sCPU;
  }

  public String getCPU() {
    return m_sCPU;
  }

  /**
   * Returns null when the board or its connection is missing; isAdapterConnected relies on that to
   * report false.
   */
  public IDE getIDE() {
    if (m_ideBoard != null && m_ideBoard.getIDEConnection() != null) {
      return m_ideBoard.getIDEConnection().getIDE();
    }
    return null;
  }

  public IDEBoard getIDEBoard() {
    return m_ideBoard;
  }

  public IDECPU getParent() {
    if (this.isAdapterConnected() == true) {
      return getIDECPUAdapter().getParent();
    }
    return null;
  }

  public int getCPUFamily() {
    return m_nCPUFamily;
  }

  public int getCPUSubFamily() {
    return m_nCPUSubFamily;
  }

  public int getCPURevision() {
    return m_nCPURevision;
  }

  public int getCPUType() {
    return m_nCPUType;
  }

  public int getCPUNumber() {
    return m_nCPUNumber;
  }

  public IIDECPUAdapter getIDECPUAdapter() {
    return m_ideCPUAdapter;
  }

  /**
   * All three checks must pass: an IDE is reachable, it reports connected, and an adapter is
   * attached. So once the IDE drops its connection, the forwarding methods return their fallbacks
   * even before DISCONNECTED has released the adapter.
   */
  protected boolean isAdapterConnected() {
    if (this.getIDE() == null) {
      return false;
    }
    if (this.getIDE().isConnected() == false) {
      return false;
    }
    return this.getIDECPUAdapter() != null;
  }

  /**
   * Connects at most once; the IDE event CPU_ADDED carrying this CPU's display name is fired only if
   * the adapter actually returned one.
   */
  protected void adapterConnect() {
    if (m_ideCPUAdapter == null) {
      // If connect returns null, the field stays null, so a later CONNECTED event tries again.
      m_ideCPUAdapter = this.getIDE().getIDEAdapter().connect(this);
      if (m_ideCPUAdapter != null) {
        if (stdoutEventListeners > 0) {
          m_ideCPUAdapter.enableStdoutEvent(true);
        }
        // notify that the CPU adapter is connected
        this.getIDE().fireEvent(IDE.IIDEEventListener.CPU_ADDED,
                                this.toString());
      }
    }
  }

  /**
   * Fires CPU_REMOVED before disconnecting so listeners still see the adapter. Assumes getIDE is
   * non-null whenever an adapter is held.
   */
  protected void adapterDisconnect() {
    if (this.getIDECPUAdapter() != null) {
      // notify that the CPU adapter is disconnected
      this.getIDE().fireEvent(IDE.IIDEEventListener.CPU_REMOVED,
                              this.toString());
      // Asks the adapter that created this CPU adapter to release it, then clears the field so
      // isAdapterConnected turns false and a later adapterConnect can attach again.
      m_ideCPUAdapter.getIDEAdapter().disconnect(m_ideCPUAdapter);
      m_ideCPUAdapter = null;
    }
  }

  /**
   * The forwarding methods from here on share one pattern: call the adapter only when
   * isAdapterConnected is true, otherwise return a fallback, which is -1 for int status codes.
   */
  public int beginRefresh() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().beginRefresh();
    }
    return -1;
  }

  public int endRefresh() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().endRefresh();
    }
    return -1;
  }

  public int probePointBeginRefresh() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().probePointBeginRefresh();
    }
    return -1;
  }

  public int probePointEndRefresh() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().probePointEndRefresh();
    }
    return -1;
  }

  public boolean isTargetConnected() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().isTargetConnected();
    }
    return false;
  }

  public boolean isTargetConnecting() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().isTargetConnecting();
    }
    return false;
  }

  public int targetConnect() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().targetConnect();
    }
    return -1;
  }

  public int targetDisconnect() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().targetDisconnect();
    }
    return -1;
  }

  /**
   * Only TARGET_HALTED counts. With no adapter the state is -1 (TARGET_UNKNOWN), so this returns
   * false, as do states such as TARGET_NO_POWER or TARGET_HELD_IN_RESET.
   */
  public boolean isTargetSuspended() {
    return getTargetRunningState() == TARGET_HALTED;
  }

  public boolean isBigEndian() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().isBigEndian();
    }
    return false;
  }

  public boolean isTargetAccessible() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().getTargetAccessibility();
    }
    return false;
  }
  
  public int getTargetRunningState() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().getTargetRunningState();
    }
    return -1;
  }

  public int run() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().run();
    }
    return -1;
  }

  public int halt() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().halt();
    }
    return -1;
  }

  /**
   * Address-based form; the file-and-line overload below is the undeprecated way to set a
   * breakpoint.
   */
  @Deprecated
  public int addBreakpoint(final BigInteger xAddress) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().addBreakpoint(xAddress);
    }
    return -1;
  }

  public int addBreakpoint(final String sFilename, final int nLineNumber) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().addBreakpoint(sFilename, nLineNumber);
    }
    return -1;
  }

  @Deprecated
  public int removeBreakpoint(final BigInteger xAddress) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().removeBreakpoint(xAddress);
    }
    return -1;
  }

  public int removeBreakpoint(final String sFilename, final int nLineNumber) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().removeBreakpoint(sFilename, nLineNumber);
    }
    return -1;
  }

  /**
   * Falls back to null, unlike getSymbolFileList's empty array, so callers must null-check.
   */
  public String[] getMemoryPages() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().getMemoryPages();
    }
    return null;
  }

  /**
   * The fallback is -1 narrowed to short, shared by the three size queries.
   */
  public short getWordSizeInBits(final short nPage) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().getWordSizeInBits(nPage);
    }
    return -1;
  }

  public short getAddressSizeInBits(final short nPage) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().getAddressSizeInBits(nPage);
    }
    return -1;
  }

  public short getAddressableDataSizeInBits(final short nPage) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().getAddressableDataSizeInBits(nPage);
    }
    return -1;
  }

  /**
   * Turns the long's 64 bits into an unsigned BigInteger. The loop writes bytes big-endian,
   * putting the least significant byte at index 7, and signum 1 keeps a set top bit from making
   * the result negative. For example, 0x1000L gives 4096, and -1L gives eight 0xFF bytes, which is
   * 18446744073709551615.
   */
  private static BigInteger toBigInt(final long val) {
    byte[] bytes = new byte[8];
    long value = val;
    for (int i = 7; i >= 0; i--) {
      bytes[i] = (byte) (value & 0x00FF);
      value >>= 8;
    }
    return new BigInteger(1, bytes);
  }

  /**
   * The long overloads convert through toBigInt, so a negative long reaches the adapter as a large
   * unsigned address rather than a negative one.
   */
  @Deprecated
  public int readMemory(final long nAddress,
          final short nPage,
          final int rwType,
          final int[] nBuffer) {
    return readMemory(toBigInt(nAddress), nPage, rwType, nBuffer);
  }

  /**
   * The caller's buffer goes straight to the adapter; with no adapter it is left untouched and -1
   * is returned.
   */
  public int readMemory(final BigInteger xAddress,
          final short nPage,
          final int rwType,
          final int[] nBuffer) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().readMemory(xAddress,
                                                nPage,
                                                rwType,
                                                nBuffer);
    }
    return -1;
  }

  @Deprecated
  public int writeMemory(final long nAddress,
          final short nPage,
          final int rwType,
          final int[] nBuffer) {
    return writeMemory(toBigInt(nAddress), nPage, rwType, nBuffer);
  }

  public int writeMemory(final BigInteger xAddress,
          final short nPage,
          final int rwType,
          final int[] nBuffer) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().writeMemory(xAddress,
                                                 nPage,
                                                 rwType,
                                                 nBuffer);
    }
    return -1;
  }

  public int loadProgram(final String sFilename) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().loadProgram(sFilename);
    }
    return -1;
  }

  @Deprecated
  public int loadSymbols(final String sFilename,
          final long nCodeStart,
          final long nDataStart) {
    return loadSymbols(sFilename, toBigInt(nCodeStart), toBigInt(nDataStart));
  }

  public int loadSymbols(final String sFilename,
          final BigInteger xCodeStart,
          final BigInteger xDataStart) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().loadSymbols(sFilename,
                                                 xCodeStart,
                                                 xDataStart);
    }
    return -1;
  }

  /**
   * Falls back to an empty array rather than null, so callers can loop over the result directly.
   */
  public IDESymbolFile[] getSymbolFileList() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().getSymbolFileList();
    }
    return new IDESymbolFile[0];
  }

  /**
   * The path comes back through the caller's StringBuffer; on the -1 fallback that buffer is not
   * touched.
   */
  public int getSourcePathName(final String sSourceFileName,
          final StringBuffer sSourcePathName) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().getSourcePathName(sSourceFileName,
                                                       sSourcePathName);
    }
    return -1;
  }

  public int openSourceFile(final String sSourceFileName,
          final long nLineNumber) {
    if (this.isAdapterConnected() == true) {
      // Calls setVisible(true) on the IDE before opening the file, and only when an adapter is
      // attached.
      this.getIDE().setVisible(true);
      return this.getIDECPUAdapter().openSourceFile(sSourceFileName,
                                                    nLineNumber);
    }
    return -1;
  }

  public int lookupSymbolValue(final String sSymbol, final Long nValue) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().lookupSymbolValue(sSymbol, nValue);
    }
    return -1;
  }

  @Deprecated
  public int lookupSymbol(final long nAddress,
          final short nPage,
          final StringBuffer sSymbol) {
    return lookupSymbol(toBigInt(nAddress), nPage, sSymbol);
  }

  public int lookupSymbol(final BigInteger xAddress,
          final short nPage,
          final StringBuffer sSymbol) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().lookupSymbol(xAddress, nPage, sSymbol);
    }
    return -1;
  }

  /**
   * The numeric result comes back in the caller's long array and the symbolic text in the
   * StringBuffer. evaluate2 does the same with a BigInteger array, and the four-argument forms
   * also pass a timeout.
   */
  public int evaluate(final String sExpression,
          final long[] nResult,
          final StringBuffer sSymbolResult) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().evaluate(sExpression,
                                              nResult,
                                              sSymbolResult);
    }
    return -1;
  }

  public int evaluate(final String sExpression,
          final long[] nResult,
          final StringBuffer sSymbolResult,
          final int timeOut) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().evaluate(sExpression,
                                              nResult,
                                              sSymbolResult,
                                              timeOut);
    }
    return -1;
  }

  public int evaluate2(final String sExpression,
          final BigInteger[] xResult,
          final StringBuffer sSymbolResult) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().evaluate2(sExpression,
                                               xResult,
                                               sSymbolResult);
    }
    return -1;
  }

  public int evaluate2(final String sExpression,
          final BigInteger[] xResult,
          final StringBuffer sSymbolResult,
          final int timeOut) {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().evaluate2(sExpression,
                                               xResult,
                                               sSymbolResult,
                                               timeOut);
    }
    return -1;
  }

  /**
   * Returns null, not an empty stack, when no adapter is attached.
   */
  public IDECallStack getCallStack() {
    if (this.isAdapterConnected() == true) {
      return this.getIDECPUAdapter().getCallStack();
    }
    return null;
  }

  /**
   * CONNECTED attaches the adapter, DISCONNECTED disposes this CPU; any other IDE event is ignored.
   */
  @Override
  public void onIDEEvent(final int event, final String data) {
    switch (event) {
      case IDE.IIDEEventListener.CONNECTED:
      {
        this.adapterConnect();
        break;
      }
      case IDE.IIDEEventListener.DISCONNECTED:
      {
        this.dispose();
        break;
      }
      default:
      {
        break;
      }
    }
  }

  // event listener logic
  public interface IIDECPUStdoutListener extends EventListener {

    /**
     * Receives text given to fireStdoutEvent; fireEvent calls this only for negative event codes.
     */
    public void onIDECPUStdout(String stdout);
  };

  /**
   * Handed to the adapter through registerView and called back through fireProbeHitEvent.
   */
  public interface IIDECPUProbeHitListener extends EventListener {
    public void onIDECPUProbeHit();
  }  

  /**
   * Receives the data object with each event. Being a non-static inner class, it is created
   * through an IDECPU instance. Its one-argument method forwards with null data.
   */
  public abstract class IDECPUEventListener2 implements
          IIDECPUEventListener {

    public void onIDECPUEvent(final int event) {
      onIDECPUEvent(event, null);
    }

    public abstract void onIDECPUEvent(final int event, final Object data);
  }
  /**
   * add, remove and the end of fireEvent replace this reference with an edited clone instead of
   * changing the Vector; dispose is the one place that clears it in place.
   */
  private Vector<EventListener> m_eventListeners = new Vector<EventListener>();
  /**
   * Set from the start of fireEvent until its cleanup block; while it is true, removeEventListener
   * queues instead of editing the list.
   */
  private boolean eventFiring = false;
  /**
   * Listeners removed during a fire; fireEvent skips them for the rest of that fire and removes
   * them afterwards.
   */
  private Vector<EventListener> eventListenersToRemove = new Vector<EventListener>();
  /**
   * Number of stdout listeners added and not yet removed. Adapter stdout events are switched on
   * when it goes from 0 to 1 and off when it returns to 0.
   */
  private int stdoutEventListeners = 0;

  public synchronized void addEventListener(
          final IIDECPUEventListener listener) {
    addEventListener((EventListener) listener);

  }

  /**
   * Null listeners are ignored. A stdout listener added before the adapter is connected is counted,
   * and adapterConnect enables the adapter's stdout events then.
   */
  @SuppressWarnings("unchecked")
  public synchronized void addEventListener(final EventListener listener) {
    if (listener == null) {
      return;
    }
    // Duplicates are not checked. Adding the same listener twice lists it twice, notifies it twice
    // per fire and counts a stdout listener twice.
    @SuppressWarnings("rawtypes")
	Vector eventListeners = (Vector) m_eventListeners.clone();
    eventListeners.add(listener);
    m_eventListeners = eventListeners;
    // The post-increment compares the old count, so only the first stdout listener enables events:
    // a second one sees 1 and skips.
    if (listener instanceof IIDECPUStdoutListener) {
      // if this is the first stdout listener, enable event generation in
      // adapter
      if (stdoutEventListeners++ == 0 && m_ideCPUAdapter != null) {
        m_ideCPUAdapter.enableStdoutEvent(true);
      }
    }
  }

  public synchronized void removeEventListener(
          final IIDECPUEventListener listener) {
    removeEventListener((EventListener) listener);
  }

  /**
   * Removing during a fire defers the list change to the end of fireEvent; the stdout count is
   * still decremented at once, and only for a listed stdout listener not already queued.
   */
  @SuppressWarnings("unchecked")
  public synchronized void removeEventListener(final EventListener listener) {
    // The pre-decrement disables adapter stdout only when the last counted stdout listener goes (1
    // to 0); the contains checks keep unknown or already-queued listeners from driving the count
    // negative.
    if (listener instanceof IIDECPUStdoutListener && m_eventListeners.contains(listener)
            && !eventListenersToRemove.contains(listener)) {
      // if this is the last stdout listener, disable event generation in
      // adapter
      if (--stdoutEventListeners == 0 && m_ideCPUAdapter != null) {
        m_ideCPUAdapter.enableStdoutEvent(false);
      }
    }
    if (!eventFiring) {
      @SuppressWarnings("rawtypes")
	Vector eventListeners = (Vector) m_eventListeners.clone();
      // Vector.remove drops only the first occurrence, so a listener added twice must be removed
      // twice.
      eventListeners.remove(listener);
      m_eventListeners = eventListeners;
    } else {
      eventListenersToRemove.add(listener);
    }
  }

  protected void fireEvent(final int event) {
    fireEvent(event, null);
  }

  /**
   * -1 is the stdout marker: fireEvent sends negative codes only to stdout listeners and
   * non-negative codes only to CPU event listeners.
   */
  protected void fireStdoutEvent(final String data) {
    fireEvent(-1, data);
  }

  @SuppressWarnings({
    "unchecked",
    "rawtypes"
  })
  protected void fireEvent(final int event, final Object data) {
    // The loop walks the list as it was when the fire began; add and remove swap in a copy, so
    // another thread's change cannot shift it.
    eventFiring = true;
    Vector eventListeners = m_eventListeners;
    for (int i = 0; i < eventListeners.size(); i++) {
      Object listener = eventListeners.get(i);
      // A listener queued for removal earlier in this same fire gets no further calls.
      if (!eventListenersToRemove.contains(listener)) {
        try {
          // IDECPUEventListener2 is tested first because it also implements IIDECPUEventListener.
          // Taking the second branch would call its one-argument form and lose the data. A
          // listener implementing both event and stdout interfaces still gets the right call,
          // since the sign of the code picks the branch.
          if (listener instanceof IDECPUEventListener2 && event >= 0) {
            ((IDECPUEventListener2) listener).onIDECPUEvent(event, data);
          } else if (listener instanceof IIDECPUEventListener && event >= 0) {
            ((IIDECPUEventListener) listener).onIDECPUEvent(event);
          } else if (listener instanceof IIDECPUStdoutListener && event < 0) {
            ((IIDECPUStdoutListener) listener).onIDECPUStdout((String) data);
          }
        } catch (Exception e) {
          // A listener that throws an Exception is reported and skipped, and the loop goes on to
          // the remaining listeners.
          System.out.println("ERROR! An IIDECPUEventListener threw unhandled exception!");
          e.printStackTrace();
        }
      }
    }
    // Applies removals queued during the fire, after the loop, on a copy as removeEventListener
    // does, under the same lock as add and remove.
    synchronized (this) {
      eventFiring = false;
      while (eventListenersToRemove.size() > 0) {
        EventListener listener = eventListenersToRemove.remove(0);
        eventListeners = (Vector) m_eventListeners.clone();
        eventListeners.remove(listener);
        m_eventListeners = eventListeners;
      }
    }
  }

  /**
   * All codes are non-negative, so they pass fireEvent's event >= 0 test; their numbering does not
   * follow declaration order.
   */
  public interface IIDECPUEventListener extends EventListener {

    public int SYMBOLS_LOADED = 0;
    public int SYMBOLS_UNLOADED = 1;
    public int CPU_START_PROGRAM_LOADING = 10;
    public int CPU_PROGRAM_LOADED = 8;
    public int CPU_HALTED = 2;
    public int CPU_RUNNING = 3;
    public int CPU_RESET = 7;
    public int CPU_RESTART = 9;
    public int CPU_BREAKPOINT_HIT = 4;
    public int CPU_ON_MEMORY_UPDATE = 12;
    public int CPU_EXT_MEMORY_CHANGE = 13;
    public int CPU_CONNECTED = 5;
    public int CPU_DISCONNECTING = 11;
    public int CPU_DISCONNECTED = 6;
    public int CPU_ON_FATAL = 14;
    public int CPU_PROFILING_STATE_CHANGE = 15;
    public int CPU_ACCESSIBILITY_CHANGE = 16;

    public void onIDECPUEvent(final int event);
  };

  /**
   * Does nothing and reports nothing when no adapter is attached.
   */
  public void registerView(String viewName, IIDECPUProbeHitListener listener) {
    if (this.isAdapterConnected()) {
      this.getIDECPUAdapter().registerView(viewName, listener);
    }
  }

  public void deRegisterView(String viewName) {
    if (this.isAdapterConnected()) {
      this.getIDECPUAdapter().deRegisterView(viewName);
    }
  }

  /**
   * Calls the listener directly on the caller's thread. Unlike fireEvent, it has no list and no
   * exception handling, and the listener must be non-null.
   */
  protected void fireProbeHitEvent(IIDECPUProbeHitListener listener) {
    listener.onIDECPUProbeHit();
  } 

  /**
   * The halt-on-refresh flag is set per view name; without an adapter the call is silently
   * dropped.
   */
  public void setHaltOnRefresh(String viewName, boolean state) {
    if (this.isAdapterConnected()) {
      this.getIDECPUAdapter().setHaltOnRefresh(viewName, state);
    }
  }
}
