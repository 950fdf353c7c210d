package com.galvenor.draco.application.preferences;

import com.galvenor.draco.application.ApplicationManager;

import java.util.Arrays;
import java.util.List;

/**
 * Encapsulates plugin preferences, most notably plugin directories.
 */
public class PluginPreferences implements DracoPreferences{

	public static String TAG = "plugins";
	
	private String directories[] = null;
	private boolean useParallelMultiply = false;
	private boolean useParallelInverse  = false;
	private int     threadLimit         = 1;
	
	public PluginPreferences()
	{
		directories     = new String[0];
	}
	
	public int getThreadLimit()
	{
		return threadLimit;
	}
	
	public void setThreadLimit(int value)
	{
		// Zero and negative values are ignored, so this setter keeps the limit at 1 or more.
		if(value > 0)
		{
			threadLimit = value;
		}
	}
	
	public boolean isParallelMultiplyEnabled()
	{
		return useParallelMultiply;
	}
	
	public boolean isParallelInverseEnabled()
	{
		return useParallelInverse;
	}
	
	public void setParallelInverseEnabled(boolean enabled)
	{
		useParallelInverse = enabled;
	}
	
	public void setParallelMultiplyEnabled(boolean enabled)
	{
		useParallelMultiply = enabled;
	}
	
	public final List<String> getDirectories()
	{
		// Arrays.asList gives a fixed-size view of the current array. Calling add or remove on it
		// throws. The view stops tracking once addDirectory or removeDirectory replaces the array.
		return Arrays.asList(directories);
	}
	
	public void addDirectory(String dir)
	{
		List<String> dirs = Arrays.asList(directories);
		
		// Duplicates are ignored, so each directory occurs at most once. removeDirectory's
		// one-slot shrink relies on this.
		if(dirs.contains(dir))
		{
			return;
		}
		
		String tmp[] = new String[directories.length + 1];
		
		// Set old values
		System.arraycopy(directories, 0, tmp, 0, directories.length);
		
		// Set new value
		tmp[tmp.length - 1] = dir;
		
		directories = tmp;
		
	}
	
	public void removeDirectory(String dir)
	{
		List<String> dirs = Arrays.asList(directories);
		
		if(!dirs.contains(dir))
			return;
		
		// The directory is present and unique, so exactly one entry is skipped. For example, 3
		// entries become an array of 2.
		String tmp[] = new String[Math.max(directories.length - 1, 0)];
		
		// Copy elements that aren't equal to dir
		int curIndex = 0;
		for(int nn = 0; nn < directories.length; nn++)
		{
			if(!directories[nn].equals(dir))
			{
				tmp[curIndex] = directories[nn];
				curIndex++;
			}
		}
		
		directories = tmp;
		
	}
	
	@Override
	public void apply()
	{
		// Each call starts a new thread and returns before the plugins are reloaded.
		PluginUpdateThread p = new PluginUpdateThread();
		p.start();
	}
	
	/** 
	 * Private class for initializing plugins in the background (so new plugins have no long-term
	 * effect on UI responsiveness)
	 */
	private class PluginUpdateThread extends Thread
	{
		/**
		 * The order matters: the registry is cleared, then rebuilt, and only then are listeners
		 * notified, so they see the complete new set.
		 */
		@Override
		public void run()
		{
			// Clear the registry 
			ApplicationManager.GetPluginRegistry().clear();
			
			// Refresh the plugins
			ApplicationManager.InitializePlugins();
			
			// Notify registered users of changes
			ApplicationManager.NotifyNewPlugins();
		}
	}
}
