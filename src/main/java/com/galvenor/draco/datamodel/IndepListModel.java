package com.galvenor.draco.datamodel;

import javax.swing.AbstractListModel;

/**
 * Class that allows a simple way to integrate the managment of a ListModel with a JList.
 *
 *
 */
public class IndepListModel extends AbstractListModel {

	private String list_contents[]  = null;
		
	public IndepListModel(String[] strings)
	{

		// Keep a reference to the supplied strings.
		list_contents = strings;
	
	}
	
	@Override
	/**
	 *  Get the number of items in the list.
	 *  
	 *  @return           Number of elements
	 */
	public int getSize() {
		return list_contents.length;
	}

	@Override
	/**
	 *  Get the content of the element at the specified index.
	 *  
	 *  @param  index     Index of item
	 *  @return           Object that represents the specific object
	 */
	public Object getElementAt(int index) {

		// An index outside 0 to getSize()-1 throws ArrayIndexOutOfBoundsException.
		return list_contents[index];
	}
	
}
