/*
 * Stand-in for the debug target: a simulated device behind one IDECPU, not a real target.
 * Its shape is fixed: two memory pages, 0 "Program" and 1 "Data", with 32-bit words and 32-bit
 * addresses, byte-addressable (one word every 4 addresses), little-endian; two registers, PC and SP.
 * Symbol files are plain text in this stand-in's own format: one "name 0xADDRESS" a line.
 */
package idehost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import com.ti.dvt.ideadapter.AbstractIDECPUAdapter;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDECallStack;
import com.ti.dvt.ideadapter.IDESymbolFile;

public class SimTarget extends AbstractIDECPUAdapter
{
	private static final String[] PAGES = { "Program", "Data" };
	private static final int WORD_BYTES = 4;

	private HostIDEAdapter m_host;
	private boolean m_bTargetConnected = false;
	private int m_nRunningState = IDECPU.TARGET_UNKNOWN;
	private HashMap<String, Long> m_registers = new HashMap<String, Long>();
	private TreeSet<BigInteger> m_breakpoints = new TreeSet<BigInteger>();
	private HashSet<String> m_lineBreakpoints = new HashSet<String>();
	private ArrayList<HashMap<BigInteger, Integer>> m_memory = new ArrayList<HashMap<BigInteger, Integer>>();
	private TreeMap<BigInteger, String> m_symbolsByAddress = new TreeMap<BigInteger, String>();
	private HashMap<String, BigInteger> m_symbolsByName = new HashMap<String, BigInteger>();
	private ArrayList<IDESymbolFile> m_symbolFiles = new ArrayList<IDESymbolFile>();
	private LinkedHashMap<String, IDECPU.IIDECPUProbeHitListener> m_views = new LinkedHashMap<String, IDECPU.IIDECPUProbeHitListener>();
	private HashSet<String> m_viewsRunningOn = new HashSet<String>();
	private boolean m_bRefresh = true;
	private boolean m_bStdout = false;

	public SimTarget(HostIDEAdapter host, IDECPU ideCPU)
	{
		super(host, ideCPU);
		m_host = host;
		m_registers.put("PC", 0L);
		m_registers.put("SP", 0L);
		for (int i = 0; i < PAGES.length; i++) {
			m_memory.add(new HashMap<BigInteger, Integer>());
		}
	}

	public IDECPU getParent()
	{
		return m_ideCPU;
	}

	public int connect()
	{
		m_host.m_selectedCPU = m_ideCPU;
		return 0;
	}

	public int disconnect()
	{
		if (m_host.m_selectedCPU == m_ideCPU) {
			m_host.m_selectedCPU = null;
		}
		return 0;
	}

	public int beginRefresh()
	{
		m_bRefresh = false;
		return 0;
	}

	public int endRefresh()
	{
		m_bRefresh = true;
		return 0;
	}

	public int probePointBeginRefresh()
	{
		return beginRefresh();
	}

	public int probePointEndRefresh()
	{
		return endRefresh();
	}

	public boolean isTargetConnected()
	{
		return m_bTargetConnected;
	}

	public boolean isTargetConnecting()
	{
		return false;
	}

	public int targetConnect()
	{
		m_bTargetConnected = true;
		m_nRunningState = IDECPU.TARGET_HALTED;
		targetConnected();
		return 0;
	}

	public int targetDisconnect()
	{
		if (!m_bTargetConnected) {
			return 1;
		}
		targetDisconnecting();
		m_bTargetConnected = false;
		m_nRunningState = IDECPU.TARGET_UNKNOWN;
		targetDisconnected();
		return 0;
	}

	public int getTargetRunningState()
	{
		return m_nRunningState;
	}

	public boolean getTargetAccessibility()
	{
		return m_bTargetConnected;
	}

	/** Stops at the lowest address breakpoint when one is set, else runs. */
	public int run()
	{
		if (!m_bTargetConnected) {
			return 1;
		}
		if (m_breakpoints.isEmpty()) {
			m_nRunningState = IDECPU.TARGET_RUNNING;
			targetRunning();
			return 0;
		}
		m_registers.put("PC", m_breakpoints.first().longValue());
		m_nRunningState = IDECPU.TARGET_HALTED;
		breakpointHit();
		targetHalted();
		stopped(true);
		return 0;
	}

	public int halt()
	{
		if (!m_bTargetConnected) {
			return 1;
		}
		m_nRunningState = IDECPU.TARGET_HALTED;
		targetHalted();
		stopped(false);
		return 0;
	}

	/** Calls the views while refresh is on; at a breakpoint, runs on when none of them halts. */
	private void stopped(boolean bAtBreakpoint)
	{
		if (!m_bRefresh) {
			return;
		}
		for (IDECPU.IIDECPUProbeHitListener view : new ArrayList<IDECPU.IIDECPUProbeHitListener>(m_views.values())) {
			probepointHit(view);
		}
		if (bAtBreakpoint && !m_views.isEmpty() && m_viewsRunningOn.containsAll(m_views.keySet())) {
			m_nRunningState = IDECPU.TARGET_RUNNING;
			targetRunning();
		}
	}

	public int addBreakpoint(BigInteger address)
	{
		if (!m_bTargetConnected) {
			return 1;
		}
		m_breakpoints.add(address);
		return 0;
	}

	public int addBreakpoint(String filename, int lineNum)
	{
		if (!m_bTargetConnected) {
			return 1;
		}
		m_lineBreakpoints.add(filename + "#" + lineNum);
		return 0;
	}

	public int removeBreakpoint(BigInteger address)
	{
		return m_bTargetConnected && m_breakpoints.remove(address) ? 0 : 1;
	}

	public int removeBreakpoint(String filename, int lineNum)
	{
		return m_bTargetConnected && m_lineBreakpoints.remove(filename + "#" + lineNum) ? 0 : 1;
	}

	public boolean isBigEndian()
	{
		return false;
	}

	public String[] getMemoryPages()
	{
		return PAGES.clone();
	}

	public short getWordSizeInBits(short page)
	{
		return 32;
	}

	public short getAddressSizeInBits(short page)
	{
		return 32;
	}

	public short getAddressableDataSizeInBits(short page)
	{
		return 8;
	}

	private BigInteger wordAddress(BigInteger address, int index)
	{
		return address.add(BigInteger.valueOf((long) index * WORD_BYTES));
	}

	public int readMemory(BigInteger address, short page, int count, int[] buffer)
	{
		if (!m_bTargetConnected || page < 0 || page >= PAGES.length) {
			return 1;
		}
		for (int i = 0; i < count; i++) {
			Integer word = m_memory.get(page).get(wordAddress(address, i));
			buffer[i] = word == null ? 0 : word.intValue();
		}
		return 0;
	}

	public int writeMemory(BigInteger address, short page, int count, int[] buffer)
	{
		if (!m_bTargetConnected || page < 0 || page >= PAGES.length) {
			return 1;
		}
		for (int i = 0; i < count; i++) {
			m_memory.get(page).put(wordAddress(address, i), buffer[i]);
		}
		memoryUpdate(address, page, count, buffer);
		return 0;
	}

	/** Loads the file's symbols as symbols of the program, and sets PC to its main. */
	public int loadProgram(String fullyQualifiedFileName)
	{
		startProgramLoading();
		Map<String, BigInteger> symbols = load(fullyQualifiedFileName, BigInteger.ZERO, BigInteger.ZERO);
		if (symbols == null) {
			return 1;
		}
		if (symbols.containsKey("main")) {
			m_registers.put("PC", symbols.get("main").longValue());
		}
		targetProgramLoaded();
		if (m_bStdout) {
			stdout("Loaded " + fullyQualifiedFileName);
		}
		return 0;
	}

	public IDESymbolFile[] getSymbolFileList()
	{
		return m_symbolFiles.toArray(new IDESymbolFile[0]);
	}

	public int loadSymbols(String fullyQualifiedFileName, BigInteger codeOffset, BigInteger dataOffset)
	{
		return load(fullyQualifiedFileName, codeOffset, dataOffset) == null ? 1 : 0;
	}

	/** Reads "name 0xADDRESS" lines; null when the file can't be read or a line is malformed. */
	private Map<String, BigInteger> load(String sFile, BigInteger codeOffset, BigInteger dataOffset)
	{
		LinkedHashMap<String, BigInteger> symbols = new LinkedHashMap<String, BigInteger>();
		try (BufferedReader reader = new BufferedReader(new FileReader(sFile))) {
			String sLine;
			while ((sLine = reader.readLine()) != null) {
				String[] parts = sLine.trim().split("\\s+");
				if (parts.length == 2 && parts[1].startsWith("0x")) {
					symbols.put(parts[0], new BigInteger(parts[1].substring(2), 16).add(codeOffset));
				}
			}
		} catch (IOException | NumberFormatException e) {
			return null;
		}
		for (Map.Entry<String, BigInteger> symbol : symbols.entrySet()) {
			m_symbolsByName.put(symbol.getKey(), symbol.getValue());
			m_symbolsByAddress.put(symbol.getValue(), symbol.getKey());
		}
		m_symbolFiles.add(new IDESymbolFile(sFile, codeOffset, dataOffset));
		symbolFileLoadedEvent();
		return symbols;
	}

	public int getSourcePathName(String fileName, StringBuffer sbLocation)
	{
		sbLocation.setLength(0);
		File file = new File(m_host.getCurrentDirectory(), fileName);
		if (!file.isFile()) {
			return 1;
		}
		sbLocation.append(file.getAbsolutePath());
		return 0;
	}

	public int openSourceFile(String fqFileName, long lineNum)
	{
		System.out.println("[host] IDE opens " + fqFileName + " at line " + lineNum);
		return 0;
	}

	public int lookupSymbolValue(String name, Long ppValue)
	{
		return m_symbolsByName.containsKey(name) ? 0 : 1;
	}

	/** The symbol at the highest address not above xAddr. */
	public int lookupSymbol(BigInteger xAddr, short page, StringBuffer psbSymname)
	{
		Map.Entry<BigInteger, String> symbol = m_symbolsByAddress.floorEntry(xAddr);
		if (symbol == null) {
			return 1;
		}
		psbSymname.setLength(0);
		psbSymname.append(symbol.getValue());
		return 0;
	}

	/** A register (PC or SP), a loaded symbol, or a decimal or 0x hex number; else null. */
	private BigInteger value(String sExpression)
	{
		String s = sExpression.trim();
		if (m_registers.containsKey(s)) {
			return BigInteger.valueOf(m_registers.get(s));
		}
		if (m_symbolsByName.containsKey(s)) {
			return m_symbolsByName.get(s);
		}
		try {
			return s.startsWith("0x") ? new BigInteger(s.substring(2), 16) : new BigInteger(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int evaluate(String arrExpressions, long[] arrValues, StringBuffer arrResults)
	{
		BigInteger[] xValues = new BigInteger[1];
		int nRet = evaluate2(arrExpressions, xValues, arrResults);
		if (nRet == 0) {
			arrValues[0] = xValues[0].longValue();
		}
		return nRet;
	}

	public int evaluate(String arrExpressions, long[] arrValues, StringBuffer arrResults, int hostBaseType)
	{
		return evaluate(arrExpressions, arrValues, arrResults);
	}

	public int evaluate2(String arrExpressions, BigInteger[] arrValues, StringBuffer arrResults)
	{
		BigInteger xValue = value(arrExpressions);
		if (xValue == null) {
			return 1;
		}
		arrValues[0] = xValue;
		arrResults.setLength(0);
		arrResults.append("0x").append(xValue.toString(16));
		return 0;
	}

	public int evaluate2(String arrExpressions, BigInteger[] arrValues, StringBuffer arrResults, int hostBaseType)
	{
		return evaluate2(arrExpressions, arrValues, arrResults);
	}

	public IDECallStack getCallStack()
	{
		return new IDECallStack(this);
	}

	/** A context holding its own copy of the registers it fetched. */
	public IDECallStack.IIDERegisterContext createRegisterContext()
	{
		return new IDECallStack.IIDERegisterContext() {
			private HashMap<String, Long> m_values = new HashMap<String, Long>();

			public void fetch(String[] names)
			{
				for (String name : names) {
					if (m_registers.containsKey(name)) {
						m_values.put(name, m_registers.get(name));
					}
				}
			}

			public long get(String name)
			{
				Long value = m_values.get(name);
				return value == null ? 0 : value.longValue();
			}

			public void set(String name, long value)
			{
				m_values.put(name, value);
			}

			public void clear()
			{
				m_values.clear();
			}
		};
	}

	private String function(BigInteger xAddress)
	{
		Map.Entry<BigInteger, String> symbol = m_symbolsByAddress.floorEntry(xAddress);
		return symbol == null ? "" : symbol.getValue();
	}

	private String stackTrace(long nPC)
	{
		BigInteger xPC = BigInteger.valueOf(nPC);
		return "<stack><frame level=\"0\" function=\"" + function(xPC) + "\" address=\"0x" + xPC.toString(16) + "\"/></stack>";
	}

	public String getStackTrace()
	{
		return stackTrace(m_registers.get("PC"));
	}

	public String getStackTrace(IDECallStack.IIDERegisterContext registerContext)
	{
		return stackTrace(registerContext.get("PC"));
	}

	/** Lists as a frame each word read that is a loaded symbol's address; null when unreadable. */
	public String analyzeStackMemory(BigInteger baseAddress, int length, int page, boolean frameSizeOnly)
	{
		int[] words = new int[length];
		if (readMemory(baseAddress, (short) page, length, words) != 0) {
			return null;
		}
		StringBuilder frames = new StringBuilder();
		int nFrames = 0;
		for (int word : words) {
			BigInteger xWord = BigInteger.valueOf(word & 0xFFFFFFFFL);
			String sName = m_symbolsByAddress.get(xWord);
			if (sName != null) {
				nFrames++;
				frames.append("<frame address=\"0x").append(xWord.toString(16)).append("\" function=\"").append(sName).append("\"/>");
			}
		}
		return frameSizeOnly ? String.valueOf(nFrames) : "<frames>" + frames + "</frames>";
	}

	public void enableStdoutEvent(boolean enable)
	{
		m_bStdout = enable;
	}

	public void registerView(String viewName, IDECPU.IIDECPUProbeHitListener handler)
	{
		m_views.put(viewName, handler);
	}

	public void deRegisterView(String viewName)
	{
		m_views.remove(viewName);
		m_viewsRunningOn.remove(viewName);
	}

	public void setHaltOnRefresh(String viewName, boolean halt)
	{
		if (halt) {
			m_viewsRunningOn.remove(viewName);
		} else {
			m_viewsRunningOn.add(viewName);
		}
	}
}
