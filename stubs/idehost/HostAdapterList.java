/*
 * Stand-in for the IDE host: the list of host adapters that the host hands to
 * IDEAdapterManager.setIDEAdapterManagerList. It is not the real host; it only keeps the adapters
 * it is given and the selection indexes set on it.
 */
package idehost;

import com.ti.dvt.ideadapter.IIDEAdapter;
import com.ti.dvt.ideadapter.IIDEAdapterList;

public class HostAdapterList implements IIDEAdapterList
{
	private IIDEAdapter[] m_aIDEAdapter;
	private int m_nIDESelection = -1;
	private int m_nIDEBoardSelection = -1;

	public HostAdapterList(IIDEAdapter... aIDEAdapter)
	{
		m_aIDEAdapter = aIDEAdapter;
	}

	public IIDEAdapter[] getIDEAdapterList()
	{
		return m_aIDEAdapter;
	}

	public int getIDESelection()
	{
		return m_nIDESelection;
	}

	public void setIDESelection(int index)
	{
		m_nIDESelection = index;
	}

	public int getIDEBoardSelection()
	{
		return m_nIDEBoardSelection;
	}

	public void setIDEBoardSelection(int index)
	{
		m_nIDEBoardSelection = index;
	}
}
