package com.galvenor.draco.io.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * SQL generic abstract base class interface.  Loads the SQLite
 * driver and opens the database connection.
 * 
 * Extending classes should call parent constructor and use the
 * connection held in <code>conn</code>.
 *
 */
public abstract class DracoSQL
{
    /**
     * The driver is loaded by class name so DriverManager can resolve jdbc:sqlite: URLs.
     */
    private static final String DB_CLASSNAME = "org.sqlite.JDBC";
    private static final String DB_CONNECTION_PREFIX = "jdbc:sqlite:";

    protected Connection conn = null;

    /**
     * Keep default constructor private so that DB stuff must be done
     */
    private DracoSQL()
    {
	try
	{
	    // A missing driver is only logged. The connection attempt in the subclass constructor then
	    // fails with IllegalStateException.
	    Class.forName(DB_CLASSNAME);
	}
	catch (ClassNotFoundException e)
	{
	    System.err.println("Could not initialize DB for load/save");
	    e.printStackTrace();
	}
    }

    protected DracoSQL(String fileName)
    {
	// Loads the driver before connecting.
	this();

	try
	{
	    conn = DriverManager.getConnection( DB_CONNECTION_PREFIX + fileName );
	    // With auto-commit off, changes persist only when committed, which close() does.
	    conn.setAutoCommit(false);
	}
	catch (SQLException e)
	{
	    System.err.println("Error connecting to db: " + fileName);
	    e.printStackTrace();
	    throw new IllegalStateException("Error connecting to db: " + fileName, e);
	}

    }

    public boolean close()
    {
	try
	{
	    // Keep what was not yet committed, such as a dropped table
	    if (!this.conn.isClosed())
		this.conn.commit();
	    // Returns false on any SQL error, including failure to commit.
	    this.conn.close();
	}
	catch (SQLException e)
	{
	    System.err.println("Could not close db connection");
	    e.printStackTrace();
	    return false;
	}

	return true;
    }

    public abstract String getError();

}
