/*
 * Stand-in for the IDE host: one host adapter that serves the IDEs the caller declares, with their
 * connections, boards and CPUs. It is not the real host; each CPU it connects gets a SimTarget, the
 * stand-in for the debug target.
 */
package idehost;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import com.ti.dvt.ideadapter.AbstractIDEAdapter;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEBoard;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDEConnection;
import com.ti.dvt.ideadapter.IDEProperties;
import com.ti.dvt.ideadapter.IIDECPUAdapter;

public class HostIDEAdapter extends AbstractIDEAdapter
{
	/** One declared CPU: where it sits and what it is. */
	private static class CPUDeclaration
	{
		String m_sConnection;
		int m_nConnectionType;
		String m_sBoard;
		String m_sCPU;
		int m_nFamily;
		int m_nType;
		int m_nNumber;
	}

	/** The objects of one IDE, built together and kept until the IDE is destroyed. */
	private static class Tree
	{
		LinkedHashMap<IDEConnection, List<IDEBoard>> m_boards = new LinkedHashMap<IDEConnection, List<IDEBoard>>();
		HashMap<IDEBoard, List<IDECPU>> m_cpus = new HashMap<IDEBoard, List<IDECPU>>();
	}

	private String m_sType;
	private ArrayList<IDE> m_declaredIDEs = new ArrayList<IDE>();
	private HashMap<IDE, List<CPUDeclaration>> m_declarations = new HashMap<IDE, List<CPUDeclaration>>();
	private HashMap<IDE, Tree> m_trees = new HashMap<IDE, Tree>();
	private Set<IDE> m_runningIDEs = new HashSet<IDE>();
	private HashMap<String, Long> m_properties = new HashMap<String, Long>();
	private IDEProperties m_ideProperties = new IDEProperties(this);
	private String m_sDirectory = null;
	IDECPU m_selectedCPU = null;

	public HostIDEAdapter(String sType)
	{
		m_sType = sType;
	}

	public String toString()
	{
		return m_sType;
	}

	/** Declares an IDE of this host. */
	public IDE addIDE(String sLocation, String sVersion)
	{
		IDE ide = new IDE(this, sLocation, sVersion);
		m_declaredIDEs.add(ide);
		m_declarations.put(ide, new ArrayList<CPUDeclaration>());
		return ide;
	}

	/** Declares a CPU of a declared IDE, on the named board of the named connection. */
	public void addCPU(IDE ide, String sConnection, int nConnectionType, String sBoard,
			String sCPU, int nFamily, int nType, int nNumber)
	{
		CPUDeclaration declaration = new CPUDeclaration();
		declaration.m_sConnection = sConnection;
		declaration.m_nConnectionType = nConnectionType;
		declaration.m_sBoard = sBoard;
		declaration.m_sCPU = sCPU;
		declaration.m_nFamily = nFamily;
		declaration.m_nType = nType;
		declaration.m_nNumber = nNumber;
		m_declarations.get(ide).add(declaration);
	}

	/** Host side: stores a property and tells the property listeners. */
	public void setProperty(String sName, long nValue)
	{
		m_properties.put(sName, nValue);
		getProperties().propertyChange(sName, nValue);
	}

	private Tree tree(IDE ide)
	{
		Tree tree = m_trees.get(ide);
		if (tree != null || !m_declarations.containsKey(ide)) {
			return tree;
		}
		tree = new Tree();
		m_trees.put(ide, tree);
		HashMap<String, IDEConnection> connections = new HashMap<String, IDEConnection>();
		HashMap<String, IDEBoard> boards = new HashMap<String, IDEBoard>();
		for (CPUDeclaration declaration : m_declarations.get(ide)) {
			IDEConnection connection = connections.get(declaration.m_sConnection);
			if (connection == null) {
				connection = new IDEConnection(ide, declaration.m_sConnection, declaration.m_nConnectionType, null, -1);
				connections.put(declaration.m_sConnection, connection);
				tree.m_boards.put(connection, new ArrayList<IDEBoard>());
			}
			String sBoardKey = declaration.m_sConnection + "/" + declaration.m_sBoard;
			IDEBoard board = boards.get(sBoardKey);
			if (board == null) {
				board = new IDEBoard(connection, declaration.m_sBoard);
				boards.put(sBoardKey, board);
				tree.m_boards.get(connection).add(board);
				tree.m_cpus.put(board, new ArrayList<IDECPU>());
			}
			tree.m_cpus.get(board).add(new IDECPU(board, declaration.m_sCPU, declaration.m_nFamily, 0, 0,
					declaration.m_nType, declaration.m_nNumber));
		}
		return tree;
	}

	public IDE[] getIDEList()
	{
		for (IDE ide : m_declaredIDEs) {
			tree(ide);
		}
		return m_declaredIDEs.toArray(new IDE[0]);
	}

	public IDE[] getRunningIDEList()
	{
		ArrayList<IDE> running = new ArrayList<IDE>();
		for (IDE ide : m_declaredIDEs) {
			if (m_runningIDEs.contains(ide)) {
				running.add(ide);
			}
		}
		return running.toArray(new IDE[0]);
	}

	public IDEConnection[] getConnectionList(IDE ide)
	{
		Tree tree = tree(ide);
		return tree == null ? new IDEConnection[0] : tree.m_boards.keySet().toArray(new IDEConnection[0]);
	}

	public IDEBoard[] getBoardList(IDEConnection connection)
	{
		Tree tree = tree(connection.getIDE());
		List<IDEBoard> boards = tree == null ? null : tree.m_boards.get(connection);
		return boards == null ? new IDEBoard[0] : boards.toArray(new IDEBoard[0]);
	}

	public IDECPU[] getCPUList(IDEBoard board)
	{
		Tree tree = tree(board.getIDEConnection().getIDE());
		List<IDECPU> cpus = tree == null ? null : tree.m_cpus.get(board);
		return cpus == null ? new IDECPU[0] : cpus.toArray(new IDECPU[0]);
	}

	public IDECPU[] getSelectedCPUList()
	{
		return m_selectedCPU == null ? new IDECPU[0] : new IDECPU[] { m_selectedCPU };
	}

	public int create(IDE ide)
	{
		m_runningIDEs.add(ide);
		return 0;
	}

	public void destroy(IDE ide)
	{
		if (ide == null) {
			m_trees.clear();
			m_runningIDEs.clear();
		} else {
			m_trees.remove(ide);
			m_runningIDEs.remove(ide);
		}
	}

	public int setVisible(IDE ide, boolean isVisible)
	{
		System.out.println("[host] IDE " + ide + (isVisible ? " shown" : " hidden"));
		return 0;
	}

	protected IIDECPUAdapter createIDECPUAdapter(IDECPU ideCPU)
	{
		return new SimTarget(this, ideCPU);
	}

	public IDEProperties getProperties()
	{
		return m_ideProperties;
	}

	public int getIntProperty(String propertyName)
	{
		Long value = m_properties.get(propertyName);
		return value == null ? -1 : value.intValue();
	}

	public long getLongProperty(String propertyName)
	{
		Long value = m_properties.get(propertyName);
		return value == null ? -1 : value.longValue();
	}

	public String getProjectFile(String projectName, String fileName)
	{
		File file = new File(projectName == null ? m_sDirectory : new File(m_sDirectory, projectName).getPath(), fileName);
		return file.isFile() ? file.getAbsolutePath() : null;
	}

	public void setCurrentDirectory(String directory)
	{
		m_sDirectory = directory;
	}

	String getCurrentDirectory()
	{
		return m_sDirectory;
	}
}
