package com.ti.dvt.ideadapter;

import java.math.BigInteger;

/**
 * Thin wrapper that forwards every call to the CPU adapter given at construction; a null adapter
 * makes every method throw.
 */
public class IDECallStack {

  /**
   * IDE register context. This object represents the state of target registers.
   */
  public interface IIDERegisterContext {
    /**
     * Fetch a list of register values from the target CPU.
     * @param names various register name
     */
    void fetch(String[] names);
    /**
     * Get the value of a particular register.
     * @param name the name of register
     * @return the value of register
     */
    long get(String name);
    /**
     * Set the content of a particular register.
     * @param name the name of register
     * @param value new value of register
     */
    void set(String name, long value);
    /**
     * Clear the context.
     */
    void clear();
  }
  private IIDECPUAdapter m_cpuAdapter;

  public IDECallStack(final IIDECPUAdapter cpuAdapter) {
    m_cpuAdapter = cpuAdapter;
  }

  /**
   * Creates a register context for the CPU.
   * @return a IDERegisterContext
   */
  public IIDERegisterContext createRegisterContext() {
    return m_cpuAdapter.createRegisterContext();
  }

  /**
   * Gets a stack trace representing the current call stack.
   *
   * @return a string representing the current call stack
   */
  public String getStackTrace() {
    return m_cpuAdapter.getStackTrace();
  }

  /**
   * Gets a stack trace in the target CPU represented by the specified
   * register context ({@link IIDERegisterContext}).
   * @param registerContext a register context
   * @return a string representing the call stack in this register context
   */
  public String getStackTrace(final IIDERegisterContext registerContext) {
    return m_cpuAdapter.getStackTrace(registerContext);
  }

  /**
   * Analyzes the stack memory at the given address, without diagnostic
   * information.
   *
   * @param xAddress
   *          - stack address
   * @param page
   *          - memory page
   * @param length
   *          - length to analyze
   * @return a listing of the stack levels
   */
  public String analyzeStackMemory(final BigInteger xAddress,
          final int page,
          final int length) {
    return m_cpuAdapter.analyzeStackMemory(xAddress,
                                           length,
                                           page,
                                           false);
  }

  /**
   * Analyzes the stack memory at the given address.
   *
   * @param xAddress
   *          - stack address
   * @param page
   *          - memory page
   * @param length
   *          - length to analyze
   * @param printDiagnosticInfo
   *          - "true" to print out diagnostic information; "false" to suppress
   *          it.
   * @return a listing of the stack levels
   */
  public String analyzeStackMemory(final BigInteger xAddress,
          final int page,
          final int length,
          final boolean printDiagnosticInfo) {
    return m_cpuAdapter.analyzeStackMemory(xAddress,
                                           length,
                                           page,
                                           printDiagnosticInfo);
  }
}
