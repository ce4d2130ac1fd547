package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.Inspection;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for Inspection rows, keyed by UUID.
 */
public class InspectionDaoImpl extends BaseDaoImpl<Inspection, UUID> {

	/**
	 * Builds the table mapping from the Inspection class itself.
	 */
	public InspectionDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Inspection.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public InspectionDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Inspection> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}
