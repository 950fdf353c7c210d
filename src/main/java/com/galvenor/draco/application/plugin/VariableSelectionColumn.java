/*
 * Describes one column of choosable variables: a title plus the names currently selected, either
 * allowing many selections or only one.
 */
package com.galvenor.draco.application.plugin;

import java.util.ArrayList;
import java.util.List;

public class VariableSelectionColumn {
	private String title = null;
	private boolean selectMany = true;
	private boolean exclusive = true;
	private List<String> selections = null;
	
	public VariableSelectionColumn()
	{
		this.selections = new ArrayList<String>();
	}
	
	public VariableSelectionColumn(String title)
	{
		this();

		this.title = title;
	}

	public VariableSelectionColumn(String title, boolean selectMany)
	{
		this(title);
		
		this.selectMany = selectMany;
	}
	
	public VariableSelectionColumn(String title, boolean selectMany, boolean exclusive)
	{
		this(title, selectMany);
		this.exclusive = exclusive;
	}
	
	public boolean isSelectMany()
	{
		return selectMany;
	}

	public void setSelectMany(boolean selectMany)
	{
		this.selectMany = selectMany;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public boolean isSelected(String item) {
		return this.selections.contains(item);
	}
	
	public void setSelected(String item) {
		// In single-select mode the previous choice is cleared first, so selecting b after a
		// leaves only b; selecting an item already present adds no duplicate.
		if (!this.isSelectMany()) this.selections.clear();
		
		if (this.selections.indexOf(item) == -1) this.selections.add(item);
	}
	
	public void setUnselected(String item)
	{
		this.selections.remove(item);
	}
	
	public List<String> getSelected()
	{
		// Returns the live list, so changes made through it skip the single-select and
		// no-duplicate rules.
		return this.selections;
	}

	public boolean isExclusive() {
		return this.exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}
}
